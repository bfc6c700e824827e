package com.cybezo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * People and collaboration: departments and their members, the item counts of spaces, the
 * enterprises and outside users that share folders with the user, collaboration folders with
 * their members, invitations of colleagues, and outside invitations with the picture captcha that
 * guards them.
 * Seeds: users carry "_department_ids" (the one record of membership), departments
 * "_director_id"; a collaboration (collabs) is a folder with an invitation token, its members
 * (collaborators) a user or a department with a role; its owner is the folder's owner. Items and
 * who may see them are FileEndpoints' rule.
 */
class PeopleEndpoints {
    /**
     * Members a department's list shows at most; the others are found by searching.
     */
    static final int MEMBER_LIMIT = 100;
    static final int SEARCH_PAGE_SIZE = 20;
    /**
     * Invitations a user sends before each further one needs the picture captcha.
     */
    static final int FREE_INVITATIONS = 3;
    private static final Random RANDOM = new Random();
    private static final List<String> ROLES = java.util.Arrays.asList("owner", "coowner", "editor", "viewer", "previewer", "uploader", "previewer_uploader", "viewer_uploader");

    static void register(StubServer server, Store store) {
        server.route("GET", "users/me/departments", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject department : store.list("departments")) {
                if (isMember(call.user, department)) list.add(department(store, department, call.user, false, false));
            }
            JsonObject answer = new JsonObject();
            answer.add("departments", list);
            return answer;
        });
        server.route("GET", "users/me/root_department", call -> {
            JsonObject answer = new JsonObject();
            for (JsonElement id : call.user.getAsJsonArray("_department_ids")) {
                JsonObject root = store.find("departments", id.getAsLong());
                while (root != null && number(root, "parent_id") > 0) root = store.find("departments", number(root, "parent_id"));
                if (root != null) {
                    answer.add("departments", department(store, root, call.user, true, false));
                    break;
                }
            }
            return answer;
        });
        server.route("GET", "departments/:id", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.add("department", department(store, departmentOf(store, call), call.user, true, Boolean.parseBoolean(call.param("is_filter"))));
            return answer;
        });
        server.route("GET", "departments/:id/members", call -> members(store, call, MEMBER_LIMIT));
        server.route("GET", "departments/:id/members/search", call -> members(store, call, SEARCH_PAGE_SIZE));
        server.route("POST", "spaces/item_counts", call -> {
            JsonObject counts = new JsonObject();
            for (JsonElement id : call.body.getAsJsonArray("ids")) {
                long space = id.getAsLong();
                counts.addProperty(String.valueOf(space), space == 0 ? personalCount(store, call.user)
                        : space == -1 ? collabCount(store, call.user) : FileEndpoints.topItems(store, call.user, null, space).size());
            }
            JsonObject answer = new JsonObject();
            answer.add("item_counts", counts);
            return answer;
        });
        server.route("GET", "enterprises/collab", call -> {
            Map<String, JsonObject> coactors = new LinkedHashMap<>();
            for (JsonObject collab : store.list("collabs")) {
                JsonObject owner = owner(store, collab);
                if (owner == null || acceptedRole(store, collab, call.user) == null || number(owner, "enterprise_id") == number(call.user, "enterprise_id")) continue;
                JsonObject enterprise = store.find("enterprises", number(owner, "enterprise_id"));
                String key = enterprise != null ? "enterprise_" + number(enterprise, "id") : "user_" + number(owner, "id");
                JsonObject coactor = coactors.get(key);
                if (coactor == null) {
                    coactor = new JsonObject();
                    if (enterprise != null) {
                        JsonObject shown = enterprise.deepCopy();
                        shown.addProperty("is_frequently_used", isBookmarked(store, call.user, "enterprise", number(enterprise, "id")));
                        coactor.add("enterprise", shown);
                    } else {
                        JsonObject shown = publicUser(owner);
                        shown.addProperty("is_frequently_used", isBookmarked(store, call.user, "user", number(owner, "id")));
                        coactor.add("user", shown);
                    }
                    coactor.addProperty("folder_count", 0);
                    coactors.put(key, coactor);
                }
                coactor.addProperty("folder_count", coactor.get("folder_count").getAsInt() + 1);
            }
            JsonArray list = new JsonArray();
            coactors.values().forEach(list::add);
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            return answer;
        });
        registerCollabs(server, store);
        registerMembers(server, store);
    }

    /**
     * A member's details, for a colleague or a fellow collaborator; what the enterprise's admin
     * (a user with "_enterprise_admin") may do with a member, and the admin taking a member out
     * of the enterprise.
     */
    private static void registerMembers(StubServer server, Store store) {
        server.route("GET", "users/:user_id", call -> {
            JsonObject member = userOf(store, call);
            boolean colleague = number(member, "enterprise_id") != 0 && number(member, "enterprise_id") == number(call.user, "enterprise_id");
            if (!colleague && number(member, "id") != number(call.user, "id") && !sharesCollab(store, call.user, member, number(call.param("folder_id")))) {
                throw new StubServer.ApiError(403, "resource_access_denied", "Neither a colleague nor a fellow collaborator");
            }
            return contact(store, member);
        });
        server.route("GET", "users/:user_id/admin", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("delete_allowed", isAdminOf(call.user, userOf(store, call)));
            return answer;
        });
        server.route("POST", "users/:user_id/remove", call -> {
            JsonObject member = userOf(store, call);
            if (number(member, "enterprise_id") != number(call.user, "enterprise_id")) {
                throw new StubServer.ApiError(404, "resource_not_found", "No longer a member of the enterprise");
            }
            if (!isAdminOf(call.user, member)) throw new StubServer.ApiError(403, "action_permission_denied", "Only the enterprise's admin removes members");
            member.addProperty("enterprise_id", 0);
            member.add("_department_ids", new JsonArray());
            return success();
        });
    }

    private static JsonObject userOf(Store store, StubServer.Call call) throws StubServer.ApiError {
        JsonObject member = call.param("user_id").matches("\\d+") ? store.find("users", Long.parseLong(call.param("user_id"))) : null;
        if (member == null) throw new StubServer.ApiError(404, "resource_not_found", "No such user");
        return member;
    }

    /**
     * The admin of the member's enterprise, who is not the member.
     */
    private static boolean isAdminOf(JsonObject admin, JsonObject member) {
        return admin.has("_enterprise_admin") && admin.get("_enterprise_admin").getAsBoolean()
                && number(member, "enterprise_id") == number(admin, "enterprise_id") && number(member, "id") != number(admin, "id");
    }

    /**
     * Both take part in the folder's collaboration, or in any one when folderId is 0.
     */
    private static boolean sharesCollab(Store store, JsonObject user, JsonObject member, long folderId) {
        for (JsonObject collab : store.list("collabs")) {
            if ((folderId == 0 || number(collab, "folder_id") == folderId) && roleOf(store, collab, user) != null && roleOf(store, collab, member) != null) {
                return true;
            }
        }
        return false;
    }

    private static void registerCollabs(StubServer server, Store store) {
        server.route("GET", "collabs/:collab_id", call -> collabInfo(store, memberCollab(store, call), call.user));
        server.route("GET", "collabs/:collab_id/members", call -> collabMembers(store, memberCollab(store, call), call.user));
        server.route("GET", "collab_invitations/:token", call -> collabInfo(store, collabOfToken(store, call), call.user));
        server.route("GET", "collab_invitations/:token/members", call -> collabMembers(store, collabOfToken(store, call), call.user));
        server.route("POST", "collabs/:collab_id/exit", call -> {
            JsonObject collab = memberCollab(store, call);
            JsonObject row = null;
            for (JsonObject one : rows(store, collab)) {
                if (number(one, "user_id") == number(call.user, "id")) row = one;
            }
            if (row == null) throw new StubServer.ApiError(404, "resource_not_found", "You take part through your department");
            if (row.get("role").getAsString().equals("owner")) throw new StubServer.ApiError(403, "action_permission_denied", "The owner cannot leave");
            store.list("collaborators").remove(row);
            return success();
        });
        server.route("POST", "collabs/:collab_id/remove", call -> {
            JsonObject collab = memberCollab(store, call);
            if (!canManage(roleOf(store, collab, call.user))) throw new StubServer.ApiError(403, "action_permission_denied", "Only the owner removes members");
            String[] member = String.valueOf(call.param("collaber")).split("_");
            JsonObject row = null;
            for (JsonObject one : rows(store, collab)) {
                if (member.length == 2 && one.has(member[0] + "_id") && String.valueOf(number(one, member[0] + "_id")).equals(member[1])) row = one;
            }
            if (row == null) throw new StubServer.ApiError(404, "resource_not_found", "No such member");
            if (row.get("role").getAsString().equals("owner")) throw new StubServer.ApiError(403, "action_permission_denied", "The owner cannot be removed");
            store.list("collaborators").remove(row);
            return success();
        });
        server.route("POST", "collabs/:collab_id/role", call -> {
            JsonObject collab = memberCollab(store, call);
            if (!canManage(roleOf(store, collab, call.user))) throw new StubServer.ApiError(403, "action_permission_denied", "Only the owner changes roles");
            String role = call.param("role");
            if (role == null || role.equals("owner") || !ROLES.contains(role)) throw new StubServer.ApiError(400, "action_validation_error", "No such role");
            JsonObject row = rowNamed(store, collab, call.param("collaber"));
            if (row == null) throw new StubServer.ApiError(404, "resource_not_found", "No such member");
            if (row.get("role").getAsString().equals("owner")) throw new StubServer.ApiError(403, "action_permission_denied", "The owner keeps the role");
            row.addProperty("role", role);
            return success();
        });
        server.route("POST", "external_collaborators", call -> invite(store, call));
        server.route("POST", "folders/:folder_id/collabers", call -> inviteInside(store, call));
        server.route("GET", "captcha/:user_id/status", call -> {
            if (number(call.user, "id") != Long.parseLong(call.param("user_id"))) {
                throw new StubServer.ApiError(403, "action_permission_denied", "Another user's captcha");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("need_captcha", number(captcha(store, call.user), "invitations") >= FREE_INVITATIONS);
            return answer;
        });
        // The picture is loaded by an image loader that sends no token, so it is open.
        server.openRoute("GET", "captcha/:user_id/image", call -> {
            JsonObject user = store.find("users", Long.parseLong(call.param("user_id")));
            if (user == null) throw new StubServer.ApiError(404, "resource_not_found", "No such user");
            String code = String.format("%04d", RANDOM.nextInt(10000));
            captcha(store, user).addProperty("code", code);
            return captchaImage(code);
        });
    }

    /**
     * An outside invitation: the captcha once the user has sent enough of them, then the
     * identifier, which must be a valid email or "(+code)number", no member yet, and no colleague
     * of the folder's owner; else a user is invited (one without an account gets a guest account).
     */
    private static JsonObject invite(Store store, StubServer.Call call) throws StubServer.ApiError {
        JsonObject collab = invitingCollab(store, call);
        JsonObject captcha = captcha(store, call.user);
        if (number(captcha, "invitations") >= FREE_INVITATIONS) {
            String given = call.param("captcha");
            if (given == null || given.isEmpty()) throw new StubServer.ApiError(400, "pic_captcha_code_missed", "Enter the captcha");
            boolean right = captcha.has("code") && captcha.get("code").getAsString().equals(given);
            captcha.remove("code");
            if (!right) throw new StubServer.ApiError(400, "pic_captcha_code_incorrect", "The captcha is wrong");
        }
        String identifier = call.param("identifier");
        JsonObject answer = new JsonObject();
        String email = identifier != null && identifier.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? identifier : null;
        String phone = identifier != null && identifier.matches("\\(\\+\\d{1,4}\\)\\d{5,15}") ? identifier.replaceAll("\\D", "") : null;
        JsonObject invitee = null;
        for (JsonObject user : store.list("users")) {
            if (email != null && (email.equalsIgnoreCase(text(user, "email")) || email.equalsIgnoreCase(text(user, "login")))
                    || phone != null && phone.equals(text(user, "phone").replaceAll("\\D", ""))) invitee = user;
        }
        JsonObject owner = owner(store, collab);
        if (email == null && phone == null) {
            answer.add("identifiers_invalid", single(identifier));
        } else if (invitee != null && roleOf(store, collab, invitee) != null) {
            answer.add("identifiers_exist", single(identifier));
        } else if (invitee != null && owner != null && number(invitee, "enterprise_id") == number(owner, "enterprise_id")) {
            answer.add("identifiers_inside", single(identifier));
        } else {
            if (invitee == null) {
                invitee = new JsonObject();
                invitee.addProperty("name", identifier);
                invitee.addProperty("login", email != null ? email : identifier);
                invitee.addProperty("password", UUID.randomUUID().toString());
                invitee.addProperty(email != null ? "email" : "phone", email != null ? email : identifier);
                invitee.addProperty("enterprise_id", 0);
                invitee.add("_department_ids", new JsonArray());
                store.add("users", invitee);
            }
            JsonObject row = addRow(store, collab, number(invitee, "id"), call.param("role"), false);
            row.addProperty("note", call.param("note"));
            captcha.addProperty("invitations", number(captcha, "invitations") + 1);
        }
        return answer;
    }

    /**
     * The collaboration of the folder of the call, begun with its owner when there is none yet,
     * where the user may invite.
     */
    private static JsonObject invitingCollab(Store store, StubServer.Call call) throws StubServer.ApiError {
        JsonObject folder = FileEndpoints.visible(store, call, "folders", number(call.param("folder_id")));
        if (!FileEndpoints.permissions(store, call, folder).contains("item_create_collab")) {
            throw new StubServer.ApiError(403, "action_permission_denied", "Only the owner invites");
        }
        JsonObject collab = collabOf(store, number(folder, "id"));
        if (collab == null) {
            collab = new JsonObject();
            collab.addProperty("folder_id", number(folder, "id"));
            collab.addProperty("token", UUID.randomUUID().toString());
            store.add("collabs", collab);
            addRow(store, collab, number(folder, "_owner_id"), "owner", true);
        }
        return collab;
    }

    /**
     * Colleagues of the folder's owner ("user_2", "department_11") invited with the role; those
     * already taking part are left as they are.
     */
    private static JsonObject inviteInside(Store store, StubServer.Call call) throws StubServer.ApiError {
        JsonObject collab = invitingCollab(store, call);
        String role = call.param("role");
        if (role == null || role.equals("owner") || !ROLES.contains(role)) throw new StubServer.ApiError(400, "action_validation_error", "No such role");
        JsonObject owner = owner(store, collab);
        for (JsonElement name : call.body.getAsJsonArray("collabers")) {
            String[] member = name.getAsString().split("_");
            JsonObject found = member.length == 2 && member[0].matches("user|department") && member[1].matches("\\d+") ? store.find(member[0] + "s", Long.parseLong(member[1])) : null;
            if (found == null || number(found, "enterprise_id") != number(owner, "enterprise_id")) {
                throw new StubServer.ApiError(400, "action_validation_error", "Not a colleague: " + name.getAsString());
            }
            if (rowNamed(store, collab, name.getAsString()) != null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("collab_id", number(collab, "id"));
            row.addProperty(member[0] + "_id", number(found, "id"));
            row.addProperty("role", role);
            row.addProperty("accepted", false);
            store.add("collaborators", row);
        }
        return success();
    }

    private static JsonObject addRow(Store store, JsonObject collab, long userId, String role, boolean accepted) {
        JsonObject row = new JsonObject();
        row.addProperty("collab_id", number(collab, "id"));
        row.addProperty("user_id", userId);
        row.addProperty("role", role);
        row.addProperty("accepted", accepted);
        return store.add("collaborators", row);
    }

    private static JsonObject collabInfo(Store store, JsonObject collab, JsonObject user) {
        JsonObject answer = new JsonObject();
        answer.addProperty("collab_id", number(collab, "id"));
        answer.add("folder", folder(store, collab));
        JsonObject owner = owner(store, collab);
        if (owner != null) answer.add("owner", publicUser(owner));
        answer.addProperty("collaber_count", rows(store, collab).size());
        answer.addProperty("current_role", roleOf(store, collab, user));
        return answer;
    }

    private static JsonObject collabMembers(Store store, JsonObject collab, JsonObject user) {
        String viewerRole = roleOf(store, collab, user);
        JsonArray collabers = new JsonArray();
        for (JsonObject row : rows(store, collab)) collabers.add(collaber(store, collab, row, user, viewerRole));
        JsonObject answer = new JsonObject();
        answer.addProperty("collab_id", number(collab, "id"));
        answer.add("folder", folder(store, collab));
        answer.add("collabers", collabers);
        return answer;
    }

    /**
     * A member of the collaboration as the user, of role viewerRole in it, sees it.
     */
    static JsonObject collaber(Store store, JsonObject collab, JsonObject row, JsonObject user, String viewerRole) {
        JsonObject owner = owner(store, collab);
        JsonObject collaber = new JsonObject();
        String role = row.get("role").getAsString();
        boolean mine = number(row, "user_id") == number(user, "id");
        long enterpriseId;
        if (row.has("user_id")) {
            JsonObject member = store.find("users", number(row, "user_id"));
            collaber.add("user", contact(store, member));
            enterpriseId = number(member, "enterprise_id");
        } else {
            JsonObject department = store.find("departments", number(row, "department_id"));
            collaber.add("department", department(store, department, user, false, false));
            collaber.addProperty("is_group", true);
            enterpriseId = number(department, "enterprise_id");
        }
        collaber.addProperty("collab_id", number(collab, "id"));
        collaber.addProperty("final_role", role);
        collaber.addProperty("final_real_role", role);
        if (!row.get("accepted").getAsBoolean()) collaber.addProperty("unaccepted_role", role);
        collaber.addProperty("direct_role", true);
        collaber.addProperty("accepted", row.get("accepted").getAsBoolean());
        collaber.addProperty("current_user", mine);
        collaber.addProperty("is_editable", canManage(viewerRole) && !mine && !role.equals("owner"));
        collaber.addProperty("quit_collab_allowed", mine && !role.equals("owner"));
        collaber.addProperty("able_to_invite", canManage(role));
        collaber.addProperty("same_enterprise_with_owner", owner != null && enterpriseId == number(owner, "enterprise_id"));
        return collaber;
    }

    /**
     * The collaboration of the path, which the user must take part in.
     */
    private static JsonObject memberCollab(Store store, StubServer.Call call) throws StubServer.ApiError {
        JsonObject collab = call.param("collab_id").matches("\\d+") ? store.find("collabs", Long.parseLong(call.param("collab_id"))) : null;
        if (collab == null) throw new StubServer.ApiError(404, "resource_not_found", "No such collaboration");
        if (roleOf(store, collab, call.user) == null) throw new StubServer.ApiError(403, "resource_access_denied", "You do not take part");
        return collab;
    }

    private static JsonObject collabOfToken(Store store, StubServer.Call call) throws StubServer.ApiError {
        for (JsonObject collab : store.list("collabs")) {
            if (collab.get("token").getAsString().equals(call.param("token"))) return collab;
        }
        throw new StubServer.ApiError(404, "resource_not_found", "The invitation is no longer valid");
    }

    /**
     * The collaboration of the folder, or null.
     */
    static JsonObject collabOf(Store store, long folderId) {
        for (JsonObject collab : store.list("collabs")) {
            if (number(collab, "folder_id") == folderId) return collab;
        }
        return null;
    }

    /**
     * The member row that a name such as "user_2" or "department_12" gives, or null.
     */
    private static JsonObject rowNamed(Store store, JsonObject collab, String name) {
        String[] member = String.valueOf(name).split("_");
        for (JsonObject one : rows(store, collab)) {
            if (member.length == 2 && one.has(member[0] + "_id") && String.valueOf(number(one, member[0] + "_id")).equals(member[1])) return one;
        }
        return null;
    }

    static List<JsonObject> rows(Store store, JsonObject collab) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.list("collaborators")) {
            if (number(row, "collab_id") == number(collab, "id")) rows.add(row);
        }
        return rows;
    }

    /**
     * The user's role in the collaboration, as a member or through a department; null for none.
     */
    static String roleOf(Store store, JsonObject collab, JsonObject user) {
        JsonObject row = rowOf(store, collab, user);
        return row == null ? null : row.get("role").getAsString();
    }

    /**
     * The user's role in the collaboration (null for none) once the user has accepted to take part.
     */
    static String acceptedRole(Store store, JsonObject collab, JsonObject user) {
        JsonObject row = collab == null ? null : rowOf(store, collab, user);
        return row != null && row.get("accepted").getAsBoolean() ? row.get("role").getAsString() : null;
    }

    private static JsonObject rowOf(Store store, JsonObject collab, JsonObject user) {
        for (JsonObject row : rows(store, collab)) {
            if (number(row, "user_id") == number(user, "id")
                    || row.has("department_id") && isInTree(store, user, store.find("departments", number(row, "department_id")))) {
                return row;
            }
        }
        return null;
    }

    /**
     * The owner of the collaboration's folder.
     */
    private static JsonObject owner(Store store, JsonObject collab) {
        return store.find("users", number(store.find("folders", number(collab, "folder_id")), "_owner_id"));
    }

    private static boolean canManage(String role) {
        return "owner".equals(role) || "coowner".equals(role);
    }

    /**
     * The collaboration's folder, or its id alone where the folders are not seeded.
     */
    private static JsonObject folder(Store store, JsonObject collab) {
        JsonObject folder = store.find("folders", number(collab, "folder_id"));
        folder = folder != null ? folder.deepCopy() : new JsonObject();
        folder.addProperty("id", number(collab, "folder_id"));
        folder.addProperty("type", "folder");
        return folder;
    }

    private static JsonObject captcha(Store store, JsonObject user) {
        JsonObject captcha = store.find("captcha", number(user, "id"));
        if (captcha == null) {
            captcha = new JsonObject();
            captcha.addProperty("id", number(user, "id"));
            captcha.addProperty("invitations", 0);
            store.list("captcha").add(captcha);
        }
        return captcha;
    }

    /**
     * The code's digits drawn as seven-segment figures.
     */
    private static byte[] captchaImage(String code) throws StubServer.ApiError {
        int[][] segments = {{0, 0, 14, 3}, {12, 0, 3, 14}, {12, 14, 3, 14}, {0, 25, 14, 3}, {0, 14, 3, 14}, {0, 0, 3, 14}, {0, 12, 14, 3}};
        int[] digits = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        BufferedImage image = new BufferedImage(24 * code.length() + 8, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(new Color(0x2F7BE5));
        for (int i = 0; i < code.length(); i++) {
            for (int s = 0; s < segments.length; s++) {
                if ((digits[code.charAt(i) - '0'] >> s & 1) == 1) {
                    graphics.fillRect(8 + 24 * i + segments[s][0], 4 + segments[s][1], segments[s][2], segments[s][3]);
                }
            }
        }
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new StubServer.ApiError(500, "unknown", e.getMessage());
        }
        return png.toByteArray();
    }

    private static JsonObject departmentOf(Store store, StubServer.Call call) throws StubServer.ApiError {
        JsonObject department = call.param("id").matches("\\d+") ? store.find("departments", Long.parseLong(call.param("id"))) : null;
        if (department == null) throw new StubServer.ApiError(404, "resource_not_found", "No such department");
        if (number(department, "enterprise_id") != number(call.user, "enterprise_id")) {
            throw new StubServer.ApiError(403, "resource_access_denied", "A department of another enterprise");
        }
        return department;
    }

    /**
     * A department as the user sees it: its member count, the count of the items at the top of its
     * space that the user sees, director, the user's permissions in its space, whether the user
     * bookmarked it and, with children, the departments under it (with filter only those the user
     * may open: a member's, or one with the user inside).
     */
    static JsonObject department(Store store, JsonObject department, JsonObject user, boolean children, boolean filter) {
        JsonObject shown = withoutInternal(department);
        int count = 0;
        for (JsonObject one : store.list("users")) {
            if (isInTree(store, one, department)) count++;
        }
        shown.addProperty("user_count", count);
        shown.addProperty("direct_item_count", FileEndpoints.topItems(store, user, null, number(department, "id")).size());
        JsonObject director = store.find("users", number(department, "_director_id"));
        if (director != null) shown.add("director", publicUser(director));
        JsonArray permissions = new JsonArray();
        boolean directorAbove = false;
        boolean memberAbove = false;
        for (JsonObject up = department; up != null; up = store.find("departments", number(up, "parent_id"))) {
            memberAbove |= isMember(user, up);
            directorAbove |= number(up, "_director_id") == number(user, "id");
        }
        if (memberAbove || directorAbove) {
            permissions.add("create_file");
            permissions.add("create_folder");
        }
        if (directorAbove) permissions.add("delete_folder");
        shown.add("permissions", permissions);
        shown.addProperty("is_frequently_used", isBookmarked(store, user, "department", number(department, "id")));
        if (children) {
            JsonArray list = new JsonArray();
            for (JsonObject child : store.list("departments")) {
                if (number(child, "parent_id") == number(department, "id") && (!filter || memberAbove || directorAbove || isInTree(store, user, child))) {
                    list.add(department(store, child, user, true, filter));
                }
            }
            shown.add("children", list);
        }
        return shown;
    }

    /**
     * One page of a department's members, or its own members only with direct_only, that match
     * the keywords; the director first, then by name.
     */
    private static JsonObject members(Store store, StubServer.Call call, int pageSize) throws StubServer.ApiError {
        JsonObject department = departmentOf(store, call);
        boolean direct = Boolean.parseBoolean(call.param("direct_only"));
        String keywords = call.param("keywords") == null ? "" : call.param("keywords").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : store.list("users")) {
            if ((direct ? isMember(user, department) : isInTree(store, user, department))
                    && (text(user, "name") + " " + text(user, "login") + " " + text(user, "email") + " " + text(user, "phone")).toLowerCase().contains(keywords)) {
                found.add(user);
            }
        }
        long directorId = number(department, "_director_id");
        found.sort(Comparator.comparing((JsonObject user) -> number(user, "id") != directorId).thenComparing(user -> text(user, "name")));
        int page = call.param("page_number") == null ? 1 : Integer.parseInt(call.param("page_number"));
        JsonArray users = new JsonArray();
        for (JsonObject user : found.subList(Math.min(found.size(), (page - 1) * pageSize), Math.min(found.size(), page * pageSize))) {
            users.add(contact(store, user));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("users", users);
        answer.addProperty("total_count", found.size());
        answer.addProperty("has_more", page * pageSize < found.size());
        answer.addProperty("page_number", page);
        answer.addProperty("page_count", Math.max(1, (found.size() + pageSize - 1) / pageSize));
        return answer;
    }

    /**
     * A user with the departments the user belongs to.
     */
    static JsonObject contact(Store store, JsonObject user) {
        JsonObject contact = publicUser(user);
        JsonArray departments = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("_department_ids")) {
            JsonObject department = store.find("departments", id.getAsLong());
            if (department != null) departments.add(withoutInternal(department));
        }
        contact.add("departments", departments);
        return contact;
    }

    static boolean isMember(JsonObject user, JsonObject department) {
        return department != null && user.has("_department_ids") && user.getAsJsonArray("_department_ids").contains(department.get("id"));
    }

    /**
     * Whether the user belongs to the department or to one under it.
     */
    private static boolean isInTree(Store store, JsonObject user, JsonObject department) {
        if (department == null) return false;
        if (isMember(user, department)) return true;
        for (JsonObject child : store.list("departments")) {
            if (number(child, "parent_id") == number(department, "id") && isInTree(store, user, child)) return true;
        }
        return false;
    }

    static int personalCount(Store store, JsonObject user) {
        return FileEndpoints.topItems(store, user, "personal_space", 0).size();
    }

    /**
     * The collaboration folders the user takes part in, of owners in the user's enterprise (those
     * of other enterprises are the external ones).
     */
    static int collabCount(Store store, JsonObject user) {
        int count = 0;
        for (JsonObject collab : store.list("collabs")) {
            if (acceptedRole(store, collab, user) != null && number(owner(store, collab), "enterprise_id") == number(user, "enterprise_id")) count++;
        }
        return count;
    }

    static boolean isBookmarked(Store store, JsonObject user, String type, long itemId) {
        for (JsonObject bookmark : store.list("bookmarks")) {
            if (number(bookmark, "_user_id") == number(user, "id") && text(bookmark, "type").equals(type) && number(bookmark, "item_id") == itemId) return true;
        }
        return false;
    }

    /**
     * A user as others see it: no password and no internal field.
     */
    static JsonObject publicUser(JsonObject user) {
        JsonObject shown = withoutInternal(user);
        shown.remove("password");
        return shown;
    }

    static JsonObject withoutInternal(JsonObject object) {
        JsonObject shown = new JsonObject();
        for (Map.Entry<String, JsonElement> field : object.entrySet()) {
            if (!field.getKey().startsWith("_")) shown.add(field.getKey(), field.getValue().deepCopy());
        }
        return shown;
    }

    static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    private static JsonArray single(String value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    /**
     * A number field, 0 where the object or the field is absent.
     */
    static long number(JsonObject object, String field) {
        return object != null && object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsLong() : 0;
    }

    /**
     * A number parameter, 0 where it is absent or empty.
     */
    static long number(String value) {
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    static String text(JsonObject object, String field) {
        return object != null && object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
    }
}
