/*
 * Shows a fixed list of extra entries on the folder home page: downloaded files, trash, the
 * transfer list, the password lock and real-name verification. Each row is the localized text of
 * one string resource in ITEMS, and a tap is routed by comparing the row text with those same
 * strings. The first two open in-app spaces and log an analytics event; the other three go through
 * CybezoRedirector without logging.
 */
package com.cybezo.folderlist.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.FragmentRedirector;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.framework.BaseMixedListDataFragment;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.zjut.R;

import java.util.List;

public class HomeOtherItemFragment extends BaseMixedListDataFragment implements ItemClickListener<String> {
    /**
     * The array order is the row order. A new entry also needs a matching branch in onItemClick,
     * or tapping it does nothing.
     */
    private static final int[] ITEMS = {R.string.menu_downloaded_files, R.string.menu_trash, R.string.transfer_list,
            R.string.password_lock, R.string.real_name_verify};

    @Override
    public void onItemClick(View view, String content, int position) {
        // Rows are matched by their displayed text, not by position, so two resources with the
        // same text would both go to the first matching branch.
        if (getString(R.string.menu_downloaded_files).equals(content)) {
            FragmentRedirector.openOfflineSpace(this);
            AnalysisManager.onEvent(getContext(), EventType.Click_FolderMain_OfflineFolder);
        } else if (getString(R.string.menu_trash).equals(content)) {
            FragmentRedirector.openTrashSpace(this);
            AnalysisManager.onEvent(getContext(), EventType.Click_FolderMain_TrashFolder);
        } else if (getString(R.string.transfer_list).equals(content)) {
            CybezoRedirector.toTransferList(getContext());
        } else if (getString(R.string.password_lock).equals(content)) {
            CybezoRedirector.toLockSetting(getContext());
        } else if (getString(R.string.real_name_verify).equals(content)) {
            CybezoRedirector.toRealNameVerify(getContext());
        }
    }

    @Override
    protected void registerDelegates(@NonNull List<ListAdapterDelegate> delegates) {
        final NormalItemDelegate itemDelegate = new NormalItemDelegate(getContext());
        itemDelegate.setOnItemClickListener(this);
        delegates.add(itemDelegate);
    }

    @Override
    public Object getItem(int position) {
       // Downloaded files and trash, then the transfer list, the password lock settings and the
       // real-name verification, which have no other entry.
       return getString(ITEMS[position]);
    }

    @Override
    public int getItemCount() {
        // One row for each string handled in onItemClick.
        return ITEMS.length;
    }

    /**
     * Inflates folder_home_other_item for each row and sets its title from the row string.
     */
    static class NormalItemDelegate extends ListAdapterDelegate<String> {
        private Context context;

        NormalItemDelegate(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.folder_home_other_item, parent, false));
        }

        @Override
        protected void onBindViewHolder(@NonNull String content, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
            ((MyViewHolder) holder).bindTitle(content);
        }

        static class MyViewHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
            private Drawable divider;

            @ViewBind(id = R.id.depart_name)
            TextView title;
            public MyViewHolder(View itemView) {
                super(itemView);
                ViewBinder.bind(this, itemView);
                // The divider drawable is loaded once per view holder, and the same drawable is
                // returned for every layout position.
                divider = ContextCompat.getDrawable(itemView.getContext(), R.drawable.item_divider_default_v2);
            }

            @Override
            public Drawable getDividerDrawable(int layoutPosition) {
                return divider;
            }


            public void bindTitle(String title) {
                this.title.setText(title);
            }

        }
    }
}
