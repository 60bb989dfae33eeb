package com.pelnonix.schoolinfocore.service;

/**
 * The deployment's kind, from the manifest's AppType meta-data (see DeploymentConfiguration):
 * "portal" (the default) lets the user find and save schools, "standalone" is one organization,
 * "multi-site" is one district with several organizations.
 */
public enum AppType {
    PORTAL,
    STANDALONE,
    MULTI_SITE
}
