package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.local.MyClass;

import org.androidannotations.annotations.EBean;

/**
 * The user's classes for the current organization, one SiaCell each. The screen reads them from the
 * local database and hands them in with setItems.
 */
@EBean
public class MyClassesAdapter extends GenericAdapter<MyClass> {
}
