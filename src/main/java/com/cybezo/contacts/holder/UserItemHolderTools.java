/*
 * Static helpers that draw a user's avatar. An avatar is a colored circle chosen from the user's
 * id, the first letter of the name (falling back to a first-letter field or pinyin), and a profile
 * picture when the user has a picture key. bindCircleHead packs these into a CircleHeadView.Info
 * and uses fixed icons for groups and departments. The deprecated ImageView/TextView path sets the
 * views directly and hides the letter once the matching picture loads. With showGray, an inactive
 * Contact gets the default circle and no letter.
 */
package com.cybezo.contacts.holder;

import android.graphics.Bitmap;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.framework.view.CircleHeadView;
import com.cybezo.image.listener.SimpleImageLoadingListener;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.zjut.R;

public class UserItemHolderTools {
    @ColorRes
    public static int getHeadColor(User contact, boolean showGray) {
        int color;
        if (!showGray || !(contact instanceof Contact) || ((Contact) contact).is_active()) {
            switch (((int) (contact.getId() % 10))) {
                case 0:
                case 5:
                    color = R.color.color_user_head_bg_05;
                    break;
                case 1:
                case 6:
                    color = R.color.color_user_head_bg_16;
                    break;
                case 2:
                case 7:
                    color = R.color.color_user_head_bg_27;
                    break;
                case 3:
                case 8:
                    color = R.color.color_user_head_bg_38;
                    break;
                case 4:
                case 9:
                    color = R.color.color_user_head_bg_49;
                    break;
                default:
                    color = R.color.color_user_head_bg_default;
                    break;
            }
        } else {
            color = R.color.color_user_head_bg_default;
        }
        return color;
    }

    @Deprecated
    public static void setHeadImage(ImageView headView, TextView textView, @DrawableRes int resId) {
        if (headView != null && textView != null) {
            // With the tag cleared, a HideLetterOnLoadListener still pending for this textView can
            // no longer match any URI.
            textView.setTag(null);
            ImageLoaderHelper.getInstance(headView.getContext()).cancelLoad(headView);
            textView.setVisibility(View.GONE);
            headView.setImageResource(resId);
        }
    }

    @Deprecated
    public static void setHeadUser(ImageView headView, TextView textView, User contact) {
        bindHeadImage(headView, textView, contact, true);
    }

    @Deprecated
    public static void bindHeadImage(ImageView headView, TextView textView, User contact, boolean showGray) {
        if (headView != null && textView != null) {
            int resId;
            boolean showText;
            if (!showGray || !(contact instanceof Contact) || ((Contact) contact).is_active()) {
                switch (((int) (contact.getId() % 10))) {
                    case 0:
                    case 5:
                        resId = R.drawable.vector_circle_05;
                        showText = true;
                        break;
                    case 1:
                    case 6:
                        resId = R.drawable.vector_circle_16;
                        showText = true;
                        break;
                    case 2:
                    case 7:
                        resId = R.drawable.vector_circle_27;
                        showText = true;
                        break;
                    case 3:
                    case 8:
                        resId = R.drawable.vector_circle_38;
                        showText = true;
                        break;
                    case 4:
                    case 9:
                        resId = R.drawable.vector_circle_49;
                        showText = true;
                        break;
                    default:
                        resId = R.drawable.vector_circle_default;
                        showText = false;
                        break;
                }
            } else {
                resId = R.drawable.vector_circle_default;
                showText = false;
            }
            if (showText) {
                // The letter is the name's first character, uppercased. If the name is empty, it
                // falls back to name_first_letter, then to a Contact's full-name pinyin. If all
                // are empty, the text is set to null.
                String text = null;
                if (!TextUtils.isEmpty(contact.getName())) {
                    text = contact.getName().substring(0, 1).toUpperCase();
                } else {
                    String nameFL = contact.getName_first_letter();
                    if (TextUtils.isEmpty(nameFL) && contact instanceof Contact) {
                        nameFL = ((Contact) contact).getFull_name_pinyin();
                    }
                    if (!TextUtils.isEmpty(nameFL)) {
                        text = nameFL.substring(0, 1).toUpperCase();
                    }
                }
                textView.setText(text);
            }
            headView.setImageResource(resId);
            // When showText is false, the text is not updated but the view is hidden, so old text
            // never shows.
            textView.setVisibility(showText ? View.VISIBLE : View.GONE);
            // With a picture key, the textView's tag is set to the picture URL. The load listener
            // compares the completed URI against this tag before hiding the letter.
            if (!TextUtils.isEmpty(contact.getProfile_pic_key())) {
                Object tag = ImageLoaderHelper.getProfilePicUrl(contact.getProfile_pic_key(), contact.getId());
                textView.setTag(tag);
                ImageLoaderHelper.getInstance(headView.getContext()).display(headView, contact.getProfile_pic_key(), contact.getId(), resId, new HideLetterOnLoadListener(textView));
            } else {
                // Without a key, any earlier load on this view is cancelled and the circle
                // drawable is set again.
                textView.setTag(null);
                ImageLoaderHelper.getInstance(headView.getContext()).cancelLoad(headView);
                headView.setImageResource(resId);
            }
        }
    }

