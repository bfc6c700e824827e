package com.cybezo.contacts.addcontact;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.select.SelectChangedListener;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.model.user.User;
import com.cybezo.zjut.R;

import java.util.ArrayList;

/**
 * Lists the chosen users so some can be marked and deleted.
 */
public class SelectedMemberListActivity extends BaseSelectedMemberList {
   @Override
   protected SelectManager createSelectManager(ArrayList<User> users) {
      SelectChangedListener listener = new SelectedMemberListActivity$1(this);
      SelectManager manager = new SelectManager<>();
      manager.setSelectChangedListener(listener);
      // selectedUsers is stored before the listener fires, so the listener already sees the list.
      this.selectedUsers = users;
      // Fired once by hand so the first state reflects a manager that starts with nothing
      // selected.
      listener.onSelectChanged();
      return manager;
   }

   @Override
   public String getPageName() {
      return SelectedMemberListActivity.class.toString();
   }

   @Override
   protected void addElementDelegates(ListDelegationAdapter adapter) {
      SearchElementDelegate searchDelegate = new SearchElementDelegate(this.getContext());
      searchDelegate.setOnItemClickListener(new SelectedMemberListActivity$2(this));
      adapter.addDelegate(searchDelegate);
      adapter.addDelegate(new SelectedMemberListActivity$3(this, this.getContext(), true, true));
      adapter.addDelegate(new SelectedMemberListActivity$4(this, this.getContext(), true, true));
      adapter.addDelegate(new SelectedMemberListActivity$5(this, this.getContext(), true, true));
   }

   @Override
   protected void onUsersUpdated(ArrayList<User> users) {
      // Always forwards the list stored in createSelectManager, not the argument.
      super.onUsersUpdated(this.selectedUsers);
   }

   @Override
   public boolean initActionBar() {
      int selectedCount = 0;
      // The select manager can still be null here; the count then stays 0, which disables delete.
      if(this.getSelectManager() != null) {
         selectedCount = this.getSelectManager().getSelectedCount();
      }

      // Example: 3 marked users give delete(3) on the right. With none marked the text is plain
      // delete.
      this.getActionLayoutManager().setParams(ActionLayoutManager.Params.newBuilder().setTitle(this.getString(R.string.delete_user)).setLeftText(this.getString(R.string.close)).setOnLeftClickListener(new SelectedMemberListActivity$7(this)).setRightText(this.getString(R.string.delete) + (selectedCount > 0?String.format("(%1$d)", new Object[]{Integer.valueOf(selectedCount)}):"")).setOnRightClickListener(new SelectedMemberListActivity$6(this)).build());
      this.getActionLayoutManager().setRightEnabled(selectedCount > 0);
      // Returns true without calling super; the whole action bar is set up here.
      return true;
   }
}
