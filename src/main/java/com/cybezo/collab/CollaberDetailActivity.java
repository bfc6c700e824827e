/*
 * Shows one collaborator of a collaboration folder (a user, department or group) and lets the
 * viewer change its role, remove it, or leave the folder. onCreate reads the collaborator, the
 * current collaborator and the item from intent extras, picks texts and layout by collaborator
 * kind, embeds the matching detail fragment, then setupActions wires the clickable rows from the
 * cloned copy's permission checks. Remove and exit go through a confirm dialog, a loading dialog
 * and a background task, and a success dialog's dismissal finishes with a typed result. A role
 * picked elsewhere comes back through onActivityResult, and back-press returns the collaborator.
 */
package com.cybezo.collab;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.SlidingMenuFactory;
import com.cybezo.api.CollabApi;
import com.cybezo.folderlist.holder.CollaberItemHolder;
import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.OnConfirmClickedListener;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.contacts.detail.department.DepartmentDetailFragment;
import com.cybezo.contacts.detail.group.GroupDetailFragment;
import com.cybezo.contacts.detail.user.ContactDetailFragmentV2;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.Collaber;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import lanronia.execute.TaskBuilder;
import lanronia.execute.process.BaseProcessable;
import lanronia.execute.process.ProcessParam;

public class CollaberDetailActivity extends BaseActivity {
    PageContainer pageContainer;

