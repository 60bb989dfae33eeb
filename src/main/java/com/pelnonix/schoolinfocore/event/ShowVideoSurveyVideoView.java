package com.pelnonix.schoolinfocore.event;

/**
 * The video tour survey switches back to its video page.
 */
public class ShowVideoSurveyVideoView {
}
