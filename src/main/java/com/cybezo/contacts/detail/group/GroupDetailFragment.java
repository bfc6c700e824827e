/*
 * Shows a group's head icon, name and member count, and its status tag only when asked.
 * createArguments builds the Bundle that createContentView reads back, so the two must use the
 * same keys. The tag text itself comes from DepartmentDetailFragment.showTag.
 */
package com.cybezo.contacts.detail.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.view.CircleHeadView;
import com.cybezo.contacts.detail.department.DepartmentDetailFragment;
import com.cybezo.contacts.holder.UserItemHolderTools;
import com.cybezo.model.user.Group;
import com.cybezo.zjut.R;

/**
 * A group: its name and member count and, with showStatus, whether the user is in it and whether
 * it accepted to take part.
 */
public class GroupDetailFragment extends BaseFragment {

    /**
     * Each key here is read in createContentView; renaming one on only one side turns the value
     * into null or false.
     */
    public static Bundle createArguments(Group group, boolean containMe, boolean accepted, boolean showStatus) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("group_info", group);
        bundle.putBoolean("contain_me", containMe);
        bundle.putBoolean("has_accept", accepted);
        bundle.putBoolean("show_status", showStatus);
        return bundle;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_detail_v2, null);
        Group group = (Group) getArguments().getSerializable("group_info");
        UserItemHolderTools.setHeadResource((CircleHeadView) view.findViewById(R.id.icon_area), R.drawable.vector_circle_group);
        ((TextView) view.findViewById(R.id.name)).setText(group.getName());
        ((TextView) view.findViewById(R.id.info)).setText(getString(R.string.member_by_count, group.getUser_count()));
        TextView tag = (TextView) view.findViewById(R.id.tag);
        // Without show_status the tag is hidden whatever contain_me and has_accept say. With it,
        // showTag may still hide the tag when the group accepted and the user is not in it.
        if (getArguments().getBoolean("show_status")) {
            DepartmentDetailFragment.showTag(tag, getArguments().getBoolean("contain_me"), getArguments().getBoolean("has_accept"));
        } else {
            tag.setVisibility(View.GONE);
        }
        return view;
    }
}
