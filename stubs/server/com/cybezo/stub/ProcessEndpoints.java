package com.cybezo.stub;

import static com.cybezo.stub.PeopleEndpoints.success;
import static com.cybezo.stub.PeopleEndpoints.withoutInternal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Document reviews ("reviews"), approvals of a move, copy, share or download ("approvals") and
 * collections of a folder ("collections": "_folder_id", open or stopped, edited by its starter).
 * Users, files and folders are stored as references {"id": n} and answered from their own
 * collections (a reference stays as it is where its collection does not hold it, or where
 * FileEndpoints' rule does not let the user see the item, named; a review takes only files the user
 * sees). A review's files, history of submitted versions, comments and feeds, and an approval's
 * files and comments, are kept in the stored object under internal "_" names and answered by
 * their own calls. Only the submitter and the reviewers see a process.
 */
class ProcessEndpoints {
    private static final int PAGE_SIZE = 20;

    static void register(StubServer server, Store store) {
        server.route("GET", "reviews", call -> {
            int type = Integer.parseInt(call.param("review_type"));
            long after = Long.parseLong(call.param("paging_item_id"));
            long me = id(call.user);
            List<JsonObject> reviews = new ArrayList<>(store.list("reviews"));
            reviews.sort((a, b) -> Long.compare(id(b), id(a)));
            JsonArray page = new JsonArray();
            boolean more = false;
            for (JsonObject review : reviews) {
                boolean mine = type == 0 && "in_review".equals(state(review)) && reviewsAt(review, me, currentNode(review))
                        || type == 1 && id(review.getAsJsonObject("created_by")) == me
                        || type == 2 && reviews(review, me);
                if (!mine || after > 0 && id(review) >= after) continue;
                if (page.size() == PAGE_SIZE) {
                    more = true;
                    break;
                }
                page.add(reviewAnswer(store, review));
            }
            JsonObject answer = new JsonObject();
            answer.add("reviews", page);
            answer.addProperty("has_more", more);
            return answer;
        });
        server.route("GET", "reviews/:request_id", call -> {
            JsonObject answer = new JsonObject();
            answer.add("review", reviewAnswer(store, visible(store, "reviews", call.param("request_id"), call.user)));
            return answer;
        });
        server.route("GET", "reviews/:request_id/feeds", call -> {
            JsonArray all = visible(store, "reviews", call.param("request_id"), call.user).getAsJsonArray("_feeds");
            int from = Integer.parseInt(call.param("last_index"));
            int to = Math.max(from, Math.min(all.size(), from + PAGE_SIZE));
            JsonArray feeds = new JsonArray();
            for (int i = from; i < to; i++) {
                JsonObject feed = all.get(i).getAsJsonObject().deepCopy();
                feed.add("actors", users(store, feed.getAsJsonArray("actors")));
                feeds.add(feed);
            }
            JsonObject answer = new JsonObject();
            answer.add("feeds", feeds);
            answer.addProperty("last_index", to);
            answer.addProperty("has_more", to < all.size());
            return answer;
        });
        server.route("GET", "reviews/:request_id/comments", call ->
                comments(store, visible(store, "reviews", call.param("request_id"), call.user)));
        server.route("GET", "reviews/:request_id/files", call -> {
            JsonObject answer = new JsonObject();
            answer.add("files", visible(store, "reviews", call.param("request_id"), call.user).get("_files"));
            return answer;
        });
        server.route("GET", "reviews/:request_id/files/:file_id/history", call -> {
            long fileId = Long.parseLong(call.param("file_id"));
            JsonArray versions = new JsonArray();
            for (JsonElement version : visible(store, "reviews", call.param("request_id"), call.user).getAsJsonArray("_history")) {
                if (version.getAsJsonObject().get("file_id").getAsLong() == fileId) versions.add(version);
            }
            JsonObject answer = new JsonObject();
            answer.add("versions", versions);
            return answer;
        });
        server.route("POST", "reviews/file_versions", call -> {
            JsonArray versions = new JsonArray();
            for (JsonElement fileId : call.body.getAsJsonArray("file_ids")) {
                if (FileEndpoints.sees(store, call, store.find("files", fileId.getAsLong()))) versions.add(version(store, fileId.getAsLong()));
            }
            JsonObject answer = new JsonObject();
            answer.add("versions", versions);
            return answer;
        });
        server.route("POST", "reviews", call -> {
            synchronized (store) {
                JsonObject review = new JsonObject();
                review.add("created_by", reference(id(call.user)));
                review.addProperty("created_at", System.currentTimeMillis());
                review.add("_history", new JsonArray());
                review.add("_comments", new JsonArray());
                review.add("_feeds", new JsonArray());
                submit(store, review, call);
                store.add("reviews", review);
                record(review, call.user, "submit", null);
                return success();
            }
        });
        server.route("POST", "reviews/:review_id/resubmit", call -> {
            synchronized (store) {
                JsonObject review = bySubmitter(store, "reviews", call.param("review_id"), call.user);
                requireState(review, "sent_back", "rejected");
                submit(store, review, call);
                record(review, call.user, "resubmit", null);
                return success();
            }
        });
        server.route("POST", "reviews/:request_id/action", call -> {
            synchronized (store) {
                JsonObject review = visible(store, "reviews", call.param("request_id"), call.user);
                requireState(review, "in_review");
                int node = currentNode(review);
                if (!reviewsAt(review, id(call.user), node)) {
                    throw new StubServer.ApiError(403, "action_permission_denied", "Only a reviewer of the current step may do this");
                }
                String action = call.param("action");
                if ("pass".equals(action)) {
                    if (node + 1 < review.getAsJsonArray("nodes").size()) review.addProperty("current_node", node + 1);
                    else review.addProperty("state", "passed");
                } else if ("reject".equals(action)) {
                    review.addProperty("state", "rejected");
                } else if ("back".equals(action)) {
                    sendBack(review, Long.parseLong(call.param("user_id")));
                } else {
                    throw new StubServer.ApiError(400, "action_validation_error", "No such action");
                }
                record(review, call.user, action, call.param("comment"));
                return success();
            }
        });
        server.route("POST", "reviews/:request_id/withdraw", call -> {
            synchronized (store) {
                JsonObject review = bySubmitter(store, "reviews", call.param("request_id"), call.user);
                requireState(review, "in_review", "sent_back");
                review.addProperty("state", "closed");
                record(review, call.user, "close", null);
                return success();
            }
        });
        server.route("POST", "reviews/:request_id/reviewers", call -> {
            synchronized (store) {
                JsonObject review = bySubmitter(store, "reviews", call.param("request_id"), call.user);
                requireState(review, "in_review");
                JsonObject node = review.getAsJsonArray("nodes").get(currentNode(review)).getAsJsonObject();
                node.add("reviewers", reviewers(store, call.body.getAsJsonArray("user_ids")));
                record(review, call.user, "assign", null);
                return success();
            }
        });

        server.route("GET", "approvals/:id", call -> {
            JsonObject approval = withoutInternal(visible(store, "approvals", call.param("id"), call.user));
            approval.add("created_by", user(store, approval.get("created_by")));
            approval.add("reviewers", users(store, approval.getAsJsonArray("reviewers")));
            JsonObject params = approval.getAsJsonObject("behavior_params");
            if (params != null) {
                for (Map.Entry<String, JsonElement> folder : params.entrySet()) {
                    folder.setValue(item(store, call, folder.getValue().getAsJsonObject()));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("review", approval);
            return answer;
        });
        server.route("GET", "approvals/:id/comments", call ->
                comments(store, visible(store, "approvals", call.param("id"), call.user)));
        server.route("GET", "approvals/:id/files", call -> {
            JsonArray files = new JsonArray();
            for (JsonElement reference : visible(store, "approvals", call.param("id"), call.user).getAsJsonArray("_files")) {
                JsonObject file = new JsonObject();
                file.add("item", item(store, call, reference.getAsJsonObject()));
                files.add(file);
            }
            JsonObject answer = new JsonObject();
            answer.add("files", files);
            return answer;
        });
        server.route("POST", "approvals/:id/close", call -> {
            synchronized (store) {
                JsonObject approval = bySubmitter(store, "approvals", call.param("id"), call.user);
                requireState(approval, "in_review");
                approval.addProperty("state", "closed");
                return success();
            }
        });

        server.route("POST", "folders/:folder_id/collections", call -> {
            JsonObject collection = new JsonObject();
            collection.add("_folder_id", FileEndpoints.target(store, call, Long.parseLong(call.param("folder_id")), 0).get("id"));
            collection.add("created_by", reference(id(call.user)));
            collection.addProperty("state", "open");
            describe(collection, call);
            return collectionAnswer(store, store.add("collections", collection));
        });
        server.route("GET", "folders/:folder_id/collections", call -> {
            long folderId = id(FileEndpoints.visible(store, call, "folders", Long.parseLong(call.param("folder_id"))));
            JsonArray collections = new JsonArray();
            for (JsonObject collection : store.list("collections")) {
                if (collection.get("_folder_id").getAsLong() == folderId) collections.add(collectionAnswer(store, collection));
            }
            JsonObject answer = new JsonObject();
            answer.add("collections", collections);
            return answer;
        });
        server.route("POST", "collections/:id", call -> {
            JsonObject collection = byStarter(store, call);
            describe(collection, call);
            return collectionAnswer(store, collection);
        });
        server.route("POST", "collections/:id/stop", call -> {
            byStarter(store, call).addProperty("state", "stopped");
            return success();
        });
    }

    /**
     * The collection of the call's id, if the user started it.
     */
    private static JsonObject byStarter(Store store, StubServer.Call call) throws StubServer.ApiError {
        JsonObject collection = store.find("collections", Long.parseLong(call.param("id")));
        if (collection == null) throw new StubServer.ApiError(404, "resource_not_found", "No such collection");
        if (id(collection.getAsJsonObject("created_by")) != id(call.user)) {
            throw new StubServer.ApiError(403, "action_permission_denied", "Only its starter may do this");
        }
        return collection;
    }

    /**
     * Takes the call's name, description and whether anyone with the link may upload.
     */
    private static void describe(JsonObject collection, StubServer.Call call) {
        collection.addProperty("name", call.param("name"));
        collection.addProperty("description", call.param("description"));
        collection.addProperty("is_anonymous", Boolean.parseBoolean(call.param("is_anonymous")));
    }

    private static JsonObject collectionAnswer(Store store, JsonObject collection) {
        JsonObject answer = withoutInternal(collection);
        answer.add("created_by", user(store, answer.get("created_by")));
        return answer;
    }

    /**
     * The process of that id, if the user submitted it or reviews it.
     */
    private static JsonObject visible(Store store, String collection, String id, JsonObject user) throws StubServer.ApiError {
        JsonObject process = store.find(collection, Long.parseLong(id));
        if (process == null) throw new StubServer.ApiError(404, "resource_not_found", "No such process");
        long me = id(user);
        if (id(process.getAsJsonObject("created_by")) != me && !isReviewer(process, me)) {
            throw new StubServer.ApiError(403, "action_permission_denied", "Not a party to this process");
        }
        return process;
    }

    private static boolean isReviewer(JsonObject process, long userId) {
        return process.has("nodes") ? reviews(process, userId) : contains(process.getAsJsonArray("reviewers"), userId);
    }

    /**
     * Whether the user reviews the review or approval of that id (a call's review_id), and the
     * item is one of its files or lies in one of its folders.
     */
    static boolean reviewerSees(Store store, String processId, JsonObject user, JsonObject item) {
        for (String collection : new String[]{"reviews", "approvals"}) {
            if (reviewerSees(store, store.find(collection, PeopleEndpoints.number(processId)), user, item)) return true;
        }
        return false;
    }

    /**
     * Whether the user reviews any review or approval that holds the item.
     */
    static boolean reviewerSees(Store store, JsonObject user, JsonObject item) {
        for (String collection : new String[]{"reviews", "approvals"}) {
            for (JsonObject process : store.list(collection)) {
                if (reviewerSees(store, process, user, item)) return true;
            }
        }
        return false;
    }

    private static boolean reviewerSees(Store store, JsonObject process, JsonObject user, JsonObject item) {
        if (process == null || !isReviewer(process, id(user))) return false;
        for (JsonElement element : process.getAsJsonArray("_files")) {
            JsonObject file = element.getAsJsonObject();
            JsonObject above = file.has("file_version") ? store.find("files", file.getAsJsonObject("file_version").get("file_id").getAsLong())
                    : store.find("folder".equals(file.get("type").getAsString()) ? "folders" : "files", id(file));
            if (FileEndpoints.isAbove(store, above, item)) return true;
        }
        return false;
    }

    private static JsonObject bySubmitter(Store store, String collection, String id, JsonObject user) throws StubServer.ApiError {
        JsonObject process = visible(store, collection, id, user);
        if (id(process.getAsJsonObject("created_by")) != id(user)) {
            throw new StubServer.ApiError(403, "action_permission_denied", "Only its submitter may do this");
        }
        return process;
    }

    private static void requireState(JsonObject process, String... states) throws StubServer.ApiError {
        for (String state : states) {
            if (state.equals(state(process))) return;
        }
        throw new StubServer.ApiError(400, "action_validation_error", "Not possible while " + state(process));
    }

    /**
     * Takes the request's name, steps (their reviewers and rule) and files (each at its current
     * version, added to the history) where it gives them, and starts the review at its first step.
     */
    private static void submit(Store store, JsonObject review, StubServer.Call call) throws StubServer.ApiError {
        if (call.param("name") != null) review.addProperty("name", call.param("name"));
        JsonArray nodes = call.body.getAsJsonArray("nodes");
        if (nodes != null && nodes.size() > 0) {
            JsonArray stored = new JsonArray();
            for (JsonElement node : nodes) {
                JsonArray ids = new JsonArray();
                JsonArray reviewers = node.getAsJsonObject().getAsJsonArray("reviewers");
                for (JsonElement reviewer : reviewers == null ? new JsonArray() : reviewers) {
                    ids.add(reviewer.getAsJsonObject().get("id"));
                }
                JsonObject step = new JsonObject();
                step.add("reviewers", reviewers(store, ids));
                step.add("type", node.getAsJsonObject().get("type"));
                stored.add(step);
            }
            review.add("nodes", stored);
        }
        JsonArray fileIds = call.body.getAsJsonArray("file_ids");
        if (fileIds != null && fileIds.size() > 0) {
            JsonArray files = new JsonArray();
            for (JsonElement fileId : fileIds) {
                FileEndpoints.visible(store, call, "files", fileId.getAsLong());
                JsonObject version = version(store, fileId.getAsLong());
                JsonObject file = new JsonObject();
                file.add("file_version", version);
                files.add(file);
                review.getAsJsonArray("_history").add(version);
            }
            review.add("_files", files);
        }
        if (!review.has("nodes") || !review.has("_files")) {
            throw new StubServer.ApiError(400, "action_validation_error", "A review needs files and reviewers");
        }
        review.addProperty("state", "in_review");
        review.addProperty("current_node", 0);
    }

    /**
     * Back to the submitter, who may submit again, or to an earlier step that the user reviews.
     */
    private static void sendBack(JsonObject review, long userId) throws StubServer.ApiError {
        if (id(review.getAsJsonObject("created_by")) == userId) {
            review.addProperty("state", "sent_back");
            return;
        }
        for (int node = 0; node < currentNode(review); node++) {
            if (reviewsAt(review, userId, node)) {
                review.addProperty("current_node", node);
                return;
            }
        }
        throw new StubServer.ApiError(400, "action_validation_error", "The review cannot go back to that user");
    }

    /**
     * Appends a feed of the action, and the comment where one is given.
     */
    private static void record(JsonObject review, JsonObject user, String action, String comment) {
        JsonObject feed = new JsonObject();
        feed.addProperty("action", action);
        feed.addProperty("time", System.currentTimeMillis());
        JsonArray actors = new JsonArray();
        actors.add(reference(id(user)));
        feed.add("actors", actors);
        review.getAsJsonArray("_feeds").add(feed);
        if (comment != null && !comment.isEmpty()) {
            JsonArray comments = review.getAsJsonArray("_comments");
            long last = 0;
            for (JsonElement one : comments) last = Math.max(last, id(one.getAsJsonObject()));
            JsonObject added = new JsonObject();
            added.addProperty("id", last + 1);
            added.addProperty("content", comment);
            added.add("user", reference(id(user)));
            added.addProperty("created_at", System.currentTimeMillis());
            comments.add(added);
        }
    }

    private static JsonObject comments(Store store, JsonObject process) {
        JsonArray comments = new JsonArray();
        for (JsonElement stored : process.getAsJsonArray("_comments")) {
            JsonObject comment = stored.getAsJsonObject().deepCopy();
            comment.add("user", user(store, comment.get("user")));
            comments.add(comment);
        }
        JsonObject answer = new JsonObject();
        answer.add("comments", comments);
        return answer;
    }

    private static JsonObject reviewAnswer(Store store, JsonObject review) {
        JsonObject answer = withoutInternal(review);
        answer.add("created_by", user(store, answer.get("created_by")));
        for (JsonElement node : answer.getAsJsonArray("nodes")) {
            node.getAsJsonObject().add("reviewers", users(store, node.getAsJsonObject().getAsJsonArray("reviewers")));
        }
        return answer;
    }

    /**
     * The current version of a file, as far as the files collection tells it (the preview
     * category and the size as FileEndpoints answers them).
     */
    private static JsonObject version(Store store, long fileId) {
        JsonObject version = new JsonObject();
        version.addProperty("file_id", fileId);
        JsonObject file = store.find("files", fileId);
        if (file != null) {
            for (String name : new String[]{"name", "file_version_key", "preview_category"}) {
                if (file.has(name)) version.add(name, file.get(name));
            }
            if (!file.has("preview_category")) version.addProperty("preview_category", TransferEndpoints.categoryOf(file.get("name").getAsString()));
            version.addProperty("size", FileEndpoints.size(store, file));
        }
        return version;
    }

    /**
     * References to each user of the ids, refused unless there is one and each exists.
     */
    private static JsonArray reviewers(Store store, JsonArray ids) throws StubServer.ApiError {
        JsonArray reviewers = new JsonArray();
        for (JsonElement id : ids == null ? new JsonArray() : ids) {
            if (store.find("users", id.getAsLong()) == null) {
                throw new StubServer.ApiError(400, "action_validation_error", "No such user: " + id);
            }
            reviewers.add(reference(id.getAsLong()));
        }
        if (reviewers.size() == 0) throw new StubServer.ApiError(400, "action_validation_error", "A step needs a reviewer");
        return reviewers;
    }

    private static boolean reviews(JsonObject review, long userId) {
        for (int node = 0; node < review.getAsJsonArray("nodes").size(); node++) {
            if (reviewsAt(review, userId, node)) return true;
        }
        return false;
    }

    private static boolean reviewsAt(JsonObject review, long userId, int node) {
        return contains(review.getAsJsonArray("nodes").get(node).getAsJsonObject().getAsJsonArray("reviewers"), userId);
    }

    private static boolean contains(JsonArray references, long id) {
        for (JsonElement reference : references) {
            if (id(reference.getAsJsonObject()) == id) return true;
        }
        return false;
    }

    private static JsonArray users(Store store, JsonArray references) {
        JsonArray users = new JsonArray();
        for (JsonElement reference : references) users.add(user(store, reference));
        return users;
    }

    private static JsonObject user(Store store, JsonElement reference) {
        JsonObject user = store.find("users", id(reference.getAsJsonObject()));
        return user == null ? reference.getAsJsonObject() : PeopleEndpoints.publicUser(user);
    }

    /**
     * The item as FileEndpoints answers it; one that the user may not see as its reference, named,
     * and a file with the size and preview category that its row and its preview read.
     */
    private static JsonObject item(Store store, StubServer.Call call, JsonObject reference) {
        JsonObject item = store.find("folder".equals(reference.get("type").getAsString()) ? "folders" : "files", id(reference));
        if (FileEndpoints.sees(store, call, item)) return FileEndpoints.answer(store, call, item);
        JsonObject named = reference.deepCopy();
        if (item != null) named.add("name", item.get("name"));
        if (item != null && "file".equals(reference.get("type").getAsString())) {
            JsonObject version = version(store, id(item));
            named.add("size", version.get("size"));
            named.add("preview_category", version.get("preview_category"));
        }
        return named;
    }

    private static JsonObject reference(long id) {
        JsonObject reference = new JsonObject();
        reference.addProperty("id", id);
        return reference;
    }

    private static long id(JsonObject object) {
        return object.get("id").getAsLong();
    }

    private static String state(JsonObject process) {
        return process.get("state").getAsString();
    }

    private static int currentNode(JsonObject review) {
        return review.get("current_node").getAsInt();
    }
}
