package com.pelnonix.schoolinfocore.model.dto;

/**
 * Hall pass parameters returned for a teacher and PIN. Nothing in the app reads them yet.
 */
public class HallPassParameters {
}
