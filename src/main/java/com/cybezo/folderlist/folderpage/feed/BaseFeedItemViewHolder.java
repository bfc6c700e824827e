/*
 * Turns a Feed into display text for a feed row in two ways: getActionText gives a short line from
 * the action alone, and getActionDescription picks its wording by checking whether the page's item
 * is among the feed's objects or targets. Both map the action string through actionOf, so a
 * missing or unknown action yields an empty line or null instead of throwing. Templates come from
 * string resources through the row's context. When spans are enabled, the inserted name is colored
 * with textColor and filled in by SpanFormatter rather than String.format. Both settings are read
 * when the text is built, so they must be set before that.
 */
package com.cybezo.folderlist.folderpage.feed;

import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.model.Feed;
import com.cybezo.model.item.BaseItem;
import com.cybezo.widget.SpanFormatter;
import com.cybezo.zjut.R;

import java.util.List;

public class BaseFeedItemViewHolder extends RecyclerView.ViewHolder {


    /**
     * Color for highlighted names; stays 0 until setTextColor is called and only matters once
     * spans are enabled.
     */
    private int textColor;
    /**
     * Off by default, which makes applySpan return the plain name and formatText use
     * String.format.
     */
    private boolean spanEnabled = false;

    public BaseFeedItemViewHolder(View itemView) {
        super(itemView);
    }

    protected void setSpanEnabled(boolean spanEnabled) {
        this.spanEnabled = spanEnabled;
    }

    protected void setTextColor(int textcolor) {
        this.textColor = textcolor;
    }

    private CharSequence applySpan(String name) {
        if (spanEnabled) {
            // The whole name is passed as the part to highlight, so the entire inserted name takes
            // textColor.
            return SpannableHelper.highlight(name, name, textColor);
        }
        return name;
    }

    private CharSequence formatText(String format, Object... args) {
        if (spanEnabled) {
            // Used when spans are on so the CharSequence from applySpan reaches SpanFormatter;
            // String.format would turn it into plain text through toString.
            return SpanFormatter.format(format, args);
        }
        return String.format(format, args);
    }

