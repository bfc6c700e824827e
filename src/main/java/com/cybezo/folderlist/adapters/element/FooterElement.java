package com.cybezo.folderlist.adapters.element;

import java.io.Serializable;

/**
 * A line of text under the last row of a list.
 */
public class FooterElement implements Serializable {
    public String text;

    public FooterElement(String text) {
        this.text = text;
    }
}
