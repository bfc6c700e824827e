package com.cybezo.stub;

import static com.cybezo.stub.PeopleEndpoints.number;
import static com.cybezo.stub.PeopleEndpoints.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Files and folders: a folder's or a space's listing (paged, sorted), a file's details, locks,
 * copy and move checks, permissions on what lies inside folders, collaborators, collaboration
 * folders, and a received share link behind its password. Collections "folders" and "files"
 * (internal fields: "_owner_id", "_lock_user_id"), "blobs" (a file's bytes) and "share_links"
 * ("_item_typed_id", "_password", "_verification_code", "_save_out"). Every item has its space in
 * "full_space". The user's role on an item: owner, the accepted role in a collaboration (people's
 * collabs and collaborators) at or above it, editor for a member of its department, or viewer
 * through a share link whose token and verification code the request carries in its headers.
 * This role is what every endpoint checks; a call with a review_id lets the reviewers of that
 * review or approval preview its items.
 */
class FileEndpoints {
    private static final List<String> ALL = Arrays.asList("item_preview", "item_download", "item_upload", "item_delete",
            "item_restore", "item_share", "edit_properties", "item_create_collab", "item_create_comment");
    private static final Map<String, List<String>> ROLES = new HashMap<>();
    private static final java.util.Random RANDOM = new java.util.Random();

    static {
        ROLES.put("owner", ALL);
        ROLES.put("coowner", ALL);
        ROLES.put("editor", Arrays.asList("item_preview", "item_download", "item_upload", "item_delete", "item_share", "edit_properties", "item_create_comment"));
        ROLES.put("viewer", Arrays.asList("item_preview", "item_download", "item_create_comment"));
        ROLES.put("previewer", Collections.singletonList("item_preview"));
        ROLES.put("uploader", Collections.singletonList("item_upload"));
        ROLES.put("previewer_uploader", Arrays.asList("item_preview", "item_upload"));
        ROLES.put("viewer_uploader", Arrays.asList("item_preview", "item_download", "item_upload"));
    }

    static void register(StubServer server, Store store) {
        server.route("GET", "folders/:folder_id/items", call -> listFolder(store, call));
        server.route("GET", "collab_folders", call -> page(store, call, collabFolders(store, call, true)));
        server.route("GET", "external_collab_folders", call -> page(store, call, collabFolders(store, call, false)));
        server.route("GET", "files/:id", call -> answer(store, call, visible(store, call, "files", number(call.param("id")))));
        server.route("POST", "files/:id/lock", call -> lock(store, call, true));
        server.route("POST", "files/:id/unlock", call -> lock(store, call, false));
        server.route("POST", "items/child_permissions", call -> childPermissions(store, call));
        server.route("POST", "items/copy_check", call -> checkCopyMove(store, call, false));
        server.route("POST", "items/move_check", call -> checkCopyMove(store, call, true));
        server.route("GET", "folders/:folder_id/collabers", call -> collabers(store, call));
        server.route("GET", "share_links/:unique_name", call -> shareLink(store, call));
        server.route("POST", "share_links", call -> ownShareLink(store, call));
        server.route("POST", "share_links/:unique_name/close", call -> {
            store.list("share_links").remove(ownLink(store, call));
            return PeopleEndpoints.success();
        });
        server.route("POST", "share_links/:unique_name/password", call -> {
            JsonObject link = ownLink(store, call);
            String password = call.param("password");
            if (password == null || password.isEmpty()) link.remove("_password");
            else link.addProperty("_password", password);
            return PeopleEndpoints.success();
        });
    }

    /**
     * The user's own link named by the call's unique_name, else share_link_not_found_or_deleted.
     */
    private static JsonObject ownLink(Store store, StubServer.Call call) throws StubServer.ApiError {
        for (JsonObject one : store.list("share_links")) {
            if (one.get("unique_name").getAsString().equals(call.param("unique_name")) && number(one, "_owner_id") == number(call.user, "id")) return one;
        }
        throw new StubServer.ApiError(404, "share_link_not_found_or_deleted", "No such link of yours");
    }

