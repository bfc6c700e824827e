/*
 * Keeps one shared Gson behind the static parse and write helpers, built from defaultGsonBuilder,
 * which registers two bySubtype factories, one for BaseItem and one for MessageSearch.BaseMessage,
 * each fed a map from "type" strings to classes. On reading, a factory buffers the value as a tree
 * and hands it to the chosen class's own adapter; on writing it goes by the runtime class.
 */
package com.cybezo.model.json;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.message.MessageSearch;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's JSON reading and writing, on Gson. A value declared as BaseItem or as a message search
 * hit is read as the subclass its "type" names.
 */
public class JSON {
    /**
     * Built once when the class loads; Gson is thread-safe, so all helpers share it.
     */
    private static final Gson gson = defaultGsonBuilder().create();

    public static GsonBuilder defaultGsonBuilder() {
        // Keyed by ItemType names: "file" gives FileItem, "folder" gives FolderItem, and anything
        // else gives plain BaseItem.
        Map<String, Class<?>> items = new HashMap<>();
        items.put(BaseItem.ItemType.file.name(), FileItem.class);
        items.put(BaseItem.ItemType.folder.name(), FolderItem.class);
        // Keyed by the JSON type strings rather than by MessageType names: "review_process" has no
        // MessageType, and "follow" has no entry here, so a follow hit stays a BaseMessage.
        Map<String, Class<?>> messages = new HashMap<>();
        messages.put("comment", MessageSearch.CommentMessage.class);
        messages.put("share_link", MessageSearch.ShareMessage.class);
        messages.put("collab", MessageSearch.CollabMessage.class);
        messages.put("process_collection", MessageSearch.CollectionMessage.class);
        messages.put("process_collection_notice", MessageSearch.CollectionMessage.class);
        messages.put("review", MessageSearch.ReviewMessage.class);
        messages.put("review_process", MessageSearch.ReviewProcessMessage.class);
        messages.put("behavior_review", MessageSearch.BehaviorReviewMessage.class);
        return new GsonBuilder()
                .registerTypeAdapterFactory(bySubtype(BaseItem.class, "type", items))
                .registerTypeAdapterFactory(bySubtype(MessageSearch.BaseMessage.class, "type", messages));
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return gson.fromJson(text, clazz);
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        // Builds the List<clazz> type at runtime, so elements are read as clazz, going through the
        // subtype factories when clazz is a base, instead of as maps.
        return gson.fromJson(text, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public static String toJSONString(Object object) {
        return gson.toJson(object);
    }

    /**
     * Reads a value declared as base as the subclass that the string under key names (base itself
     * for a name not in subtypes), and writes a value as its own class.
     */
    public static TypeAdapterFactory bySubtype(final Class<?> base, final String key, final Map<String, Class<?>> subtypes) {
        return new TypeAdapterFactory() {
            @Override
            public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
                // Only the exact base is handled; returning null sends Gson on to its other
                // factories, so the subclasses themselves never come back here.
                if (type.getRawType() != base) {
                    return null;
                }
                // getDelegateAdapter skips this factory, so plain is the reflective adapter for
                // base and cannot loop back into it.
                final TypeAdapter<T> plain = gson.getDelegateAdapter(this, type);
                final TypeAdapter<JsonElement> trees = gson.getAdapter(JsonElement.class);
                return new TypeAdapter<T>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void write(JsonWriter out, T value) throws IOException {
                        // Writing a subclass through plain would emit only base's fields, so a
                        // FileItem held in a BaseItem field would lose file_version_key.
                        if (value == null || value.getClass() == base) {
                            plain.write(out, value);
                        } else {
                            ((TypeAdapter<T>) gson.getAdapter(value.getClass())).write(out, value);
                        }
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public T read(JsonReader in) throws IOException {
                        // The whole value is read first because the key may come after other
                        // fields and the stream cannot be rewound.
                        JsonElement tree = trees.read(in);
                        if (!tree.isJsonObject()) {
                            return plain.fromJsonTree(tree);
                        }
                        JsonElement name = tree.getAsJsonObject().get(key);
                        // A missing key, a non-primitive value or an unknown name gives null; for
                        // example "folder" under the item map gives FolderItem, while "link" gives
                        // null and the tree falls back to plain.
                        Class<?> subtype = name == null || !name.isJsonPrimitive() ? null : subtypes.get(name.getAsString());
                        return subtype == null ? plain.fromJsonTree(tree) : (T) gson.getAdapter(subtype).fromJsonTree(tree);
                    }
                };
            }
        };
    }
}
