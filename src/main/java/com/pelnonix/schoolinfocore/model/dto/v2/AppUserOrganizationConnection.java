package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Request body that connects the signed-in user to an organization. Nothing in the app builds one
 * yet.
 */
public class AppUserOrganizationConnection {
}
