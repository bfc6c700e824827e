package com.cybezo.stub;

import static com.cybezo.stub.PeopleEndpoints.number;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the folder pages do to items: a folder's details, delete to the trash and the trash
 * itself (restore, delete for good), copy and move (or, for encrypted items, a request for an
 * approval), new folders and online files, the approval that opening an encrypted file needs, an
 * item's feed, subscriptions, a file's versions and recent use. Every action is checked against
 * the user's role (FileEndpoints) and changes the store; actions on items leave a feed entry
 * ("feeds": "_item_ids" names the items and folders it concerns). Trash: "in_trash",
 * "deleted_at", "_deleted_by"; "_trash_hidden" lists the users who took an item out of their
 * trash. Versions: a file's "_versions", else its current version alone. Recent use: "recents".
 */
class FolderListEndpoints {

    static void register(StubServer server, Store store) {
        server.route("GET", "folders/:id", call -> FileEndpoints.answer(store, call, FileEndpoints.visible(store, call, "folders", number(call.param("id")))));
        server.route("POST", "items/delete", call -> {
            for (JsonObject item : items(store, call, "item_delete")) {
                item.addProperty("in_trash", true);
                item.addProperty("deleted_at", System.currentTimeMillis());
                item.add("_deleted_by", call.user.get("id"));
                feed(store, call, "delete", item);
            }
            return success(true);
        });
        server.route("POST", "items/copy", call -> copyOrMove(store, call, false));
        server.route("POST", "items/move", call -> copyOrMove(store, call, true));
        server.route("POST", "items/transfer_requests", call -> {
            JsonObject target = FileEndpoints.target(store, call, number(call.param("folder_id")), number(call.param("department_id")));
            boolean move = Boolean.parseBoolean(call.param("move"));
            JsonArray files = new JsonArray();
            JsonObject params = new JsonObject();
            for (JsonObject item : items(store, call, move ? "item_delete" : "item_download")) {
                files.add(reference(item));
                JsonObject source = new JsonObject();
                source.add("id", item.get("parent_folder_id"));
                source.addProperty("type", "folder");
                params.add("source_folder", source);
            }
            params.add("target_folder", reference(target));
            approval(store, call, move ? 1 : 2, files).add("behavior_params", params);
            return success(true);
        });
        server.route("POST", "folders", call -> {
            JsonObject target = FileEndpoints.target(store, call, number(call.param("parent_folder_id")), number(call.param("department_id")));
            JsonObject folder = newItem(call, target, "folder", call.param("name"));
            store.add("folders", folder);
            feed(store, call, "create", folder);
            return FileEndpoints.answer(store, call, folder);
        });
        server.route("POST", "files/online", call -> {
            JsonObject target = FileEndpoints.target(store, call, number(call.param("folder_id")), 0);
            String extension = "yxls".equals(call.param("type")) ? ".xlsx" : ".docx";
            JsonObject file = newItem(call, target, "file", call.param("name") + extension);
            store.add("files", file);
            file.addProperty("file_version_key", "v" + number(file, "id") + "-1");
            file.addProperty("preview_category", "yiqixie");
            feed(store, call, "create", file);
            return FileEndpoints.answer(store, call, file);
        });
        server.route("POST", "files/:id/behavior_review", call -> {
            JsonArray files = new JsonArray();
            files.add(reference(FileEndpoints.visible(store, call, "files", number(call.param("id")))));
            approval(store, call, 4, files);
            return success(true);
        });
        server.route("GET", "items/:item_typed_id/feeds", call -> feeds(store, call));
        server.route("POST", "items/:item_typed_id/follow", call -> {
            JsonObject item = FileEndpoints.visible(store, call, call.param("item_typed_id"));
            item.addProperty("is_follow", Boolean.parseBoolean(call.param("follow")));
            return success(true);
        });
        server.route("GET", "files/:id/versions", call -> {
            JsonObject file = FileEndpoints.visible(store, call, "files", number(call.param("id")));
            JsonArray versions = new JsonArray();
            if (file.has("_versions")) {
                versions = file.getAsJsonArray("_versions");
            } else {
                JsonObject version = new JsonObject();
                version.add("id", file.get("id"));
                version.add("file_id", file.get("id"));
                version.add("name", file.get("name"));
                version.add("file_version_key", file.get("file_version_key"));
                versions.add(version);
            }
            JsonObject answer = new JsonObject();
            answer.add("versions", versions);
            return answer;
        });
        server.route("POST", "files/:id/recent", call -> {
            // The mark carries no review: a reviewer of a process that holds the file may mark it.
            JsonObject file = store.find("files", number(call.param("id")));
            if (!ProcessEndpoints.reviewerSees(store, call.user, file)) file = FileEndpoints.visible(store, call, "files", number(call.param("id")));
            JsonObject recent = new JsonObject();
            recent.add("_user_id", call.user.get("id"));
            recent.add("file_id", file.get("id"));
            recent.addProperty("time", System.currentTimeMillis());
            store.add("recents", recent);
            return success(true);
        });
        server.route("GET", "recents", call -> {
            JsonArray recents = new JsonArray();
            List<Long> seen = new ArrayList<>();
            List<JsonObject> all = new ArrayList<>(store.list("recents"));
            Collections.reverse(all);
            for (JsonObject recent : all) {
                long fileId = number(recent, "file_id");
                JsonObject file = store.find("files", fileId);
                if (number(recent, "_user_id") != number(call.user, "id") || seen.contains(fileId) || !FileEndpoints.sees(store, call, file)) continue;
                seen.add(fileId);
                JsonObject row = new JsonObject();
                row.add("fileItem", FileEndpoints.answer(store, call, file));
                recents.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.add("recents", recents);
            return answer;
        });
        server.route("POST", "items/:item_typed_id/rename", call -> {
            JsonObject item = FileEndpoints.visible(store, call, call.param("item_typed_id"));
            if (!FileEndpoints.permissions(store, call, item).contains("edit_properties")) {
                throw new StubServer.ApiError(403, "action_permission_denied", "No permission to rename " + item.get("name").getAsString());
            }
            item.addProperty("name", call.param("name"));
            item.addProperty("modified_at", System.currentTimeMillis());
            feed(store, call, "rename", item);
            return FileEndpoints.answer(store, call, item);
        });
        server.route("POST", "items/:item_typed_id/tags", call -> {
            JsonObject file = FileEndpoints.visible(store, call, call.param("item_typed_id"));
            if (!FileEndpoints.permissions(store, call, file).contains("edit_properties")) {
                throw new StubServer.ApiError(403, "action_permission_denied", "No permission to label " + file.get("name").getAsString());
            }
            JsonArray tags = new JsonArray();
            for (JsonElement name : call.body.getAsJsonArray("names")) {
                JsonObject tag = new JsonObject();
                tag.add("name", name);
                tags.add(tag);
            }
            file.add("tags", tags);
            return FileEndpoints.answer(store, call, file);
        });
        server.route("GET", "trash", call -> trash(store, call));
        server.route("POST", "trash/restore", call -> {
            for (JsonObject item : trashed(store, call)) {
                if (!"owner".equals(FileEndpoints.role(store, call, item)) && number(item, "_deleted_by") != number(call.user, "id")) {
                    throw new StubServer.ApiError(403, "action_permission_denied", "Only the owner or who deleted it may restore " + item.get("name").getAsString());
                }
                item.remove("in_trash");
                item.remove("deleted_at");
                item.remove("_deleted_by");
                feed(store, call, "restore", item);
            }
            return success(true);
        });
        server.route("POST", "trash/delete", call -> {
            for (JsonObject item : trashed(store, call)) {
                if ("owner".equals(FileEndpoints.role(store, call, item))) {
                    store.list("folder".equals(item.get("type").getAsString()) ? "folders" : "files").remove(item);
                } else {
                    JsonArray hidden = item.has("_trash_hidden") ? item.getAsJsonArray("_trash_hidden") : new JsonArray();
                    hidden.add(call.user.get("id"));
                    item.add("_trash_hidden", hidden);
                }
            }
            return success(true);
        });
    }

    /**
     * The items the request names (item_typed_ids), each visible and allowing the permission.
     */
    private static List<JsonObject> items(Store store, StubServer.Call call, String permission) throws StubServer.ApiError {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement id : call.body.getAsJsonArray("item_typed_ids")) {
            JsonObject item = FileEndpoints.visible(store, call, id.getAsString());
            if (!FileEndpoints.permissions(store, call, item).contains(permission)) {
                throw new StubServer.ApiError(403, "action_permission_denied", "No permission on " + item.get("name").getAsString());
            }
            items.add(item);
        }
        return items;
    }

