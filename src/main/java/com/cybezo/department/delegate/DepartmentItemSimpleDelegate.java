/*
 * Shows departments as plain list rows. Each row is inflated from one fixed layout and bound with
 * a single divider drawable that is loaded once. A tap is forwarded to onItemClick, which is left
 * abstract so each subclass decides what a selected department does.
 */
package com.cybezo.department.delegate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.department.holder.DepartmentSimpleItemHolder;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.department.Department;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public abstract class DepartmentItemSimpleDelegate extends ListAdapterDelegate<Department> implements ItemClickListener<Department> {
    private Context context;
    private Drawable divider;

    public DepartmentItemSimpleDelegate(Context context) {
        this.context = context;
        Resources res = context.getResources();
        // The drawable is resolved against a fresh theme from the same resources, and this single
        // instance is shared by every holder this delegate binds.
        divider = ResourcesCompat.getDrawable(res, R.drawable.item_divider_default_v2, res.newTheme());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself, while the
        // parent still supplies the layout params.
        return new DepartmentSimpleItemHolder(LayoutInflater.from(context).
                inflate(R.layout.department_item_simple, parent, false));
    }

    @Override
    protected Class getItemClass() {
        return Department.class;
    }

    @Override
    protected void onBindViewHolder(@NonNull final Department department, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ((DepartmentSimpleItemHolder) holder).bind(department, divider);
        // A new listener is set on every bind, so a recycled row always reports the department and
        // position of its latest binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                DepartmentItemSimpleDelegate.this.onItemClick(v, department, position);
            }
        });
    }
}
