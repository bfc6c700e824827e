/*
 * Shows the child entries of one followed-items message as a paged, pull-to-refresh list and keeps
 * that parent message's unread count in step with the rows. The parent arrives as an intent extra.
 * The presenter loads pages and calls back into showChildMessages, removeMessages,
 * markMessagesRead and markAllRead, each of which edits the adapter list on the UI thread and then
 * calls initActionBar so the mark-read icon follows the count. An adapter observer closes the
 * screen after any insert, removal or full change that leaves no entry beyond the leading divider.
 */
package com.cybezo.workbench.message.follow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.SlidingMenuFactory;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.base.actionbar.actions.ActionIconBeen;
import com.cybezo.base.actionbar.listener.OnActionIconClickListener;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.base.list.DividerElement;
import com.cybezo.base.list.DividerElementDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.MessageService;
import com.cybezo.model.message.Message;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.zjut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class FollowMessageListActivity extends BaseActionBarActivity implements IFollowMessageView {


    @ViewBind(id = R.id.refresh_layout)
    CustomRefreshLayout refreshLayout;

    @ViewBind(id = R.id.list)
    RecyclerView recyclerView;
    @ViewBind(id = R.id.page_content)
    PageContainer pageContainer;

    FollowMessagePresenter presenter;

    /**
     * Holds Serializable so divider elements and FollowItemBundle rows share one list, each drawn
     * by its own delegate.
     */
    EmptyableListDelegationAdapter<Serializable> listAdapter;

    /**
     * Parent message taken from the launching intent; its id keys every page request, and its
     * unread count decides whether the mark-read icon is enabled.
     */
    Message message;
    /**
     * Last page whose response was accepted. Load-more asks for pageNumber + 1, so the value moves
     * only when a matching page arrives, and a failed load asks again for the same page.
     */
    int pageNumber = 1;

    // Leaves the page once no follow item is left in the list
    final void finishIfEmpty() {
        if (listAdapter.isEmpty())
            finish();
    }

    /**
     * Only the mark_read icon added in initActionBar is acted on, and it works on the whole parent
     * message by id rather than on a single row.
     */
    private OnActionIconClickListener actionIconClickListener = new OnActionIconClickListener() {

        @Override
        public void onActionIconClick(View v, ActionIconBeen item) {
            if (item.action == Action.mark_read) {
                presenter.confirmMarkRead(message.getId());
            }
        }
    };

    @Override
    public String getPageName() {
        return FollowMessageListActivity.class.getSimpleName();
    }

    @Override
    public synchronized void showChildMessages(final DataTypes.FollowChildListResponse response, final int page) {
        // The parent's unread count is copied from every response before the page check, even from
        // one that is then dropped.
        message.setUnread_count(response.message.getUnread_count());

        // A reply for another page is ignored: a request for page 3 answered with page_number 2
        // changes neither pageNumber nor the list.
        if (response.page_number != page) return;
        pageNumber = page;
        final List<Message.FollowItemBundle> child_messages = response.child_messages;
        // List edits are posted to the UI thread so the adapter is only touched there;
        // child_messages and page are captured as finals for the runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Turns off load-more on the last page.
                if (response.page_number >= response.page_count) {
                    refreshLayout.setLoadEnable(false);
                }
                // Later pages are appended to the adapter's existing list, while page 1 replaces
                // the list, so a refresh discards everything loaded before.
                if (page > 1) {
                    List<Serializable> list = listAdapter.getItems();
                    if (child_messages != null)
                        list.addAll(child_messages);
                    refreshLayout.finishLoading();
                    listAdapter.notifyDataSetChanged();
                } else {
                    // A fresh first page starts with a divider inset by the default left margin.
                    // It is added only when children came back, so a null child list leaves the
                    // list fully empty.
                    List<Serializable> list = new ArrayList<>();
                    if (child_messages != null) {
                        list.add(new DividerElement(getResources().getDimensionPixelOffset(R.dimen.item_default_left_margin), false));
                        list.addAll(child_messages);
                    }
                    listAdapter.setItems(list);
                }
                // Re-run so the icon's enabled state matches the count just copied from the
                // response.
                initActionBar();
            }
        });
    }

    @Override
    public void removeMessages(final long... ids) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null or zero ids end the pass before the list or the action bar is touched.
                if (ids == null) {
                    return;
                }
                List<Long> idList = new ArrayList<>();
                for (long id : ids) {
                    idList.add(id);
                }
                if (idList.isEmpty()) {
                    return;
                }
                int index;
                ListIterator<Serializable> iterator = listAdapter.getItems().listIterator();
                while (iterator.hasNext()) {
                    // The index is read before next() and after earlier removals, so it is the
                    // row's current adapter position; removing the rows at 2 and 3 reports
                    // position 2 twice.
                    index = iterator.nextIndex();
                    Serializable serializable = iterator.next();
                    if (!(serializable instanceof Message.FollowItemBundle)) {
                        continue;
                    }
                    Message.FollowItemBundle bundle = (Message.FollowItemBundle) serializable;
                    if (idList.contains(bundle.id)) {
                        iterator.remove();
                        // Each removal reaches the observer, so deleting the last real row
                        // finishes the activity through finishIfEmpty.
                        listAdapter.notifyItemRemoved(index);
                        if (!bundle.has_read) {
                            message.setUnread_count(message.getUnread_count() - 1);
                        }
                    }
                }
                initActionBar();
            }
        });
    }

    @Override
    public void markMessagesRead(final long... ids) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ids == null) {
                    return;
                }
                List<Long> idList = new ArrayList<>();
                for (long id : ids) {
                    idList.add(id);
                }
                if (idList.isEmpty()) {
                    return;
                }
                // The count drops by the number of listed items that were still unread and is
                // saved after the list is walked.
                int newlyRead = 0;
                int index;
                ListIterator<Serializable> iterator = listAdapter.getItems().listIterator();
                while (iterator.hasNext()) {
                    index = iterator.nextIndex();
                    Serializable serializable = iterator.next();
                    if (!(serializable instanceof Message.FollowItemBundle)) {
                        continue;
                    }
                    Message.FollowItemBundle bundle = (Message.FollowItemBundle) serializable;
                    if (idList.contains(bundle.id)) {
                        if (!bundle.has_read) {
                            newlyRead++;
                        }
                        bundle.has_read = true;
                        // Rows are redrawn even when already read, but only unread-to-read changes
                        // are counted; ids {5, 7} with only 5 unread redraw two rows and lower the
                        // count by one.
                        listAdapter.notifyItemChanged(index);
                    }
                }
                message.setUnread_count(message.getUnread_count() - newlyRead);
                MessageService.getInstance().updateMessage(message);
                initActionBar();
            }
        });

    }

    @Override
    public boolean initActionBar() {
        ActionLayoutManager helper = getActionLayoutManager();
        helper.setParams(ActionLayoutManager.Params.newBuilder()
                .setTitle(getString(R.string.follow_message))
                .addActionIcon(new ActionIconBeen(R.drawable.vector_action_mark_read, Action.mark_read, "mark_read"))
                .setOnActionIconClickListener(actionIconClickListener).build());
        helper.setActionEnabled(Action.mark_read, message.getUnread_count() > 0);
        return false;
    }

    /**
     * Posted to the UI thread so the presenter and the listeners may call it from any thread.
     */
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public synchronized void markAllRead() {
        message.setUnread_count(0);
        MessageService.getInstance().updateMessage(message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Serializable serializable : listAdapter.getItems()) {
                    if (serializable instanceof Message.FollowItemBundle) {
                        ((Message.FollowItemBundle) serializable).has_read = true;
                    }
                }
                initActionBar();
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewBinder.bind so the annotated view ids can be found in
        // it.
        setContentView(R.layout.common_recyclerview_loading_layout_v2);
        ViewBinder.bind(this);
        AnalysisManager.onEvent(this, EventType.GotoPage_FollowComponment);
        // The parent message must be in the intent under "message"; the listeners and presenter
        // calls below use it without a null check.
        message = (Message) getIntent().getSerializableExtra("message");
        presenter = new FollowMessagePresenter(this, this);
        // Pull-to-refresh reloads page 1 and re-enables load-more, which showChildMessages turns
        // off on the last page.
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showLoading();
                presenter.loadChildMessages(message, 1);
                refreshLayout.setLoadEnable(true);
            }
        });
        refreshLayout.setOnLoadListener(new CustomRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Asks for the page after the last accepted one; pageNumber itself advances only
                // in showChildMessages.
                presenter.loadChildMessages(message, pageNumber + 1);
            }
        });
        listAdapter = new EmptyableListDelegationAdapter<Serializable>() {
            // The leading divider alone counts as empty
            @Override
            public boolean isEmpty() {
                return getItems().size() <= 1;
            }
        };
        // Item changes are not watched, only full changes, inserts and removals, and each of these
        // rechecks emptiness.
        listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                finishIfEmpty();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                finishIfEmpty();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                finishIfEmpty();
            }
        });
        FollowChildItemDelegate delegate = new FollowChildItemDelegate(this);
        delegate.setOnItemClickListener(new ItemClickListener<Message.FollowItemBundle>() {
            @Override
            public void onItemClick(View v, Message.FollowItemBundle item, int position) {
                // Rows without an item do nothing, and a true result from showNoPermissionDialog
                // stops before the presenter opens the item.
                if (item.item != null) {
                    if(ItemEventProcesser.showNoPermissionDialog(getContext(), getSupportFragmentManager(), item.item.parsePermissions())){
                        return;
                    }
                    presenter.openItem(item);
                }
            }
        });
        delegate.setMoreClickListener(new ItemClickListener<Message.FollowItemBundle>() {
            @Override
            public void onItemClick(View v, final Message.FollowItemBundle item, int position) {
                SlidingMenuFactory menuFactory = new SlidingMenuFactory(FollowMessageListActivity.this);
                // The menu is built for the row's read state; the chosen entry's text goes to the
                // presenter with the row id, and the presenter picks the action.
                BottomSlidingNewDialog dialog = menuFactory.createMarkReadDialog(item.has_read);
                dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItemBean menuItem, View button, int position) {
                        presenter.onMenuAction(item.id, menuItem.text);
                    }
                });
                dialog.show(FollowMessageListActivity.this, "follow_item_more_dialog");
            }
        });
        // Both delegates are needed so follow rows and divider elements from the one list can each
        // be drawn.
        listAdapter.addDelegate(delegate);
        listAdapter.addDelegate(new DividerElementDelegate(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(this));
        recyclerView.setAdapter(listAdapter);
        pageContainer.bindAdapter(listAdapter);
        pageContainer.setEmptyPage(Blankpage.create(this, R.drawable.vector_blank_no_message, getString(R.string.empty_message)));
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first load starts only after onCreate has wired views and listeners, with pageNumber
        // reset to 1 and load-more enabled.
        showLoading();
        pageNumber = 1;
        presenter.loadChildMessages(message, 1);
        refreshLayout.setLoadEnable(true);
    }
}