    /**
     * The user's role on the item, or null when the user may not see it; a reviewer previews the
     * items of the review or approval that the call's review_id names, whatever the own role
     * (an uploader uploads too).
     */
    static String role(Store store, StubServer.Call call, JsonObject item) {
        String role = ownRole(store, call.user, item);
        if ((role == null || role.equals("uploader")) && ProcessEndpoints.reviewerSees(store, call.param("review_id"), call.user, item)) {
            return role == null ? "previewer" : "previewer_uploader";
        }
        return role != null || !sharedByLink(store, call, item) ? role : "viewer";
    }

    static List<String> permissions(Store store, StubServer.Call call, JsonObject item) {
        return permissions(role(store, call, item), item);
    }

    private static List<String> permissions(String role, JsonObject item) {
        List<String> permissions = new ArrayList<>(role == null ? Collections.<String>emptyList() : ROLES.get(role));
        if (flag(item, "is_share_disabled")) permissions.remove("item_share");
        return permissions;
    }

    /**
     * The item of that id, when it is there and the user may see it; else resource_not_found.
     */
    static JsonObject visible(Store store, StubServer.Call call, String collection, long id) throws StubServer.ApiError {
        JsonObject item = store.find(collection, id);
        if (!sees(store, call, item)) throw new StubServer.ApiError(404, "resource_not_found", "No such item");
        return item;
    }

    static boolean sees(Store store, StubServer.Call call, JsonObject item) {
        return item != null && !flag(item, "in_trash") && role(store, call, item) != null;
    }

    /**
     * Where items are put: the folder folderId, else (folder 0) the top of department
     * departmentId's space or of the user's personal space; refused unless the user may upload
     * there.
     */
    static JsonObject target(Store store, StubServer.Call call, long folderId, long departmentId) throws StubServer.ApiError {
        JsonObject target = folderId > 0 ? visible(store, call, "folders", folderId) : new JsonObject();
        if (folderId <= 0) {
            JsonObject space = new JsonObject();
            JsonObject department = store.find("departments", departmentId);
            if (departmentId > 0 && department == null) throw new StubServer.ApiError(404, "resource_not_found", "No such department");
            space.addProperty("type", departmentId > 0 ? "department_space" : "personal_space");
            if (departmentId > 0) space.add("department", PeopleEndpoints.withoutInternal(department));
            else target.add("_owner_id", call.user.get("id"));
            target.addProperty("id", 0);
            target.addProperty("type", "folder");
            target.add("full_space", space);
        }
        if (!permissions(store, call, target).contains("item_upload")) {
            throw new StubServer.ApiError(403, "action_permission_denied", "No permission to put items there");
        }
        return target;
    }

    /**
     * As visible, for a typed id such as "folder_12" or "file_3".
     */
    static JsonObject visible(Store store, StubServer.Call call, String typedId) throws StubServer.ApiError {
        String[] parts = typedId.split("_");
        return visible(store, call, parts[0] + "s", number(parts[1]));
    }

    private static String ownRole(Store store, JsonObject user, JsonObject item) {
        if (number(item, "_owner_id") == number(user, "id")) return "owner";
        for (JsonObject folder = isFile(item) ? parent(store, item) : item; folder != null; folder = parent(store, folder)) {
            String role = PeopleEndpoints.acceptedRole(store, PeopleEndpoints.collabOf(store, number(folder, "id")), user);
            if (role != null) return role;
        }
        return PeopleEndpoints.isMember(user, item.getAsJsonObject("full_space").getAsJsonObject("department")) ? "editor" : null;
    }

    /**
     * The department of the item's space, or 0.
     */
    private static long departmentOf(JsonObject item) {
        return number(item.getAsJsonObject("full_space").getAsJsonObject("department"), "id");
    }

    private static boolean sharedByLink(Store store, StubServer.Call call, JsonObject item) {
        String token = call.headers.getFirst("Share-Link-Token");
        String code = call.headers.getFirst("Share-Link-Verification-Code");
        for (JsonObject link : store.list("share_links")) {
            if (link.get("unique_name").getAsString().equals(token) && link.get("_verification_code").getAsString().equals(code)) {
                return isAbove(store, linkedItem(store, link), item);
            }
        }
        return false;
    }