    /**
     * Shows only a fixed drawable through an Info built from resId; a null headView is ignored.
     */
    public static void setHeadResource(CircleHeadView headView, @DrawableRes int resId) {
        if (headView == null) return;
        CircleHeadView.Info circleInfo = new CircleHeadView.Info(resId);
        headView.setInfo(circleInfo);
    }

    public static void setCircleHeadUser(CircleHeadView headView, User contact) {
        bindCircleHead(headView, contact, true);
    }

    /**
     * Groups and departments get only their fixed icon as defaultResId. Other users get a picture
     * URL, a color from getHeadColor and a letter from getHeadText, with the default circle as the
     * fallback resource.
     */
    public static void bindCircleHead(CircleHeadView headView, User contact, boolean showGray) {
        if (headView == null) return;
        CircleHeadView.Info circleInfo = new CircleHeadView.Info();
        int resId = R.drawable.vector_circle_default;
        if (contact instanceof Group) {
            resId = R.drawable.vector_circle_group;
        } else if (contact instanceof Department) {
            resId = R.drawable.vector_circle_department;
        } else {
            circleInfo.imageUri = ImageLoaderHelper.getProfilePicUrl(contact.getProfile_pic_key(), contact.getId());
            circleInfo.backgroundColor = ContextCompat.getColor(headView.getContext(), getHeadColor(contact, showGray));
            circleInfo.text = getHeadText(contact, showGray);
        }
        circleInfo.defaultResId = resId;
        headView.setInfo(circleInfo);
    }

    public static String getHeadText(User contact, boolean showGray) {
        // Inactive contacts get no letter when showGray is set, which matches the default color
        // from getHeadColor.
        if (showGray && contact instanceof Contact && !((Contact) contact).is_active()) {
            return null;
        }
        if (!TextUtils.isEmpty(contact.getName())) {
            String substring = contact.getName().substring(0, 1);
            return substring.toUpperCase();
        } else {
            String localFl = contact.getName_first_letter();
            if (TextUtils.isEmpty(localFl)) {
                if (contact instanceof Contact) {
                    localFl = ((Contact) contact).getFull_name_pinyin();
                }
            }
            if (!TextUtils.isEmpty(localFl)) {
                String leter = localFl.substring(0, 1);
                return leter.toUpperCase();
            }
        }
        return null;
    }

    /**
     * Hides the letter only when a non-null bitmap arrives for the URI stored in the text view's
     * tag. A view rebound to another user has a different tag, so it ignores the older completion.
     */
    private static final class HideLetterOnLoadListener extends SimpleImageLoadingListener {
        final TextView textView;

        HideLetterOnLoadListener(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            if (loadedImage != null) {
                if (imageUri != null && imageUri.equals(textView.getTag())) {
                    textView.setVisibility(View.GONE);
                }
            }
        }
    }
}
