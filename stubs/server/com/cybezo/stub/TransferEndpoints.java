package com.cybezo.stub;

import static com.cybezo.stub.PeopleEndpoints.number;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File contents: uploads (direct, and chunked in blocks), downloads, previews, thumbnails, profile
 * pictures, and the listing and unzipping of a stored zip. A file's bytes are its blob
 * ({"id": file id, "base64": ...}); a file's own bytes are its preview where the app can show them
 * (images, PDF, text), a text's PDF kinds are a PDF of it (PDFBox), and other kinds are not
 * previewable. Who may see a file, or put one into a folder, is FileEndpoints' rule.
 */
class TransferEndpoints {

    static void register(StubServer server, Store store) {
        server.route("POST", "folders/:folder_id/upload_url", call -> {
            long folderId = Long.parseLong(call.param("folder_id"));
            FileEndpoints.target(store, call, folderId, 0);
            String targetFileId = call.param("target_file_id");
            if (targetFileId != null) FileEndpoints.visible(store, call, "files", Long.parseLong(targetFileId));
            String name = call.param("name");
            if (name == null || name.trim().isEmpty()) throw new StubServer.ApiError(400, "action_validation_error", "A file needs a name");
            JsonObject upload = new JsonObject();
            upload.addProperty("folder_id", folderId);
            upload.addProperty("target_file_id", targetFileId == null ? 0 : Long.parseLong(targetFileId));
            upload.addProperty("name", name);
            upload.addProperty("_token", UUID.randomUUID().toString());
            upload.add("_blocks", new JsonObject());
            store.add("uploads", upload);
            JsonObject answer = new JsonObject();
            answer.addProperty("upload_url", server.url() + "uploads/" + upload.get("id").getAsLong());
            answer.addProperty("upload_token", upload.get("_token").getAsString());
            return answer;
        });
        server.route("PUT", "uploads/:id", call -> save(call, store, openUpload(call, store), call.raw));
        // A block's chunks come in order: the first starts the block again, each next one carries
        // the Up-Token that the one before it was given.
        server.route("PUT", "uploads/:id/blocks/:block/chunks/:chunk", call -> {
            JsonObject upload = openUpload(call, store);
            synchronized (upload) {
                JsonObject blocks = upload.getAsJsonObject("_blocks");
                String block = call.param("block");
                byte[] bytes = call.raw;
                if (!call.param("chunk").equals("0")) {
                    checkUpToken(call, blocks, block);
                    bytes = concat(decode(blocks.get("pending_" + block).getAsString()), bytes);
                }
                blocks.addProperty("pending_" + block, encode(bytes));
                blocks.addProperty("up_token_" + block, UUID.randomUUID().toString());
                JsonObject answer = new JsonObject();
                answer.addProperty("up_token", blocks.get("up_token_" + block).getAsString());
                return answer;
            }
        });
        server.route("POST", "uploads/:id/blocks/:block", call -> {
            JsonObject upload = openUpload(call, store);
            synchronized (upload) {
                JsonObject blocks = upload.getAsJsonObject("_blocks");
                String block = call.param("block");
                checkUpToken(call, blocks, block);
                blocks.remove("up_token_" + block);
                JsonElement bytes = blocks.remove("pending_" + block);
                blocks.add(block, bytes);
                JsonObject answer = new JsonObject();
                answer.addProperty("size", decode(bytes.getAsString()).length);
                return answer;
            }
        });
        server.route("POST", "uploads/:id/confirm", call -> {
            JsonObject upload = openUpload(call, store);
            JsonObject blocks = upload.getAsJsonObject("_blocks");
            byte[] bytes = new byte[0];
            for (int block = 0; block < Integer.parseInt(call.param("blocks")); block++) {
                if (!blocks.has(String.valueOf(block))) throw new StubServer.ApiError(400, "action_validation_error", "Block " + block + " is missing");
                bytes = concat(bytes, decode(blocks.get(String.valueOf(block)).getAsString()));
            }
            if (bytes.length != Long.parseLong(call.param("size"))) throw new StubServer.ApiError(400, "action_validation_error", "The blocks hold " + bytes.length + " bytes");
            return save(call, store, upload, bytes);
        });

        server.route("GET", "files/:file_id/download", call -> {
            JsonObject file = FileEndpoints.visible(store, call, "files", Long.parseLong(call.param("file_id")));
            return "pdf".equals(call.param("kind")) && "wopi".equals(typeOf(file)) ? pdfOf(bytesOf(store, file)) : bytesOf(store, file);
        });
        server.route("GET", "files/:file_id/thumbnail", call -> {
            JsonObject file = FileEndpoints.visible(store, call, "files", Long.parseLong(call.param("file_id")));
            if (!"image".equals(typeOf(file))) throw new StubServer.ApiError(404, "resource_not_found", "Only pictures have a thumbnail");
            return bytesOf(store, file);
        });
        server.route("GET", "users/:id/profile_pic", call -> {
            JsonObject picture = store.find("profile_pics", Long.parseLong(call.param("id")));
            if (picture == null) throw new StubServer.ApiError(404, "resource_not_found", "No profile picture");
            return decode(picture.get("base64").getAsString());
        });
        server.route("GET", "files/:file_id/preview_status", call -> {
            JsonObject file = FileEndpoints.visible(store, call, "files", Long.parseLong(call.param("file_id")));
            if (typeOf(file) == null) throw new StubServer.ApiError(400, "preview_not_supported", "This kind of file has no preview");
            JsonObject answer = new JsonObject();
            answer.addProperty("is_watermark", false);
            return answer;
        });
        server.route("GET", "files/:file_id/representation", call -> {
            JsonObject file = FileEndpoints.visible(store, call, "files", Long.parseLong(call.param("file_id")));
            String kind = call.param("kind");
            String type = typeOf(file);
            boolean shown = type != null && (kind.startsWith("image") ? type.equals("image")
                    : kind.startsWith("pdf") ? type.equals("pdf") || type.equals("wopi") : type.equals(kind) || kind.equals("wopi") && file.has("is_dynamic_preview_category"));
            JsonObject answer = new JsonObject();
            answer.addProperty("kind", kind);
            answer.addProperty("category", categoryOf(file.get("name").getAsString()));
            answer.addProperty("status", shown ? "generated" : "generating_failed");
            if (shown) {
                answer.addProperty("download_url", downloadUrl(server, file, call) + (kind.startsWith("pdf") && type.equals("wopi") ? "&kind=pdf" : ""));
                if (kind.equals("wopi")) answer.addProperty("embedded_url", downloadUrl(server, file, call));
            }
            return answer;
        });
        server.route("GET", "files/:file_id/yiqixie", call -> {
            JsonObject file = FileEndpoints.visible(store, call, "files", Long.parseLong(call.param("file_id")));
            // An online document (preview category yiqixie) or a text opens at its address.
            boolean online = "wopi".equals(typeOf(file)) || file.has("preview_category") && "yiqixie".equals(file.get("preview_category").getAsString());
            JsonObject answer = new JsonObject();
            answer.addProperty("success", online);
            if (online) answer.addProperty("url", downloadUrl(server, file, call));
            return answer;
        });

        // Before zipped_files/:file_id, which would take "unzip" for a file id.
        server.route("GET", "zipped_files/unzip", call -> {
            entriesOf(store, FileEndpoints.visible(store, call, "files", Long.parseLong(call.param("file_id"))));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "upload_completed");
            answer.addProperty("progress", 1);
            return answer;
        });
        server.route("GET", "zipped_files/:file_id", call -> {
            List<ZipEntryItem> entries = entriesOf(store, FileEndpoints.visible(store, call, "files", Long.parseLong(call.param("file_id"))));
            long parentId = call.param("parent_id") == null ? 0 : Long.parseLong(call.param("parent_id"));
            int page = call.param("page_number") == null ? 1 : Integer.parseInt(call.param("page_number"));
            int size = call.param("page_size") == null ? 30 : Integer.parseInt(call.param("page_size"));
            List<ZipEntryItem> children = new ArrayList<>();
            for (ZipEntryItem entry : entries) {
                if (entry.parentId == parentId) children.add(entry);
            }
            JsonArray items = new JsonArray();
            for (ZipEntryItem entry : children.subList(Math.min(children.size(), (page - 1) * size), Math.min(children.size(), page * size))) {
                JsonObject item = new JsonObject();
                item.addProperty("inner_id", entry.id);
                item.addProperty("name", entry.name);
                item.addProperty("is_dir", entry.bytes == null);
                if (entry.bytes != null) item.addProperty("size", entry.bytes.length);
                if (entry.name.contains(".")) item.addProperty("extension", entry.name.substring(entry.name.lastIndexOf('.') + 1));
                items.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("page_number", page);
            answer.addProperty("page_count", (children.size() + size - 1) / size);
            answer.addProperty("total_count", children.size());
            answer.add("items", items);
            return answer;
        });
        // Unpacks the chosen entries (all of the archive's top level when none is chosen) into the
        // folder as new files and folders; the task is done when this answers.
        server.route("POST", "upload_zipped_files", call -> {
            List<ZipEntryItem> entries = entriesOf(store, FileEndpoints.visible(store, call, "files", Long.parseLong(call.param("file_id"))));
            JsonObject target = FileEndpoints.target(store, call, number(call.param("folder_id")), number(call.param("department_id")));
            List<Long> chosen = new ArrayList<>();
            for (JsonElement id : call.body.has("inner_ids") ? call.body.getAsJsonArray("inner_ids") : new JsonArray()) {
                chosen.add(id.getAsLong());
            }
            synchronized (store) {
                for (ZipEntryItem entry : entries) {
                    if (chosen.isEmpty() ? entry.parentId == 0 : chosen.contains(entry.id)) unpack(store, entries, entry, target);
                }
            }
            JsonObject task = new JsonObject();
            task.addProperty("status", "save_completed");
            task.addProperty("progress", 1);
            task.addProperty("_user_id", call.user.get("id").getAsLong());
            store.add("unzip_tasks", task);
            JsonObject answer = new JsonObject();
            answer.addProperty("task_id", task.get("id").getAsString());
            return answer;
        });
        server.route("GET", "upload_zipped_files/status", call -> {
            JsonObject task = store.find("unzip_tasks", Long.parseLong(call.param("task_id")));
            if (task == null || task.get("_user_id").getAsLong() != call.user.get("id").getAsLong()) throw new StubServer.ApiError(404, "resource_not_found", "No such task");
            return PeopleEndpoints.withoutInternal(task);
        });
    }

