package com.cybezo.model;

import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.json.JSON;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One event of an item's activity: who (the actors) did what (an Action name) to which items
 * (the objects), where (the targets), and when.
 */
public class Feed implements Serializable {

    public enum Action {
        upload,
        update,
        create,
        copy,
        move,
        save,
        rename,
        delete,
        restore,
        comment,
        collection,
        collab,
        leave,
    }

    public String action;
    /**
     * In ms.
     */
    public long time;
    public List<User> actors;
    /**
     * Whose collection a collection event joined.
     */
    public User collection_user;
    public List<BaseItem> objects;
    public List<FeedItem> targets;
    private boolean fileItemExpand;

    public String getAction() {
        return action;
    }

    public long getTime() {
        return time;
    }

    public List<User> getActors() {
        return actors;
    }

    public User getCollection_user() {
        return collection_user;
    }

    public List<BaseItem> getObjects() {
        return objects;
    }

    public List<FeedItem> getTargets() {
        return targets;
    }

    /**
     * The items of the targets, or null without targets.
     */
    public List<BaseItem> getTargetBaseItems() {
        if (targets == null) {
            return null;
        }
        List<BaseItem> items = new ArrayList<>();
        for (FeedItem target : targets) {
            items.add(target.item);
        }
        return items;
    }

    public boolean isFileItemExpand() {
        return fileItemExpand;
    }

    public void setFileItemExpand(boolean fileItemExpand) {
        this.fileItemExpand = fileItemExpand;
    }

    /**
     * An item an event happened in.
     */
    public static class FeedItem implements Serializable {
        public BaseItem item;
    }

    /**
     * Reads a feed with each actor as the Contact, Group or Department its "type" ("user",
     * "group" or "department") names.
     */
    public static class FeedJsonDeserializer implements JsonDeserializer<Feed> {
        private final Gson gson;

        public FeedJsonDeserializer() {
            Map<String, Class<?>> actors = new HashMap<>();
            actors.put("user", Contact.class);
            actors.put("group", Group.class);
            actors.put("department", Department.class);
            gson = JSON.defaultGsonBuilder().registerTypeAdapterFactory(JSON.bySubtype(User.class, "type", actors)).create();
        }

        @Override
        public Feed deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return gson.fromJson(json, Feed.class);
        }
    }
}
