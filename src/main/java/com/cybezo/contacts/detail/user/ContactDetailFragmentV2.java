/*
 * Fills a detail layout from the "contact" argument in two passes: at once from the argument when
 * it is a Contact, then again when the member request returns. The optional DataLoadedListener
 * shapes the name line and hears a failure or the loaded member. show and showRow share the
 * inflated view field, so both need createContentView to run first.
 */
package com.cybezo.contacts.detail.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.api.EnterpriseApi;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.CustomScheduler;
import com.cybezo.base.framework.view.CircleHeadView;
import com.cybezo.contacts.holder.UserItemHolderTools;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.zjut.R;

/**
 * A person's details: picture, name, login, email, phone and departments. Shows the member of the
 * "contact" argument at once, then as the server gives it; "FolderID" (when set) is the folder
 * whose collaboration lets the user see a member of another enterprise.
 */
public class ContactDetailFragmentV2 extends BaseFragment {

    /**
     * Hears how the details load: the name to show, a failed load, the loaded member.
     */
    public interface DataLoadedListener {
        CharSequence getDisplayName(Contact contact, String userName);

        void onDataLoading(boolean success);

        void onDataLoaded(Contact contact);
    }

    /**
     * Optional; with none set the raw name is shown and load results go nowhere but the view.
     */
    private DataLoadedListener dataLoadedListener;
    private View view;

    public void setDataLoadedListener(DataLoadedListener dataLoadedListener) {
        this.dataLoadedListener = dataLoadedListener;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.contact_detail_v2, null);
        // A plain User has no detail fields, so nothing is shown until the server answers.
        User user = (User) getArguments().getSerializable("contact");
        if (user instanceof Contact) {
            show((Contact) user);
        }
        // The folder id travels as a Serializable Long. When it is missing, 0 is sent in its
        // place.
        Long folderId = (Long) getArguments().getSerializable("FolderID");
        NetEngine.request(EnterpriseApi.getMember(user.getId(), folderId != null ? folderId : 0))
                .toObservable()
                .compose(CustomScheduler.<Contact>applySchedulers(this))
                .subscribe(new SimpleObserver<Contact>() {
                    @Override
                    public void onNext(Contact contact) {
                        show(contact);
                        // The view is filled before the listener hears of the member, so the
                        // listener can read a filled page.
                        if (dataLoadedListener != null) {
                            dataLoadedListener.onDataLoaded(contact);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (dataLoadedListener != null) {
                            // The listener hears onDataLoading(false) before handleException runs
                            // on the error.
                            dataLoadedListener.onDataLoading(false);
                        }
                        handleException(throwable);
                    }
                });
        return view;
    }

    private void show(Contact contact) {
        UserItemHolderTools.setCircleHeadUser((CircleHeadView) view.findViewById(R.id.icon_area), contact);
        // An empty name falls back to the login, so a member with name "" and login "ann" shows
        // "ann".
        String name = TextUtils.isEmpty(contact.getName()) ? contact.getLogin() : contact.getName();
        ((TextView) view.findViewById(R.id.name)).setText(dataLoadedListener != null ? dataLoadedListener.getDisplayName(contact, name) : name);
        showRow(R.id.layoutLogin, R.id.login, contact.getLogin());
        showRow(R.id.layoutEmail, R.id.email, contact.getEmail());
        // A member who logs in by phone and keeps it private shows the not-public text in place of
        // the number. Any other member shows the phone field, and the row is hidden when that
        // field is empty.
        showRow(R.id.layoutPhone, R.id.phone, contact.isLoginByPhone() && !contact.is_phone_public() ? getString(R.string.phone_not_public) : contact.getPhone());
        StringBuilder departments = new StringBuilder();
        if (contact.getDepartments() != null) {
            for (Department department : contact.getDepartments()) {
                // A newline goes before every name but the first, so departments A and B show as
                // "A\nB". With no departments the text is empty and the row is hidden.
                departments.append(departments.length() > 0 ? "\n" : "").append(department.getName());
            }
        }
        showRow(R.id.layoutDepartments, R.id.departments, departments.toString());
    }

    private void showRow(int rowId, int textId, String text) {
        // A null or empty text hides the whole row, yet it is still set into the text view.
        view.findViewById(rowId).setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(textId)).setText(text);
    }
}
