package com.cybezo.ext.utils;

/**
 * Checks on what the user types.
 */
public class Utils {
    private static final String FORBIDDEN_NAME_CHARACTERS = "\\/?:*\"><|";

    /**
     * A file or folder name holds none of the characters \ / ? : * " > < |.
     */
    public static boolean isValidFileName(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (FORBIDDEN_NAME_CHARACTERS.indexOf(name.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }
}
