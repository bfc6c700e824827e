package com.cybezo.contacts.detail.department;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.view.CircleHeadView;
import com.cybezo.contacts.holder.UserItemHolderTools;
import com.cybezo.model.department.Department;
import com.cybezo.zjut.R;

/**
 * A department taking part in a collaboration: its name, its member count, whether the user is in
 * it ("contain_me") and whether it accepted ("has_accept").
 */
public class DepartmentDetailFragment extends BaseFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_detail_v2, null);
        Department department = (Department) getArguments().getSerializable("department_info");
        UserItemHolderTools.setHeadResource((CircleHeadView) view.findViewById(R.id.icon_area), R.drawable.vector_circle_department);
        ((TextView) view.findViewById(R.id.name)).setText(department.getName());
        ((TextView) view.findViewById(R.id.info)).setText(getString(R.string.member_by_count, department.getUser_count()));
        showTag((TextView) view.findViewById(R.id.tag), getArguments().getBoolean("contain_me"), getArguments().getBoolean("has_accept"));
        return view;
    }

    /**
     * "(not accepted)" and "(includes me)" where they hold; hidden when neither does.
     */
    public static void showTag(TextView tagView, boolean containMe, boolean accepted) {
        String tag = (accepted ? "" : tagView.getContext().getString(R.string.not_accepted_with_bracket))
                + (containMe ? tagView.getContext().getString(R.string.include_me_with_bracket) : "");
        tagView.setText(tag);
        tagView.setVisibility(tag.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
