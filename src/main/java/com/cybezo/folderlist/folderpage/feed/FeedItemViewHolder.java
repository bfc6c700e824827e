/*
 * Binds one feed row: actor avatars and names, the formatted time, one line of action text, and a
 * nested list previewing the feed's targets. On folder pages the text comes from
 * getActionDescription and is tappable only when it carries spans. Elsewhere it comes from
 * getActionText, and only comment actions get the tap listener. The nested list shows at most
 * three targets plus an expand row when there are more. The expand state is stored on the Feed,
 * and the handler uses the feed from the last bind, so bind must run before any expand click.
 */
package com.cybezo.folderlist.folderpage.feed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.framework.view.CircleHeadView;
import com.cybezo.contacts.holder.UserItemHolderTools;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.adapters.element.ExpandElement;
import com.cybezo.folderlist.adapters.element.ExpandElementDelegate;
import com.cybezo.model.Feed;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.zjut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeedItemViewHolder extends BaseFeedItemViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    @ViewBind(id = R.id.icon_area)
    private CircleHeadView headView;
    @ViewBind(id = R.id.name)
    private TextView name;
    @ViewBind(id = R.id.time)
    private TextView time;
    @ViewBind(id = R.id.info)
    private TextView actionText;
    @ViewBind(id = R.id.file_list)
    private RecyclerView fileList;

    /**
     * The last feed passed to bind; the expand handler created in the constructor toggles and
     * rebuilds from it.
     */
    Feed feed;

    private ListDelegationAdapter<Serializable> adapter;
    private FeedTarItemDelegate targetDelegate;
    private Drawable divider;
    private BaseItem item;
    private Resources resources;

    public FeedItemViewHolder(View itemView, BaseItem item) {
        super(itemView);
        // Spans are turned on with this color so folder-page descriptions show the inserted name
        // highlighted.
        setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_feed_tar_folder_text));
        setSpanEnabled(true);
        resources = itemView.getResources();
        this.item = item;
        Context context = itemView.getContext();
        // Fills the @ViewBind fields; this must run before fileList is used just below.
        ViewBinder.bind(this, itemView);
        adapter = new ListDelegationAdapter<>();
        // Vertical scrolling is disabled so the nested list does not scroll on its own inside the
        // row.
        fileList.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        fileList.setAdapter(adapter);
        adapter.addDelegate(new ExpandElementDelegate(context) {
            @Override
            public void onExpandClick(View view, ExpandElement item, int position) {
                // Flips the feed's stored flag relative to the element's current state and
                // rebuilds only the nested list.
                feed.setFileItemExpand(!item.expand);
                bindFileList(feed);
            }
        });
        targetDelegate = new FeedTarItemDelegate(context);
        adapter.addDelegate(targetDelegate);
    }


    /*设置用户头像*/
    private void setHeadIcons(List<User> actors) {
        // A null list counts as zero actors and gets one default avatar.
        int count = actors == null ? 0 : actors.size();
        CircleHeadView.Info[] bitmaps;
        if (count <= 0) {
            headView.setInfo(new CircleHeadView.Info[]{new CircleHeadView.Info(R.drawable.vector_circle_default)});
            return;
        } else {
            bitmaps = new CircleHeadView.Info[count];
            for (int i = 0; i < actors.size(); i++) {
                CircleHeadView.Info info = new CircleHeadView.Info();
                User actor = actors.get(i);
                // Groups and departments get fixed icons. Other actors get a profile picture URL,
                // a color and head text, with the default icon as fallback.
                if (actor instanceof Group) {
                    info.defaultResId = R.drawable.vector_circle_group;
                } else if (actor instanceof Department) {
                    info.defaultResId = R.drawable.vector_circle_department;
                } else {

                    info.imageUri = ImageLoaderHelper.getProfilePicUrl(actor.getProfile_pic_key(), actor.getId());
                    info.backgroundColor = ContextCompat.getColor(itemView.getContext(), UserItemHolderTools.getHeadColor(actor, false));
                    info.text = UserItemHolderTools.getHeadText(actor, false);
                    info.defaultResId = R.drawable.vector_circle_default;
                }
                bitmaps[i] = info;
            }
        }
        headView.setInfo(bitmaps);
    }

    /**
     * With 5 targets collapsed this gives the first 3 plus ExpandElement(false, 5), four rows in
     * all. Expanded, it gives all 5 plus the element. With 3 or fewer targets there is no expand
     * row. Visibility is decided from getTargetBaseItems, while the rows come from getTargets.
     */
    private void bindFileList(Feed feed) {
        if (shouldShowFileList(feed)) {
            List<Feed.FeedItem> targets = feed.getTargets();
            fileList.setVisibility(View.VISIBLE);
            List<Serializable> items = new ArrayList<>();
            if (targets.size() > 3 && !feed.isFileItemExpand()) {
                items.addAll(targets.subList(0, 3));
            } else {
                items.addAll(targets);
            }
            if (targets.size() > 3) {
                ExpandElement expandElement = new ExpandElement(feed.isFileItemExpand(), targets.size());
                expandElement.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                expandElement.textColor = ContextCompat.getColor(itemView.getContext(), R.color.apapter_item_subtitle);
                expandElement.background = R.drawable.button_transparent_selector;
                items.add(expandElement);
            }
            adapter.setItems(items);
        } else {
            fileList.setVisibility(View.GONE);
        }

    }

    public void bind(final Feed feed, View.OnClickListener onClickListener, View.OnClickListener onActionClickListener, final ItemClickListener<Feed.FeedItem> targetClickListener) {
        this.feed = feed;
        time.setText(TimeUtils.formatTime(resources, feed.getTime() / 1000L));
        List<User> users = feed.getActors();
        // 设置头像
        setHeadIcons(users);
        // 设置名字
        String actorString = getActorNames(feed);
        name.setText(actorString);
        // 判断是否可以设置Click监听
        if (users != null && users.size() == 1) {
            headView.setOnClickListener(onClickListener);
            name.setOnClickListener(onClickListener);
        } else {
            // Cleared for zero or several actors so a reused holder does not keep the listener
            // from an earlier single-actor feed.
            headView.setOnClickListener(null);
            name.setOnClickListener(null);
        }
        // 设置动作内容
        if (item.isFolder()) {
            CharSequence desc = getActionDescription(item, feed);
            actionText.setText(desc);
            // Only a Spanned description gets the action listener; a plain string or null clears
            // it.
            if (!(desc instanceof Spanned)) {
                actionText.setOnClickListener(null);
            } else {
                actionText.setOnClickListener(onActionClickListener);
            }
        } else {
            actionText.setText(getActionText(feed));
            // 只有评论才可以点击
            if (!Feed.Action.comment.name().equals(feed.getAction())) {
                // Other actions are only made non-clickable here; no listener is attached.
                actionText.setClickable(false);
            } else {
                actionText.setOnClickListener(onActionClickListener);
            }
        }
        bindFileList(feed);


        //删除动作下文件列表不响应点击
        if (targetDelegate != null) {
            if (Feed.Action.delete.name().equals(feed.getAction())) {
                targetDelegate.setOnItemClickListener(null);
            } else {
                targetDelegate.setOnItemClickListener(targetClickListener);
            }
        }
    }

    /**
     * Joins actor names with 、 and stops at the third, returning name_and_count_person filled with
     * those names and the total count. Example: actors A, B, C, D, E give A、B、C with 5, while A
     * and B give A、B. Null or empty gives an empty string.
     */
    private String getActorNames(Feed feed) {
        String result = "";
        List<User> actors = feed.getActors();
        if (actors != null && !actors.isEmpty()) {
            int count = actors.size();
            StringBuilder nameBuilder = new StringBuilder();
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    nameBuilder.append("、");
                }
                nameBuilder.append(actors.get(i).getName());
                if (i >= 2) {
                    return itemView.getContext().getString(R.string.name_and_count_person,
                            nameBuilder.toString(), count);
                }
            }
            result = nameBuilder.toString();
        }
        return result;
    }


    @Override
    public Drawable getDividerDrawable(int position) {
        // Every position returns the same drawable set through setDivider.
        return divider;
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    private boolean shouldShowFileList(Feed feed) {
        String action = feed.getAction();
        if (Feed.Action.comment.name().equals(action)) {//评论下面不添加预览
            return false;
        } else if (Feed.Action.collab.name().equals(action)) {
            return false;//我加入了该项目,这句话下面不添加预览
        }
        // Null or empty targets hide the list. A folder page shows it unless that folder is itself
        // a target. Other pages show it for any action but delete, which is only checked here
        // because folder pages return first.
        List<BaseItem> targets = feed.getTargetBaseItems();
        if (targets != null) {
            if (targets.isEmpty()) {
                return false;
            } else {
                if (item.isFolder()) {
                    return !targets.contains(item);//如果文件夹页面,目标对象为自身,那么不显示文件列表
                }
                if (Feed.Action.delete.name().equals(action)) {//删除动作不显示文件列表
                    return false;
                }
                return true;
            }
        }
        return false;
    }
}
