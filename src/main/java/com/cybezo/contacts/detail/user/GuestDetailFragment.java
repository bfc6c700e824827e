/*
 * Shows the detail page for a guest contact. createContentView inflates the layout, wraps it in a
 * private holder that fills its annotated view fields, and binds the Contact passed in the
 * arguments under "contact". The holder draws the avatar through UserItemHolderTools. It shows the
 * IP and city rows only when those values are non-empty and hides each whole row otherwise.
 */
package com.cybezo.contacts.detail.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.contacts.holder.UserItemHolderTools;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.holder.BaseItemHolder;
import com.cybezo.model.user.Contact;
import com.cybezo.zjut.R;

public class GuestDetailFragment extends BaseFragment {

    private GuestDetailHolder holder;

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so no parent applies layout parameters to the
        // root of guest_detail_v2.
        View view = inflater.inflate(R.layout.guest_detail_v2, null);
        holder = new GuestDetailHolder(this, view);
        // The arguments Bundle must be present and must hold a Contact under "contact". A missing
        // key yields a null contact, and bind then dereferences it.
        holder.bind((Contact) getArguments().getSerializable("contact"));
        return view;
    }

    @Override
    protected String getPageName() {
        // Class.toString gives "class " followed by the fully qualified class name, and that
        // string is the page name.
        return GuestDetailFragment.class.toString();
    }

    private static class GuestDetailHolder extends BaseItemHolder {
        final GuestDetailFragment fragment;

        @ViewBind(id = R.id.name)
        private TextView tvName;

        @ViewBind(id = R.id.ip_addr)
        private TextView ipaddr;

        @ViewBind(id = R.id.ip_dependency)
        private TextView ipdependency;

        @ViewBind(id = R.id.layoutIpDependency)
        private View layoutIpDependency;

        @ViewBind(id = R.id.layoutIpAddr)
        private View layoutIpAddr;

        @ViewBind(id = R.id.icon_area)
        private FrameLayout icon_area;

        private Contact contact;

        public GuestDetailHolder(GuestDetailFragment fragment, View itemView) {
            super(itemView);
            this.fragment = fragment;
            // Fills the @ViewBind fields from itemView. bind reads those fields, so this must run
            // before any bind call.
            ViewBinder.bind(this, itemView);

        }

        private void bindIcon(Contact contact) {
            // The avatar's image and letter views are looked up inside icon_area. setHeadUser
            // passes showGray=true, so an inactive contact gets the default circle and no letter.
            UserItemHolderTools.setHeadUser( (ImageView)
                            icon_area.findViewById ( R.id.image ), (TextView)
                            icon_area.findViewById ( R.id.image_text ),
                    contact );
        }

        public void bind(Contact contact) {
            this.contact = contact;
            bindIcon ( contact );
            tvName.setText ( contact.getName () );
            // A null or empty IP hides the whole layoutIpAddr row, not just its text. Visibility
            // is set in both branches, so the row never depends on the layout's default.
            if (!TextUtils.isEmpty ( contact.getIp () )) {
                ipaddr.setText ( contact.getIp () );
                layoutIpAddr.setVisibility ( View.VISIBLE );
            } else {
                layoutIpAddr.setVisibility ( View.GONE );
            }
            // The city goes into the ip_dependency row, with the same show-or-hide rule as the IP
            // row.
            if (!TextUtils.isEmpty ( contact.getCity () )) {
                ipdependency.setText ( contact.getCity () );
                layoutIpDependency.setVisibility ( View.VISIBLE );
            } else {
                layoutIpDependency.setVisibility ( View.GONE );
            }
        }
    }
}
