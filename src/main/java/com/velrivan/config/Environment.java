/*
 * Deployment targets that AppConfig maps to a base URL and a key matrix.
 */
package com.velrivan.config;

public enum Environment {
    PRODUCTION,
    UAT,
    DEVELOPMENT
}
