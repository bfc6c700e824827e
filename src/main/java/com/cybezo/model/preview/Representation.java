/*
 * Holds one preview representation of a file as plain public fields, with a status string that
 * decides whether it counts as generated. The two factories set only status and kind, plus
 * has_2048 for success, and leave every other field at its default.
 */
package com.cybezo.model.preview;

import java.io.Serializable;

public class Representation implements Serializable {

    /**
     * Starts as an empty string rather than null, so isGenerated can compare without a null check
     * and reports false until a status is assigned.
     */
    public String status = "";
    public boolean has_2048;
    public String kind;
    public String media_status;
    public String poster_url;
    public String representation_fail_reason;
    public String category;
    public String preview_url;
    public String format;
    public String password;
    public int page_count;
    public int media_left;
    public String download_url;
    public String embedded_url;
    public String wopi_src_url;

    public boolean isGenerated() {
        // Compares against the enum constant's name, so status must hold exactly the text
        // generated for this to be true.
        return Repertation_Status.generated.name().equals(status);
    }

    /**
     * 文件生成失败
     */
    public static Representation newFaultRepresentation(String kind) {
        Representation representation = new Representation();
        representation.status = Repertation_Status.generating_failed.name();
        representation.kind = kind;
        return representation;
    }

    /**
     * 文件生成成功
     */
    public static Representation newSuccessRepresentation(String kind, boolean has_2048) {
        Representation representation = new Representation();
        representation.status = Repertation_Status.generated.name();
        representation.kind = kind;
        representation.has_2048 = has_2048;
        return representation;
    }

    @Override
    public String toString() {
        return format + " " + category + "  " + representation_fail_reason + " " + status + " " + kind+" "+has_2048+" "+page_count+" "+poster_url;
    }
}
