/*
 * Invites an external collaborator to an item by phone or email, and afterwards closes the screen
 * with the item as its result. Each invite sends a request, then a doOnNext step logs an analytics
 * event and passes the item to FileFolderService.replace. That step throws a NetworkException when
 * the response lists an existing collaborator or invalid identifiers, so those cases reach onError
 * rather than onNext. Other responses show a fail or success dialog, and dismissing either dialog
 * calls finishWithResult. setView must run before refreshInvitees.
 */
package com.cybezo.collab.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.cybezo.CybezoRedirector;
import com.cybezo.api.CollabApi;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.CustomScheduler;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.collab.model.CountryCode;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.model.ExternalCollaberInviteResponse;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.Collaber;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.zjut.R;

import io.reactivex.functions.Consumer;

public class CollabInvitePresenter extends BaseEventPresenter {
    /**
     * Stays null until setView is called.
     */
    private ICollabInviteView view;
    /**
     * The shared item: its id addresses the invite request, and it is returned in the result
     * intent under "ItemInfo".
     */
    BaseItem item;
    private Collaber collaber;

    public CollabInvitePresenter(@NonNull BasePageInterface pageInterface, BaseItem item, Collaber collaber) {
        super(pageInterface);
        this.item = item;
        this.collaber = collaber;
    }

    /**
     * Forwards the current role and the collaber given at construction to the role selection
     * screen, opened from the fragment.
     */
    public void openRoleSelection(Fragment fragment, CollaberRole roleBackup){
        CybezoRedirector.openCollaberRoleSelect(fragment, roleBackup, collaber, true);
    }

    public void setView(ICollabInviteView view) {
        this.view = view;
    }

    public void inviteByPhone(final String phone, CountryCode code, String roleId, String note, String captcha) {
        // Prefixes the dialing code in the form "(+code)number", so code "86" with phone "12345"
        // gives "(+86)12345"; code must be non-null.
        final String identifier = String.format("(+%1$s)%2$s", code.getCode(), phone);
        NetEngine.request(CollabApi.inviteExternalCollaber(item.id, identifier, roleId, note, captcha))
                .toObservable()
                .doOnNext(new Consumer<ExternalCollaberInviteResponse>() {
                    @Override
                    public void accept(final ExternalCollaberInviteResponse invitation) throws NetworkException {
                        // The event is logged and the item replaced before the checks below, so
                        // both happen even when the invite is then rejected.
                        AnalysisManager.onEvent(getContext(), EventType.Send_Invite_OutSideCollaber_Email);
                        FileFolderService.getInstance().replace(item);
                        //包含已存在的协作者
                        if (invitation.hasExist()) {
                            throw new NetworkException(NetworkException.NetExcep.unknown, getString(R.string.has_in_collab));
                        } else if (invitation.identifiers_invalid != null && !invitation.identifiers_invalid.isEmpty()) {
                            throw new NetworkException(NetworkException.NetExcep.unknown, getString(R.string.please_enter_valid_phone));
                        }
                    }
                })
                .compose(CustomScheduler.applySchedulers(pageInterface))
                .subscribe(new SimpleObserver<ExternalCollaberInviteResponse>() {
                    public void handleResponse(ExternalCollaberInviteResponse invitation) {
                        LoadingBuilder.LoadingBuilderBuilder builder;
                        DialogInterface.OnDismissListener listener;
                        // A phone number that matches someone inside the collaborating company
                        // still ends the flow, but with a fail-style dialog instead of success.
                        if (invitation.isInsideCollaber(phone)) {
                            builder = LoadingBuilder.builder().message(getString(R.string.collab_phone_is_worker_and_in_collab_company))
                                    .type(LoadingBuilder.Type.fail)
                                    .cancelable(false);
                            // Both branches finish the screen on dismiss; they differ only in the
                            // message and the dialog type.
                            listener = new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    finishWithResult();
                                }
                            };

                        } else {

                            // In the phone flow both dialogs are non-cancelable.
                            builder = LoadingBuilder.builder().message(getString(R.string.invite_success)).cancelable(false).type(LoadingBuilder.Type.success);
                            listener = new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    finishWithResult();
                                }
                            };
                        }
                        builder.dismissListener(listener)
                                .build()
                                .show(getPageInterface().getSupportFragmentManager());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Closes any loading dialog first, then passes the error to the inherited
                        // handleException, because this class does not override it.
                        LoadingBuilder.dismiss(getPageInterface().getActivityContext().getSupportFragmentManager());
                        handleException(e);
                    }

                    @Override
                    public void onNext(ExternalCollaberInviteResponse invitation) {
                        // Only responses that passed the doOnNext checks arrive here.
                        handleResponse(invitation);
                    }
                });
    }

    /**
     * Email twin of inviteByPhone: the email is sent unchanged as the identifier. These dialogs
     * are not marked non-cancelable, and invalid identifiers report the invalid-email message.
     */
    public void inviteByEmail(final String email, String roleId, String note, String captcha) {
        NetEngine.request(CollabApi.inviteExternalCollaber(item.id, email, roleId, note, captcha))
                .toObservable()
                .doOnNext(new Consumer<ExternalCollaberInviteResponse>() {
                    @Override
                    public void accept(final ExternalCollaberInviteResponse invitation) throws NetworkException {
                        AnalysisManager.onEvent(getContext(), EventType.Send_Invite_OutSideCollaber_Email);
                        FileFolderService.getInstance().replace(item);
                        //包含已存在的协作者
                        if (invitation.hasExist()) {
                            throw new NetworkException(NetworkException.NetExcep.unknown, getString(R.string.has_in_collab));
                        } else if (invitation.identifiers_invalid != null && !invitation.identifiers_invalid.isEmpty()) {
                            throw new NetworkException(NetworkException.NetExcep.unknown, getString(R.string.please_enter_valid_email));
                        }
                    }
                })
                .compose(CustomScheduler.applySchedulers(pageInterface))
                .subscribe(new SimpleObserver<ExternalCollaberInviteResponse>() {
                    public void handleResponse(ExternalCollaberInviteResponse invitation) {
                        LoadingBuilder.LoadingBuilderBuilder builder;
                        DialogInterface.OnDismissListener listener;
                        // Matches against the raw email as typed, whereas the phone flow matches
                        // the bare number without its dialing code.
                        if (invitation.isInsideCollaber(email)) {
                            builder = LoadingBuilder.builder().message(getString(R.string.collab_email_is_worker_and_in_collab_company))
                                    .type(LoadingBuilder.Type.fail);
                            listener = new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    finishWithResult();
                                }
                            };
                        } else {
                            builder = LoadingBuilder.builder().message(getString(R.string.invite_success)).type(LoadingBuilder.Type.success);
                            listener = new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    finishWithResult();
                                }
                            };
                        }
                        builder.dismissListener(listener)
                                .build()
                                .show(getPageInterface().getSupportFragmentManager());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingBuilder.dismiss(getPageInterface().getActivityContext().getSupportFragmentManager());
                        handleException(e);
                    }

                    @Override
                    public void onNext(ExternalCollaberInviteResponse invitation) {
                        handleResponse(invitation);
                    }
                });
    }

    /**
     * Uses view directly, so it fails if setView was never called.
     */
    public void refreshInvitees() {
        view.refreshInvitees();
    }

    /**
     * Called from the dialog dismiss listeners, so the screen closes with RESULT_OK and the item
     * attached only after the user dismisses the result dialog.
     */
    protected void finishWithResult() {
        BaseActivity activity = getPageInterface().getActivityContext();
        Intent intent = new Intent();
        intent.putExtra("ItemInfo", item);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