    /**
     * Returns null when the action string is null or matches no constant, where valueOf throws.
     */
    private static Feed.Action actionOf(Feed feed) {
        try {
            return Feed.Action.valueOf(feed.getAction());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Actions with no case here, such as collab and leave, and unknown actions show an empty line.
     */
    protected CharSequence getActionText(Feed feed) {
        // Each case that breaks out of the switch assigns a resource id and the rest return
        // directly, so this 0 never reaches getFormattedString.
        int id = 0;
        Feed.Action action = actionOf(feed);
        if (action == null) {
            return "";
        }
        switch (action) {
            case upload:
                id = R.string.upload_current_file;

                break;
            case update:
                id = R.string.update_one_version;
                break;
            case create:
                id = R.string.create_the_file;
                break;
            case copy:
                id = R.string.copy_the_file;
                break;
            case move:
                id = R.string.move_the_file;
                break;
            case save:
                id = R.string.save_the_file;
                break;
            case comment:
                id = R.string.send_a_comment;
                break;
            case rename:
                id = R.string.rename_the_file;
                break;
            case delete:
                id = R.string.delete_the_file;
                break;
            case restore:
                id = R.string.restore_the_file;
                break;
            case collection:
                // The only case with an argument: the collection user's name fills the template,
                // so this action needs getCollection_user() to be non-null.
                return getFormattedString(R.string.join_collection_of_someone_current_file, feed.getCollection_user().getName());

            default:
                return "";
        }
        return getFormattedString(id);
    }

    /**
     * postionOfList means file is itself a target and objectOfList means it is one of the objects;
     * otherwise the first object's name is inserted, highlighted, as the place. Most actions test
     * postionOfList first. Upload, update, collection and leave test only objectOfList, and
     * comment and collab insert the first target's name instead. Unknown actions give null.
     * Example: upload with 3 targets and objects [Docs] not containing file gives
     * formatText(template, 3, highlighted "Docs").
     */
    protected CharSequence getActionDescription(BaseItem file, Feed feed) {
        List<BaseItem> targets = feed.getTargetBaseItems();
        List<BaseItem> objects = feed.getObjects();
        // Membership uses List.contains, so it depends on BaseItem equality rather than identity.
        boolean objectOfList = objects != null && objects.contains(file);
        // A null or empty list gives an empty name instead of an index error; only the first entry
        // is ever named.
        String objectName = (objects != null && !objects.isEmpty()) ? objects.get(0).name : "";
        boolean postionOfList = targets != null && (targets.contains(file));
        String position = (targets != null && !targets.isEmpty()) ? targets.get(0).name : "";
        // Null targets count as 0, and that is the number the count templates show.
        int targetCount = targets == null ? 0 : targets.size();
        Feed.Action action = actionOf(feed);
        if (action == null) {
            return null;
        }
        switch (action) {
            case upload:
                if (objectOfList) {
                    return getFormattedString(R.string.upload_file_with_count, targetCount);
                } else {
                    // The template is fetched without arguments so its placeholders stay intact;
                    // the count goes in first and the highlighted name second.
                    return formatText(getFormattedString(R.string.upload_file_to_folder_with_count)
                            , targetCount, applySpan(objectName));
                }

            case update:
                if (objectOfList) {
                    return getFormattedString(R.string.update_file_with_count, targetCount);
                } else {
                    // Unlike upload, the name comes before the count, and the argument order
                    // decides which placeholder each value fills.
                    return formatText(getFormattedString(R.string.update_file_in_folder_with_count)
                            , applySpan(objectName), targetCount);
                }
            case create:
                if (postionOfList) {
                    return getFormattedString(R.string.create_the_folder);
                } else if (objectOfList) {
                    return getFormattedString(R.string.create_the_file_folder_with_count, targetCount);

                } else {
                    return formatText(getFormattedString(R.string.create_the_file_folder_where_with_count), targetCount, applySpan(objectName));
                }
            case copy:
                if (postionOfList) {
                    return getFormattedString(R.string.copy_the_folder);
                } else if (objectOfList) {
                    return getFormattedString(R.string.copy_the_file_folder_with_count, targetCount);

                } else {
                    return formatText(getFormattedString(R.string.copy_the_file_folder_where_with_count), targetCount, applySpan(objectName));
                }

            case move:
                if (postionOfList) {
                    return getFormattedString(R.string.move_the_folder);
                } else if (objectOfList) {
                    return getFormattedString(R.string.move_the_file_folder_with_count, targetCount);

                } else {
                    return formatText(getFormattedString(R.string.move_the_file_folder_where_with_count), targetCount, applySpan(objectName));
                }
            case save:
                if (postionOfList) {
                    return getFormattedString(R.string.save_the_folder);
                } else if (objectOfList) {
                    return getFormattedString(R.string.save_the_file_folder_with_count, targetCount);

                } else {
                    return formatText(getFormattedString(R.string.save_the_file_folder_where_with_count), targetCount, applySpan(objectName));
                }
            case comment:
                if (postionOfList) {
                    return getFormattedString(R.string.send_a_comment);
                } else {
                    return formatText(getFormattedString(R.string.send_a_comment_at_where), applySpan(position));
                }
            case rename:
                if (postionOfList) {
                    return getFormattedString(R.string.rename_the_folder);
                } else if (objectOfList) {
                    return getFormattedString(R.string.rename_the_file_folder_with_count, targetCount);
                } else {
                    return formatText(getFormattedString(R.string.rename_the_file_folder_where_with_count), applySpan(objectName), targetCount);
                }
            case delete:
                if (postionOfList) {
                    return getFormattedString(R.string.delete_the_folder);
                } else if (objectOfList) {
                    return getFormattedString(R.string.delete_the_file_folder_with_count, targetCount);
                } else {
                    return formatText(getFormattedString(R.string.delete_the_file_folder_where_with_count), applySpan(objectName), targetCount);
                }
            case restore:
                if (postionOfList) {
                    return getFormattedString(R.string.restore_the_folder);
                } else if (objectOfList) {
                    return getFormattedString(R.string.restore_the_file_folder_with_count, targetCount);
                } else {
                    return formatText(getFormattedString(R.string.restore_the_file_folder_where_with_count), applySpan(objectName), targetCount);
                }

            case collection:
                if (objectOfList) {
                    // Both the user name and the count go straight to Context.getString, so this
                    // branch applies no highlighting.
                    return getFormattedString(R.string.join_collection_of_someone, feed.getCollection_user().getName(), targetCount);
                } else {
                    return formatText(getFormattedString(R.string.join_collection_of_someone_in_somewhere), feed.getCollection_user().getName(), targetCount, applySpan(objectName));
                }

            case collab:
                if (postionOfList) {
                    return getFormattedString(R.string.join_the_collab);
                } else {
                    return formatText(getFormattedString(R.string.join_the_collab_at_where), applySpan(position));
                }
            case leave:
                if (objectOfList) {
                    return getFormattedString(R.string.move_away_the_file_folder_with_count, targetCount);
                } else {
                    return formatText(getFormattedString(R.string.move_away_the_file_folder_where_with_count), applySpan(objectName), targetCount);
                }
            default:
                return null;
        }
    }


    /**
     * With no options, getString returns the raw template with its placeholders untouched, which
     * getActionDescription relies on before calling formatText. The formatting overload with an
     * empty array would try to fill those placeholders and throw.
     */
    private String getFormattedString(@StringRes int textId, Object... options) {
        if (options == null || options.length == 0) {
            return itemView.getContext().getString(textId);
        } else {
            return itemView.getContext().getString(textId, options);
        }
    }


}
