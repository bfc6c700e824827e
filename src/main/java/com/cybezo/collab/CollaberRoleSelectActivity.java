/*
 * Builds one checkable row per offered role from CollaberRole.values(), checking the role parsed
 * from the incoming extra, and a tap on a row passes its role to choose. choose either returns the
 * role at once, or first sends the change to the server through NetEngine and returns it only
 * after a successful response. finishWithRole sets RESULT_OK with the role name and closes the
 * screen.
 */
package com.cybezo.collab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.cybezo.api.CollabApi;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.CustomScheduler;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.folderlist.holder.CollaberItemHolder;
import com.cybezo.model.DataTypes;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.Collaber;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.zjut.R;

/**
 * Picks a collaborator's role, the current one checked (extra "collaber_roles"); the chosen role
 * comes back under the same extra. For a member of the folder's collaboration (extras
 * "collaber_info" and "ItemInfo") the server gives the member the role first. A collaborator from
 * outside the owner's enterprise ("is_outside") cannot be made a co-owner; no one can be made the
 * owner.
 */
public class CollaberRoleSelectActivity extends BaseActionBarActivity {
    private Collaber collaber;
    private BaseItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collaber_role_select);
        collaber = (Collaber) getIntent().getSerializableExtra("collaber_info");
        item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        boolean isOutside = getIntent().getBooleanExtra("is_outside", false);
        CollaberRole current = CollaberRole.create(getIntent().getStringExtra("collaber_roles"));
        ViewGroup list = (ViewGroup) findViewById(R.id.role_list);
        for (final CollaberRole role : CollaberRole.values()) {
            // && binds tighter than ||, so owner is always skipped and coowner only when
            // is_outside is true.
            if (role == CollaberRole.owner || isOutside && role == CollaberRole.coowner) {
                continue;
            }
            CheckedTextView row = (CheckedTextView) LayoutInflater.from(this).inflate(R.layout.collaber_role_item, list, false);
            row.setText(CollaberItemHolder.getRoleName(this, role.name()));
            // Only the row equal to the parsed current role is checked; if it matches no offered
            // role, every row starts unchecked.
            row.setChecked(role == current);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(role);
                }
            });
            list.addView(row);
        }
    }

    private void choose(final CollaberRole role) {
        // With no folder, no collaborator or a collaboration id of 0 there is nothing to change on
        // the server, so the role goes straight back to the caller.
        if (item == null || collaber == null || collaber.collab_id == 0) {
            finishWithRole(role);
            return;
        }
        // The request names the collaboration by its id, the member by getRemoveUniqueNo and the
        // role by its enum name.
        NetEngine.request(CollabApi.changeCollaberRole(collaber.collab_id, collaber.getRemoveUniqueNo(), role.name()))
                .toObservable()
                .compose(CustomScheduler.<DataTypes.SimpleResponse>applySchedulers(this))
                .subscribe(new SimpleObserver<DataTypes.SimpleResponse>() {
                    @Override
                    public void onNext(DataTypes.SimpleResponse response) {
                        finishWithRole(role);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure the screen stays open with no result set, so the user can
                        // pick again or leave.
                        handleException(throwable);
                    }
                });
    }

    private void finishWithRole(CollaberRole role) {
        Intent data = new Intent();
        data.putExtra("collaber_roles", role.name());
        setResult(RESULT_OK, data);
        finish();
    }
}
