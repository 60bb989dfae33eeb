package com.pelnonix.schoolinfocore.model.local;

/**
 * How the user signed in: with the app's own account, with Google or with Clever.
 */
public enum AuthSource {
    SIA,
    Google,
    Clever
}
