/*
 * Every path starts with loadShareLink, which asks the server for the item's ShareProcess. It then
 * runs the given continuation on the main thread, or hands a failure to the activity's
 * handleException. handleShareLinkMenu goes straight to sendLink with a channel already chosen.
 * redirectShare opens a management menu whose rows close the link, open ShareLinkEditActivity, or
 * fall through to showChannels. Channels and rows are told apart by comparing their text with
 * string resources, so the menu texts and these strings must match.
 */
package com.cybezo.process.share.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cybezo.SlidingMenuFactory;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.baseutils.ThirdPartyRedirect;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.config.CybezoConfiguration;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.process.share.ShareLinkEditActivity;
import com.cybezo.zjut.R;

/**
 * Sharing an item by link. The user's link of the item is had from the server (made on first
 * use); a share channel sends it (SMS, email, the system's share sheet for the others) or copies
 * it, and managing the share offers sending it again, editing its password or closing it.
 */
public class ShareRedirectorPresenter {

    /**
     * The link as the app opens it (RouterManager).
     */
    static String linkUrl(DataTypes.SharedLink link) {
        return CybezoConfiguration.ENTERPRISE_INFO + "://share/" + link.unique_name;
    }

    /**
     * Sends or copies the item's link through the channel named by the tapped row.
     */
    public void handleShareLinkMenu(final BaseActivity activity, final BaseItem item, final String menuText) {
        // Fetched anew on each tap; nothing is cached between calls.
        loadShareLink(activity, item, new OnShareLinkLoaded() {
            @Override
            public void run(ShareProcess shareProcess) {
                sendLink(activity, item.name, linkUrl(shareProcess.share_link), menuText);
            }
        });
    }

    /**
     * The item's share, to send again or to close.
     */
    public void redirectShare(final BaseActivity activity, final BaseItem item) {
        loadShareLink(activity, item, new OnShareLinkLoaded() {
            @Override
            public void run(final ShareProcess shareProcess) {
                BottomSlidingNewDialog dialog = new SlidingMenuFactory(activity).createShareMenuDialog(shareProcess);
                dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItemBean menuItem, View view, int position) {
                        // Rows are matched by text: close and edit are checked by name, and any
                        // other row, which sends the link again, opens the channel menu.
                        if (activity.getString(R.string.close_share_link).equals(menuItem.text)) {
                            closeShareLink(activity, shareProcess.share_link);
                        } else if (activity.getString(R.string.edit_share_link).equals(menuItem.text)) {
                            // The edit screen finds the link by this unique_name extra.
                            activity.startActivity(new Intent(activity, ShareLinkEditActivity.class).putExtra("unique_name", shareProcess.share_link.unique_name));
                        } else {
                            showChannels(activity, item.name, linkUrl(shareProcess.share_link));
                        }
                    }
                });
                dialog.show(activity, "ShareManageDialog");
            }
        });
    }

    /**
     * Sends or copies the link (of what is named name) through the channel that the user picks.
     */
    public static void showChannels(final BaseActivity activity, final String name, final String url) {
        // The channel menu is built with true for users who are not personal users.
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(activity).createShareChannelDialog(!AppDataCache.getUserInfo().isPersonal_user());
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean menuItem, View view, int position) {
                // The row's text is the channel name that sendLink compares against.
                sendLink(activity, name, url, menuItem.text);
            }
        });
        dialog.show(activity, "ShareChannelDialog");
    }

    private static void sendLink(BaseActivity activity, String name, String url, String channel) {
        // Built for every channel, although copying puts only the bare URL on the clipboard,
        // labelled with the name.
        String text = activity.getString(R.string.share_link_text, name, url);
        if (activity.getString(R.string.copy_url).equals(channel)) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(name, url));
            MessageToast.show(activity, activity.getString(R.string.link_copied));
        } else if (activity.getString(R.string.sms).equals(channel)) {
            // An empty smsto: URI leaves the recipient to the messaging app, and sms_body fills in
            // the message.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", text);
            ThirdPartyRedirect.open(activity, intent);
        } else if (activity.getString(R.string.email).equals(channel)) {
            // An empty mailto: URI leaves the address to the mail app; the item name becomes the
            // subject.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, name);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            ThirdPartyRedirect.open(activity, intent);
        } else {
            // Any channel text not matched above goes to the system chooser, which is titled with
            // that text.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            ThirdPartyRedirect.open(activity, Intent.createChooser(intent, channel));
        }
    }

    private void closeShareLink(final BaseActivity activity, DataTypes.SharedLink link) {
        // Success only shows a toast; nothing here refreshes what the screen shows about the
        // share.
        NetEngine.request(FileFolderApi.closeShareLink(link.unique_name)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse result) {
                // Posted to the activity's main thread, where the toast and the error handling are
                // shown.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageToast.show(activity, activity.getString(R.string.share_link_closed));
                    }
                });
            }

            @Override
            public void onFailure(final Exception e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.handleException(e);
                    }
                });
            }
        });
    }

    private void loadShareLink(final BaseActivity activity, BaseItem item, final OnShareLinkLoaded then) {
        NetEngine.request(FileFolderApi.getItemShareLink(item.getItemTypedId())).enqueue(new NetCallBack<ShareProcess>() {
            @Override
            public void onSuccess(final ShareProcess shareProcess) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The continuation runs on the main thread, so it may open dialogs and
                        // start activities directly.
                        then.run(shareProcess);
                    }
                });
            }

            @Override
            public void onFailure(final Exception e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.handleException(e);
                    }
                });
            }
        });
    }

    /**
     * Continuation for loadShareLink, called once and only on success; on failure the activity
     * handles the error instead.
     */
    private interface OnShareLinkLoaded {
        void run(ShareProcess shareProcess);
    }
}
