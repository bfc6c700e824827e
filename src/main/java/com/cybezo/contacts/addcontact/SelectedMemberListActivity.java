/*
 * Shows a list of members, departments and groups already picked elsewhere, and lets the user mark
 * some of them and delete them. createSelectManager keeps the incoming list in selectedUsers and
 * builds a SelectManager whose change listener re-runs initActionBar, so the delete button tracks
 * how many entries are marked. Each row delegate toggles its item through that manager. A
 * confirmed delete removes the marked entries from selectedUsers, resets the marks, refreshes the
 * list and sets RESULT_OK carrying the remaining list. The activity stays open until Close
 * finishes it, and the result already set stays in place.
 */
package com.cybezo.contacts.addcontact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.framework.select.SelectChangedListener;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.contacts.addcontact.common.SelectedMemberSearch;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.contacts.holder.ContactItemHolderV2;
import com.cybezo.contacts.holder.DepartmentItemHolderV2;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class SelectedMemberListActivity extends BaseSelectedMemberList {
   @Override
   protected SelectManager createSelectManager(ArrayList<User> users) {
      // The listener is built first so the manager reports each mark change to the action bar as
      // soon as it is set.
      SelectChangedListener listener = new RefreshActionBarOnSelect(this);
      SelectManager manager = new SelectManager<>();
      manager.setSelectChangedListener(listener);
      // This is the same list later deletes mutate and the result returns, so the caller's entries
      // are removed in place.
      this.selectedUsers = users;
      // The action bar is refreshed right away. initActionBar checks for a null select manager,
      // which keeps this call working if the base class has not stored the new manager yet.
      listener.onSelectChanged();
      return manager;
   }

   @Override
   public String getPageName() {
      // Class.toString gives "class " followed by the fully qualified name, not the simple name.
      return SelectedMemberListActivity.class.toString();
   }

   @Override
   protected void addElementDelegates(ListDelegationAdapter adapter) {
      SearchElementDelegate searchDelegate = new SearchElementDelegate(this.getContext());
      searchDelegate.setOnItemClickListener(new SearchClickListener(this));
      adapter.addDelegate(searchDelegate);
      // Every row type gets a check box that is both visible and enabled; the search row is added
      // first.
      adapter.addDelegate(new MemberRowDelegate(this, this.getContext(), true, true));
      adapter.addDelegate(new DepartmentRowDelegate(this, this.getContext(), true, true));
      adapter.addDelegate(new GroupRowDelegate(this, this.getContext(), true, true));
   }

   @Override
   protected void onUsersUpdated(ArrayList<User> users) {
      // The argument is ignored, and the superclass always receives selectedUsers, the list that
      // deletes shrink.
      super.onUsersUpdated(this.selectedUsers);
   }

   @Override
   public boolean initActionBar() {
      int selectedCount = 0;
      // With no manager yet, the count stays 0, so the delete button shows no number and is
      // disabled.
      if(this.getSelectManager() != null) {
         selectedCount = this.getSelectManager().getSelectedCount();
      }

      // The right button reads as the delete text plus the marked count. For example, 3 marked
      // entries give the delete text plus "(3)", and with none marked it shows the plain delete
      // text.
      this.getActionLayoutManager().setParams(ActionLayoutManager.Params.newBuilder().setTitle(this.getString(R.string.delete_user)).setLeftText(this.getString(R.string.close)).setOnLeftClickListener(new CloseClickListener(this)).setRightText(this.getString(R.string.delete) + (selectedCount > 0?String.format("(%1$d)", selectedCount):"")).setOnRightClickListener(new DeleteClickListener(this)).build());
      this.getActionLayoutManager().setRightEnabled(selectedCount > 0);
      // This returns true without calling the superclass, so this builder alone defines the action
      // bar.
      return true;
   }

   /**
    * A member marked or unmarked: the delete button shows the new count.
    */
   private static class RefreshActionBarOnSelect implements SelectChangedListener {
      final SelectedMemberListActivity activity;

      RefreshActionBarOnSelect(final SelectedMemberListActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onSelectChanged() {
         // Rebuilding the whole action bar on each change recomputes both the label and the
         // enabled state of the delete button from the manager's count.
         this.activity.initActionBar();
      }
   }

   private static class SearchClickListener implements ItemClickListener<SearchElement> {
      final SelectedMemberListActivity activity;

      SearchClickListener(final SelectedMemberListActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onItemClick(View view, SearchElement element, int position) {
         // The search fragment receives the current selectedUsers list and is put on the back
         // stack, so Back removes it and returns to this list. The tag lets it be found later in
         // the fragment manager.
         this.activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_bottom_in, R.anim.anim_activity_no_change, R.anim.anim_activity_no_change, R.anim.slide_bottom_out).add(android.R.id.content, SelectedMemberSearch.newInstance(this.activity.selectedUsers, this.activity.getString(R.string.search_members), false, true), "colleague_selected_edit").addToBackStack(null).commit();
      }
   }

   /**
    * Row of a picked member; a tap marks or unmarks it.
    */
   private static class MemberRowDelegate extends ListAdapterDelegate<Contact> {
      final SelectedMemberListActivity activity;
      private final Context context;
      private final boolean checkVisible;
      private final boolean checkEnabled;
      private final Drawable divider;

      MemberRowDelegate(final SelectedMemberListActivity activity, Context context, boolean checkVisible, boolean checkEnabled) {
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
         // The second argument is true when the row's contact equals the cached current user.
         holder.bindContactInfo(item, AppDataCache.getUserInfo().equals(item), divider);
         holder.setCheckVisible(checkVisible);
         holder.setCheckEnabled(checkEnabled);
         holder.setChecked(manager.isSelected(item));
         holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The new state comes from the manager rather than the check box, so the row and
               // the manager cannot drift apart. select also fires the change listener, which
               // updates the delete count.
               boolean checked = !manager.isSelected(item);
               manager.select(item, checked);
               holder.setChecked(checked);
            }
         });
      }
   }

   /**
    * Row of a picked department; a tap marks or unmarks it.
    */
   private static class DepartmentRowDelegate extends ListAdapterDelegate<Department> {
      final SelectedMemberListActivity activity;
      private final Context context;
      private final boolean checkVisible;
      private final boolean checkEnabled;
      private final Drawable divider;

      DepartmentRowDelegate(final SelectedMemberListActivity activity, Context context, boolean checkVisible, boolean checkEnabled) {
         this.activity = activity;
         this.context = context;
         this.checkVisible = checkVisible;
         this.checkEnabled = checkEnabled;
         this.divider = ContextCompat.getDrawable(context, R.drawable.item_divider_contact_v2);
      }

      @NonNull
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
         return new DepartmentItemHolderV2(LayoutInflater.from(context).inflate(R.layout.department_select_item_v2, parent, false));
      }

      @Override
      @SuppressWarnings("unchecked")
      protected void onBindViewHolder(@NonNull final Department item, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
         final DepartmentItemHolderV2 holder = (DepartmentItemHolderV2) viewHolder;
         final SelectManager manager = activity.getSelectManager();
         // The department holder takes the selected state and the enabled flag in one call, where
         // the contact rows set them one at a time.
         holder.bindDepartmentState(item, divider, manager.isSelected(item), checkEnabled, null);
         holder.setCheckVisible(checkVisible);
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

   /**
    * Row of a picked group; a tap marks or unmarks it.
    */
   private static class GroupRowDelegate extends ListAdapterDelegate<Group> {
      final SelectedMemberListActivity activity;
      private final Context context;
      private final boolean checkVisible;
      private final boolean checkEnabled;
      private final Drawable divider;

      GroupRowDelegate(final SelectedMemberListActivity activity, Context context, boolean checkVisible, boolean checkEnabled) {
         this.activity = activity;
         this.context = context;
         this.checkVisible = checkVisible;
         this.checkEnabled = checkEnabled;
         this.divider = ContextCompat.getDrawable(context, R.drawable.item_divider_contact_v2);
      }

      @NonNull
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
         // Group rows reuse the contact layout and holder, and bind through bindGroupState.
         return new ContactItemHolderV2(LayoutInflater.from(context).inflate(R.layout.contact_item_v2, parent, false));
      }

      @Override
      @SuppressWarnings("unchecked")
      protected void onBindViewHolder(@NonNull final Group item, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
         final ContactItemHolderV2 holder = (ContactItemHolderV2) viewHolder;
         final SelectManager manager = activity.getSelectManager();
         holder.bindGroupState(item, divider, manager.isSelected(item), checkEnabled, null);
         holder.setCheckVisible(checkVisible);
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

   private static class DeleteClickListener implements View.OnClickListener {
      final SelectedMemberListActivity activity;

      DeleteClickListener(final SelectedMemberListActivity activity) {
         this.activity = activity;
      }

      @Override
      @Instrumented
      public void onClick(View view) {
         VdsAgent.onClick(this, view);
         // The negative button uses the ask-next text, so only the positive delete button
         // proceeds. The tag identifies the dialog in the fragment manager.
         SimpleDialogBuilder.builder().message(this.activity.getString(R.string.confirm_delete_selected)).positiveText(this.activity.getString(R.string.delete)).negativeText(this.activity.getString(R.string.ask_next)).clickListener(new ConfirmDeleteListener(this)).build().show(this.activity.getSupportFragmentManager(), "sure_delete_selected");
      }

      /**
       * Delete confirmed: the marked members leave the list, and the members left become the result.
       */
      private static class ConfirmDeleteListener implements DialogInterface.OnClickListener {
         final DeleteClickListener listener;

         ConfirmDeleteListener(final DeleteClickListener listener) {
            this.listener = listener;
         }

         @Override
         public void onClick(DialogInterface dialog, int which) {
            // Any button other than the positive one closes the dialog with no change.
            if (which != DialogInterface.BUTTON_POSITIVE) {
               return;
            }
            SelectedMemberListActivity activity = this.listener.activity;
            // The marked items are read here, before the next line replaces the selection; in the
            // other order, nothing marked would be left to remove.
            activity.selectedUsers.removeAll(activity.getSelectManager().getSelectedItems(true));
            activity.getSelectManager().setSelectedItems(null);
            // The list is redrawn from the shortened selectedUsers, and clearing the marks also
            // brings the delete button back to its disabled state through the change listener.
            activity.onUsersUpdated(activity.selectedUsers);
            Intent data = new Intent();
            data.putExtra(EditMemberPresenter.EXTRA_SELECTED_MEMBERS, activity.selectedUsers);
            // The result is set without finishing, so the user can keep deleting. Each confirmed
            // delete overwrites the result with the list left at that moment.
            activity.setResult(SelectedMemberListActivity.RESULT_OK, data);
         }
      }
   }

   /**
    * Close: leaves the list; members deleted before stay deleted.
    */
   private static class CloseClickListener implements View.OnClickListener {
      final SelectedMemberListActivity activity;

      CloseClickListener(final SelectedMemberListActivity activity) {
         this.activity = activity;
      }

      @Override
      @Instrumented
      public void onClick(View view) {
         VdsAgent.onClick(this, view);
         this.activity.finish();
      }
   }
}
