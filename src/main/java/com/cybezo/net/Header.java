package com.cybezo.net;

/**
 * One HTTP header: a name and its value.
 */
public class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * A header without a name or a value is not sent.
     */
    public boolean isValid() {
        return name != null && !name.isEmpty() && value != null;
    }
}
