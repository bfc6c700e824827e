/*
 * Shows a list of up to two entries, a personal space and a collaboration space, each with an item
 * count caption and a swipe action that toggles a common-use bookmark. onCreate builds the entry
 * list from the stored contact settings. loadData then runs two background steps in order: first
 * it marks entries from the local bookmark store, then it fetches counts and bookmark flags from
 * the server and syncs the local store. Each step ends in a redraw on the main thread, and
 * CustomDelegate renders each entry, reading the fragment's loading flag to pick the caption.
 */
package com.cybezo.folderlist.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.FragmentRedirector;
import com.cybezo.api.BookmarkApi;
import com.cybezo.api.DepartmentApi;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.common.swipedelegate.SwipeViewHolder;
import com.cybezo.base.framework.BaseMixedListDataFragment;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.BookMarkService;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.zjut.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomePersonalAndCollabFragment extends BaseMixedListDataFragment implements IBookMarkView {
    /**
     * Entries shown by the list, in the order loadSpaceTypes adds them; loadData's background code
     * changes these same objects in place, and the adapter reads them through getItem and
     * getItemCount.
     */
    final List<SpaceType> spaceTypes = new ArrayList<>();
    BookMarkPresenter presenter;
    /**
     * Starts true so rows without a count yet show a loading caption; loadData clears it once the
     * count request has been tried, whether or not that request succeeded.
     */
    boolean loading = true;

    /**
     * Personal space is added first, then collab space; a user with the personal space closed who
     * is also a personal user gets an empty list. Nothing clears the list first, so a second call
     * would add duplicates.
     */
    private void loadSpaceTypes() {
        UserInfo current = SettingProvider.getContact(getContext());
        if (!current.is_personal_space_closed()) {
            spaceTypes.add(new SpaceType(SpaceType.Type.personal_space));
        }
        if (!current.isPersonal_user()) {
            spaceTypes.add(new SpaceType(SpaceType.Type.collab_space));
        }
    }

    @Override
    protected void registerDelegates(@NonNull List<ListAdapterDelegate> list) {
        list.add(createDelegate());
    }

    /**
     * Builds the one row renderer: a tap opens the matching space and logs an analytics event, and
     * a swipe menu tap hands the entry and the menu's label text to the presenter.
     */
    protected CustomDelegate createDelegate() {
        CustomDelegate delegate = new CustomDelegate(this, getContext());
        delegate.setOnItemClickListener(new ItemClickListener<SpaceType>() {
            @Override
            public void onItemClick(View view, SpaceType object, int position) {
                // The entry's string type is compared with the enum name; an entry of any other
                // type does nothing on tap.
                if (SpaceType.Type.personal_space.name().equals(object.type)) {
                    FragmentRedirector.openPersonalSpace(HomePersonalAndCollabFragment.this);
                    AnalysisManager.onEvent(getContext(), EventType.Click_FolderMain_PersonalFolder);
                } else if (SpaceType.Type.collab_space.name().equals(object.type)) {
                    FragmentRedirector.openCollabSpace(HomePersonalAndCollabFragment.this);
                    AnalysisManager.onEvent(getContext(), EventType.Click_FolderMain_CollabFolder);
                }

            }
        });
        delegate.setMenuClickListener(new OnSwipeMenuClickListener<SpaceType>() {
            @Override
            public void onSwipeMenuClick(View view, String action, SpaceType element, int position) {
                presenter.handleMenuAction(element, action);
            }
        });
        return delegate;
    }


    @Override
    public Object getItem(int i) {
        return getSpaceType(i);
    }

    /**
     * The position must lie in 0 to getItemCount() - 1, otherwise List.get throws
     * IndexOutOfBoundsException.
     */
    public SpaceType getSpaceType(int position) {
        return spaceTypes.get(position);
    }

    @Override
    public int getItemCount() {
        return spaceTypes.size();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is passed as the IBookMarkView whose onBookMarkChanged redraws the list.
        presenter = new BookMarkPresenter(this, this);
        loadSpaceTypes();
    }

    @Override
    public void loadData() {
        super.loadData();
        // concat subscribes to the server source only after the local source completes, so marks
        // read from the local store are drawn first and then overwritten by server results; both
        // run on the io scheduler and deliver on the main thread.
        Observable.concat(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                BookMarkService bookMarkService = BookMarkService.getInstance();
                // Each entry is mapped to its bookmark type; entries of other types are skipped
                // and keep their current mark.
                for (SpaceType type : spaceTypes) {
                    BookMarkType filter = null;
                    if (type.isType(SpaceType.Type.personal_space)) {
                        filter = BookMarkType.own;
                    } else if (type.isType(SpaceType.Type.collab_space)) {
                        filter = BookMarkType.collab;
                    } else {
                        continue;
                    }
                    type.setMarked(bookMarkService.containsType(filter));
                }
                // Each source emits exactly one value, so a successful load redraws the list
                // twice.
                e.onNext(true);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()), Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws IOException {
                // Request keys are 0 for the personal space and -1 for collab, and each entry
                // reads back the key it was requested under, e.g. the collab entry reads
                // response.get(-1L).
                UserInfo current = AppDataCache.getUserInfo();
                List<Long> folderUids = new ArrayList<>();
                if (!current.is_personal_space_closed()) {
                    folderUids.add(0L);
                }
                if (!current.isPersonal_user()) {
                    folderUids.add(-1L);
                }
                if (!folderUids.isEmpty()) {
                    DataTypes.SpaceItemCountResponse response = null;
                    // A failed count request goes to handleException and leaves response null, so
                    // counts keep their previous values and the bookmark step below still runs.
                    try {
                        response = NetEngine.request(DepartmentApi.getSpaceItemCount(folderUids)).execute();
                    } catch (Exception e1) {
                        handleException(e1);
                    }
                    if (response != null) {
                        for (SpaceType type : spaceTypes) {
                            int itemCount = 0;
                            if (type.isType(SpaceType.Type.personal_space)) {
                                itemCount = response.get(0L);
                            } else if (type.isType(SpaceType.Type.collab_space)) {
                                itemCount = response.get(-1L);
                            } else {
                                continue;
                            }
                            type.setItemCount(itemCount);
                        }
                    }
                }

                // Cleared after the count attempt, so the next redraw shows the empty or count
                // caption instead of the loading text.
                loading = false;
                // Unlike the count request, an exception here is not caught; Observable.create
                // routes it to onError below.
                DataTypes.BookMarkSpaceInfoResponse infoResponse = NetEngine.request(BookmarkApi.getSpaceBookMarkInfo()).execute();
                BookMarkService bookMarkService = BookMarkService.getInstance();
                // Server flags override the marks set by the first source, and the local store is
                // brought in line: a flagged space has its first stored bookmark updated with this
                // load's count, or a new one created, while an unflagged space has its bookmarks
                // of that type deleted.
                for (SpaceType type : spaceTypes) {
                    if (type.isType(SpaceType.Type.collab_space)) {
                        type.setMarked(infoResponse.has_collab);
                        if (infoResponse.has_collab) {
                            List<BookMarkItem> bookMarkItems = bookMarkService.queryByType(BookMarkType.collab);
                            BookMarkItem bookMarkItem = null;
                            // Only the first stored bookmark of this type is updated; a null or
                            // empty query result leads to a new item.
                            if (bookMarkItems != null && !bookMarkItems.isEmpty()) {
                                bookMarkItem = bookMarkItems.get(0);
                            }
                            if (bookMarkItem != null) {
                                BookMarkItem.Data data = new BookMarkItem.Data(type.getItemCount());
                                bookMarkItem.setCollab(data);
                            } else {
                                bookMarkItem = new BookMarkItem(BookMarkType.collab, type.getItemCount());
                            }
                            // The item is written back with the count from this load, so the next
                            // first-source run marks the entry from the store.
                            bookMarkService.replace(bookMarkItem);
                        } else {
                            bookMarkService.deleteByType(BookMarkType.collab);
                        }
                    } else if (type.isType(SpaceType.Type.personal_space)) {
                        type.setMarked(infoResponse.has_own);
                        if (infoResponse.has_own) {
                            List<BookMarkItem> bookMarkItems = bookMarkService.queryByType(BookMarkType.own);
                            BookMarkItem bookMarkItem = bookMarkItems != null && !bookMarkItems.isEmpty() ? bookMarkItems.get(0) : null;
                            if (bookMarkItem != null) {
                                BookMarkItem.Data data = new BookMarkItem.Data(type.getItemCount());
                                bookMarkItem.setOwn(data);
                            } else {
                                bookMarkItem = new BookMarkItem(BookMarkType.own, type.getItemCount());
                            }
                            bookMarkService.replace(bookMarkItem);
                        } else {
                            bookMarkService.deleteByType(BookMarkType.own);
                        }
                    }
                }
                e.onNext(true);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<Boolean>() {
            @Override
            public void onNext(Boolean responses) {
                // Runs once per emitted value, so the list redraws after the local marks and again
                // after the server data.
                notifyDataChanged();
            }

            @Override
            public void onError(Throwable e) {
                // An error from either source ends the whole chain; if the local source fails, the
                // server source never runs.
                handleException(e);
            }
        });
    }

    /**
     * Renders SpaceType entries inside a SwipeViewHolder, with a one-button swipe menu whose label
     * follows the mark state and a caption built from the item count and the fragment's loading
     * flag.
     */
    public static class CustomDelegate extends ListAdapterDelegate<SpaceType> {


        final HomePersonalAndCollabFragment fragment;
        @LayoutRes
        private int layoutRes = R.layout.folder_home_common_item;
        private Context context;
        private Drawable dividerDrawable;
        OnSwipeMenuClickListener<SpaceType> menuClickListener;
        private boolean menuEnabled = true;

        CustomDelegate(HomePersonalAndCollabFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
            // Loaded once and handed to every row holder this delegate binds.
            this.dividerDrawable = ContextCompat.getDrawable(this.context, R.drawable.item_divider_space_folder_v2);
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            // The inflated row becomes the swipe holder's content holder, which onBindViewHolder
            // casts back to ItemHolderV2.
            return new SwipeViewHolder(context, viewGroup, new ItemHolderV2(this, LayoutInflater.from(context).inflate(layoutRes, viewGroup, false)));
        }

        /**
         * Affects only holders created after the call.
         */
        public void setLayoutRes(@LayoutRes int layoutRes) {
            this.layoutRes = layoutRes;
        }

        public void setMenuClickListener(OnSwipeMenuClickListener<SpaceType> menuClickListener) {
            this.menuClickListener = menuClickListener;
        }

        @Override
        protected void onBindViewHolder(@NonNull final SpaceType type, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
            SwipeViewHolder mHolder = (SwipeViewHolder) holder;
            if (menuEnabled) {
                // A marked entry offers removal and an unmarked one offers setting as common use;
                // this label text is what the menu listener receives as the action.
                String text = this.context.getString(type.isMarked() ? R.string.delete_common_use : R.string.set_as_common_use);
                mHolder.setMenuItems(new MenuItemBean(text).setTextColor(ContextCompat.getColor(this.context, R.color.white)).setBgColor(ContextCompat.getColor(this.context, R.color.swipe_button_bg_common_use)));
                mHolder.setOnMenuItemClickListener(new ItemClickListener<MenuItemBean>() {
                       @Override
                       public void onItemClick(View view, MenuItemBean object, int position) {
                           if (menuClickListener != null) {
                               // The entry comes from this bind call, and the position argument
                               // passed on is always 0.
                               menuClickListener.onSwipeMenuClick(view, object.text, type, 0);
                           }
                       }
                   }
                );
            }
            // With the menu disabled no menu items or listener are set, and swiping is turned off.
            mHolder.setSwipeEnabled(menuEnabled);
            ItemHolderV2 honeycombViewHolder = (ItemHolderV2) mHolder.contentHolder;
            if (honeycombViewHolder != null) {
                String name = ItemHolderTools.getSpaceName(context, type);
                @DrawableRes
                int icon = 0;
                String info = "";
                if (SpaceType.Type.personal_space.name().equals(type.type)) {
                    int count = type.getItemCount();
                    // Caption rule, e.g. while loading a count of 0 shows the loading text, after
                    // loading a count of 0 shows the empty text, and a count of 5 shows the count
                    // string with 5; a positive count is shown even while loading.
                    if (fragment.loading && count <= 0) {
                        info = context.getString(R.string.loading_1_with_ending);
                    } else if (count <= 0) {
                        info = context.getString(R.string.folder_file_empty);
                    } else if (count > 0) {
                        info = context.getString(R.string.folder_file_counts, count);
                    }
                    icon = R.drawable.vector_item_icon_internal_personal;
                } else if (SpaceType.Type.collab_space.name().equals(type.type)) {
                    int count = type.getItemCount();
                    if (fragment.loading && count <= 0) {
                        info = context.getString(R.string.loading_1_with_ending);
                    } else if (count <= 0) {
                        info = context.getString(R.string.folder_empty);
                    } else if (count > 0) {
                        info = context.getString(R.string.folder_counts, count);
                    }
                    icon = R.drawable.vector_item_icon_internal_cooperation;
                }
                // Entries of neither type are bound with icon 0 and an empty caption.
                honeycombViewHolder.bind(name, info, icon);
                honeycombViewHolder.setDividerDrawable(dividerDrawable);
            }
        }

        public void setMenuEnabled(boolean menuEnabled) {
            this.menuEnabled = menuEnabled;
        }

        /**
         * Row content holder whose view fields are filled by ViewBinder from the ViewBind ids; it
         * supplies the shared divider drawable through the divider interface.
         */
        private static class ItemHolderV2 extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
            final CustomDelegate delegate;
            @ViewBind(id = R.id.company_icon)
            private ImageView icon;
            @ViewBind(id = R.id.depart_name) //名字
            private TextView name;
            @ViewBind(id = R.id.depart_info)
            private TextView info;
            private Drawable dividerDrawable;

            public ItemHolderV2(CustomDelegate customDelegate, View view) {
                super(view);
                this.delegate = customDelegate;
                ViewBinder.bind(this, view);
            }

            @Override
            public Drawable getDividerDrawable(int position) {
                return dividerDrawable;
            }

            public void setDividerDrawable(Drawable mDivider) {
                this.dividerDrawable = mDivider;
            }

            /**
             * Views left null after binding are skipped, and the caption view is made visible
             * whenever it exists, even for an empty caption.
             */
            public void bind(String title, String contentDescription, @DrawableRes int iconRes) {
                if (name != null) {
                    name.setText(title);
                }
                if (info != null) {
                    info.setText(contentDescription);
                    info.setVisibility(View.VISIBLE);
                }
                if (icon != null) {
                    icon.setImageResource(iconRes);
                }
            }
        }
    }

    /**
     * Redraws the whole list for any bookmark change, whatever the bean or whether it was added or
     * removed.
     */
    @Override
    public void onBookMarkChanged(IBookMarkBean bean, boolean add) {
        notifyDataChanged();
    }

}
