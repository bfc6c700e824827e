/*
 * Renders a breadcrumb-style header for a department path. Each PathElement carries the chain of
 * departments, and the holder is given the last element as the current department along with the
 * full chain. Text style and margins are fixed at construction and handed to every holder it
 * creates. The click listener and the optional divider are applied on every bind.
 */
package com.cybezo.department.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.department.organization.DepartmentPathTitleHolder;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.department.Department;
import com.cybezo.zjut.R;

import java.util.List;

public class TitlePathDelegate extends ListAdapterDelegate<PathElement<Department>> {
    int topMargin, bottomMargin, leftMargin, rightMargin;
    private Context context;
    private int textStyle;
    private ItemClickListener<Department> itemClickListener;
    boolean showPathDivider = false;
    private Drawable divider;

    /**
     * The margin values pass straight into each DepartmentPathTitleHolder; they are not applied in
     * this class.
     */
    public TitlePathDelegate(Context context, int textStyle, boolean showPathDivider, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        this.context = context;
        this.textStyle = textStyle;
        this.showPathDivider = showPathDivider;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_default_v2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new DepartmentPathTitleHolder(LayoutInflater.from(context).inflate(R.layout.layout_department_path_header,
                parent, false), textStyle, topMargin, bottomMargin, leftMargin, rightMargin);
    }

    @Override
    protected Class getItemClass() {
        // The raw class is returned because the generic type cannot be named as a class literal.
        return PathElement.class;
    }

    @Override
    protected void onBindViewHolder(@NonNull PathElement<Department> item, int position, @NonNull RecyclerView.ViewHolder holder,
                    @NonNull List<Object> payloads) {
        List<Department> parentDepartments = item.getPath();
        DepartmentPathTitleHolder pathHolder = (DepartmentPathTitleHolder) holder;
        // The path must be non-empty. The last entry is the current department; for a path [A, B,
        // C], index size-1 = 2 picks C. An empty path would make get(-1) throw.
        pathHolder.bindPath(parentDepartments.get(parentDepartments.size() - 1), parentDepartments);
        // The listener is passed on at bind time, so a later setItemClickListener reaches existing
        // rows only when they are bound again.
        pathHolder.setItemClickListener(itemClickListener);
        // The divider is chosen per item from its showDivider flag; null means the holder gets no
        // divider.
        pathHolder.setDivider(item.showDivider ? divider : null);
    }

    public void setItemClickListener(ItemClickListener<Department> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