    private View deleteRolesLayout, roleLayout;
    private ImageView arrowRight;
    private TextView roleText, exitText, systemCreatedDesc;
    /**
     * Confirm-dialog texts chosen per collaborator kind in onCreate; they stay empty only if
     * onCreate has not run yet.
     */
    String removeMessage = "", exitMessage = "";
    Collaber collaber, currentCollaber;
    BaseItem item;
    public boolean isOutside;
    /**
     * Clone taken before any role change, so its final_role keeps the starting role that
     * finishWithResult compares against; setupActions and the name display also read permissions
     * and acceptance from it.
     */
    Collaber editedCollaber;
    private String removeLabel = "", exitLabel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collaber = (Collaber) getIntent().getSerializableExtra("collaber_info");
        currentCollaber = (Collaber) getIntent().getSerializableExtra("collaber_current");
        item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        isOutside = getIntent().getBooleanExtra("is_outside", false);
        boolean showCollabRelation = getIntent().getBooleanExtra("show_collab_relation", true);
        try {
            // Cloning here, before onActivityResult can change collaber.final_role, is what lets
            // the snapshot differ from the edited object later.
            editedCollaber = collaber.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Department is tested before group; anything that is neither is treated as a single user.
        if (collaber.isDepartment()) {
            removeMessage = getString(R.string.sure_remove_collab_department_folder);
            exitMessage = getString(R.string.sure_exit_department_collaber_folder);
            removeLabel = getString(R.string.remove_department_from_collab_folder);
        } else if (collaber.isGroup()) {
            removeMessage = getString(R.string.sure_remove_collab_group_folder);
            exitMessage = getString(R.string.sure_exit_group_collaber_folder);
            removeLabel = getString(R.string.remove_group_from_collab_folder);
        } else {
            removeMessage = getString(R.string.sure_remove_collab_collaber_folder);
            exitMessage = getString(R.string.sure_exit_collab_folder);
            removeLabel = getString(R.string.remove_collaber_from_collab_folder);
        }
        exitLabel = getString(R.string.exit_form_collab_folder);
        int layoutRes = R.layout.inside_collaber_member_detail;
        // Departments and groups share one layout and users get another, so some views looked up
        // below may be absent in one of them.
        if (collaber.isDepartment() || collaber.isGroup()) {
            layoutRes = R.layout.inside_collaber_group_detail;
        }
        setContentView(layoutRes);
        (findViewById(R.id.LinBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                onBackPressed();
            }
        });
        pageContainer = (PageContainer) findViewById(R.id.pageContentContainer);
        // Starts out of the loading state; only the user detail listener switches it back to
        // loading, on a failed load.
        pageContainer.setIsLoading(false);
        roleLayout = findViewById(R.id.lin_collaberrole);
        deleteRolesLayout = findViewById(R.id.lin_roles_delete);
        arrowRight = (ImageView) findViewById(R.id.array_right);
        roleText = (TextView) findViewById(R.id.collaber_role);
        exitText = (TextView) findViewById(R.id.exit_collab);
        systemCreatedDesc = (TextView) findViewById(R.id.desc_system_created_role);
        showDetailFragment();
        // show_collab_relation defaults to true; when false, the role, remove/exit and
        // system-created rows are hidden and no click handlers are attached.
        if (showCollabRelation) {
            setupActions();
            refreshRoleName();
        } else {
            roleLayout.setVisibility(View.GONE);
            deleteRolesLayout.setVisibility(View.GONE);
            systemCreatedDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the detail fragment by kind. Groups get their bundle from
     * GroupDetailFragment.createArguments, replacing the empty one. Only the user fragment
     * receives the folder id from item, which item must therefore be non-null for, and the
     * name/loading listener.
     */
    private void showDetailFragment() {
        BaseFragment f;
        Bundle bundle = new Bundle();
        if (collaber.isDepartment()) {
            f = new DepartmentDetailFragment();
            bundle.putSerializable("department_info", collaber.department);
            bundle.putBoolean("contain_me", collaber.current_user);
            bundle.putBoolean("has_accept", collaber.accepted);
        } else if (collaber.isGroup()) {
            f = new GroupDetailFragment();
            bundle = GroupDetailFragment.createArguments(collaber.group, collaber.current_user, collaber.accepted, true);
        } else {
            f = new ContactDetailFragmentV2();
            bundle.putSerializable("contact", collaber.user);
            bundle.putSerializable("FolderID", item.id);
            ((ContactDetailFragmentV2) f).setDataLoadedListener(dataLoadedListener);
        }
        f.setArguments(bundle);
        // replace rather than add, so the container holds a single detail fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.usercontact, f).commit();
    }

    @Override
    public String getPageName() {
        // Yields the class's toString, e.g. "class com.cybezo.collab.CollaberDetailActivity".
        return CollaberDetailActivity.class.toString();
    }

    private void setupActions() {
        systemCreatedDesc.setText(R.string.tips_system_created_role);
        // Exit is checked first, so when both exit and remove are allowed, only exit is offered.
        if (editedCollaber.shouldExitCollabFolder()) {
            systemCreatedDesc.setVisibility(View.GONE);
            exitText.setText(exitLabel);
            deleteRolesLayout.setVisibility(View.VISIBLE);
            deleteRolesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    BottomSlidingNewDialog dialog = new SlidingMenuFactory(CollaberDetailActivity.this)
                            .createConfirmDialog(exitMessage,
                                    getString(R.string.ok),
                                    getString(R.string.cancel));
                    dialog.setOnConfirmClickedListener(new OnConfirmClickedListener() {
                        @Override
                        public void onConfirmClicked(View v) {
                            // A loading dialog already showing means a request is in flight, so a
                            // second confirm tap starts no second task.
                            if (!LoadingBuilder.isShown(getSupportFragmentManager())) {
                                LoadingBuilder.builder().message(getString(R.string.tips_exit_collab_going))
                                        .build().show(getSupportFragmentManager());
                                // The task reads the collaborator back under the "collaber_info"
                                // key.
                                TaskBuilder.getInstance().execute(new ExitCollaberFolderTask().withParam(
                                        new ProcessParam("collaber_info", collaber)));
                            }
                        }
                    });
                    dialog.show(CollaberDetailActivity.this, "exitCollaber");
                }
            });
        } else if (editedCollaber.shouldRemoveCollaber()) {
            //delete roles(remove collaber)
            systemCreatedDesc.setVisibility(View.GONE);
            exitText.setText(removeLabel);
            deleteRolesLayout.setVisibility(View.VISIBLE);
            deleteRolesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    //remove collaber
                    BottomSlidingNewDialog dialog = new SlidingMenuFactory(CollaberDetailActivity.this)
                            .createConfirmDialog(removeMessage,
                                    getString(R.string.ok),
                                    getString(R.string.cancel));
                    dialog.setOnConfirmClickedListener(new OnConfirmClickedListener() {
                        @Override
                        public void onConfirmClicked(View v) {
                            if (!LoadingBuilder.isShown(getSupportFragmentManager())) {
                                LoadingBuilder.builder().message(getString(R.string.tips_remove_collaber_going))
                                        .build().show(getSupportFragmentManager());
                                TaskBuilder.getInstance().execute(new RemoveCollaberTask().withParam(
                                        new ProcessParam().put("collaber_info", collaber)));
                            }
                        }
                    });
                    dialog.show(CollaberDetailActivity.this, "removeCollaber");
                }
            });
        } else {//can't delete collab
            // Neither exit nor remove is allowed here, and the system-created hint appears only
            // for a system-created collaborator.
            deleteRolesLayout.setVisibility(View.GONE);
            systemCreatedDesc.setVisibility(collaber.is_system_created ? View.VISIBLE : View.GONE);
        }
        // Without edit permission the row stays visible but gets no click handler; hiding the
        // arrow signals that.
        if (editedCollaber.shouldEditRole()) {
            roleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // Opens role selection; its answer arrives in onActivityResult.
                    CybezoRedirector.toCollaberRoleSelect(CollaberDetailActivity.this, collaber, item, currentCollaber, isOutside);
                }
            });
        } else {
            arrowRight.setVisibility(View.GONE);
        }
    }

    /**
     * Attached only to the user detail fragment; it styles the shown name and toggles the page
     * loading state.
     */
    private ContactDetailFragmentV2.DataLoadedListener dataLoadedListener = new ContactDetailFragmentV2.DataLoadedListener() {
        @Override
        public CharSequence getDisplayName(Contact contact, String userName) {
            // Acceptance is read from the snapshot, so an accepted collaborator shows the plain
            // name.
            if (editedCollaber.accepted) {
                return userName;
            }
            int color = ContextCompat.getColor(getContext(), R.color.user_not_accessed_text);
            UserInfo userInfo = AppDataCache.getUserInfo();
            // For a company user viewing a colleague of the same enterprise, the name plus a
            // bracketed tip is shown with the tip highlighted; for anyone else only the tip is
            // shown and the name is hidden.
            if (!userInfo.isPersonal_user() && userInfo.getEnterprise_id() == contact.getEnterprise_id()) {
                String tips = getString(R.string.not_accepted_with_bracket);
                return SpannableHelper.highlight(userName + tips, tips, color);
            } else {
                String tips = getString(R.string.not_accepted);
                return SpannableHelper.highlight(tips, tips, color);
            }
        }

        @Override
        public void onDataLoading(boolean success) {
            // A failed load hides the content and shows the loading state; a success changes
            // nothing here, since onDataLoaded restores the view.
            if (!success) {
                pageContainer.findViewById(R.id.scroller).setVisibility(View.GONE);
                pageContainer.setIsLoading(true);
            }
        }

        @Override
        public void onDataLoaded(Contact contact) {
            // Posted to the UI thread so the view changes happen there whatever thread delivers
            // the callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pageContainer.findViewById(R.id.scroller).setVisibility(View.VISIBLE);
                    pageContainer.setIsLoading(false);
                }
            });
        }
    };

    /**
     * Builds the result for the caller. An edit whose role equals the snapshot's gives
     * RESULT_CANCELED with no data. For example, opening with role A and backing out without
     * choosing gives canceled, while choosing B first gives RESULT_OK with type "edit_collaber".
     * Remove and exit always give RESULT_OK.
     */
    protected void finishWithResult(CollabEvent.Type type, Collaber collaber) {
        Intent intent = new Intent();
        intent.putExtra("type", type.name());
        intent.putExtra("collaber_info", collaber);
        if (CollabEvent.Type.edit_collaber.equals(type) && editedCollaber.final_role.equals(collaber.final_role)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }


    /**
     * Shows a success message worded for the collaborator's kind; the activity finishes only once
     * that dialog is dismissed, so the user sees it first.
     */
    protected void confirmRemoveCollaber(final Collaber collaber) {
        String tips = getString(R.string.tips_collab_collaber_be_removed);
        if (collaber.isDepartment()) {
            tips = getString(R.string.tips_collab_department_be_removed);
        } else if (collaber.isGroup()) {
            tips = getString(R.string.tips_collab_group_be_removed);
        }
        LoadingBuilder.builder().message(tips).type(LoadingBuilder.Type.success)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishWithResult(CollabEvent.Type.remove_collaber, collaber);
                    }
                }).build().show(getSupportFragmentManager());
    }

    /**
     * roleText is null when the inflated layout lacks that id, hence the guard.
     */
    protected void refreshRoleName() {
        if (roleText != null) {
            roleText.setText(CollaberItemHolder.getRoleName(this, collaber.final_role));
        }
    }

    /**
     * Same pattern as removal: the success dialog's dismissal finishes the activity with an
     * exit_collaber result.
     */
    protected void confirmExitCollaber(final Collaber collaber) {
        LoadingBuilder.builder().message(getString(R.string.tips_has_exit_current_collab)).type(LoadingBuilder.Type.success)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishWithResult(CollabEvent.Type.exit_collaber, collaber);
                    }
                }).build().show(getSupportFragmentManager());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 15 is handled. CollaberRole.valueOf rejects a
        // name that is not a constant before the string is stored.
        if (requestCode == 15 && resultCode == RESULT_OK) {
            String newRole = data.getStringExtra("collaber_roles");
            collaber.final_role = CollaberRole.valueOf(newRole).name();
            refreshRoleName();
        }
    }

    @Override
    public void onBackPressed() {
        // Back-press always finishes through finishWithResult, so the caller gets either the
        // edited collaborator or a cancel.
        finishWithResult(CollabEvent.Type.edit_collaber, collaber);
    }

    /**
     * Runs the removal request off the UI thread with the folder id and the collaborator's removal
     * number. It returns the server's success flag, or false after handleException on any error.
     * The collaborator is kept in a field for onProcessed.
     */
    class RemoveCollaberTask extends BaseProcessable {
        protected Collaber collaber;

        @Override
        protected Object processInBackground(ProcessParam param) {
            collaber = (Collaber) param.get("collaber_info");
            try {
                DataTypes.SimpleResponse response = (DataTypes.SimpleResponse) NetEngine.request(CollabApi.removeCollaber(collaber.collab_id, collaber.getRemoveUniqueNo())).execute();
                return response.success;
            } catch (Exception e) {
                handleException(e);
            }
            return false;
        }

        @Override
        protected void onProcessed(ProcessParam param, final Object result) {
            // If the activity is already closing, no dialog is shown or dismissed.
            if (isFinishing()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On success the success dialog replaces the flow. On failure only the loading
                    // dialog is dismissed, which also lets a later confirm pass the in-flight
                    // guard again.
                    if ((Boolean) result) {
                        confirmRemoveCollaber(collaber);
                    } else {
                        LoadingBuilder.dismiss(getSupportFragmentManager());
                    }
                }
            });
        }
    }

    /**
     * Same shape as the removal task, but it calls the exit endpoint with only the folder id.
     */
    class ExitCollaberFolderTask extends BaseProcessable {
        protected Collaber collaber;

        @Override
        protected Object processInBackground(ProcessParam param) {
            collaber = (Collaber) param.get("collaber_info");
            try {
                DataTypes.SimpleResponse response = (DataTypes.SimpleResponse) NetEngine.request(CollabApi.exitCollab(collaber.collab_id)).execute();
                return response.success;
            } catch (Exception e) {
                handleException(e);
            }
            return false;
        }

        @Override
        protected void onProcessed(ProcessParam param, final Object result) {
            // As in the removal task, results reaching a closing activity are dropped.
            if (isFinishing()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Success leads to the exit message and finish; failure just clears the
                    // loading dialog.
                    if ((Boolean) result) {
                        confirmExitCollaber(collaber);
                    } else {
                        LoadingBuilder.dismiss(getSupportFragmentManager());
                    }
                }
            });
        }
    }
}
