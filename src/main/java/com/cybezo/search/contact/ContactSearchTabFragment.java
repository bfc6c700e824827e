/*
 * Shows a search box and a result list over a colleague picker. On the search action it fetches
 * the user's root department, searches that department's members for the keywords, drops members
 * as the select params require and shows the rest. When searchParams.selectable is set, a row's
 * check mirrors the picker's selection in SelectManager. Leaving the view refreshes the picker's
 * lists under android.R.id.content, so they show any picks made here. Both param objects come from
 * the arguments that newInstance writes.
 */
package com.cybezo.search.contact;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.api.DepartmentApi;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.CustomScheduler;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.contacts.addcontact.BaseColleagueSelectActivityV2;
import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.contacts.holder.ContactItemHolderV2;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Contact;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Searches the colleagues of the user's root department, shown over a colleague picker. With
 * selectable params a tap picks or unpicks a result in the picker's selection, within the
 * picker's rules; else it opens the colleague's details.
 */
public class ContactSearchTabFragment extends BaseFragment {
    private ContactSearchParams searchParams;
    private ContactSelectParams selectParams;
    private final ListDelegationAdapter<Contact> adapter = new ListDelegationAdapter<>();
    private TextView emptyView;

    /**
     * The keys written here are the ones createContentView reads back, so the two must stay in
     * step.
     */
    public static ContactSearchTabFragment newInstance(ContactSearchParams searchParams, ContactSelectParams selectParams) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("contact_search_params", searchParams);
        bundle.putSerializable("contact_select_params", selectParams);
        ContactSearchTabFragment fragment = new ContactSearchTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Arguments are read without a null check, so the fragment has to be made through
        // newInstance.
        searchParams = (ContactSearchParams) getArguments().getSerializable("contact_search_params");
        selectParams = (ContactSelectParams) getArguments().getSerializable("contact_select_params");
        View view = inflater.inflate(R.layout.fragment_member_search, null);
        view.findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel removes this screen by popping its fragment manager's back stack.
                getFragmentManager().popBackStack();
            }
        });
        emptyView = (TextView) view.findViewById(R.id.search_empty);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.search_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.addDelegate(new ContactDelegate());
        list.setAdapter(adapter);
        final EditText edit = (EditText) view.findViewById(R.id.search_edit);
        edit.setHint(searchParams.searchHintText);
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs for the keyboard's search action or for an Enter key. An Enter press sends
                // both a down and an up event: only the down one (or a null event, as with the
                // search action) starts a search, so one press searches once. Both events are
                // still consumed by returning true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        search(edit.getText().toString().trim());
                    }
                    return true;
                }
                return false;
            }
        });
        // A clickable root takes the touches that would otherwise fall through to the picker
        // underneath.
        view.setClickable(true);
        return view;
    }

    void search(final String keywords) {
        // The keywords arrive already trimmed; an empty query does nothing and the previous
        // results stay on screen.
        if (keywords.isEmpty()) {
            return;
        }
        // Both blocking requests run inside the callable when it is subscribed, on the schedulers
        // that applySchedulers(this) sets.
        Observable.fromCallable(new Callable<List<Contact>>() {
            @Override
            public List<Contact> call() throws Exception {
                DataTypes.UserRootDepartmentBundle root = NetEngine.request(DepartmentApi.getUserRootDepartments()).execute();
                List<Contact> found = new ArrayList<>();
                // Without a root department the result is an empty list, which makes the empty
                // view show.
                if (root.departments == null) {
                    return found;
                }
                DataTypes.DepartmentContactsBundle bundle = NetEngine.request(DepartmentApi.searchMembers(root.departments.getId(), keywords, false, 1)).execute();
                for (Contact contact : bundle.users) {
                    // filterMe drops the contact equal to the cached current user, and
                    // filterInactive drops inactive contacts; with both on, the user's own entry
                    // is left out even when it is active.
                    if ((!selectParams.filterMe || !AppDataCache.getUserInfo().equals(contact)) && (!selectParams.filterInactive || contact.is_active())) {
                        found.add(contact);
                    }
                }
                return found;
            }
        }).compose(CustomScheduler.<List<Contact>>applySchedulers(this)).subscribe(new SimpleObserver<List<Contact>>() {
            @Override
            public void onNext(List<Contact> contacts) {
                // Each search replaces the whole list, and the empty view shows only when zero
                // contacts came back.
                adapter.setItems(contacts);
                emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure handleException takes the error and the list keeps its earlier
                // contents.
                handleException(throwable);
            }
        });
    }

    /**
     * Picks or unpicks the contact; a new pick beyond the picker's limit is refused.
     */
    boolean toggle(Contact contact) {
        // The new state is the opposite of whether the contact is already selected. Unpicking
        // always goes through; a new pick is refused when the selection is already at the limit or
        // SelectManager rejects the contact. In single-select mode the limit is 1, so with one
        // colleague picked, tapping another shows the toast and returns false, leaving that row
        // unchecked.
        List selected = SelectManager.getSelectedItems(this, false);
        boolean checked = !selected.contains(contact);
        int maxCount = selectParams.allowMultiple ? selectParams.maxCount : 1;
        if (checked && (selected.size() >= maxCount || !SelectManager.isSelectable(this, contact))) {
            getActivityContext().showToast(getString(R.string.people_selected_has_reached_to_upper_limit), ToastType.info);
            return !checked;
        }
        SelectManager.setSelected(this, contact, checked);
        return checked;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Picks made here changed the shared selection, so the picker's lists are redrawn once
        // this view goes away; this needs the fragment to still have its activity.
        BaseColleagueSelectActivityV2.refreshLists((ViewGroup) getActivity().findViewById(android.R.id.content));
    }

    private class ContactDelegate extends ListAdapterDelegate<Contact> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new ContactItemHolderV2(LayoutInflater.from(getContext()).inflate(R.layout.contact_item_v2, parent, false));
        }

        @Override
        protected void onBindViewHolder(@NonNull final Contact item, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
            final ContactItemHolderV2 holder = (ContactItemHolderV2) viewHolder;
            // The second argument marks whether this row is the current user.
            holder.bindContactInfo(item, AppDataCache.getUserInfo().equals(item), null);
            holder.setCheckVisible(searchParams.selectable);
            // The check reflects SelectManager's state at bind time and stays off for a
            // non-selectable search.
            holder.setChecked(searchParams.selectable && SelectManager.isSelected(ContactSearchTabFragment.this, item));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchParams.selectable) {
                        // toggle returns the state that actually holds, so a refused pick leaves
                        // the box unchecked.
                        holder.setChecked(toggle(item));
                    } else {
                        CybezoRedirector.openContactDetail(getActivity(), item);
                    }
                }
            });
        }
    }
}
