package com.cybezo.model.item;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class FileItem extends BaseItem {
    /**
     * Names the file's current content; it changes with each new version.
     */
    public String file_version_key;
    /**
     * The name of a PreviewType.Category.
     */
    public String preview_category;
    public boolean is_dynamic_preview_category;
    public int comments_count;
    /**
     * The user may unlock it (locked by the user, or allowed to).
     */
    public boolean unlockPermit;
    /**
     * The user may lock it.
     */
    public boolean lockEnable;
    /**
     * The sensitive-word check of the content: "detecting", "invalid", or null when it passed.
     */
    public String sensitive_status;

    public FileItem() {
        type = ItemType.file;
    }

    public String getFile_version_key() {
        return file_version_key;
    }

    public String getPreview_category() {
        return preview_category;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public boolean isSensitiveDetecting() {
        return "detecting".equals(sensitive_status);
    }

    public boolean isSensitiveInvalid() {
        return "invalid".equals(sensitive_status);
    }

    /**
     * Takes every field the given item has (all of them when it is a FileItem too).
     */
    public void update(BaseItem item) {
        for (Class<?> c = item.getClass(); c != Object.class; c = c.getSuperclass()) {
            if (!c.isInstance(this)) {
                continue;
            }
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        field.set(this, field.get(item));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
