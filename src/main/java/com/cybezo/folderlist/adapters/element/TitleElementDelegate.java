/*
 * Renders a section-title row in a RecyclerView list of TitleElement items. The delegate inflates
 * the title layout, and on each bind it copies the element's title, colours, optional action text,
 * arrow rotation and height into a FolderTitleHolder. It also attaches a click handler to the
 * action area that forwards to an optional ItemClickListener. The holder implements the divider
 * interfaces, so a list divider decoration can ask it which drawable to draw under the row; the
 * delegate decides that drawable from the element's dividerVisible flag on every bind.
 */
package com.cybezo.folderlist.adapters.element;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration.DividerOperateInterface;
import com.cybezo.difflist.ListDividerItemDecoration.PreviousDividerInterface;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class TitleElementDelegate extends ListAdapterDelegate<TitleElement> {
    private Context context;
    /**
     * Loaded once in the constructor and handed to every holder whose element asks for a divider,
     * so all visible title dividers share one drawable instance.
     */
    private Drawable dividerDrawable;
    /**
     * May stay null; it is read when the click happens rather than when the row is bound, so a
     * listener set after binding still receives clicks on rows already on screen.
     */
    ItemClickListener<TitleElement> clickListener;

    public TitleElementDelegate(Context context) {
        this.context = context;
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider_default_v2);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The parent is passed only so the layout gets matching layout params; attachToRoot is
        // false because RecyclerView adds the view itself.
        View inflate = LayoutInflater.from(context).inflate(R.layout.folder_home_title, parent, false);
        return new FolderTitleHolder(inflate);
    }

    @Override
    protected Class<TitleElement> getItemClass() {
        return TitleElement.class;
    }

    public void setClickListener(ItemClickListener<TitleElement> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onBindViewHolder(@NonNull final TitleElement element, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // The cast holds because onCreateViewHolder is the only place holders for this delegate
        // are made, and it always builds a FolderTitleHolder.
        final FolderTitleHolder folderTitleHolder = (FolderTitleHolder) holder;
        folderTitleHolder.bind(element);
        // A new listener is set on every bind and captures this element and position, so a
        // recycled holder reports the row it currently shows, not the one it showed before.
        folderTitleHolder.setOperateClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {

                VdsAgent.onClick(this, v);
                if (clickListener != null) {
                    clickListener.onItemClick(v, element, position);
                }
            }
        });
        // The divider is chosen per bind: with dividerVisible false the holder gets null, and
        // getDividerDrawable then returns null for this row.
        folderTitleHolder.setDividerDrawable(element.dividerVisible ? dividerDrawable : null);
    }

    public static class FolderTitleHolder extends RecyclerView.ViewHolder implements DividerOperateInterface, PreviousDividerInterface {

        @ViewBind(id = R.id.operate_area)
        private View areaOperate;

        @ViewBind(id = R.id.title)
        private TextView titleText;

        @ViewBind(id = R.id.operate_text)
        private TextView operateText;

        @ViewBind(id = R.id.operate_icon)
        private ImageView operateIcon;
        private Drawable dividerDrawable;
        private Context context;

        /**
         * Views are bound first because every setter below dereferences the annotated fields. The
         * action area starts hidden and only setOperate makes it visible.
         */
        public FolderTitleHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
            areaOperate.setVisibility(View.GONE);
            this.context = itemView.getContext();
        }

        @Override
        public boolean hasPreviousDivider() {
            // Tells the divider decoration this row never wants a divider drawn above it.
            return false;
        }

        public FolderTitleHolder setOperateClickListener(View.OnClickListener listener) {
            areaOperate.setOnClickListener(listener);
            return this;
        }

        public FolderTitleHolder setTitle(String title) {
            titleText.setText(title);
            return this;
        }

        public FolderTitleHolder setTitleColor(@ColorInt int color) {
            titleText.setTextColor(color);
            return this;
        }

        public FolderTitleHolder setBackgroundColor(@ColorInt int color) {
            itemView.setBackgroundColor(color);
            return this;
        }

        /**
         * An empty or null action hides the whole action area. With text, the colour is applied
         * only when one is given, so otherwise the text keeps whatever colour it already had.
         */
        public FolderTitleHolder setOperate(String action, Integer actionTextColor) {
            if (TextUtils.isEmpty(action)) {
                areaOperate.setVisibility(View.GONE);
            } else {
                areaOperate.setVisibility(View.VISIBLE);
                operateText.setText(action);
                if(actionTextColor != null){
                    operateText.setTextColor(actionTextColor);
                }
            }
            return this;
        }


        @Override
        public Drawable getDividerDrawable(int position) {
            return dividerDrawable;
        }

        public void setDividerDrawable(Drawable dividerDrawable) {
            this.dividerDrawable = dividerDrawable;
        }

        public void bind(TitleElement element) {
            setTitle(element.text);
            // Background and title colours are applied only when set on the element; when they are
            // null the views keep their current colours.
            if (element.bgcolor != null)
                setBackgroundColor(element.bgcolor);
            if (element.titleColor != null)
                setTitleColor(element.titleColor);
            setOperate(element.actionText, element.actionTextColor);
            // The arrow icon is taken to point right at 0 degrees; down turns it 90 degrees
            // clockwise. Any other direction leaves the icon's rotation unchanged.
            if (element.arrowDirection == TitleElement.ArrowDirection.right) {
                operateIcon.setRotation(0);
            } else if (element.arrowDirection == TitleElement.ArrowDirection.down) {
                operateIcon.setRotation(90);
            }
            // Only a positive height is applied, and it goes to both the action area and its text,
            // so a height of 0 keeps the layout's own sizes.
            if (element.height > 0) {
                ViewGroup.LayoutParams layoutParams = areaOperate.getLayoutParams();
                layoutParams.height = element.height;
                areaOperate.setLayoutParams(layoutParams);
                ViewGroup.LayoutParams layoutParams_text = operateText.getLayoutParams();
                layoutParams_text.height = element.height;
                operateText.setLayoutParams(layoutParams_text);
            }
        }
    }

}
