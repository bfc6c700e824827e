package com.cybezo.io.preview;

/**
 * One event of a preview request: 1 started, 2 still being made, 3 ready (data is the
 * Representation, or the url of an online preview).
 */
public class PreviewBullet {
    private final int type;
    private final Object data;

    private PreviewBullet(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public static PreviewBullet create(int type) {
        return new PreviewBullet(type, null);
    }

    public static PreviewBullet create(int type, Object data) {
        return new PreviewBullet(type, data);
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