    /**
     * The trashed items the request names that the user deleted or may see.
     */
    private static List<JsonObject> trashed(Store store, StubServer.Call call) throws StubServer.ApiError {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement id : call.body.getAsJsonArray("item_typed_ids")) {
            String[] parts = id.getAsString().split("_");
            JsonObject item = store.find(parts[0] + "s", number(parts[1]));
            if (item == null || !inTrashOf(store, call, item)) throw new StubServer.ApiError(404, "resource_not_found", "Not in the trash");
            items.add(item);
        }
        return items;
    }

    private static boolean inTrashOf(Store store, StubServer.Call call, JsonObject item) {
        if (!item.has("in_trash") || !item.get("in_trash").getAsBoolean()) return false;
        if (item.has("_trash_hidden") && item.getAsJsonArray("_trash_hidden").contains(call.user.get("id"))) return false;
        return number(item, "_deleted_by") == number(call.user, "id") || "owner".equals(FileEndpoints.role(store, call, item));
    }

    private static JsonObject trash(Store store, StubServer.Call call) {
        List<JsonObject> items = new ArrayList<>();
        for (String collection : new String[]{"folders", "files"}) {
            for (JsonObject item : store.list(collection)) {
                if (inTrashOf(store, call, item)) items.add(item);
            }
        }
        items.sort((a, b) -> Long.compare(number(b, "deleted_at"), number(a, "deleted_at")));
        int offset = (int) Math.min(number(call.param("offset")), items.size());
        long limit = number(call.param("limit"));
        JsonArray children = new JsonArray();
        for (JsonObject item : items.subList(offset, limit > 0 ? (int) Math.min(offset + limit, items.size()) : items.size())) {
            children.add(FileEndpoints.answer(store, call, item));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("children_count", items.size());
        answer.add("children", children);
        return answer;
    }

    /**
     * Copies (with what lies inside) or moves the items into the target; the copies or the moved
     * items come back.
     */
    private static Object copyOrMove(Store store, StubServer.Call call, boolean move) throws StubServer.ApiError {
        JsonObject target = FileEndpoints.target(store, call, number(call.param("folder_id")), number(call.param("department_id")));
        JsonArray result = new JsonArray();
        for (JsonObject item : items(store, call, move ? "item_delete" : "item_download")) {
            JsonObject placed = move ? item : copy(store, call, item);
            place(store, placed, target);
            feed(store, call, move ? "move" : "copy", placed);
            result.add(FileEndpoints.answer(store, call, placed));
        }
        JsonObject answer = new JsonObject();
        answer.add("files_and_folders", result);
        return answer;
    }

    private static JsonObject copy(Store store, StubServer.Call call, JsonObject item) {
        boolean folder = "folder".equals(item.get("type").getAsString());
        JsonObject copy = item.deepCopy();
        copy.remove("_lock_user_id");
        copy.add("_owner_id", call.user.get("id"));
        copy.addProperty("created_at", System.currentTimeMillis());
        store.add(folder ? "folders" : "files", copy);
        if (folder) {
            for (String collection : new String[]{"folders", "files"}) {
                for (JsonObject child : new ArrayList<>(store.list(collection))) {
                    if (number(child, "parent_folder_id") == number(item, "id") && !child.has("in_trash")) {
                        place(store, copy(store, call, child), copy);
                    }
                }
            }
        } else {
            copy.addProperty("file_version_key", "v" + number(copy, "id") + "-1");
            JsonObject blob = store.find("blobs", number(item, "id"));
            if (blob != null) {
                JsonObject bytes = new JsonObject();
                bytes.add("base64", blob.get("base64"));
                bytes.add("id", copy.get("id"));
                store.list("blobs").add(bytes);
            }
        }
        return copy;
    }

    /**
     * Puts the item into the target folder (id 0: a space's top), with the target's space down to
     * what lies inside.
     */
    private static void place(Store store, JsonObject item, JsonObject target) {
        item.addProperty("parent_folder_id", number(target, "id"));
        setSpace(store, item, target.getAsJsonObject("full_space").deepCopy());
        if (number(target, "id") == 0 && target.has("_owner_id")) {
            item.add("_owner_id", target.get("_owner_id"));
        }
    }

    private static void setSpace(Store store, JsonObject item, JsonObject space) {
        item.add("full_space", space);
        if ("folder".equals(item.get("type").getAsString())) {
            for (String collection : new String[]{"folders", "files"}) {
                for (JsonObject child : store.list(collection)) {
                    if (number(child, "parent_folder_id") == number(item, "id")) setSpace(store, child, space.deepCopy());
                }
            }
        }
    }

    private static JsonObject newItem(StubServer.Call call, JsonObject target, String type, String name) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("name", name);
        item.addProperty("parent_folder_id", number(target, "id"));
        item.add("full_space", target.getAsJsonObject("full_space").deepCopy());
        item.add("_owner_id", number(target, "id") > 0 && target.has("_owner_id") ? target.get("_owner_id") : call.user.get("id"));
        long now = System.currentTimeMillis();
        item.addProperty("created_at", now);
        item.addProperty("modified_at", now);
        return item;
    }

    /**
     * An approval of the given behaviour (1 move, 2 copy, 4 download of an encrypted file) asked
     * by the user, for the reviewers of the user's enterprise (its other members), with no comments
     * yet.
     */
    private static JsonObject approval(Store store, StubServer.Call call, int behaviorType, JsonArray files) {
        JsonObject approval = new JsonObject();
        approval.addProperty("behavior_type", behaviorType);
        approval.addProperty("state", "in_review");
        JsonObject creator = new JsonObject();
        creator.add("id", call.user.get("id"));
        approval.add("created_by", creator);
        approval.addProperty("created_at", System.currentTimeMillis());
        JsonArray reviewers = new JsonArray();
        for (JsonObject user : store.list("users")) {
            if (number(user, "enterprise_id") == number(call.user, "enterprise_id") && number(user, "id") != number(call.user, "id")) {
                JsonObject reviewer = new JsonObject();
                reviewer.add("id", user.get("id"));
                reviewers.add(reviewer);
            }
        }
        approval.add("reviewers", reviewers);
        approval.add("_files", files);
        approval.add("_comments", new JsonArray());
        return store.add("approvals", approval);
    }

    private static JsonObject reference(JsonObject item) {
        JsonObject reference = new JsonObject();
        reference.add("id", item.get("id"));
        reference.add("type", item.get("type"));
        return reference;
    }

    /**
     * An entry in the feed of the item and of the folder it lies in.
     */
    private static void feed(Store store, StubServer.Call call, String action, JsonObject item) {
        JsonObject feed = new JsonObject();
        feed.addProperty("action", action);
        feed.addProperty("time", System.currentTimeMillis());
        JsonObject actor = PeopleEndpoints.contact(store, call.user);
        actor.addProperty("type", "user");
        JsonArray actors = new JsonArray();
        actors.add(actor);
        feed.add("actors", actors);
        JsonObject target = new JsonObject();
        target.add("item", summary(item));
        JsonArray targets = new JsonArray();
        targets.add(target);
        feed.add("targets", targets);
        JsonArray ids = new JsonArray();
        ids.add(item.get("type").getAsString() + "_" + number(item, "id"));
        long parent = number(item, "parent_folder_id");
        if (parent > 0) {
            ids.add("folder_" + parent);
            JsonObject folder = store.find("folders", parent);
            if (folder != null) {
                JsonArray objects = new JsonArray();
                objects.add(summary(folder));
                feed.add("objects", objects);
            }
        }
        feed.add("_item_ids", ids);
        store.add("feeds", feed);
    }

    private static JsonObject summary(JsonObject item) {
        JsonObject summary = new JsonObject();
        for (String field : new String[]{"id", "type", "name", "file_version_key"}) {
            if (item.has(field)) summary.add(field, item.get(field));
        }
        return summary;
    }

    /**
     * The item's feed, newest first, from offset; next_offset is where the next page starts.
     */
    private static Object feeds(Store store, StubServer.Call call) throws StubServer.ApiError {
        String typedId = call.param("item_typed_id");
        FileEndpoints.visible(store, call, typedId);
        List<JsonObject> feeds = new ArrayList<>();
        for (JsonObject feed : store.list("feeds")) {
            for (JsonElement id : feed.getAsJsonArray("_item_ids")) {
                if (id.getAsString().equals(typedId)) {
                    feeds.add(feed);
                    break;
                }
            }
        }
        feeds.sort((a, b) -> Long.compare(number(b, "time"), number(a, "time")));
        int offset = (int) Math.min(number(call.param("offset")), feeds.size());
        long limit = number(call.param("limit"));
        int end = limit > 0 ? (int) Math.min(offset + limit, feeds.size()) : feeds.size();
        JsonArray page = new JsonArray();
        for (JsonObject feed : feeds.subList(offset, end)) {
            page.add(PeopleEndpoints.withoutInternal(feed));
        }
        JsonObject answer = new JsonObject();
        answer.add("feeds", page);
        answer.addProperty("next_offset", end);
        return answer;
    }

    private static JsonObject success(boolean success) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        return answer;
    }
}
