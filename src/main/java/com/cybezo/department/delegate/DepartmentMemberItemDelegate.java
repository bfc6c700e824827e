/*
 * Binds contact rows for a department's member list in one of two modes. In checkable mode a tap
 * toggles the contact's checked state; otherwise the tap is reported as a plain click.
 * getItemState is the hook for per-contact state: it returns 0 by default, subclasses override it,
 * and ItemState reads the checked and disabled flags from the result. Both the bind step and every
 * click call it again, so the state always comes from the subclass at that moment. The click
 * callbacks are empty here and meant to be overridden; setCurrentUser should be called before rows
 * are bound so the current-user highlight is applied.
 */
package com.cybezo.department.delegate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.contacts.holder.ContactItemHolderV2;
import com.cybezo.department.model.ItemState;
import com.cybezo.difflist.ItemCheckedChangeListener;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.model.user.UserInfo;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class DepartmentMemberItemDelegate extends ListAdapterDelegate<Contact> implements ItemCheckedChangeListener<Contact>, ItemClickListener<Contact> {
    /**
     * The select-mode divider is picked once in the constructor, so changing selectMode later does
     * not change it.
     */
    final private Drawable divider;
    private UserInfo userInfo;
    boolean checkable;
    boolean selectMode;
    private Context context;
    /**
     * Stays null until setCurrentUser is called, and no row matches as the current user while it
     * is null.
     */
    private User currentUser;

    public DepartmentMemberItemDelegate(Context context, UserInfo userInfo, boolean checkable, boolean selectMode) {
        this.context = context;
        this.userInfo = userInfo;
        this.checkable = checkable;
        this.selectMode = selectMode;
        Resources res = context.getResources();
        divider = ResourcesCompat.getDrawable(res, selectMode ? R.drawable.item_divider_contact_select_v2 : R.drawable.item_divider_contact_v2, res.newTheme());
    }

    /**
     * Subclasses return flags that ItemState can read; the default 0 is whatever ItemState makes
     * of no flags.
     */
    protected int getItemState(Contact item) {
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ContactItemHolderV2(LayoutInflater.from(context).inflate(R.layout.contact_item_v2, parent, false));
    }

    @Override
    protected Class<Contact> getItemClass() {
        return Contact.class;
    }

    @Override
    public void onItemClick(View v, Contact item, int position) {

    }

    @Override
    public void onItemCheckedChanged(View v, Contact item, int position, boolean checked) {

    }

    @Override
    protected void onBindViewHolder(@NonNull final Contact item, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        int itemState = getItemState(item);
        if (holder instanceof ContactItemHolderV2) {
            if (checkable) {
                ((ContactItemHolderV2) holder).bindContactWithState(item, userInfo != null && userInfo.equals(item),
                        currentUser != null && currentUser.equals(item), divider, itemState, new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                DepartmentMemberItemDelegate.this.onItemClick(v, item, position);
                            }
                        });
            } else {
                ((ContactItemHolderV2) holder).bindContactWithManager(item, userInfo != null && userInfo.equals(item),
                        currentUser != null && currentUser.equals(item), divider);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The state is read again at click time rather than reusing itemState from the
                    // bind step. This way the toggle follows whatever the subclass holds now, even
                    // if the row has not been rebound since.
                    if (ItemState.isDisabled(getItemState(item))) {
                        onDisabledItemClick(v, item, position);
                        return;
                    }
                    if (checkable) {
                        // The new value passed on is the inverse of the stored state. For example,
                        // if getItemState says checked, onItemCheckedChanged receives false;
                        // updating the stored state is up to the override.
                        boolean itemCheckd = ItemState.isChecked(getItemState(item));
                        onItemCheckedChanged(v, item, position, !itemCheckd);
                        // In select mode the checkbox is flipped directly so the view shows the
                        // new value at once; the subclass state is not re-read here.
                        if (selectMode) {
                            ((ContactItemHolderV2) holder).setChecked(!itemCheckd);
                        }
                    } else {
                        onItemClick(v, item, position);
                    }
                }
            });
            ((ContactItemHolderV2) holder).setChecked(ItemState.isChecked(getItemState(item)));
            ((ContactItemHolderV2) holder).setCheckVisible(selectMode);
        }
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Taps on disabled rows come here in place of the click or checked callbacks; it does nothing
     * unless overridden.
     */
    public void onDisabledItemClick(View v, Contact item, int position) {
    }
}
