package com.pelnonix.schoolinfocore.model.local;

/**
 * How the user signed in: with the app's own account or with Google.
 */
public enum AuthSource {
    SIA,
    Google
}
