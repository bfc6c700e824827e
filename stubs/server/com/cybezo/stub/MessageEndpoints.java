package com.cybezo.stub;

import static com.cybezo.stub.PeopleEndpoints.number;
import static com.cybezo.stub.PeopleEndpoints.publicUser;
import static com.cybezo.stub.PeopleEndpoints.success;
import static com.cybezo.stub.PeopleEndpoints.text;
import static com.cybezo.stub.PeopleEndpoints.withoutInternal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Quick access, comments and messages: the user's bookmarks (pinned first), the comments of a
 * file with the members they mention, and the messages under a follow message, page by page.
 * Seeds: bookmarks and messages carry their user in "_user_id", comments their author; a follow
 * message's entries (follow_items) carry it in "_message_id" and keep the item as it was, which
 * the live folder or file replaces where it is seeded.
 */
class MessageEndpoints {
    static final int CHILD_PAGE_SIZE = 20;
    static final int MESSAGE_PAGE_SIZE = 20;
    private static final List<String> BOOKMARK_TYPES = Arrays.asList("file", "folder", "department", "own", "collab", "user", "enterprise");

    static void register(StubServer server, Store store) {
        server.route("GET", "bookmarks", call -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject bookmark : store.list("bookmarks")) {
                if (number(bookmark, "_user_id") == number(call.user, "id")) mine.add(bookmark);
            }
            mine.sort(Comparator.comparing((JsonObject bookmark) -> -number(bookmark, "top")).thenComparing(bookmark -> -number(bookmark, "created_at")));
            JsonArray items = new JsonArray();
            for (JsonObject bookmark : mine.subList(0, Math.min(mine.size(), Integer.parseInt(call.param("limit"))))) {
                items.add(bookmark(store, bookmark, call));
            }
            JsonObject answer = success();
            answer.add("frequent_used_items", items);
            return answer;
        });
        server.route("POST", "bookmarks", call -> {
            String type = call.param("type");
            long itemId = Long.parseLong(call.param("item_id"));
            if (!BOOKMARK_TYPES.contains(type)) throw new StubServer.ApiError(400, "action_validation_error", "No such kind of bookmark");
            JsonObject bookmark = bookmarkOf(store, call.user, type, itemId);
            if (bookmark == null) {
                if (Arrays.asList("department", "user", "enterprise").contains(type) && store.find(type.equals("user") ? "users" : type + "s", itemId) == null) {
                    throw new StubServer.ApiError(404, "resource_not_found", "Nothing to bookmark");
                }
                bookmark = new JsonObject();
                bookmark.addProperty("_user_id", number(call.user, "id"));
                bookmark.addProperty("type", type);
                bookmark.addProperty("item_id", itemId);
                bookmark.addProperty("top", 0);
                bookmark.addProperty("created_at", System.currentTimeMillis() / 1000);
                store.add("bookmarks", bookmark);
                bookmark.add("item_name", bookmark(store, bookmark, call).get("item_name"));
            }
            JsonObject answer = success();
            answer.add("new_frequently_used_item", bookmark(store, bookmark, call));
            return answer;
        });
        server.route("POST", "bookmarks/delete", call -> {
            JsonObject bookmark = bookmarkOf(store, call.user, call.param("type"), Long.parseLong(call.param("item_id")));
            if (bookmark == null) throw new StubServer.ApiError(404, "resource_not_found", "No such bookmark");
            store.list("bookmarks").remove(bookmark);
            return success();
        });
        server.route("POST", "bookmarks/:id/top", call -> {
            JsonObject bookmark = store.find("bookmarks", Long.parseLong(call.param("id")));
            if (bookmark == null || number(bookmark, "_user_id") != number(call.user, "id")) {
                throw new StubServer.ApiError(404, "resource_not_found", "No such bookmark");
            }
            bookmark.addProperty("top", Boolean.parseBoolean(call.param("is_top")) ? System.currentTimeMillis() / 1000 : 0);
            return success();
        });
        server.route("GET", "bookmarks/spaces", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("has_own", bookmarkOf(store, call.user, "own", 0) != null);
            answer.addProperty("has_collab", bookmarkOf(store, call.user, "collab", 0) != null);
            return answer;
        });
        registerComments(server, store);
        registerMessageList(server, store);
        server.route("GET", "messages/:message_id/children", call -> {
            JsonObject message = store.find("messages", Long.parseLong(call.param("message_id")));
            if (message == null || number(message, "_user_id") != number(call.user, "id") || !text(message, "type").equals("follow")) {
                throw new StubServer.ApiError(404, "resource_not_found", "No such follow message");
            }
            String hasRead = call.param("has_read");
            List<JsonObject> children = new ArrayList<>();
            int unread = 0;
            for (JsonObject child : store.list("follow_items")) {
                if (number(child, "_message_id") != number(message, "id")) continue;
                boolean read = child.get("has_read").getAsBoolean();
                if (!read) unread++;
                if (hasRead == null || Boolean.parseBoolean(hasRead) == read) children.add(child);
            }
            children.sort(Comparator.comparing((JsonObject child) -> -number(child, "created_at")).thenComparing(child -> -number(child, "id")));
            int page = call.param("page_number") == null ? 1 : Integer.parseInt(call.param("page_number"));
            JsonArray list = new JsonArray();
            for (JsonObject child : children.subList(Math.min(children.size(), (page - 1) * CHILD_PAGE_SIZE), Math.min(children.size(), page * CHILD_PAGE_SIZE))) {
                list.add(shownChild(store, call, child));
            }
            JsonObject shownMessage = withoutInternal(message);
            shownMessage.addProperty("unread_count", unread);
            JsonObject answer = success();
            answer.add("message", shownMessage);
            answer.addProperty("page_number", page);
            answer.addProperty("page_count", Math.max(1, (children.size() + CHILD_PAGE_SIZE - 1) / CHILD_PAGE_SIZE));
            answer.add("child_messages", list);
            return answer;
        });
    }

    /**
     * The user's messages of a type ("all": every type; process_collection with its notices),
     * newest first, page by page; marking them read and deleting them, and the same for the
     * entries under follow messages (each follow message counting its unread entries).
     */
    private static void registerMessageList(StubServer server, Store store) {
        server.route("GET", "messages", call -> {
            List<JsonObject> mine = messagesOf(store, call.user, call.param("type"));
            mine.sort(Comparator.comparing((JsonObject message) -> -number(message, "modified_at")).thenComparing(message -> -number(message, "id")));
            int page = call.param("page_number") == null ? 1 : Integer.parseInt(call.param("page_number"));
            JsonArray list = new JsonArray();
            for (JsonObject message : mine.subList(Math.min(mine.size(), (page - 1) * MESSAGE_PAGE_SIZE), Math.min(mine.size(), page * MESSAGE_PAGE_SIZE))) {
                list.add(shownMessage(store, call, message));
            }
            JsonObject answer = success();
            answer.add("messages", list);
            answer.addProperty("page_number", page);
            answer.addProperty("page_count", Math.max(1, (mine.size() + MESSAGE_PAGE_SIZE - 1) / MESSAGE_PAGE_SIZE));
            return answer;
        });
        server.route("POST", "messages/read", call -> {
            for (JsonObject message : ownMessages(store, call)) {
                message.addProperty("unread_count", 0);
                for (JsonObject child : childrenOf(store, message)) child.addProperty("has_read", true);
            }
            return success();
        });
        server.route("POST", "messages/delete", call -> {
            for (JsonObject message : ownMessages(store, call)) {
                store.list("follow_items").removeAll(childrenOf(store, message));
                store.list("messages").remove(message);
            }
            return success();
        });
        server.route("POST", "messages/children/read", call -> {
            for (JsonObject child : ownChildren(store, call)) child.addProperty("has_read", true);
            return success();
        });
        server.route("POST", "messages/children/delete", call -> {
            store.list("follow_items").removeAll(ownChildren(store, call));
            return success();
        });
    }

    static List<JsonObject> messagesOf(Store store, JsonObject user, String type) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject message : store.list("messages")) {
            String kind = text(message, "type");
            boolean wanted = type == null || type.equals("all") || kind.equals(type) || type.equals("process_collection") && kind.equals("process_collection_notice");
            if (number(message, "_user_id") == number(user, "id") && wanted) mine.add(message);
        }
        return mine;
    }

    /**
     * A message as the app reads it; a follow message with its unread entries counted and its
     * newest entry as its most recent message.
     */
    static JsonObject shownMessage(Store store, StubServer.Call call, JsonObject message) {
        JsonObject shown = withoutInternal(message);
        if (text(message, "type").equals("follow")) {
            List<JsonObject> children = childrenOf(store, message);
            children.sort(Comparator.comparing((JsonObject child) -> -number(child, "created_at")));
            shown.addProperty("unread_count", children.stream().filter(child -> !child.get("has_read").getAsBoolean()).count());
            if (!children.isEmpty()) shown.add("most_recent_message", shownChild(store, call, children.get(0)));
        }
        return shown;
    }

    private static List<JsonObject> childrenOf(Store store, JsonObject message) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonObject child : store.list("follow_items")) {
            if (number(child, "_message_id") == number(message, "id")) children.add(child);
        }
        return children;
    }

    private static JsonObject shownChild(Store store, StubServer.Call call, JsonObject child) {
        JsonObject shown = withoutInternal(child);
        JsonObject item = child.getAsJsonObject("item");
        JsonObject live = store.find(text(item, "type").equals("folder") ? "folders" : "files", number(item, "id"));
        if (live != null) shown.add("item", FileEndpoints.answer(store, call, live));
        return shown;
    }

    /**
     * The user's messages of the "ids" parameter; resource_not_found for one that is not.
     */
    private static List<JsonObject> ownMessages(Store store, StubServer.Call call) throws StubServer.ApiError {
        List<JsonObject> messages = new ArrayList<>();
        for (JsonElement id : ids(call)) {
            JsonObject message = store.find("messages", id.getAsLong());
            if (message == null || number(message, "_user_id") != number(call.user, "id")) {
                throw new StubServer.ApiError(404, "resource_not_found", "No such message");
            }
            messages.add(message);
        }
        return messages;
    }

    /**
     * The entries of the "ids" parameter under the user's messages of the "type" parameter (only
     * follow messages have entries).
     */
    private static List<JsonObject> ownChildren(Store store, StubServer.Call call) throws StubServer.ApiError {
        if (!"follow".equals(call.param("type"))) throw new StubServer.ApiError(400, "action_validation_error", "Only follow messages have entries");
        List<JsonObject> children = new ArrayList<>();
        for (JsonElement id : ids(call)) {
            JsonObject child = store.find("follow_items", id.getAsLong());
            JsonObject message = child == null ? null : store.find("messages", number(child, "_message_id"));
            if (message == null || number(message, "_user_id") != number(call.user, "id")) {
                throw new StubServer.ApiError(404, "resource_not_found", "No such message");
            }
            children.add(child);
        }
        return children;
    }

    private static JsonArray ids(StubServer.Call call) throws StubServer.ApiError {
        if (!call.body.has("ids") || !call.body.get("ids").isJsonArray()) throw new StubServer.ApiError(400, "action_validation_error", "No ids");
        return call.body.getAsJsonArray("ids");
    }

    private static void registerComments(StubServer server, Store store) {
        server.route("GET", "comments/items/:item_id", call -> {
            long itemId = Long.parseLong(call.param("item_id"));
            long commentId = call.param("comment_id") == null ? 0 : Long.parseLong(call.param("comment_id"));
            JsonObject answer = new JsonObject();
            answer.addProperty("item_id", itemId);
            if (commentId > 0) answer.add("comment", comment(store, commentOf(store, itemId, commentId)));
            JsonArray comments = new JsonArray();
            for (JsonObject comment : store.list("comments")) {
                if (number(comment, "item_id") == itemId) comments.add(comment(store, comment));
            }
            answer.add("comments", comments);
            return answer;
        });
        server.route("POST", "comments", call -> {
            long itemId = Long.parseLong(call.param("item_id"));
            String content = call.param("content");
            if (content == null || content.trim().isEmpty()) throw new StubServer.ApiError(400, "action_validation_error", "A comment needs some text");
            long replyTo = call.param("reply_to") == null ? 0 : Long.parseLong(call.param("reply_to"));
            if (replyTo > 0) commentOf(store, itemId, replyTo);
            JsonObject comment = new JsonObject();
            comment.addProperty("item_id", itemId);
            comment.addProperty("_user_id", number(call.user, "id"));
            comment.addProperty("content", content);
            comment.addProperty("message", call.param("message"));
            comment.addProperty("reply_to", replyTo);
            comment.addProperty("created_at", System.currentTimeMillis() / 1000);
            store.add("comments", comment);
            // Each member mentioned ("user_2", or "department_10" for its members) of the
            // commenter's enterprise is told by a comment message; others cannot see the file.
            JsonArray filteredOut = new JsonArray();
            List<JsonObject> told = new ArrayList<>();
            for (String mention : text(comment, "message").split(",")) {
                String[] kind = mention.trim().split("_");
                if (kind.length != 2 || !kind[1].matches("\\d+")) continue;
                if (kind[0].equals("user")) {
                    JsonObject user = store.find("users", Long.parseLong(kind[1]));
                    if (user == null) continue;
                    if (number(user, "enterprise_id") != number(call.user, "enterprise_id")) filteredOut.add(publicUser(user));
                    else if (!told.contains(user)) told.add(user);
                } else if (kind[0].equals("department")) {
                    for (JsonObject user : store.list("users")) {
                        if (PeopleEndpoints.isMember(user, store.find("departments", Long.parseLong(kind[1]))) && !told.contains(user)) told.add(user);
                    }
                }
            }
            for (JsonObject user : told) {
                if (user != call.user) tell(store, user, call.user, itemId, content);
            }
            JsonObject answer = new JsonObject();
            answer.add("comment", comment(store, comment));
            answer.add("filtered_out_message_receivers", filteredOut);
            answer.add("filtered_out_message_groups", new JsonArray());
            return answer;
        });
        server.route("POST", "comments/:id/delete", call -> {
            JsonObject comment = store.find("comments", Long.parseLong(call.param("id")));
            if (comment == null) throw new StubServer.ApiError(404, "resource_not_found", "No such comment");
            if (number(comment, "_user_id") != number(call.user, "id")) {
                throw new StubServer.ApiError(403, "action_permission_denied", "Only its author deletes a comment");
            }
            store.list("comments").remove(comment);
            return success();
        });
    }

    /**
     * Adds the comment to the user's comment message of that file, made if there is none.
     */
    private static void tell(Store store, JsonObject user, JsonObject author, long itemId, String content) {
        JsonObject message = null;
        for (JsonObject one : store.list("messages")) {
            if (number(one, "_user_id") == number(user, "id") && text(one, "object_typed_id").equals("file_" + itemId)) message = one;
        }
        if (message == null) {
            message = new JsonObject();
            message.addProperty("_user_id", number(user, "id"));
            message.addProperty("type", "comment");
            message.addProperty("object_typed_id", "file_" + itemId);
            message.addProperty("unread_count", 0);
            store.add("messages", message);
        }
        JsonObject file = store.find("files", itemId);
        JsonObject bundle = new JsonObject();
        bundle.addProperty("item_name", text(file, "name"));
        bundle.addProperty("user_full_name", text(author, "name"));
        bundle.addProperty("content", content);
        bundle.addProperty("is_voice", false);
        message.add("most_recent_message", bundle);
        message.addProperty("unread_count", number(message, "unread_count") + 1);
        message.addProperty("modified_at", System.currentTimeMillis() / 1000);
    }

    private static JsonObject commentOf(Store store, long itemId, long commentId) throws StubServer.ApiError {
        JsonObject comment = store.find("comments", commentId);
        if (comment == null || number(comment, "item_id") != itemId) throw new StubServer.ApiError(404, "resource_not_found", "No such comment");
        return comment;
    }

    private static JsonObject comment(Store store, JsonObject comment) {
        JsonObject shown = withoutInternal(comment);
        JsonObject author = store.find("users", number(comment, "_user_id"));
        if (author != null) shown.add("user", publicUser(author));
        return shown;
    }

    private static JsonObject bookmarkOf(Store store, JsonObject user, String type, long itemId) {
        return store.list("bookmarks").stream().filter(bookmark -> number(bookmark, "_user_id") == number(user, "id")
                && text(bookmark, "type").equals(type) && number(bookmark, "item_id") == itemId).findFirst().orElse(null);
    }

    /**
     * A bookmark with its target as the user sees it now: forbidden where the target is gone, in
     * the trash or not to be seen by the user, under the name its target had when it was made; the
     * personal and collaboration spaces with their item counts.
     */
    private static JsonObject bookmark(Store store, JsonObject bookmark, StubServer.Call call) {
        JsonObject shown = withoutInternal(bookmark);
        String type = text(bookmark, "type");
        long itemId = number(bookmark, "item_id");
        JsonObject target = null;
        if (type.equals("file") || type.equals("folder")) {
            JsonObject item = store.find(type + "s", itemId);
            if (FileEndpoints.sees(store, call, item)) shown.add("item", target = FileEndpoints.answer(store, call, item));
        } else if (type.equals("department")) {
            target = store.find("departments", itemId);
            if (target != null) shown.add("department", target = PeopleEndpoints.department(store, target, call.user, false, false));
        } else if (type.equals("user")) {
            target = store.find("users", itemId);
            if (target != null) shown.add("user", target = publicUser(target));
        } else if (type.equals("enterprise")) {
            target = store.find("enterprises", itemId);
            if (target != null) shown.add("enterprise", target = target.deepCopy());
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("item_count", type.equals("own") ? PeopleEndpoints.personalCount(store, call.user) : PeopleEndpoints.collabCount(store, call.user));
            shown.add(type, data);
            return shown;
        }
        if (target != null) {
            target.addProperty("is_frequently_used", true);
            shown.addProperty("item_name", text(target, "name"));
        }
        shown.addProperty("is_forbidden", target == null);
        return shown;
    }
}
