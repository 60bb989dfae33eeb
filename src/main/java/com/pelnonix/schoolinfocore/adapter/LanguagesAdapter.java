package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.local.LanguageModel;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

/**
 * The languages the app can be shown in, one SiaCell each, in the order LanguageModel lists them.
 */
@EBean
public class LanguagesAdapter extends GenericAdapter<LanguageModel> {

    /**
     * The labels come from the context's resources, so the list is built once the context is set.
     */
    @AfterInject
    protected void afterInjectLanguagesAdapter() {
        setItems(LanguageModel.getAvailableLanguages(context));
    }
}
