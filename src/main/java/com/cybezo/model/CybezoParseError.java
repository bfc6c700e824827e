package com.cybezo.model;

/**
 * A failure to read the server's answer.
 */
public class CybezoParseError extends Exception {
}
