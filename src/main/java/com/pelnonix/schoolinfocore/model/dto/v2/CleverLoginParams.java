package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Request body of a Clever sign-in. Nothing in the app builds one yet.
 */
public class CleverLoginParams {
}
