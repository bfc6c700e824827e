package com.cybezo.model.item;

import com.cybezo.model.Tag;

import java.io.Serializable;
import java.util.List;

/**
 * A file search hit: the item, and where the keywords matched (marked for highlighting).
 */
public class SearchItem implements Serializable {
    public BaseItem item;
    public String highlighted_name;
    public String highlighted_description;
    public List<Tag> highlighted_tags;
    /**
     * The matching part of the file's content.
     */
    public String content;
    /**
     * How often the keywords occur in the content.
     */
    public int hit_num;
    /**
     * Who last created or changed the item (matched by name), and how (an ActionStatus.ActionType
     * name).
     */
    public String action_user;
    public String action_type;

    public BaseItem getItem() {
        return item;
    }

    public String getHighlighted_name() {
        return highlighted_name;
    }

    public String getContent() {
        return content;
    }

    public int getHit_num() {
        return hit_num;
    }

    public String getAction_user() {
        return action_user;
    }

    public String getAction_type() {
        return action_type;
    }
}
