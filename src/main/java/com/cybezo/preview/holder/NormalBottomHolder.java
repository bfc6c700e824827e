/*
 * Builds and drives the bottom action bar of a file preview screen, which has four buttons:
 * common-use, comment, share and more. inflateLayout must run before bindViews, because it
 * inflates the layout and lets ViewBinder fill the annotated view fields. bindViews then shows the
 * comment badge, attaches click listeners, dims share and comment when permissions deny them, and
 * picks the common-use icon. Each click is forwarded to the base class's item click listener with
 * a localized label and a fixed index from 0 to 3.
 */
package com.cybezo.preview.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.framework.BaseActivity;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.ext.utils.ViewUtils;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class NormalBottomHolder extends BottomHolder
{
    /**
     * Filled by ViewBinder.bind in inflateLayout; every use below checks for null first, so each
     * of these views is treated as optional.
     */
    @ViewBind(id = R.id.common_use_image)
    private ImageView commonUseImage;

    @ViewBind(id = R.id.common_use)
    private View commonUse;

    @ViewBind(id = R.id.comment)
    private View comment;

    @ViewBind(id = R.id.comment_count)
    private TextView comments_count;

    @ViewBind(id = R.id.share)
    private View share;

    @ViewBind(id = R.id.more)
    private View more;

    public NormalBottomHolder(BaseActivity baseActivity)
    {
        super(baseActivity);
    }

    /**
     * A count of zero or less hides the badge and leaves its old text in place; a count of 3 shows
     * the badge with the text "3".
     */
    private void showCommentCount(int count)
    {
        if (comments_count != null)
        {
            comments_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            if (count > 0)
            {
                comments_count.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Alpha is only a visual cue: the click listeners stay attached, so a dimmed button still
     * dispatches its click.
     */
    private void updatePermissionAlpha(Permissions[] permissionList)
    {
        if (share != null)
        {
            // Share stays fully opaque only when the permission list allows sharing and the
            // current item is not share-forbidden; otherwise it drops to 30% opacity.
            share.setAlpha(PermissionsManager.canShare(permissionList) && !getItem().isShareForbidden() ? 1.0f : 0.30f);
        }
        if (comment != null)
        {
            // The comment check parses the current item's permissions again rather than using the
            // permissionList argument.
            comment.setAlpha(PermissionsManager.canComment(getItem().parsePermissions()) ? 1.0f : 0.30f);
        }
    }

    @Override
    public void inflateLayout(ViewGroup parentLayout)
    {
        super.inflateLayout(parentLayout);
        // Attaching to parentLayout (third argument true) makes the menu views children of
        // parentLayout, which is the root ViewBinder.bind searches next.
        LayoutInflater.from(getActivity()).inflate(R.layout.viewer_menu_bottom, parentLayout, true);
        ViewBinder.bind(this, parentLayout);
    }

    @Override
    public void bindViews(final BaseItem item)
    {
        super.bindViews(item);
        // A null item skips every update, so the bar keeps whatever the previous bind showed.
        if (item != null)
        {
            if (item instanceof FileItem)
            {
                // Only FileItem carries a comment count; for other item types the badge keeps its
                // previous state.
                showCommentCount(((FileItem) item).getComments_count());
            }
            // Listeners are set again on every bind, and each call replaces the listener from the
            // previous one.
            bindClickListeners();
            updatePermissionAlpha(item.parsePermissions());

            if (commonUseImage != null)
            {
                // Frequently used items get the filled icon in color_12; others get the outline
                // icon in the default bottom-button color.
                if (item.is_frequently_used)
                {
                    ViewUtils.setTintedDrawable(commonUseImage, R.drawable.vector_preview_generaled, R.color.color_12);
                } else
                {
                    ViewUtils.setTintedDrawable(commonUseImage, R.drawable.vector_preview_general, R.color.preview_bottom_button_color);
                }
            }
        }
    }

    private void bindClickListeners()
    {
        if (commonUse != null)
        {
            commonUse.setOnClickListener(new View.OnClickListener()
                                         {
                                             @Override
                                             @Instrumented
                                             public void onClick(View v)
                                             {
                                                 VdsAgent.onClick(this, v);
                                                 if (getItemClickListener() != null)
                                                 {
                                                     // The label is picked when the click happens, so it
                                                     // follows the item's current is_frequently_used flag
                                                     // even if that changed after binding.
                                                     getItemClickListener().onItemClick(v,
                                                             getActivity().getString(getItem().is_frequently_used ? R.string.delete_common_use : R.string.set_as_common_use), 0);
                                                 }
                                             }
                                         }
            );
        }

        if (comment != null)
        {
            comment.setOnClickListener(new View.OnClickListener()
                                       {
                                           @Override
                                           @Instrumented
                                           public void onClick(View v)
                                           {
                                               VdsAgent.onClick(this, v);
                                               if (getItemClickListener() != null)
                                               {
                                                   // Indices are fixed per button: common-use 0,
                                                   // comment 1, share 2, more 3. Receivers can tell the
                                                   // buttons apart by index or by label.
                                                   getItemClickListener().onItemClick(v, getActivity().getString(R.string.comment), 1);
                                               }
                                           }
                                       }
            );
        }

        if (share != null)
        {
            share.setOnClickListener(new View.OnClickListener()
                                     {
                                         @Override
                                         @Instrumented
                                         public void onClick(View v)
                                         {
                                             VdsAgent.onClick(this, v);
                                             if (getItemClickListener() != null)
                                             {
                                                 getItemClickListener().onItemClick(v, getActivity().getString(R.string.share), 2);
                                             }
                                         }
                                     }
            );
        }

        if (more != null)
        {
            more.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        @Instrumented
                                        public void onClick(View v)
                                        {
                                            VdsAgent.onClick(this, v);
                                            if (getItemClickListener() != null)
                                            {
                                                getItemClickListener().onItemClick(v, getActivity().getString(R.string.more), 3);
                                            }
                                        }
                                    }
            );
        }
    }

}
