package com.pelnonix.schoolinfocore.service;

/**
 * Retrofit service that PingService builds on the deployment's base URL, with the same headers and
 * call adapter as the main client. No request is declared on it yet.
 */
public interface PingClient {
}
