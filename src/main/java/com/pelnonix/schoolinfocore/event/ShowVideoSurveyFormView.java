package com.pelnonix.schoolinfocore.event;

/**
 * The video tour survey switches to its form page.
 */
public class ShowVideoSurveyFormView {
}