    private static JsonObject openUpload(StubServer.Call call, Store store) throws StubServer.ApiError {
        JsonObject upload = store.find("uploads", Long.parseLong(call.param("id")));
        if (upload == null || !upload.get("_token").getAsString().equals(call.header("Upload-Token"))) {
            throw new StubServer.ApiError(400, "invalid_upload_token", "Wrong upload token");
        }
        if (upload.has("_done")) throw new StubServer.ApiError(400, "url_expired", "This upload is over");
        return upload;
    }

    /**
     * The Up-Token must be the one the block's last chunk was given.
     */
    private static void checkUpToken(StubServer.Call call, JsonObject blocks, String block) throws StubServer.ApiError {
        JsonElement token = blocks.get("up_token_" + block);
        if (token == null || !token.getAsString().equals(call.header("Up-Token"))) {
            throw new StubServer.ApiError(400, "invalid_upload_token", "Wrong chunk token");
        }
    }

    /**
     * Stores the bytes as a new file in the upload's folder, or as a new version of its target
     * file, and answers the file.
     */
    private static JsonObject save(StubServer.Call call, Store store, JsonObject upload, byte[] bytes) throws StubServer.ApiError {
        synchronized (store) {
            if (upload.has("_done")) throw new StubServer.ApiError(400, "url_expired", "This upload is over");
            upload.addProperty("_done", true);
            long folderId = upload.get("folder_id").getAsLong();
            long targetFileId = upload.get("target_file_id").getAsLong();
            JsonObject file = targetFileId > 0 ? store.find("files", targetFileId)
                    : newFile(store, upload.get("name").getAsString(), FileEndpoints.target(store, call, folderId, 0), bytes);
            if (targetFileId > 0) {
                file.addProperty("size", bytes.length);
                file.addProperty("file_version_key", UUID.randomUUID().toString());
                file.addProperty("modified_at", System.currentTimeMillis());
                putBlob(store, targetFileId, bytes);
            }
            return FileEndpoints.answer(store, call, file);
        }
    }

