/*
 * Filters, in memory, a member list taken from the arguments on every change of the search text;
 * nothing is fetched. Results are marked through SelectManager's static helpers, with this
 * fragment as the lookup point. When the view is destroyed, every list under the activity's
 * content is redrawn so that pages beneath show the changed marks.
 */
package com.cybezo.contacts.addcontact.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.contacts.addcontact.BaseColleagueSelectActivityV2;
import com.cybezo.contacts.holder.ContactItemHolderV2;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the given members by name or login, shown over the page that lists them; a tap on a
 * result marks or unmarks it in the selection of the activity.
 */
public class SelectedMemberSearch extends BaseFragment {
    private ArrayList<User> users;
    private final ListDelegationAdapter<User> adapter = new ListDelegationAdapter<>();
    private TextView emptyView;

    /**
     * checkVisible and checkEnabled: whether the results show a check box, and whether it can be
     * used.
     */
    public static SelectedMemberSearch newInstance(ArrayList<User> users, String hint, boolean checkVisible, boolean checkEnabled) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("users", users);
        bundle.putString("hint", hint);
        bundle.putBoolean("check_visible", checkVisible);
        bundle.putBoolean("check_enabled", checkEnabled);
        SelectedMemberSearch fragment = new SelectedMemberSearch();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        // An unchecked cast. The list must not be null once text is typed, because search walks
        // it.
        users = (ArrayList<User>) getArguments().getSerializable("users");
        View view = inflater.inflate(R.layout.fragment_member_search, null);
        view.findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel pops the fragment back stack, so this fragment must be added with
                // addToBackStack.
                getFragmentManager().popBackStack();
            }
        });
        emptyView = (TextView) view.findViewById(R.id.search_empty);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.search_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.addDelegate(new UserDelegate(getArguments().getBoolean("check_visible"), getArguments().getBoolean("check_enabled")));
        list.setAdapter(adapter);
        EditText edit = (EditText) view.findViewById(R.id.search_edit);
        edit.setHint(getArguments().getString("hint"));
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is trimmed and lowercased. Names and logins are lowercased before
                // comparing.
                search(s.toString().trim().toLowerCase());
            }
        });
        // Clickable, so taps are consumed here instead of reaching the page underneath.
        view.setClickable(true);
        return view;
    }

    private void search(String keywords) {
        List<User> found = new ArrayList<>();
        // An empty query gives no results and hides the empty text, so the list starts blank.
        if (!keywords.isEmpty()) {
            for (User user : users) {
                String login = user instanceof Contact ? ((Contact) user).getLogin() : null;
                // A match can be on the name, or, for a Contact only, on the login. For example,
                // "lee" matches the name "Ann Lee" or the login "alee".
                if (String.valueOf(user.getName()).toLowerCase().contains(keywords) || login != null && login.toLowerCase().contains(keywords)) {
                    found.add(user);
                }
            }
        }
        adapter.setItems(found);
        // The empty text shows only for a non-empty query with no match.
        emptyView.setVisibility(!keywords.isEmpty() && found.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks may have changed while searching, so every list under the content view is redrawn.
        BaseColleagueSelectActivityV2.refreshLists((ViewGroup) getActivity().findViewById(android.R.id.content));
    }

    private class UserDelegate extends ListAdapterDelegate<User> {
        private final boolean checkVisible;
        private final boolean checkEnabled;

        UserDelegate(boolean checkVisible, boolean checkEnabled) {
            this.checkVisible = checkVisible;
            this.checkEnabled = checkEnabled;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new ContactItemHolderV2(LayoutInflater.from(getContext()).inflate(R.layout.contact_item_v2, parent, false));
        }

        @Override
        protected void onBindViewHolder(@NonNull final User item, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
            final ContactItemHolderV2 holder = (ContactItemHolderV2) viewHolder;
            if (item instanceof Contact) {
                // The second argument tells the holder whether this row is the current user.
                holder.bindContactInfo((Contact) item, AppDataCache.getUserInfo().equals(item), null);
            } else if (item instanceof Group) {
                holder.bindGroup((Group) item, null);
            } else {
                holder.bindUserName(item.getName(), false);
            }
            holder.setCheckVisible(checkVisible);
            holder.setCheckEnabled(checkEnabled);
            // The check state is read from the selection on every bind, because holders are
            // reused.
            holder.setChecked(SelectManager.isSelected(SelectedMemberSearch.this, item));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips this item's mark and redraws only this row. Other pages catch up in
                    // onDestroyView.
                    boolean checked = !SelectManager.isSelected(SelectedMemberSearch.this, item);
                    SelectManager.setSelected(SelectedMemberSearch.this, item, checked);
                    holder.setChecked(checked);
                }
            });
        }
    }
}
