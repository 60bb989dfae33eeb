package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.dto.v2.NewsItemAttachment;

import org.androidannotations.annotations.EBean;

/**
 * The files attached to a news item, one SiaCell each; a tap downloads and opens the file.
 */
@EBean
public class NewsItemAttachmentAdapter extends GenericAdapter<NewsItemAttachment> {
}
