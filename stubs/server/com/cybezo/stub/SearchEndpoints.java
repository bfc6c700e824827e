package com.cybezo.stub;

import static com.cybezo.stub.PeopleEndpoints.number;
import static com.cybezo.stub.PeopleEndpoints.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The searches: of the files and folders the user sees (by name, tags, description, the text of
 * .txt files, and the owner's name), and of the user's messages. Every match is marked between
 * &lt;matchedKeywords&gt; tags, as the app highlights them. Twenty hits a page.
 */
class SearchEndpoints {
    static final int PAGE_SIZE = 20;
    private static final String START = "<matchedKeywords>";
    private static final String END = "</matchedKeywords>";

    static void register(StubServer server, Store store) {
        server.route("GET", "search/items", call -> {
            String keyword = keyword(call);
            long folderId = number(call.param("folder_id"));
            JsonObject folder = folderId > 0 ? FileEndpoints.visible(store, call, "folders", folderId) : null;
            List<JsonObject> items = new ArrayList<>();
            for (String collection : new String[]{"folders", "files"}) {
                for (JsonObject item : store.list(collection)) {
                    if (FileEndpoints.sees(store, call, item) && (folder == null || isInside(store, folder, item))) items.add(item);
                }
            }
            items.sort(Comparator.comparing((JsonObject item) -> !text(item, "type").equals("folder")).thenComparing(item -> text(item, "name").toLowerCase(Locale.ROOT)));
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject item : items) {
                JsonObject hit = itemHit(store, call, item, keyword);
                if (hit != null) hits.add(hit);
            }
            return page(call, keyword, "search_items", hits);
        });
        server.route("GET", "messages/search", call -> {
            String keyword = keyword(call);
            List<JsonObject> messages = MessageEndpoints.messagesOf(store, call.user, call.param("type"));
            messages.sort(Comparator.comparing((JsonObject message) -> -number(message, "modified_at")).thenComparing(message -> -number(message, "id")));
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject message : messages) {
                JsonObject hit = messageHit(store, message, keyword);
                if (hit != null) hits.add(hit);
            }
            return page(call, keyword, "messages", hits);
        });
    }

    private static String keyword(StubServer.Call call) throws StubServer.ApiError {
        String keyword = call.param("keyword");
        if (keyword == null || keyword.trim().isEmpty()) throw new StubServer.ApiError(400, "action_validation_error", "Nothing to search for");
        return keyword.trim();
    }

    private static JsonObject page(StubServer.Call call, String keyword, String field, List<JsonObject> hits) {
        int page = call.param("page_number") == null ? 1 : Integer.parseInt(call.param("page_number"));
        JsonArray list = new JsonArray();
        hits.subList(Math.min(hits.size(), (page - 1) * PAGE_SIZE), Math.min(hits.size(), page * PAGE_SIZE)).forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.addProperty("keywords", keyword);
        answer.add(field, list);
        answer.addProperty("page_number", page);
        answer.addProperty("page_count", Math.max(1, (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        return answer;
    }

    private static boolean isInside(Store store, JsonObject folder, JsonObject item) {
        for (JsonObject up = store.find("folders", number(item, "parent_folder_id")); up != null; up = store.find("folders", number(up, "parent_folder_id"))) {
            if (up == folder) return true;
        }
        return false;
    }

    /**
     * The text with each occurrence of the keyword (in any case) marked, or null when there is
     * none.
     */
    static String mark(String text, String keyword) {
        if (text == null) return null;
        String lower = text.toLowerCase(Locale.ROOT);
        String wanted = keyword.toLowerCase(Locale.ROOT);
        StringBuilder marked = new StringBuilder();
        int from = 0;
        for (int at = lower.indexOf(wanted); at >= 0; at = lower.indexOf(wanted, from)) {
            marked.append(text, from, at).append(START).append(text, at, at + wanted.length()).append(END);
            from = at + wanted.length();
        }
        return from == 0 ? null : marked.append(text.substring(from)).toString();
    }

    private static JsonObject itemHit(Store store, StubServer.Call call, JsonObject item, String keyword) {
        JsonObject hit = new JsonObject();
        boolean named = addMarked(hit, "highlighted_name", text(item, "name"), keyword)
                | addMarked(hit, "highlighted_description", text(item, "description"), keyword);
        JsonArray tags = new JsonArray();
        if (item.has("tags")) {
            for (JsonElement tag : item.getAsJsonArray("tags")) {
                String name = mark(text(tag.getAsJsonObject(), "name"), keyword);
                if (name != null) {
                    JsonObject marked = new JsonObject();
                    marked.addProperty("name", name);
                    tags.add(marked);
                }
            }
        }
        hit.add("highlighted_tags", tags);
        JsonObject blob = text(item, "name").endsWith(".txt") ? store.find("blobs", number(item, "id")) : null;
        if (blob != null) {
            for (String line : new String(Base64.getDecoder().decode(text(blob, "base64")), StandardCharsets.UTF_8).split("\n")) {
                String marked = mark(line, keyword);
                if (marked != null) {
                    if (!hit.has("content")) hit.addProperty("content", marked);
                    hit.addProperty("hit_num", number(hit, "hit_num") + (marked.length() - line.length()) / (START.length() + END.length()));
                }
            }
        }
        JsonObject owner = store.find("users", number(item, "_owner_id"));
        String ownerName = owner == null ? null : mark(text(owner, "name"), keyword);
        if (ownerName != null) {
            hit.addProperty("action_user", ownerName);
            hit.addProperty("action_type", "created");
        }
        if (!named && tags.size() == 0 && !hit.has("content") && ownerName == null) return null;
        JsonObject answer = FileEndpoints.answer(store, call, item);
        answer.addProperty("is_frequently_used", PeopleEndpoints.isBookmarked(store, call.user, text(item, "type"), number(item, "id")));
        hit.add("item", answer);
        return hit;
    }

    /**
     * A message that matches, as the search hit of its kind, or null. Follow messages are not
     * searched.
     */
    private static JsonObject messageHit(Store store, JsonObject message, String keyword) {
        String type = text(message, "type");
        JsonObject bundle = message.has("most_recent_message") ? message.getAsJsonObject("most_recent_message") : new JsonObject();
        long objectId = number(text(message, "object_typed_id").replaceAll("\\D", ""));
        JsonObject hit = new JsonObject();
        hit.add("message_id", message.get("id"));
        hit.addProperty("type", type);
        hit.add("unread_count", message.get("unread_count"));
        hit.add("modified_at", message.get("modified_at"));
        hit.add("most_recent_message", bundle.deepCopy());
        boolean matched;
        if (type.equals("comment")) {
            hit.addProperty("typed_item_id", text(message, "object_typed_id"));
            String itemName = mark(text(bundle, "item_name"), keyword);
            hit.addProperty("item_name", itemName != null ? itemName : text(bundle, "item_name"));
            JsonArray comments = new JsonArray();
            for (JsonObject comment : store.list("comments")) {
                JsonObject author = store.find("users", number(comment, "_user_id"));
                String content = mark(text(comment, "content"), keyword);
                String name = mark(text(author, "name"), keyword);
                if (number(comment, "item_id") == objectId && (content != null || name != null)) {
                    JsonObject reply = new JsonObject();
                    reply.addProperty("message_comment_content", content != null ? content : text(comment, "content"));
                    reply.addProperty("user_full_name", text(author, "name"));
                    reply.addProperty("message_comment_user_public_name", name);
                    comments.add(reply);
                }
            }
            hit.add("message_comments", comments);
            matched = itemName != null || comments.size() > 0;
        } else if (type.equals("share_link")) {
            hit.addProperty("message_share_link_id", objectId);
            JsonObject link = store.list("share_links").stream().filter(one -> text(one, "unique_name").equals(text(bundle, "unique_name"))).findFirst().orElse(null);
            hit.addProperty("message_share_link_typed_item_id", link != null ? text(link, "_item_typed_id") : text(bundle, "item_type"));
            hit.addProperty("message_share_link_item_name", text(bundle, "item_name"));
            hit.addProperty("message_share_link_sender_name", text(bundle, "sender_full_name"));
            matched = addMarked(hit, "message_share_link_item_name", text(bundle, "item_name"), keyword)
                    | addMarked(hit, "message_share_link_sender_name", text(bundle, "sender_full_name"), keyword);
        } else if (type.equals("collab")) {
            JsonObject collab = store.find("collabs", objectId);
            JsonObject folder = collab == null ? null : store.find("folders", number(collab, "folder_id"));
            hit.addProperty("message_collab_id", objectId);
            hit.add("message_collab_index", bundle.get("id"));
            hit.addProperty("message_collab_item_name", text(folder, "name"));
            hit.addProperty("message_collab_sender_name", text(bundle, "sender_name"));
            matched = addMarked(hit, "message_collab_item_name", text(folder, "name"), keyword)
                    | addMarked(hit, "message_collab_sender_name", text(bundle, "sender_name"), keyword)
                    | addMarked(hit, "message_collab_group_name", text(bundle, "group_name"), keyword);
        } else if (type.equals("review") || type.equals("behavior_review")) {
            boolean process = type.equals("behavior_review") || bundle.has("source");
            JsonObject info = new JsonObject();
            matched = addMarked(info, "review_info_name", text(bundle, "review_name"), keyword)
                    | addMarked(info, "review_info_user_name_ik", text(bundle, "reviewer_full_name"), keyword);
            if (process) {
                hit.addProperty("type", type.equals("review") ? "review_process" : type);
                hit.addProperty("review_id", objectId);
                hit.add(type.equals("review") ? "message_review" : "message_behavior_review", info);
            } else {
                JsonObject inviter = new JsonObject();
                inviter.addProperty("id", number(message.getAsJsonObject("additional_info"), "review_owner_id"));
                inviter.addProperty("name", text(bundle, "reviewer_full_name"));
                hit.add("inviter", inviter);
                hit.addProperty("name", text(bundle, "review_name"));
                JsonArray infos = new JsonArray();
                if (info.has("review_info_name")) infos.add(info);
                hit.add("message_review_info", infos);
                JsonArray comments = new JsonArray();
                JsonObject review = store.find("reviews", objectId);
                for (JsonElement element : review == null ? new JsonArray() : review.getAsJsonArray("_comments")) {
                    JsonObject one = element.getAsJsonObject();
                    String content = mark(text(one, "content"), keyword);
                    if (content == null) continue;
                    JsonObject comment = new JsonObject();
                    comment.addProperty("review_comment_content", content);
                    comment.addProperty("review_comment_user_name", text(store.find("users", number(one.getAsJsonObject("user"), "id")), "name"));
                    comments.add(comment);
                }
                hit.add("message_review_comment", comments);
                matched |= comments.size() > 0;
            }
        } else if (type.startsWith("process_collection")) {
            JsonObject info = new JsonObject();
            matched = addMarked(info, "message_process_name_ik", text(bundle, "process_name"), keyword)
                    | addMarked(info, "message_process_user_name_ik", text(bundle, "process_user_name"), keyword);
            hit.add("message_process_collection", info);
        } else {
            matched = false;
        }
        return matched ? hit : null;
    }

    /**
     * Puts the text with its matches marked under the field, when it matches.
     */
    private static boolean addMarked(JsonObject hit, String field, String text, String keyword) {
        String marked = mark(text, keyword);
        if (marked != null) hit.addProperty(field, marked);
        return marked != null;
    }
}
