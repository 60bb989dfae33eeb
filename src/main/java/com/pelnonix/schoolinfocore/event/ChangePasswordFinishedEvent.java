package com.pelnonix.schoolinfocore.event;

/**
 * The change password dialog is done, whether it was saved or dismissed.
 */
public class ChangePasswordFinishedEvent {
}