    private static JsonObject newFile(Store store, String name, JsonObject folder, byte[] bytes) {
        JsonObject file = newItem(store, "files", "file", name, folder);
        file.addProperty("size", bytes.length);
        file.addProperty("file_version_key", UUID.randomUUID().toString());
        file.addProperty("preview_category", categoryOf(name));
        putBlob(store, file.get("id").getAsLong(), bytes);
        return file;
    }

    private static void putBlob(Store store, long fileId, byte[] bytes) {
        JsonObject blob = store.find("blobs", fileId);
        if (blob == null) {
            blob = new JsonObject();
            blob.addProperty("id", fileId);
            store.list("blobs").add(blob);
        }
        blob.addProperty("base64", encode(bytes));
    }

    /**
     * A new file or folder in the folder, in its space and owned as it is.
     */
    private static JsonObject newItem(Store store, String collection, String type, String name, JsonObject folder) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("name", name);
        item.addProperty("parent_folder_id", folder.get("id").getAsLong());
        item.add("full_space", folder.get("full_space").deepCopy());
        if (folder.has("_owner_id")) item.add("_owner_id", folder.get("_owner_id"));
        item.addProperty("created_at", System.currentTimeMillis());
        item.addProperty("modified_at", System.currentTimeMillis());
        return store.add(collection, item);
    }

    private static void unpack(Store store, List<ZipEntryItem> entries, ZipEntryItem entry, JsonObject folder) {
        if (entry.bytes != null) {
            newFile(store, entry.name, folder, entry.bytes);
            return;
        }
        JsonObject made = newItem(store, "folders", "folder", entry.name, folder);
        for (ZipEntryItem child : entries) {
            if (child.parentId == entry.id) unpack(store, entries, child, made);
        }
    }

    /**
     * One entry of a zip; a folder has no bytes. Ids count from 1 in the archive's order, a folder
     * that only the paths of its entries name taking its id where it is first named.
     */
    private static class ZipEntryItem {
        long id;
        long parentId;
        String name;
        byte[] bytes;
    }

    private static List<ZipEntryItem> entriesOf(Store store, JsonObject file) throws StubServer.ApiError {
        if (!"compress".equals(typeOf(file))) throw new StubServer.ApiError(400, "preview_not_supported", "Not a zip archive");
        Map<String, ZipEntryItem> byPath = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytesOf(store, file)))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                String[] names = entry.getName().split("/");
                String path = "";
                long parentId = 0;
                for (int i = 0; i < names.length; i++) {
                    boolean folder = i < names.length - 1 || entry.isDirectory();
                    path += names[i] + (folder ? "/" : "");
                    ZipEntryItem item = byPath.get(path);
                    if (item == null) {
                        item = new ZipEntryItem();
                        item.id = byPath.size() + 1;
                        item.parentId = parentId;
                        item.name = names[i];
                        item.bytes = folder ? null : readAll(in);
                        byPath.put(path, item);
                    }
                    parentId = item.id;
                }
            }
        } catch (IOException e) {
            throw new StubServer.ApiError(400, "preview_not_supported", "Not a zip archive");
        }
        return new ArrayList<>(byPath.values());
    }

    private static byte[] bytesOf(Store store, JsonObject file) throws StubServer.ApiError {
        JsonObject blob = store.find("blobs", file.get("id").getAsLong());
        if (blob == null) throw new StubServer.ApiError(404, "resource_not_found", "The file has no content");
        return decode(blob.get("base64").getAsString());
    }

    private static String downloadUrl(StubServer server, JsonObject file, StubServer.Call call) {
        String review = call.param("review_id") == null ? "" : "&review_id=" + call.param("review_id");
        return server.url() + "files/" + file.get("id").getAsLong() + "/download?version_key=" + file.get("file_version_key").getAsString() + review;
    }

    /**
     * What the app can show of the file itself: "image", "pdf", "wopi" (text, in a web page) or
     * "compress" (its entries), else null.
     */
    private static String typeOf(JsonObject file) {
        String category = categoryOf(file.get("name").getAsString());
        return category.equals("other") ? null : category;
    }

    /**
     * The preview category (a PreviewType.Category name) of a file of that name.
     */
    static String categoryOf(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "png": case "jpg": case "jpeg": case "gif": case "bmp": case "webp":
                return "image";
            case "pdf":
                return "pdf";
            case "txt": case "md": case "log": case "csv":
                return "wopi";
            case "zip":
                return "compress";
            default:
                return "other";
        }
    }

    /**
     * The PDF of a text: its lines in a standard font, fifty to a page.
     */
    private static byte[] pdfOf(byte[] text) throws StubServer.ApiError {
        String[] lines = new String(text, StandardCharsets.UTF_8).split("\r?\n");
        PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        try (PDDocument document = new PDDocument()) {
            for (int first = 0; first < lines.length; first += 50) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(font, 12);
                    content.setLeading(14);
                    content.newLineAtOffset(50, 740);
                    for (int line = first; line < Math.min(lines.length, first + 50); line++) {
                        content.showText(shown(font, lines[line]));
                        content.newLine();
                    }
                    content.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new StubServer.ApiError(500, "unknown", e.getMessage());
        }
    }

    /**
     * The line as the font can show it: a tab as four spaces, a character that the font has no
     * glyph for as "?".
     */
    private static String shown(PDType1Font font, String line) throws IOException {
        StringBuilder shown = new StringBuilder();
        for (int character : line.replace("\t", "    ").codePoints().toArray()) {
            String one = new String(Character.toChars(character));
            try {
                font.encode(one);
                shown.append(one);
            } catch (IllegalArgumentException e) {
                shown.append('?');
            }
        }
        return shown.toString();
    }

    private static byte[] readAll(ZipInputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    private static byte[] decode(String base64) {
        return Base64.getDecoder().decode(base64);
    }

    private static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
