package com.cybezo.difflist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws under each row the divider its view holder gives. A row whose holder says it has no
 * previous divider (a section title) keeps the row above it from drawing one.
 */
public class ListDividerItemDecoration extends RecyclerView.ItemDecoration {

    public interface DividerOperateInterface {
        Drawable getDividerDrawable(int position);
    }

    public interface PreviousDividerInterface {
        boolean hasPreviousDivider();
    }

    public ListDividerItemDecoration(Context context) {
    }

    private Drawable getDivider(View view, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if (!(holder instanceof DividerOperateInterface)) {
            return null;
        }
        int position = holder.getAdapterPosition();
        RecyclerView.ViewHolder next = parent.findViewHolderForAdapterPosition(position + 1);
        // While offsets are measured the next row may not be laid out yet: a spare holder of its
        // view type answers for it, and goes back to the pool.
        if (next == null && position + 1 < parent.getAdapter().getItemCount()) {
            int type = parent.getAdapter().getItemViewType(position + 1);
            next = parent.getRecycledViewPool().getRecycledView(type);
            if (next == null) {
                next = parent.getAdapter().createViewHolder(parent, type);
            }
            parent.getRecycledViewPool().putRecycledView(next);
        }
        if (next instanceof PreviousDividerInterface && !((PreviousDividerInterface) next).hasPreviousDivider()) {
            return null;
        }
        return ((DividerOperateInterface) holder).getDividerDrawable(position);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        Drawable divider = getDivider(view, parent);
        outRect.set(0, 0, 0, divider == null ? 0 : divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Drawable divider = getDivider(child, parent);
            if (divider != null) {
                int top = child.getBottom() + Math.round(child.getTranslationY());
                divider.setBounds(child.getLeft(), top, child.getRight(), top + divider.getIntrinsicHeight());
                divider.draw(canvas);
            }
        }
    }
}
