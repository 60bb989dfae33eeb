package com.pelnonix.schoolinfocore.model.dto;

/**
 * A newsfeed category of an organization or contact. Nothing in the app reads its fields yet.
 */
public class NewsfeedCategory {
}
