/*
 * Shows the user's message list: a RecyclerView whose delegation adapter holds a search row, a
 * filter title row and then Message items, each drawn by a delegate for its kind. A
 * MessageListPresenter created in onCreate does the loading and calls back through
 * onMessagesLoaded, onMessageRemoved, onMessageUpdated, showLoading and hideLoading, which post
 * their view work to the UI thread. Loads start when page visibility changes, on pull-to-refresh,
 * after a new filter is picked, and on EventBus add events. The filterType field is the shared
 * state between these paths, and a load result whose type no longer matches it is dropped.
 */
package com.cybezo.workbench.message;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.SlidingMenuFactory;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.UserGuide;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.difflist.stickyheader.StickyLayoutManager;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.folderlist.adapters.element.TitleElement;
import com.cybezo.folderlist.adapters.element.TitleElementDelegate;
import com.cybezo.model.message.IMessageBean;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.storage.StorageProvider;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.workbench.message.delegate.BehaviorReviewMessageDelegate;
import com.cybezo.workbench.message.delegate.CollabMessageDelegate;
import com.cybezo.workbench.message.delegate.CollectionMessageDelegate;
import com.cybezo.workbench.message.delegate.CommentMessageDelegate;
import com.cybezo.workbench.message.delegate.FollowMessageDelegate;
import com.cybezo.workbench.message.delegate.ReviewMessageDelegate;
import com.cybezo.workbench.message.delegate.ReviewProcessMessageDelegate;
import com.cybezo.workbench.message.delegate.ShareMessageDelegate;
import com.cybezo.workbench.message.manager.MessageEvent;
import com.cybezo.workbench.message.presenter.MessageListPresenter;
import com.cybezo.workbench.message.view.IMessageListView;
import com.cybezo.zjut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：我的消息
 */

public class MessageListFragmentV2 extends BaseFragment implements IMessageListView {

    /**
     * These views are null until ViewBinder.bind runs in createContentView, so initViews and the
     * view callbacks must not run before then.
     */
    @ViewBind(id = R.id.page_content) PageContainer pageContainer;
    @ViewBind(id = R.id.list) RecyclerView recyclerView;
    @ViewBind(id = R.id.refresh_layout) CustomRefreshLayout refreshLayout;
    /**
     * Built in onCreate and used by every listener below, so the listeners assume onCreate has
     * already run.
     */
    MessageListPresenter presenter;
    /**
     * Starts as all and changes only in the filter dialog; every load passes it, and
     * onMessagesLoaded compares against it to drop stale results.
     */
    MessageType filterType = MessageType.all;
    /**
     * Item types are mixed (SearchElement, TitleElement, Message), which is why the element type
     * is Serializable and the list is searched by equals.
     */
    ListDelegationAdapter<Serializable> adapter;

    /**
     * One instance is shared by all eight message delegates, so a tap on any message kind goes to
     * presenter.onMessageClick.
     */
    private ItemClickListener<Message> itemClickListener = new ItemClickListener<Message>() {
        @Override
        public void onItemClick(View itemView, Message item, int position) {
            presenter.onMessageClick((Message) item);
        }
    };
    /**
     * Shared the same way, and passes the swipe operation string along with the message.
     */
    private OnSwipeMenuClickListener<Message> swipeMenuClickListener = new OnSwipeMenuClickListener<Message>() {
        @Override
        public void onSwipeMenuClick(View menuView, String operation, Message item, int position) {
            presenter.onSwipeMenuClick((Message) item, operation);
        }
    };

