package com.cybezo.preview;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.base.framework.BaseActivity;
import com.cybezo.decoder.listener.OnPreviewStateListener;
import com.cybezo.decoder.listener.OnTouchPageListener;
import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.image.ImageSize;
import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.model.SpaceType;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.preview.holder.BottomHolder;
import com.cybezo.preview.holder.NormalBottomHolder;
import com.cybezo.preview.holder.ZipBottomHolder;
import com.cybezo.preview.page.BasePreviewLoadFragment;
import com.cybezo.preview.page.PreviewLoadFragment;
import com.cybezo.preview.processor.PreviewEventManagerView;
import com.cybezo.preview.zip.ZipFileViewModel;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The preview screen: a pager with one preview page per file, the bars over it (title, the
 * bottom bar of the file's kind, thumbnails of the pictures or the PDF's pages), shown and hidden
 * together. Started by CybezoRedirector.previewFile with the file ("item") and either the files
 * to page through ("items"), or, for a picture whose folder is cached ("loadOffline"), the cached
 * pictures of its folder in the space "dbType".
 */
public abstract class PreviewBaseActivity extends BaseActivity implements PreviewEventManagerView {
    public static final String EXTRA_ITEM = "item";
    public static final String EXTRA_ITEMS = "items";
    public static final String EXTRA_LOAD_OFFLINE = "loadOffline";
    public static final String EXTRA_DB_TYPE = "dbType";
    public static final String EXTRA_VERSION_NUMBER = "versionNumber";