    /**
     * Whether the item is the given one or lies inside it.
     */
    static boolean isAbove(Store store, JsonObject above, JsonObject item) {
        for (JsonObject up = item; up != null; up = parent(store, up)) {
            if (up == above) return true;
        }
        return false;
    }

    private static JsonObject parent(Store store, JsonObject item) {
        long parentId = number(item, "parent_folder_id");
        return parentId > 0 ? store.find("folders", parentId) : null;
    }

    private static List<JsonObject> children(Store store, long folderId) {
        List<JsonObject> children = new ArrayList<>();
        for (String collection : new String[]{"folders", "files"}) {
            for (JsonObject item : store.list(collection)) {
                if (number(item, "parent_folder_id") == folderId && !flag(item, "in_trash")) children.add(item);
            }
        }
        return children;
    }

    /**
     * A folder's items; at the top (folder 0), the user's own items of the space that net_type
     * names ("all": of every space), or those of the department department_id.
     */
    private static Object listFolder(Store store, StubServer.Call call) throws StubServer.ApiError {
        long folderId = number(call.param("folder_id"));
        if (folderId == 0) return page(store, call, topItems(store, call.user, call.param("net_type"), number(call.param("department_id"))));
        visible(store, call, "folders", folderId);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : children(store, folderId)) {
            if (role(store, call, item) != null) items.add(item);
        }
        return page(store, call, items);
    }

    static List<JsonObject> topItems(Store store, JsonObject user, String netType, long departmentId) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : children(store, 0)) {
            String role = ownRole(store, user, item);
            String type = item.getAsJsonObject("full_space").get("type").getAsString();
            boolean top = departmentId > 0 ? departmentOf(item) == departmentId
                    : "personal_space".equals(netType) ? type.equals(netType) && "owner".equals(role) : "all".equals(netType) || type.equals(netType);
            if (role != null && top) items.add(item);
        }
        return items;
    }

    /**
     * The collaboration folders the user owns or has accepted: those of an owner of the user's
     * enterprise, or else those of an owner in enterprise_id (above 0), or of user user_id.
     */
    private static List<JsonObject> collabFolders(Store store, StubServer.Call call, boolean internal) {
        long enterpriseId = number(call.param("enterprise_id"));
        List<JsonObject> folders = new ArrayList<>();
        for (JsonObject folder : store.list("folders")) {
            if (PeopleEndpoints.collabOf(store, number(folder, "id")) == null || flag(folder, "in_trash") || ownRole(store, call.user, folder) == null) continue;
            JsonObject owner = store.find("users", number(folder, "_owner_id"));
            long ownerEnterprise = owner == null ? 0 : number(owner, "enterprise_id");
            boolean external = enterpriseId > 0 ? ownerEnterprise == enterpriseId : number(folder, "_owner_id") == number(call.param("user_id"));
            if (internal ? ownerEnterprise == number(call.user, "enterprise_id") : ownerEnterprise != number(call.user, "enterprise_id") && external) {
                folders.add(folder);
            }
        }
        return folders;
    }

    /**
     * The page from offset of at most limit items (all for a limit of 0), folders first, each
     * part in the order of sort_type (name, time, size; time when not given) and sort_order (asc
     * or desc; desc when not given).
     */
    private static JsonObject page(Store store, StubServer.Call call, List<JsonObject> items) {
        String type = call.param("sort_type") == null ? "time" : call.param("sort_type");
        String order = call.param("sort_order") == null ? "desc" : call.param("sort_order");
        Comparator<JsonObject> key = "name".equals(type) ? Comparator.comparing(item -> item.get("name").getAsString().toLowerCase())
                : "size".equals(type) ? Comparator.comparingLong(item -> size(store, item))
                : Comparator.comparingLong(item -> number(item, item.has("modified_at") ? "modified_at" : "created_at"));
        items.sort(Comparator.<JsonObject, Boolean>comparing(item -> !"folder".equals(item.get("type").getAsString()))
                .thenComparing("desc".equals(order) ? key.reversed() : key).thenComparingLong(item -> number(item, "id")));
        int offset = (int) Math.min(number(call.param("offset")), items.size());
        long limit = number(call.param("limit"));
        JsonArray children = new JsonArray();
        for (JsonObject item : items.subList(offset, limit > 0 ? (int) Math.min(offset + limit, items.size()) : items.size())) {
            children.add(answer(store, call, item));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("children_count", items.size());
        answer.add("children", children);
        answer.addProperty("sort_type", type);
        answer.addProperty("sort_order", order);
        return answer;
    }

    /**
     * The item as the app reads it: without internal fields, with its owner, the folders above
     * it, the user's permissions on it, whether the user bookmarked it, and for a file its size,
     * lock and preview category (from its name where the store has none).
     */
    static JsonObject answer(Store store, StubServer.Call call, JsonObject item) {
        return answer(store, call, item, role(store, call, item));
    }

    private static JsonObject answer(Store store, StubServer.Call call, JsonObject item, String role) {
        JsonObject answer = PeopleEndpoints.withoutInternal(item);
        answer.add("owned_by", person(store, number(item, "_owner_id")));
        List<JsonObject> above = new ArrayList<>();
        for (JsonObject up = parent(store, item); up != null; up = parent(store, up)) {
            JsonObject folder = new JsonObject();
            folder.add("id", up.get("id"));
            folder.addProperty("type", "folder");
            folder.add("name", up.get("name"));
            above.add(0, folder);
        }
        JsonArray path = new JsonArray();
        above.forEach(path::add);
        answer.add("path", path);
        List<String> permissions = permissions(role, item);
        JsonArray names = new JsonArray();
        permissions.forEach(names::add);
        answer.add("permissions", names);
        answer.addProperty("is_frequently_used", PeopleEndpoints.isBookmarked(store, call.user, item.get("type").getAsString(), number(item, "id")));
        if (isFile(item)) {
            if (!item.has("preview_category")) answer.addProperty("preview_category", TransferEndpoints.categoryOf(item.get("name").getAsString()));
            // A text is a document of dynamic category: shown in a web page, its own kind its PDF.
            if (answer.get("preview_category").getAsString().equals("wopi")) {
                answer.addProperty("preview_category", "pdf");
                answer.addProperty("is_dynamic_preview_category", true);
            }
            long me = number(call.user, "id");
            long locker = number(item, "_lock_user_id");
            answer.addProperty("size", size(store, item));
            answer.addProperty("locked", locker > 0);
            answer.add("lock_user", person(store, locker));
            answer.addProperty("unlockPermit", locker > 0 && (locker == me || "owner".equals(role)));
            answer.addProperty("lockEnable", locker == 0 && permissions.contains("edit_properties"));
        }
        return answer;
    }

    /**
     * A user as Contact reads one, or null for id 0.
     */
    private static JsonObject person(Store store, long id) {
        if (id <= 0) return null;
        JsonObject user = store.find("users", id);
        JsonObject person = new JsonObject();
        person.addProperty("id", id);
        for (String field : new String[]{"name", "login", "enterprise_id"}) {
            if (user != null && user.has(field)) person.add(field, user.get(field));
        }
        return person;
    }

    static long size(Store store, JsonObject item) {
        JsonObject blob = isFile(item) ? store.find("blobs", number(item, "id")) : null;
        return blob != null ? Base64.getDecoder().decode(blob.get("base64").getAsString()).length : number(item, "size");
    }

    /**
     * Locking needs edit_properties and no other locker; unlocking is for the locker or the owner.
     */
    private static Object lock(Store store, StubServer.Call call, boolean lock) throws StubServer.ApiError {
        JsonObject file = visible(store, call, "files", number(call.param("id")));
        long me = number(call.user, "id");
        long locker = number(file, "_lock_user_id");
        boolean allowed = lock ? (locker == 0 || locker == me) && permissions(store, call, file).contains("edit_properties")
                : locker == 0 || locker == me || "owner".equals(role(store, call, file));
        if (!allowed) throw new StubServer.ApiError(403, "action_permission_denied", "The file is locked by another user, or may not be changed");
        if (lock) {
            file.addProperty("_lock_user_id", me);
        } else {
            file.remove("_lock_user_id");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    private static Object childPermissions(Store store, StubServer.Call call) throws StubServer.ApiError {
        List<String> wanted = new ArrayList<>();
        call.body.getAsJsonArray("permissions").forEach(name -> wanted.add(name.getAsString()));
        boolean valid = true;
        for (JsonElement id : call.body.getAsJsonArray("item_typed_ids")) {
            valid &= allowsInside(store, call, visible(store, call, id.getAsString()), wanted);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("permission_validate", valid);
        return answer;
    }

    private static boolean allowsInside(Store store, StubServer.Call call, JsonObject item, List<String> wanted) {
        if (!permissions(store, call, item).containsAll(wanted)) return false;
        if (!isFile(item)) {
            for (JsonObject child : children(store, number(item, "id"))) {
                if (!allowsInside(store, call, child, wanted)) return false;
            }
        }
        return true;
    }

    /**
     * The target (folder_id, else the top of department department_id's space or of the personal
     * space) must take uploads; each item must be downloadable (copy) or deletable (move), not be
     * the target or above it, and for a move not be there already. An encrypted item answers
     * success false with error_code item_is_encrypted.
     */
    private static Object checkCopyMove(Store store, StubServer.Call call, boolean move) throws StubServer.ApiError {
        String action = move ? "move" : "copy";
        long folderId = number(call.param("folder_id"));
        long departmentId = number(call.param("department_id"));
        JsonObject target = target(store, call, folderId, departmentId);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        for (JsonElement id : call.body.getAsJsonArray("item_typed_ids")) {
            JsonObject item = visible(store, call, id.getAsString());
            if (!permissions(store, call, item).contains(move ? "item_delete" : "item_download")) {
                throw new StubServer.ApiError(403, "action_permission_denied", "No permission to " + action + " " + item.get("name").getAsString());
            }
            if (target == item) throw new StubServer.ApiError(400, "action_exception_" + action + "_to_itself", "A folder cannot be put into itself");
            if (isAbove(store, item, target)) {
                throw new StubServer.ApiError(400, "action_exception_" + action + "_to_subfolders", "A folder cannot be put into a folder inside it");
            }
            if (move && number(item, "parent_folder_id") == folderId && (folderId > 0 || departmentOf(item) == departmentId)) {
                throw new StubServer.ApiError(400, "action_exception_move_to_current_folder", item.get("name").getAsString() + " is already there");
            }
            if (flag(item, "is_encrypted")) {
                answer.addProperty("success", false);
                answer.addProperty("error_code", "item_is_encrypted");
            }
        }
        return answer;
    }

    /**
     * The members of the nearest collaboration at or above the folder, for one who may see it
     * through them; those matching keyword when it is given.
     */
    private static Object collabers(Store store, StubServer.Call call) throws StubServer.ApiError {
        JsonObject folder = store.find("folders", number(call.param("folder_id")));
        if (folder == null || flag(folder, "in_trash")) throw new StubServer.ApiError(404, "resource_not_found", "No such folder");
        String myRole = ownRole(store, call.user, folder);
        if (myRole == null) throw new StubServer.ApiError(403, "collab_operation_denied", "Not a collaborator of this folder");
        JsonObject collab = null;
        for (JsonObject up = folder; collab == null && up != null; up = parent(store, up)) collab = PeopleEndpoints.collabOf(store, number(up, "id"));
        String keyword = call.param("keyword") == null ? "" : call.param("keyword").toLowerCase();
        JsonObject answer = new JsonObject();
        answer.add("accepted_collabs", new JsonArray());
        answer.add("unaccepted_collabs", new JsonArray());
        answer.addProperty("final_role", myRole);
        for (JsonObject row : collab == null ? Collections.<JsonObject>emptyList() : PeopleEndpoints.rows(store, collab)) {
            JsonObject collaber = PeopleEndpoints.collaber(store, collab, row, call.user, myRole);
            JsonObject member = collaber.has("user") ? collaber.getAsJsonObject("user") : collaber.getAsJsonObject("department");
            if (!(text(member, "name") + " " + text(member, "login")).toLowerCase().contains(keyword)) continue;
            answer.getAsJsonArray(flag(row, "accepted") ? "accepted_collabs" : "unaccepted_collabs").add(collaber);
        }
        return answer;
    }

    /**
     * A received share link: share_link_not_found_or_deleted when it or its item is gone,
     * item_is_accessable_without_shared with the link's answer for one who may see the item
     * anyway, then share_link_password_required and share_link_invalid_password for a link with a
     * password.
     */
    private static Object shareLink(Store store, StubServer.Call call) throws StubServer.ApiError {
        JsonObject link = null;
        for (JsonObject one : store.list("share_links")) {
            if (one.get("unique_name").getAsString().equals(call.param("unique_name"))) link = one;
        }
        JsonObject item = link == null ? null : linkedItem(store, link);
        if (item == null || flag(item, "in_trash")) throw new StubServer.ApiError(404, "share_link_not_found_or_deleted", "The link is deleted");
        String password = link.has("_password") ? link.get("_password").getAsString() : "";
        String given = call.param("password") == null ? "" : call.param("password");
        JsonObject shareLink = new JsonObject();
        shareLink.add("unique_name", link.get("unique_name"));
        shareLink.add("access", link.get("access"));
        shareLink.add("share_link_verification_code", link.get("_verification_code"));
        shareLink.add("owner", person(store, number(link, "_owner_id")));
        JsonObject answer = new JsonObject();
        answer.add("share_link", shareLink);
        answer.addProperty("need_password", !password.isEmpty());
        answer.addProperty("save_out", flag(link, "_save_out"));
        shareLink.add("item", answer(store, call, item, "viewer"));
        if (ownRole(store, call.user, item) != null) {
            throw new StubServer.ApiError(400, "item_is_accessable_without_shared", "You can open the item without the link", answer);
        }
        if (!password.isEmpty() && given.isEmpty()) throw new StubServer.ApiError(403, "share_link_password_required", "Enter the link's password");
        if (!password.equals(given) && !password.isEmpty()) throw new StubServer.ApiError(403, "share_link_invalid_password", "Wrong password");
        return answer;
    }

    /**
     * The user's own share link of an item, made (public, no password) when there is none yet;
     * refused without the share permission.
     */
    private static Object ownShareLink(Store store, StubServer.Call call) throws StubServer.ApiError {
        String typedId = call.param("item_typed_id");
        JsonObject item = visible(store, call, typedId);
        if (!permissions(store, call, item).contains("item_share")) {
            throw new StubServer.ApiError(403, "action_permission_denied", "No permission to share the item");
        }
        long me = number(call.user, "id");
        JsonObject link = null;
        for (JsonObject one : store.list("share_links")) {
            if (one.get("_item_typed_id").getAsString().equals(typedId) && number(one, "_owner_id") == me) link = one;
        }
        if (link == null) {
            link = new JsonObject();
            link.addProperty("unique_name", Long.toString(Math.abs(RANDOM.nextLong()), 36));
            link.addProperty("access", "public");
            link.addProperty("_item_typed_id", typedId);
            link.addProperty("_owner_id", me);
            link.addProperty("_verification_code", Long.toString(Math.abs(RANDOM.nextLong()), 36));
            link.addProperty("_save_out", true);
            store.add("share_links", link);
        }
        JsonObject shareLink = new JsonObject();
        shareLink.add("unique_name", link.get("unique_name"));
        shareLink.add("access", link.get("access"));
        shareLink.add("owner", person(store, me));
        shareLink.add("item", answer(store, call, item));
        JsonObject answer = new JsonObject();
        answer.add("share_link", shareLink);
        answer.addProperty("need_password", link.has("_password"));
        answer.addProperty("save_out", flag(link, "_save_out"));
        return answer;
    }

    private static JsonObject linkedItem(Store store, JsonObject link) {
        String[] parts = link.get("_item_typed_id").getAsString().split("_");
        return store.find(parts[0] + "s", number(parts[1]));
    }

    private static boolean flag(JsonObject object, String name) {
        return object.has(name) && object.get(name).getAsBoolean();
    }

    private static boolean isFile(JsonObject item) {
        return "file".equals(item.get("type").getAsString());
    }
}
