package com.cybezo.model;

import java.util.Locale;

/**
 * What an item is, for its icon: a folder of a kind of space, or a file of a kind of content.
 */
public enum FileType {
    persional_folder,
    department_folder,
    collab_folder,
    external_collab_folder,
    image("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"),
    video("mp4", "mov", "avi", "mkv", "wmv", "flv", "3gp"),
    audio("mp3", "wav", "aac", "m4a", "flac", "ogg", "amr"),
    pdf("pdf"),
    word("doc", "docx", "wps", "rtf"),
    excel("xls", "xlsx", "csv", "et"),
    ppt("ppt", "pptx", "dps"),
    text("txt", "md", "log"),
    zip("zip", "rar", "7z", "tar", "gz"),
    other;

    private final String[] extensions;

    FileType(String... extensions) {
        this.extensions = extensions;
    }

    /**
     * The kind of a file with the given extension (without the dot, any case); other when unknown.
     */
    public static FileType getFileType(String extension) {
        if (extension != null) {
            String lower = extension.toLowerCase(Locale.ROOT);
            for (FileType type : values()) {
                for (String known : type.extensions) {
                    if (known.equals(lower)) {
                        return type;
                    }
                }
            }
        }
        return other;
    }
}
