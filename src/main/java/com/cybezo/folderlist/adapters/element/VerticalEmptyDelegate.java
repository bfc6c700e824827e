/*
 * Shows a blank-page row in a RecyclerView list, with an optional icon, a main line and a sub
 * line. The delegate inflates the blank-page layout and binds each Element into a MyViewHolder.
 * The holder hides either text line when its text is empty, and applies a font size only when the
 * size is positive. Element is Serializable, and when it has a non-empty tag it counts as equal to
 * any other Element with the same tag.
 */
package com.cybezo.folderlist.adapters.element;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.zjut.R;

import java.io.Serializable;
import java.util.List;

public class VerticalEmptyDelegate extends ListAdapterDelegate<VerticalEmptyDelegate.Element> {
    private Context context;
    private LayoutInflater inflater;

    public VerticalEmptyDelegate(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The holder gets a reference to this delegate along with the view inflated into the
        // parent without attaching it.
        return new MyViewHolder(this, inflater.inflate(R.layout.list_item_vertical_blank_page, parent, false));
    }

    @Override
    protected Class getItemClass() {
        return Element.class;
    }

    @Override
    protected void onBindViewHolder(@NonNull Element element, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ((MyViewHolder) holder).bind(element);
    }


    /**
     * Plain data for one blank row. A null icon, an empty text or a size of 0 each mean "leave
     * that part as the layout defines it".
     */
    public static class Element implements Serializable {
        private String tag;
        @DrawableRes
        Integer icon;
        public String content;
        String subContent;
        int contentSize;
        int subContentSize;

        public Element(String tag) {
            this.tag = tag;
        }

        public Element() {
        }

        /**
         * titleSize and subTitleSize fill contentSize and subContentSize, which bind treats as sp
         * values.
         */
        public Element(Integer icon, String content, String subContent, String tag, int titleSize, int subTitleSize) {
            this.icon = icon;
            this.content = content;
            this.subContent = subContent;
            this.tag = tag;
            this.contentSize = titleSize;
            this.subContentSize = subTitleSize;
        }

        public String getTag() {
            return tag;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setContentSize(int contentSize) {
            this.contentSize = contentSize;
        }

        public void setIcon(Integer icon) {
            this.icon = icon;
        }

        public void setSubContent(String subContent) {
            this.subContent = subContent;
        }

        public void setSuContentSize(int subContentSize) {
            this.subContentSize = subContentSize;
        }

        @Override
        public boolean equals(Object o) {
            // With a non-empty tag, two Elements are equal when their tags match, whatever their
            // text or icon; for example two rows tagged "empty" compare equal even with different
            // content. Without a tag, or against a non-Element, equality falls back to identity.
            if (!TextUtils.isEmpty(tag) && o instanceof Element) {
                return tag.equals(((Element) o).getTag());
            }
            return super.equals(o);
        }
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        @ViewBind(id = R.id.blank_image)
        private ImageView icon;
        @ViewBind(id = R.id.blank_text)
        private TextView content;
        @ViewBind(id = R.id.blank_sub_text)
        private TextView subContent;
        final VerticalEmptyDelegate delegate;

        public MyViewHolder(VerticalEmptyDelegate delegate, View itemView) {
            super(itemView);
            this.delegate = delegate;
            ViewBinder.bind(this, itemView);
        }

        /**
         * A null icon keeps whatever image the view already shows. Each text view is shown only
         * when its string is non-empty and is set to GONE otherwise, so a bound row never shows
         * stale text.
         */
        public void bind(Element element) {
            if (element.icon != null)
                icon.setImageResource(element.icon);
            if (!TextUtils.isEmpty(element.content)) {
                content.setVisibility(View.VISIBLE);
                content.setText(element.content);
            } else {
                content.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(element.subContent)) {
                subContent.setVisibility(View.VISIBLE);
                subContent.setText(element.subContent);
            } else {
                subContent.setVisibility(View.GONE);
            }
            // Sizes are applied in sp and only when positive; a size of 0 keeps the text view's
            // current size.
            if (element.contentSize > 0) {
                content.setTextSize(TypedValue.COMPLEX_UNIT_SP, element.contentSize);
            }
            if (element.subContentSize > 0) {
                subContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, element.subContentSize);
            }
        }
    }
}
