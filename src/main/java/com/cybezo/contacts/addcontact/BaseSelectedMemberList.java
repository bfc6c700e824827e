/*
 * Lists the members from the intent, after a single search row, using the row delegates and the
 * SelectManager that the subclass provides. The SelectManager is reachable by rows through
 * SelectManageInterface. onUsersUpdated rebuilds the whole item list and the empty text from
 * whatever list it gets.
 */
package com.cybezo.contacts.addcontact;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.select.SelectManageInterface;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.model.user.User;
import com.cybezo.zjut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The list of picked members (extra EditMemberPresenter.EXTRA_SELECTED_MEMBERS), under a search
 * row; the subclass says how a row looks and what marking one does. The empty text (extra
 * EditMemberPresenter.EXTRA_EMPTY_TEXT) shows while the list is empty.
 */
public abstract class BaseSelectedMemberList extends BaseActionBarActivity implements SelectManageInterface {
    protected ArrayList<User> selectedUsers;
    private SelectManager selectManager;
    private ListDelegationAdapter<Serializable> adapter;
    private TextView emptyView;

    /**
     * Called once in onCreate, after the delegates are added, with the intent's members.
     */
    protected abstract SelectManager createSelectManager(ArrayList<User> users);

    protected abstract void addElementDelegates(ListDelegationAdapter adapter);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_member_list);
        emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setText(getIntent().getStringExtra(EditMemberPresenter.EXTRA_EMPTY_TEXT));
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new ListDividerItemDecoration(this));
        adapter = new ListDelegationAdapter<>();
        // Delegates are added before the adapter is attached and before any items are set.
        addElementDelegates(adapter);
        list.setAdapter(adapter);
        ArrayList<User> users = EditMemberPresenter.getSelectedMembers(getIntent().getExtras());
        selectManager = createSelectManager(users);
        // The first display, with the same list the SelectManager was built from.
        onUsersUpdated(users);
    }

    /**
     * Shows these members.
     */
    protected void onUsersUpdated(ArrayList<User> users) {
        List<Serializable> items = new ArrayList<>();
        // The search row is always item 0, even when no member is left.
        items.add(new SearchElement(getString(R.string.search_members)));
        items.addAll(users);
        adapter.setItems(items);
        // Visibility depends only on the members, so the empty text shows under the search row
        // when none remain.
        emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public SelectManager getSelectManager() {
        return selectManager;
    }
}
