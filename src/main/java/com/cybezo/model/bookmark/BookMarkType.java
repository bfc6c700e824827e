/*
 * The kinds of thing a bookmark can name alongside an id.
 */
package com.cybezo.model.bookmark;

public enum BookMarkType {
    file,
    folder,
    department,
    own,
    collab,
    user,
    enterprise,
}
