package com.cybezo.model.config;

/**
 * What this build of the app is made for.
 */
public class CybezoConfiguration {
    /**
     * The enterprise of this build; its links' URI schemes start with it.
     */
    public static final String ENTERPRISE_INFO = "zjut";
}
