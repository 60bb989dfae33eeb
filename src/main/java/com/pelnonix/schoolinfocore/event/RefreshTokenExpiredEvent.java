package com.pelnonix.schoolinfocore.event;

/**
 * The refresh token was refused, so the user has to log in again.
 */
public class RefreshTokenExpiredEvent {
}
