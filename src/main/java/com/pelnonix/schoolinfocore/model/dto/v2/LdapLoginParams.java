package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Request body of a directory sign-in. Nothing in the app builds one yet.
 */
public class LdapLoginParams {
}
