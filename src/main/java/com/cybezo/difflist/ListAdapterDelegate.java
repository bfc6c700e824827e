package com.cybezo.difflist;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Delegate for the items of one class. By default it takes the items of the class it is declared
 * for (the T of {@code extends ListAdapterDelegate<T>}); subclasses may name another class in
 * getItemClass or decide per item in isForViewType. A row click goes to the listener set with
 * setOnItemClickListener, unless the subclass sets its own click listener on the row.
 */
public abstract class ListAdapterDelegate<T> implements AdapterDelegate {
    private Class<?> itemClass;
    private ItemClickListener<T> itemClickListener;
    private DelegateViewBindFilter<T> viewBindFilter;

    protected abstract void onBindViewHolder(@NonNull T item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads);

    protected Class<?> getItemClass() {
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType) || ((ParameterizedType) type).getRawType() != ListAdapterDelegate.class) {
            Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
            type = raw.getGenericSuperclass();
        }
        Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
        return (Class<?>) (argument instanceof ParameterizedType ? ((ParameterizedType) argument).getRawType() : argument);
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        if (itemClass == null) {
            itemClass = getItemClass();
        }
        return itemClass.isInstance(item);
    }

    public void setOnItemClickListener(ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setViewBindFilter(DelegateViewBindFilter<T> viewBindFilter) {
        this.viewBindFilter = viewBindFilter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void bind(@NonNull Object item, int position, @NonNull final RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final T data = (T) item;
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, data, holder.getAdapterPosition());
                }
            });
        }
        onBindViewHolder(data, position, holder, payloads);
        if (viewBindFilter != null) {
            viewBindFilter.bindItemView(data, position, holder);
        }
    }
}
