/*
 * Binds one Message to an inflated message_item_v2 row. bind reads the message's most recent entry
 * as an untyped bundle and passes it with the message to the subclass's resolve methods, which
 * choose the icon and texts. The time, the unread dot and the mark-read button come from the
 * message itself. The swipe buttons stay inert until setMenuClickListeners gives them listeners.
 */
package com.cybezo.workbench.message.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.model.message.Message;
import com.cybezo.widget.view.DotView;
import com.cybezo.widget.view.SwipeMenuLayout;
import com.cybezo.zjut.R;

/**
 * A row of the message list: icon, title, sender and content of the message's most recent entry
 * (as its type's holder words them), time, unread mark, and the delete and mark-as-read buttons
 * that swiping the row shows.
 */
public abstract class BaseMessageItemHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    /**
     * Filled from the item view by ViewBinder.bind in the constructor, using the ids given here.
     */
    @ViewBind(id = R.id.icon)
    private ImageView icon;
    @ViewBind(id = R.id.title)
    private TextView title;
    @ViewBind(id = R.id.desc_name)
    private TextView sender;
    @ViewBind(id = R.id.desc_info)
    private TextView content;
    @ViewBind(id = R.id.datetime)
    private TextView time;
    @ViewBind(id = R.id.unread_count_text)
    private DotView unreadMark;
    @ViewBind(id = R.id.unread_tip)
    private View emphasisMark;
    @ViewBind(id = R.id.swipe_menu_layout)
    private SwipeMenuLayout swipeMenuLayout;
    @ViewBind(id = R.id.btn_mark_as_read)
    private View markReadButton;
    @ViewBind(id = R.id.btn_delete)
    private View deleteButton;
    /**
     * The divider from the latest bind, handed to the list's divider decoration; null until bind
     * runs.
     */
    private Drawable divider;

    public BaseMessageItemHolder(Context context, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row to the list itself.
        super(LayoutInflater.from(context).inflate(R.layout.message_item_v2, parent, false));
        ViewBinder.bind(this, itemView);
    }

    /**
     * In every resolve method, bundle is getMost_recent_message's result passed through as Object.
     */
    @DrawableRes
    protected abstract int resolveIcon(Message message, Object bundle);

    protected abstract CharSequence resolveTitle(Message message, Object bundle);

    protected abstract CharSequence resolveSender(Message message, Object bundle);

    protected abstract CharSequence resolveContent(Message message, Object bundle);

    /**
     * Whether the entry calls for the user's action (it gets a mark of its own).
     */
    protected boolean isEmphasized(Object bundle) {
        // By default the emphasis mark stays hidden unless a subclass overrides this.
        return false;
    }

    protected boolean isSwipeEnabled() {
        // Subclasses return false to lock the row so its delete and mark-read buttons cannot be
        // swiped into view.
        return true;
    }

    public void bind(Message message, Drawable divider) {
        this.divider = divider;
        // Read once and shared by the four resolve calls and isEmphasized.
        Object bundle = message.getMost_recent_message();
        icon.setImageResource(resolveIcon(message, bundle));
        title.setText(resolveTitle(message, bundle));
        sender.setText(resolveSender(message, bundle));
        content.setText(resolveContent(message, bundle));
        time.setText(TimeUtils.formatTime(itemView.getResources(), message.modified_at));
        // The unread dot and the mark-read button both follow unread_count > 0, so a read row
        // offers only delete.
        boolean unread = message.getUnread_count() > 0;
        unreadMark.setVisibility(unread ? View.VISIBLE : View.GONE);
        emphasisMark.setVisibility(isEmphasized(bundle) ? View.VISIBLE : View.GONE);
        markReadButton.setVisibility(unread ? View.VISIBLE : View.GONE);
        swipeMenuLayout.setSwipeEnable(isSwipeEnabled());
        // Rows are reused by the RecyclerView, so a menu left open for the previous message is
        // closed here.
        closeSwipeMenu();
    }

    public void setMenuClickListeners(View.OnClickListener deleteListener, View.OnClickListener markReadListener) {
        deleteButton.setOnClickListener(deleteListener);
        markReadButton.setOnClickListener(markReadListener);
    }

    public void closeSwipeMenu() {
        swipeMenuLayout.closeMenu(null);
    }

    /**
     * Returns the same drawable for any position; the decoration asks once per row.
     */
    @Override
    public Drawable getDividerDrawable(int position) {
        return divider;
    }
}
