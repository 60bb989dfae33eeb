package com.pelnonix.schoolinfocore.service;

/**
 * When the app asks the user to log in, from the manifest's LoginType meta-data (see
 * DeploymentConfiguration): "none" (the default), "required", "optional" or "register_first".
 */
public enum LoginType {
    NONE,
    REQUIRED,
    OPTIONAL,
    REGISTER_FIRST
}
