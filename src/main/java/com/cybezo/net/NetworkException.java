package com.cybezo.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * A request that failed: the server's error code as a NetExcep (unknown for a code the app does
 * not know, or for a failure without an answer), and the server's message where it gave one.
 */
public class NetworkException extends IOException {

    public enum NetExcep {
        unknown,
        action_exception_copy_to_itself,
        action_exception_copy_to_subfolders,
        action_exception_move_to_current_folder,
        action_exception_move_to_itself,
        action_exception_move_to_subfolders,
        action_permission_denied,
        action_validation_error,
        collab_operation_denied,
        copy_many_items_in_diff_enterprises,
        copy_to_itself,
        copy_to_subfolders,
        cross_storage_copy_move_is_forbidden,
        exceed_collab_enterprise_space_limit,
        exceed_collab_user_space_limit,
        exceed_user_space_limit,
        folder_not_deleted,
        invalid_upload_token,
        item_is_accessable_without_shared,
        item_is_encrypted,
        item_not_deleted,
        media_not_support,
        move_not_allowed_between_two_enterprises,
        not_support,
        pic_captcha_code_incorrect,
        pic_captcha_code_missed,
        preview_not_supported,
        repretation_need_long_times,
        resource_access_denied,
        resource_not_found,
        share_link_invalid_password,
        share_link_not_found_or_deleted,
        share_link_password_required,
        too_large,
        url_expired;

        /**
         * Whether this is one of the given codes.
         */
        public boolean in(NetExcep... codes) {
            for (NetExcep code : codes) {
                if (code == this) {
                    return true;
                }
            }
            return false;
        }
    }

    private final NetExcep exceptionType;
    private String body;

    public NetworkException() {
        this(NetExcep.unknown);
    }

    /**
     * Made by the app for a code: no server message, so that callers show their own text.
     */
    public NetworkException(NetExcep exceptionType) {
        this(exceptionType, null);
    }

    public NetworkException(NetExcep exceptionType, String message) {
        super(message);
        this.exceptionType = exceptionType;
    }

    private NetworkException(NetExcep exceptionType, String message, String body) {
        this(exceptionType, message);
        this.body = body;
    }

    public NetExcep getExceptionType() {
        return exceptionType;
    }

    /**
     * The server's whole error answer, which may carry more than the error (such as a share
     * link's info); null without one.
     */
    public String getBody() {
        return body;
    }

    /**
     * Reads an error answer, {"errors":[{"code":"...","msg":"..."}]}; a body of another shape
     * gives unknown with the HTTP status as its message.
     */
    public static NetworkException fromErrorBody(int status, String body) {
        try {
            JsonArray errors = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("errors");
            JsonObject error = errors.get(0).getAsJsonObject();
            String code = error.get("code").getAsString();
            String msg = error.has("msg") ? error.get("msg").getAsString() : code;
            for (NetExcep netExcep : NetExcep.values()) {
                if (netExcep.name().equals(code)) {
                    return new NetworkException(netExcep, msg, body);
                }
            }
            return new NetworkException(NetExcep.unknown, msg, body);
        } catch (RuntimeException e) {
            return new NetworkException(NetExcep.unknown, "HTTP " + status);
        }
    }
}