    /**
     * Wires refresh, the adapter with its delegates, the layout manager and the empty page; it is
     * called only from createContentView, after view binding.
     */
    private void initViews() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the current filter with different flags than the other load calls;
                // hideLoading later clears the refresh spinner.
                presenter.loadMessages(filterType, false, true);
            }
        });

        FragmentActivity activity = getActivity();
        adapter = new EmptyableListDelegationAdapter<Serializable>() {
            @Override
            public boolean isEmpty() {
                // Two or fewer items counts as empty because the search and title rows are not
                // messages. For example, a comment filter with no messages gives exactly those 2
                // rows, so the list reports empty.
                return getItems().size() <= 2;
            }
        };

        RecyclerView.LayoutManager manager = new StickyLayoutManager(getContext(), adapter) {
            @Override
            public void scrollToPosition(int position) {
                // Puts the target row at the top with zero offset instead of scrolling only until
                // it becomes visible.
                super.scrollToPositionWithOffset(position, 0);
            }
        };
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new ListDividerItemDecoration(activity));

        SearchElementDelegate searchElementDelegate = new SearchElementDelegate(activity);
        searchElementDelegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
            @Override
            public void onItemClick(View itemView, SearchElement item, int position) {
                // Opens message search for the current filter, so the search covers the same
                // message type as the list.
                CybezoRedirector.gotoMessageSearch(MessageListFragmentV2.this, filterType);
            }
        });


        CommentMessageDelegate commentMessageDelegate = new CommentMessageDelegate(activity);
        commentMessageDelegate.setOnItemClickListener(itemClickListener);
        commentMessageDelegate.setSwipeMenuClickListener(swipeMenuClickListener);

        ReviewMessageDelegate reviewMessageDelegate = new ReviewMessageDelegate(activity);
        reviewMessageDelegate.setOnItemClickListener(itemClickListener);
        reviewMessageDelegate.setSwipeMenuClickListener(swipeMenuClickListener);

        ShareMessageDelegate shareMessageDelegate = new ShareMessageDelegate(activity);
        shareMessageDelegate.setOnItemClickListener(itemClickListener);
        shareMessageDelegate.setSwipeMenuClickListener(swipeMenuClickListener);

        CollabMessageDelegate collabMessageDelegate = new CollabMessageDelegate(activity);
        collabMessageDelegate.setOnItemClickListener(itemClickListener);
        collabMessageDelegate.setSwipeMenuClickListener(swipeMenuClickListener);

        FollowMessageDelegate followMessageDelegate = new FollowMessageDelegate(activity);
        followMessageDelegate.setOnItemClickListener(itemClickListener);
        followMessageDelegate.setSwipeMenuClickListener(swipeMenuClickListener);

        CollectionMessageDelegate collectionMessageDelegate = new CollectionMessageDelegate(activity);
        collectionMessageDelegate.setOnItemClickListener(itemClickListener);
        collectionMessageDelegate.setSwipeMenuClickListener(swipeMenuClickListener);

        ReviewProcessMessageDelegate reviewProcessMessageDelegate = new ReviewProcessMessageDelegate(activity);
        reviewProcessMessageDelegate.setOnItemClickListener(itemClickListener);
        reviewProcessMessageDelegate.setSwipeMenuClickListener(swipeMenuClickListener);

        BehaviorReviewMessageDelegate behaviorReviewMessageDelegate = new BehaviorReviewMessageDelegate(activity);
        behaviorReviewMessageDelegate.setOnItemClickListener(itemClickListener);
        behaviorReviewMessageDelegate.setSwipeMenuClickListener(swipeMenuClickListener);

        // All message delegates are added before the search and title delegates; the adapter picks
        // among the delegates for each item.
        adapter.addDelegate(commentMessageDelegate);
        adapter.addDelegate(reviewMessageDelegate);
        adapter.addDelegate(shareMessageDelegate);
        adapter.addDelegate(collabMessageDelegate);
        adapter.addDelegate(followMessageDelegate);
        adapter.addDelegate(collectionMessageDelegate);
        adapter.addDelegate(reviewProcessMessageDelegate);
        adapter.addDelegate(behaviorReviewMessageDelegate);
        adapter.addDelegate(searchElementDelegate);


        TitleElementDelegate filterElementDelegate = new TitleElementDelegate(activity);
        filterElementDelegate.setClickListener(new ItemClickListener<TitleElement>() {
            @Override
            public void onItemClick(View itemView, TitleElement item, int position) {
                // The filter title row's action opens the type picker below.
                showFilterDialog();
            }
        });

        adapter.addDelegate(filterElementDelegate);
        recyclerView.setAdapter(adapter);

        // The blank page is set before the container is bound to the adapter.
        pageContainer.setEmptyPage(Blankpage.create(activity, R.drawable.vector_blank_no_message, getString(R.string.empty_message)));
        pageContainer.bindAdapter(adapter);
    }

    /**
     * Picks a new filter by matching the tapped menu text against localized strings, so each menu
     * label must equal its resource string exactly.
     */
    final void showFilterDialog() {
        SlidingMenuFactory slidingMenuFactory = new SlidingMenuFactory(getActivity());
        BottomSlidingNewDialog dialog = slidingMenuFactory.createMessageTypeDialog(filterType);
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean itemBean, View itemView, int position) {
                // Text that matches no label falls back to all.
                MessageType newFilterType = MessageType.all;
                if (getString(R.string.menu_all_message).equals(itemBean.text)) {
                    newFilterType = MessageType.all;
                } else if (getString(R.string.menu_comment_message).equals(itemBean.text)) {
                    newFilterType = MessageType.comment;
                } else if (getString(R.string.menu_share_message).equals(itemBean.text)) {
                    newFilterType = MessageType.share_link;
                } else if (getString(R.string.menu_review_message).equals(itemBean.text)) {
                    newFilterType = MessageType.review;
                } else if (getString(R.string.menu_follow_message).equals(itemBean.text)) {
                    newFilterType = MessageType.follow;
                } else if (getString(R.string.menu_collab_message).equals(itemBean.text)) {
                    newFilterType = MessageType.collab;
                } else if (getString(R.string.menu_collection_message).equals(itemBean.text)) {
                    newFilterType = MessageType.process_collection;
                } else if (getString(R.string.behavior_review_message).equals(itemBean.text)) {
                    newFilterType = MessageType.behavior_review;
                }

                // Reloads only on a real change; picking the filter that is already active shows
                // no loading and sends no request. The analytics event below still fires on every
                // pick.
                if (!newFilterType.equals(filterType)) {
                    filterType = newFilterType;
                    showLoading();
                    // showLoading comes first, so the list is hidden until the result arrives and
                    // hideLoading shows it again.
                    presenter.loadMessages(filterType, true, true);
                }

                AnalysisManager.onEvent(getContext(), EventType.Click_MessageList_Filter);
            }
        });
        // Shown on the activity context under the tag "message_filter".
        dialog.show(getActivityContext(), "message_filter");
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated with no parent; binding must come before initViews, which reads the bound
        // fields.
        View view = inflater.inflate(R.layout.sticky_recyclerview_loading_layout, null);
        ViewBinder.bind(this, view);
        initViews();
        return view;
    }

    public void showLoading() {
        // Returns early when inactive, so presenter callbacks that arrive after the fragment is
        // gone do not touch its views.
        if (isInactive()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Turns loading on, clears the empty state and hides the list until hideLoading
                // makes it visible again.
                pageContainer.setIsLoading(true);
                pageContainer.setIsEmpty(false);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public boolean isRefreshable() {
        return true;
    }

    @Override
    public void bindActionLayoutManager(ActionLayoutManager actionBar) {
        super.bindActionLayoutManager(actionBar);
        if (actionBar != null) {
            actionBar.setParams(ActionLayoutManager.Params.newBuilder().setBackVisible(false).setTitle(getString(R.string.Message)).build());
        }
    }

    @Override
    public boolean shouldShowActionBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before EventBus registration, so an event delivered right after registering can
        // already reach the presenter.
        presenter = new MessageListPresenter(this, this);
        // Balanced by unregister in onDestroy; without that, the bus would keep calling a
        // destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The page host update is handed to runOnLifecycle with the RESUMED state rather than run
        // directly during detach.
        runOnLifecycle(new Runnable() {
            @Override
            public void run() {
                getPageHost().update();
            }
        }, Lifecycle.State.RESUMED);
    }

    /**
     * Delivered on the main thread; event types other than add are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusNotify(MessageEvent messageEvent) {
        if (messageEvent != null) {
            if (MessageEvent.Type.add.equals(messageEvent.getType())) {
                presenter.loadMessages(filterType, true, false);
            }
        }
    }

    @Override
    public void onMessageRemoved(final IMessageBean message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List list = adapter.getItems();
                // Found by equals, so the bean passed in need not be the same instance that the
                // adapter holds.
                int index = list.indexOf(message);
                if (index >= 0) {
                    list.remove(index);
                    boolean needUpdate = true;
                    // In the "all" filter, an item removal only updates in place while messages remain
                    if (MessageType.all.equals(filterType)) {
                        needUpdate = false;
                        for (Object object : list) {
                            if (object instanceof Message) {
                                needUpdate = true;
                                break;
                            }
                        }
                    }
                    if (needUpdate) {
                        adapter.notifyItemRemoved(index);
                    } else {
                        // Clearing the items drops the search and title rows too. For example,
                        // under all with [search, title, msgA], removing msgA leaves no Message,
                        // so the list becomes empty. Under another filter the two header rows
                        // stay, and isEmpty already treats 2 rows as empty.
                        adapter.setItems(null);
                    }
                }
            }
        });
    }

    @Override
    public synchronized void onMessagesLoaded(MessageType filterType, boolean showCache, List<Message> messages) {
        if (!isInactive() && MessageListFragmentV2.this.filterType.equals(filterType)) {
            List messageList = new ArrayList();

            // Header rows are added under any filter other than all, and under all only when there
            // are messages. For example, all with no messages gives an empty list, while review
            // with no messages gives two header rows.
            if (!MessageListFragmentV2.this.filterType.equals(MessageType.all) || messages != null && !messages.isEmpty()) {
                messageList.add(new SearchElement(getString(R.string.search_title_message)));
                TitleElement filterTitle = new TitleElement(presenter.getFilterTitle(MessageListFragmentV2.this.filterType));
                filterTitle.actionText = getString(R.string.fliter_message);
                filterTitle.arrowDirection = TitleElement.ArrowDirection.down;
                filterTitle.actionTextColor = ContextCompat.getColor(getContext(), R.color.item_title_default);
                messageList.add(filterTitle);

                //显示消息频道点击引导
                if (!isInactive() && !StorageProvider.getProvider("app_config").getBoolean("msg_filter")) {
                    getActivityContext().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (recyclerView != null) {
                                View v = recyclerView.getChildAt(1);
                                if (v != null) {
                                    View target = v.findViewById(R.id.operate_text);
                                    if (target != null) {
                                        UserGuide.showMessageFilterGuide(getContext(), target);
                                    }
                                }
                            }
                        }
                    }, 100L);
                }
            }

            // Messages always follow the two header rows, so message positions start at 2 whenever
            // headers are present.
            if (messages != null && !messages.isEmpty()) {
                messageList.addAll(messages);
            }


            // The list is built off the adapter and handed over on the UI thread in one call, so
            // the adapter never holds a half-built list.
            if (!isInactive()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(messageList);
                    }
                });
            }
        }
    }

    @Override
    public void hideLoading() {
        if (isInactive()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Also stops the pull-to-refresh spinner, so the refresh listener's load ends
                // here.
                refreshLayout.setRefreshing(false);
                pageContainer.setIsLoading(false);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onPageVisibilityChanged(boolean isVisible, Bundle savedInstanceState) {
        super.onPageVisibilityChanged(isVisible, savedInstanceState);
        // The load runs whether the page became visible or hidden; the loading state is shown only
        // when it became visible.
        if (isVisible) {
            showLoading();
        }
        presenter.loadMessages(filterType, true, true);
    }

    @Override
    protected String getPageName() {
        return MessageListFragmentV2.class.getSimpleName();
    }

    @Override
    public void onMessageUpdated(final IMessageBean message) {
        // Only Message beans are handled; the matching row is replaced in place and redrawn alone,
        // and beans not in the list are ignored.
        if (message instanceof Message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List list = adapter.getItems();
                    int index = list.indexOf(message);
                    if (index >= 0) {
                        list.set(index, message);
                        adapter.notifyItemChanged(index);
                    }
                }
            });
        }
    }
}
