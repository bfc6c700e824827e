/*
 * Holds the views of one row in the file search results and fills them from a SearchItem. The
 * constructor attaches the annotated view fields to the row's root view. bind() then sets the
 * name, date, thumbnail, path and encryption icon, and shows or hides each optional hint view from
 * the result's highlight, action, content, hit-count and tag fields. FileSearchItemDelegate calls
 * bind() first and bindDownloadTag() after it for files. The ItemHolderTools helpers share the
 * context kept here.
 */
package com.cybezo.search.file;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.folderlist.holder.BaseItemHolder;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.folderlist.tag.ClipLabels;
import com.cybezo.model.item.ActionStatus;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.SearchItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.widget.view.AutoFitPathTextView;
import com.cybezo.zjut.R;

public final class FileSearchInfoHolder extends BaseItemHolder {

    @ViewBind(id = R.id.iv_anti_virus)
    public ImageView iv_anti_virus;

    @ViewBind(id = R.id.iv_download_tag)
    public ImageView downloadTag;

    @ViewBind(id = R.id.album_name)
    private TextView mItemName;

    @ViewBind(id = R.id.hintContent)
    private TextView hintContent;

    @ViewBind(id = R.id.album_thumb)
    private ImageView mThumberImage;
    @ViewBind(id = R.id.album_date)
    private TextView mItemData;
    @ViewBind(id = R.id.hintName)
    private TextView mHintName;
    @ViewBind(id = R.id.hit_desc)
    private TextView hitDesc;
    @ViewBind(id = R.id.searchContent)
    private TextView mSearchContent;
    @ViewBind(id = R.id.label)
    private ClipLabels labels;

    @ViewBind(id = R.id.album_path)
    private AutoFitPathTextView itemPath;
    /**
     * Kept for string lookups and passed to every ItemHolderTools helper, so the strings in bind()
     * come from this context.
     */
    private Context context;

    public FileSearchInfoHolder(Context context, View root) {
        super(root);
        this.context = context;
        // Every bind method below reads the @ViewBind fields, so this binding has to happen in the
        // constructor before any of them is called.
        ViewBinder.bind(this, root);
    }

    public void bindDate(BaseItem item) {
        ItemHolderTools.setDescriptionText(context, item, mItemData);
    }

    /**
     * When downloadTag is null, nothing is done and no badge is shown.
     */
    public void bindDownloadTag(BaseItem baseItem, UserInfo user, ItemHolderTools.OfflineRunnable offlineRunnable) {
        if (downloadTag != null) {
            ItemHolderTools.setOfflineBadge(context, user, baseItem, downloadTag, offlineRunnable);
        }
    }

    private SearchItem searchItem;

    public void bind(final SearchItem searchItem) {
        this.searchItem = searchItem;
        BaseItem baseItem = searchItem.getItem();
        // A highlighted name from the search result takes priority; the plain item name is used
        // only when it is null.
        if (null != searchItem.getHighlighted_name()) {
            SpannableHelper.setHighlightText(mItemName, searchItem.getHighlighted_name());
        } else {
            mItemName.setText(baseItem.getName());
        }

        bindDate(baseItem);
        ItemHolderTools.setThumbIcon(context, baseItem, mThumberImage);
        ItemHolderTools.setPathView(context, baseItem, itemPath);
        // Visibility is set both ways on each bind, so a recycled row never keeps the icon from an
        // earlier encrypted item.
        iv_anti_virus.setVisibility(baseItem.is_encrypted ? View.VISIBLE : View.GONE);

        if (null != searchItem.getAction_user()) {
            String action = searchItem.getAction_type();

            // Only an action type equal to "created" picks the create wording. Any other value,
            // null included, falls through to the modify wording.
            String showInfo = ActionStatus.ActionType.created.name().equals(action) ? context.getString(R.string.search_hit_names_create, searchItem.getAction_user()) : context.getString(R.string.search_hit_names_modify, searchItem.getAction_user());
            mHintName.setVisibility(View.VISIBLE);
            SpannableHelper.setHighlightText(mHintName, showInfo);
        } else {
            mHintName.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the description
        // line.
        if (TextUtils.isEmpty(searchItem.highlighted_description)) {
            hitDesc.setVisibility(View.GONE);
        } else {
            hitDesc.setVisibility(View.VISIBLE);
            // The text is the description label, then the colon string, then the highlighted text,
            // all passed together to the highlight helper.
            SpannableHelper.setHighlightText(hitDesc, context.getString(R.string.description) + context.getString(R.string.colon) + searchItem.highlighted_description);
        }

        // mSearchContent is null-checked while the other hint views are not, so its absence from
        // the layout is tolerated.
        if (null != mSearchContent) {
            if (null != searchItem.getContent()) {
                mSearchContent.setVisibility(View.VISIBLE);
                SpannableHelper.setHighlightText(mSearchContent, searchItem.getContent());
            } else {
                mSearchContent.setVisibility(View.GONE);
            }
        }

        // A hit count of 0 or below hides the line. With 3 hits, "3" is formatted into the string
        // and the whole sentence is colored, because the full text is passed as both text and
        // colored part.
        if (searchItem.getHit_num() > 0) {
            String searchHitHint = context.getString(R.string.search_hit_numbers, String.valueOf(searchItem.getHit_num()));
            hintContent.setVisibility(View.VISIBLE);
            SpannableHelper.setTextWithColoredPart(hintContent, searchHitHint, searchHitHint, SpannableHelper.DEFAULT_HIGHLIGHT);
        } else {
            hintContent.setVisibility(View.GONE);
        }

        // An empty tag collection hides the labels, the same as null.
        if (!CollectionUtils.isEmpty(searchItem.highlighted_tags)) {
            labels.setVisibility(View.VISIBLE);
            labels.setLabels(context, searchItem.highlighted_tags, true);
        } else {
            labels.setVisibility(View.GONE);
        }
    }
}
