package com.cybezo.comments;

import android.text.TextUtils;

import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What comment pages share: telling the user who was named in a comment but was not told.
 */
public class CommentPresenter extends BaseEventPresenter {

    public CommentPresenter(BasePageInterface pageInterface) {
        super(pageInterface);
    }

    /**
     * Members and groups named in a sent comment that cannot see the item, so were not told.
     */
    public void showFilteredOutReceivers(List<Contact> receivers, List<Group> groups) {
        final List<String> names = new ArrayList<>();
        if (receivers != null) {
            for (Contact receiver : receivers) {
                names.add(receiver.name);
            }
        }
        if (groups != null) {
            for (Group group : groups) {
                names.add(group.name);
            }
        }
        pageInterface.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SimpleDialogBuilder.builder().message(getString(R.string.comment_receivers_filtered_out, TextUtils.join(", ", names)))
                        .positiveText(getString(R.string.know)).build().show(pageInterface.getSupportFragmentManager(), "filtered_out_receivers");
            }
        });
    }
}