    protected FileItem previewFile;
    protected PageItemManager pageItemManager;
    protected int currentPosition;
    protected PreviewPagerAdapter pagerAdapter;
    protected ViewPager viewPager;
    protected ItemInfoView itemInfoView;
    protected OnPreviewStateListener previewStateListener = new OnPreviewStateListener() {
        @Override
        public void onPageChanged(int currentPage, int pageCount) {
            pageNumberView.setText(getString(R.string.preview_page_number, currentPage, pageCount));
        }
    };
    private String dbType;
    private boolean toolbarVisible = true;
    private View toolbar;
    private View bottomArea;
    private TextView pageNumberView;
    private RecyclerView thumbList;
    private final PreviewItemViewHolder.OnItemClickListener thumbClickListener = new PreviewItemViewHolder.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (CybezoFileCache.isPictureItem(getCurrentItem())) {
                viewPager.setCurrentItem(position);
            }
        }
    };

    public abstract String getEventTag();

    /**
     * The page shown has changed (also for the first page).
     */
    protected abstract void onPageChanged();

    /**
     * The thumbnails of the file's panel, or null for none.
     */
    protected abstract RecyclerView.Adapter createThumbAdapter(Context context, FileItem item, ImageSize thumbSize,
                                                               PreviewItemViewHolder.OnItemClickListener listener);

    /**
     * What the bottom bar's buttons do for the item.
     */
    protected abstract ItemClickListener<String> createMenuClickListener(BaseItem item);

    protected abstract LoadPreviewRequest createLoadRequest(FileItem item);

    protected abstract OnTouchPageListener getTouchPageListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_browser);
        previewFile = (FileItem) getIntent().getSerializableExtra(EXTRA_ITEM);
        dbType = getIntent().getStringExtra(EXTRA_DB_TYPE);
        pageItemManager = new PageItemManager(loadItems());
        currentPosition = savedInstanceState != null ? savedInstanceState.getInt("currentPosition")
                : Math.max(pageItemManager.indexOf(previewFile), 0);
        toolbar = findViewById(R.id.preview_toolbar);
        bottomArea = findViewById(R.id.preview_bottom_area);
        pageNumberView = (TextView) findViewById(R.id.preview_page);
        thumbList = (RecyclerView) findViewById(R.id.preview_thumbs);
        thumbList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        findViewById(R.id.preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        itemInfoView = new ItemInfoView((TextView) findViewById(R.id.preview_title), (ViewGroup) findViewById(R.id.preview_bottom_bar));
        viewPager = (ViewPager) findViewById(R.id.preview_pager);
        pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        showPage(currentPosition);
    }

    private void showPage(int position) {
        currentPosition = position;
        pageNumberView.setText("");
        updateItemInfo(getCurrentItem());
        refreshViews();
        onPageChanged();
    }

    /**
     * The files handed in, else the cached pictures of the file's folder when asked for, else the
     * file alone.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<FileItem> loadItems() {
        ArrayList<FileItem> items = (ArrayList<FileItem>) getIntent().getSerializableExtra(EXTRA_ITEMS);
        if (items == null || !items.contains(previewFile)) {
            items = new ArrayList<>();
            if (getIntent().getBooleanExtra(EXTRA_LOAD_OFFLINE, false) && dbType != null) {
                for (BaseItem item : FileFolderService.getInstance().getCacheItems(previewFile.parent_folder_id, dbType)) {
                    if (item instanceof FileItem && CybezoFileCache.isPictureItem(item)) {
                        items.add((FileItem) item);
                    }
                }
            }
            if (!items.contains(previewFile)) {
                items.clear();
                items.add(previewFile);
            }
        }
        return items;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPosition", currentPosition);
    }

    /**
     * Opened from the offline files: nothing is asked of the server for the files themselves.
     */
    protected boolean isOfflineMode() {
        return new SpaceType(SpaceType.Type.offline_space).getDbType().equals(dbType);
    }

    public FileItem getCurrentItem() {
        return pageItemManager.getItem(currentPosition);
    }

    public int getCurrentIndex() {
        return currentPosition;
    }

    public Fragment getFragmentAt(int position) {
        FileItem item = pageItemManager.getItem(position);
        return item == null ? null : pagerAdapter.fragments.get(item.id);
    }

    @Override
    public BasePreviewLoadFragment getPreviewFragment(FileItem fileItem) {
        Fragment fragment = getFragmentAt(pageItemManager.indexOf(fileItem));
        return fragment instanceof BasePreviewLoadFragment ? (BasePreviewLoadFragment) fragment : null;
    }

    protected boolean isToolbarVisible() {
        return toolbarVisible;
    }

    protected void showToolbar() {
        toolbarVisible = true;
        toolbar.setVisibility(View.VISIBLE);
        bottomArea.setVisibility(View.VISIBLE);
    }

    protected void hideToolbar() {
        toolbarVisible = false;
        toolbar.setVisibility(View.GONE);
        bottomArea.setVisibility(View.GONE);
    }

    /**
     * The item of the page at position has changed: the bars show it when it is the current one.
     */
    protected void refreshItem(FileItem item, int position) {
        if (position == currentPosition) {
            updateItemInfo(item);
            refreshViews();
        }
    }

    protected void updateItemInfo(FileItem item) {
        itemInfoView.bindItem(item);
    }

    /**
     * Rebuilds the bars of the current page: its bottom bar, and its thumbnails once its page
     * exists.
     */
    protected void refreshViews() {
        FileItem item = getCurrentItem();
        if (item == null) {
            return;
        }
        itemInfoView.refresh(true);
        int size = SystemHelper.dipToPx(this, 56);
        RecyclerView.Adapter adapter = getPreviewFragment(item) == null ? null
                : createThumbAdapter(this, item, new ImageSize(size, size), thumbClickListener);
        thumbList.setAdapter(adapter);
        thumbList.setVisibility(adapter != null ? View.VISIBLE : View.GONE);
        // A zip's entry list stays between the bars; the other viewers fill the screen under the bars.
        boolean zip = CybezoFileCache.isZipItem(item);
        if (zip) bottomArea.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        viewPager.setPadding(0, zip ? toolbar.getLayoutParams().height : 0, 0, zip ? bottomArea.getMeasuredHeight() : 0);
        if (adapter != null && CybezoFileCache.isPictureItem(item)) {
            thumbList.scrollToPosition(currentPosition);
        }
    }

    /**
     * The files paged through, in page order.
     */
    protected static class PageItemManager {
        private final ArrayList<FileItem> items;

        PageItemManager(ArrayList<FileItem> items) {
            this.items = items;
        }

        public ArrayList<FileItem> getItems() {
            return items;
        }

        public int getCount() {
            return items.size();
        }

        public FileItem getItem(int position) {
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        public int indexOf(FileItem item) {
            return items.indexOf(item);
        }

        public void removeItem(FileItem item) {
            items.remove(item);
        }

        /**
         * Puts the item in place of the equal one.
         */
        public void updateItem(FileItem item) {
            int index = items.indexOf(item);
            if (index >= 0) {
                items.set(index, item);
            }
        }
    }

    /**
     * One PreviewLoadFragment per file, made with the request createLoadRequest gives and kept by
     * the file's id, so that a page stays with its file when others are removed.
     */
    protected class PreviewPagerAdapter extends FragmentPagerAdapter {
        private final Map<Long, Fragment> fragments = new HashMap<>();

        PreviewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            PreviewLoadFragment fragment = new PreviewLoadFragment();
            fragment.setRequest(createLoadRequest(pageItemManager.getItem(position)));
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(getItemId(position), fragment);
            return fragment;
        }

        @Override
        public long getItemId(int position) {
            return pageItemManager.getItem(position).id;
        }

        @Override
        public int getCount() {
            return pageItemManager.getCount();
        }

        /**
         * After a change of the files each page moves with its file; a removed file's page goes.
         */
        @Override
        public int getItemPosition(Object object) {
            int index = pageItemManager.indexOf(((BasePreviewLoadFragment) object).getFileItem());
            return index >= 0 ? index : POSITION_NONE;
        }
    }

    /**
     * The bars' view of the current file: its name in the title, and the bottom bar of its kind.
     */
    protected class ItemInfoView {
        private final TextView titleView;
        private final ViewGroup bottomBar;
        private BaseItem item;

        ItemInfoView(TextView titleView, ViewGroup bottomBar) {
            this.titleView = titleView;
            this.bottomBar = bottomBar;
        }

        public void bindItem(BaseItem item) {
            this.item = item;
            refresh(true);
        }

        /**
         * Shows the item again; the bottom bar too when asked.
         */
        public void refresh(boolean withBottomBar) {
            String versionNumber = getIntent().getStringExtra(EXTRA_VERSION_NUMBER);
            titleView.setText(item == null ? "" : versionNumber == null ? item.name : versionNumber + " " + item.name);
            if (!withBottomBar) {
                return;
            }
            bottomBar.removeAllViews();
            if (item == null) {
                return;
            }
            BottomHolder holder;
            if (CybezoFileCache.isZipItem(item)) {
                holder = new ZipBottomHolder(PreviewBaseActivity.this);
                holder.setAllowed(ViewModelProviders.of(PreviewBaseActivity.this).get(ZipFileViewModel.class).canUnzipAll());
            } else {
                holder = new NormalBottomHolder(PreviewBaseActivity.this);
            }
            holder.setItemClickListener(createMenuClickListener(item));
            holder.inflateLayout(bottomBar);
            holder.bindViews(item);
        }
    }
}
