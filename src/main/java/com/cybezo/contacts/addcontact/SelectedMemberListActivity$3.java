package com.cybezo.contacts.addcontact;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.contacts.holder.ContactItemHolderV2;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.user.Contact;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * Row of a picked member; a tap marks or unmarks it.
 */
class SelectedMemberListActivity$3 extends ListAdapterDelegate<Contact> {
   final SelectedMemberListActivity activity;
   private final Context context;
   private final boolean checkVisible;
   private final boolean checkEnabled;
   private final Drawable divider;

   SelectedMemberListActivity$3(final SelectedMemberListActivity activity, Context context, boolean checkVisible, boolean checkEnabled) {
      this.activity = activity;
      this.context = context;
      this.checkVisible = checkVisible;
      this.checkEnabled = checkEnabled;
      this.divider = ContextCompat.getDrawable(context, R.drawable.item_divider_contact_v2);
   }

   @NonNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
      return new ContactItemHolderV2(LayoutInflater.from(context).inflate(R.layout.contact_item_v2, parent, false));
   }

   @Override
   @SuppressWarnings("unchecked")
   protected void onBindViewHolder(@NonNull final Contact item, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
      final ContactItemHolderV2 holder = (ContactItemHolderV2) viewHolder;
      final SelectManager manager = activity.getSelectManager();
      holder.bindContactInfo(item, AppDataCache.getUserInfo().equals(item), divider);
      holder.setCheckVisible(checkVisible);
      holder.setCheckEnabled(checkEnabled);
      holder.setChecked(manager.isSelected(item));
      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            boolean checked = !manager.isSelected(item);
            manager.select(item, checked);
            holder.setChecked(checked);
         }
      });
   }
}
