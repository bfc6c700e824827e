package com.cybezo.contacts.detail.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.model.user.Contact;
import com.cybezo.zjut.R;

public class GuestDetailFragment extends BaseFragment {

    private GuestDetailFragment$GuestDetailHolder holder;

    /**
     * Requires a Serializable Contact under the "contact" argument key; bind reads its fields at
     * once, so the view is filled before it is returned.
     */
    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guest_detail_v2, null);
        holder = new GuestDetailFragment$GuestDetailHolder(this, view);
        holder.bind((Contact) getArguments().getSerializable("contact"));
        return view;
    }

    @Override
    protected String getPageName() {
        return GuestDetailFragment.class.toString();
    }
}
