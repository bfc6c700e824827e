package com.cybezo.folderlist.adapters.element;

import java.io.Serializable;

/**
 * A section title row: its text and, where set, its background and text colours, an action text
 * on the right with an arrow, the height of the action area and whether a divider follows.
 */
public class TitleElement implements Serializable {

    public enum ArrowDirection {
        right, down
    }

    public String text;
    public Integer bgcolor;
    public Integer titleColor;
    public String actionText;
    public Integer actionTextColor;
    public ArrowDirection arrowDirection;
    public int height;
    public boolean dividerVisible = true;

    public TitleElement(String text) {
        this.text = text;
    }

    public TitleElement(Integer bgcolor, Integer titleColor, String text) {
        this(text);
        this.bgcolor = bgcolor;
        this.titleColor = titleColor;
    }

    public TitleElement(Integer bgcolor, Integer titleColor, String text, boolean dividerVisible, int height) {
        this(bgcolor, titleColor, text);
        this.dividerVisible = dividerVisible;
        this.height = height;
    }
}
