package com.pelnonix.schoolinfocore.model.dto;

/**
 * One item of a supply list. Nothing in the app reads its fields yet.
 */
public class SupplyListItem {
}
