package com.pelnonix.schoolinfocore.model.dto;

/**
 * A sponsor picked at random by the server. Nothing in the app reads its fields yet.
 */
public class Sponsor {
}
