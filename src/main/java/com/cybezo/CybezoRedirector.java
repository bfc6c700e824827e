package com.cybezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.message.Message;
import com.cybezo.security.lock.LockAutoTimeChooseActivity;
import com.cybezo.security.lock.LockPasswordActivity;

/**
 * Starts the app's screens.
 */
public class CybezoRedirector {

    public static void toLogin(Context context) {
        start(context, new Intent(context, UserLoginActivity.class));
    }

    public static void toMain(Context context, Bundle extras) {
        Intent intent = new Intent(context, MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // Area G (process, router, security): screens of the lock, shares, reviews and approvals.

    /**
     * A screen named by its class, for screens that are not in the build yet.
     */
    private static Intent screen(Context context, String className) {
        return new Intent().setClassName(context, className);
    }

    public static void toAutoLockSetting(Activity activity) {
        start(activity, new Intent(activity, LockAutoTimeChooseActivity.class));
    }

    public static void toCreateLockPassword(Activity activity) {
        start(activity, new Intent(activity, LockPasswordActivity.class));
    }

    /**
     * From an activity, its result comes back under request code 31.
     */
    public static void toChangeLockPassword(Context context) {
        Intent intent = new Intent(context, LockPasswordActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 31);
        } else {
            start(context, intent);
        }
    }

    /**
     * The sign-in screen, signing in at once with the token of a third-party sign-in
     * ("third_login_response", a DataTypes.AutoLoginResponse).
     */
    public static void toThirdPartyLogin(Context context, Bundle data) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.putExtras(data);
        start(context, intent);
    }

    /**
     * Back to the sign-in screen that is open already, closing the screens above it.
     */
    public static void backToLogin(Context context) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    /**
     * Where the launcher goes when nothing else takes its intent: the main screen, with the
     * intent's extras.
     */
    public static void redirect(BasePageInterface page, Intent intent) {
        toMain(page.getContext(), intent.getExtras());
    }

    /**
     * A received share link, given by its message or by its unique name.
     */
    public static void openShareInfo(Context context, Message message, String uniqueName) {
        Intent intent = screen(context, "com.cybezo.process.share.ReceiverShareInfoActivity");
        intent.putExtra("message", message);
        intent.putExtra("unique_name", uniqueName);
        start(context, intent);
    }

    public static void openReview(Context context, long reviewId) {
        Intent intent = screen(context, "com.cybezo.process.review.ReviewInfoActivity");
        intent.putExtra("review_id", reviewId);
        start(context, intent);
    }

    /**
     * An approval (behaviour review) of a move, copy, share or download.
     */
    public static void openApproval(Context context, long approvalId) {
        Intent intent = screen(context, "com.cybezo.process.approval.ApprovalInfoActivity");
        intent.putExtra("approval_id", approvalId);
        start(context, intent);
    }
}
