package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.local.OkaloosaStudent;

import org.androidannotations.annotations.EBean;

/**
 * The students saved for the gradebook, one SiaCell each, in the order the screen hands them in.
 */
@EBean
public class OkaloosaStudentsAdapter extends GenericAdapter<OkaloosaStudent> {
}
