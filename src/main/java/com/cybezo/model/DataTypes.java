package com.cybezo.model;

import java.io.Serializable;

/**
 * The server's answers that are not models of their own.
 */
public class DataTypes {

    /**
     * The answer of a sign-in: the token that later requests carry.
     */
    public static class AutoLoginResponse implements Serializable {
        public String token;
    }
}
