/*
 * Picks the detail page for the person in the "contact" extra and, for members of the user's own
 * enterprise, fetches the admin detail once the page has loaded the member. A guest gets
 * GuestDetailFragment and contact is set at once. Otherwise ContactDetailFragmentV2 calls back
 * through DataLoadedListener, and onDataLoaded starts a second request that ends in showContact
 * whether it succeeds or fails. contact and userDetail hold what the getters hand to other code.
 */
package com.cybezo.contacts.detail;

import android.os.Bundle;
import android.view.View;

import com.cybezo.api.EnterpriseApi;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.CustomScheduler;
import com.cybezo.contacts.detail.user.ContactDetailFragmentV2;
import com.cybezo.contacts.detail.user.GuestDetailFragment;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.model.user.UserDetail;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.zjut.R;

/**
 * The details of the member of the "contact" extra: a guest's (a person of another enterprise)
 * where the user comes from, else the member's details, then what the enterprise's admin may do
 * with the member (getUserDetail), after which showContact runs.
 */
public class ContactDetailActivity extends BaseActivity implements ContactDetailFragmentV2.DataLoadedListener {
    private Contact contact;
    private UserDetail userDetail;

    protected void initLayout() {
        setContentView(R.layout.contact_detail_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        findViewById(R.id.LinBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The extra may be a plain User. Only a Contact carries an enterprise id, so a plain User
        // leaves contact null and always gets the member page.
        User user = (User) getIntent().getSerializableExtra("contact");
        if (user instanceof Contact) {
            contact = (Contact) user;
        }
        BaseFragment page;
        // contact is checked first, so the cached user info is only read for a Contact. For
        // example, a contact of enterprise 7 seen by a user of enterprise 3 is a guest; a contact
        // of enterprise 3 is a member.
        if (contact != null && contact.getEnterprise_id() != AppDataCache.getUserInfo().getEnterprise_id()) {
            page = new GuestDetailFragment();
            showContact(contact);
        } else {
            page = new ContactDetailFragmentV2();
            ((ContactDetailFragmentV2) page).setDataLoadedListener(this);
        }
        Bundle arguments = new Bundle();
        // The original extra is passed on, not the cast contact, so a plain User still reaches the
        // fragment.
        arguments.putSerializable("contact", user);
        page.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.usercontact, page).commit();
    }

    @Override
    public CharSequence getDisplayName(Contact contact, String userName) {
        // The name is shown unchanged; this method is what lets the listener alter the fragment's
        // name line.
        return userName;
    }

    @Override
    public void onDataLoading(boolean success) {
    }

    @Override
    public void onDataLoaded(final Contact contact) {
        // This runs only after the fragment has the member from the server, and it uses that
        // member's id for the admin detail.
        NetEngine.request(EnterpriseApi.getMemberDetail(contact.getId()))
                .toObservable()
                .compose(CustomScheduler.<UserDetail>applySchedulers(this))
                .subscribe(new SimpleObserver<UserDetail>() {
                    @Override
                    public void onNext(UserDetail detail) {
                        userDetail = detail;
                        showContact(contact);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure userDetail stays null, but showContact still runs, so the
                        // loaded member is recorded either way.
                        showContact(contact);
                    }
                });
    }

    /**
     * This only stores the contact; the shown page comes from the fragment added in onCreate.
     */
    public void showContact(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }

    /**
     * What the admin may do with the member; null until loaded, and for guests.
     */
    public UserDetail getUserDetail() {
        return userDetail;
    }
}
