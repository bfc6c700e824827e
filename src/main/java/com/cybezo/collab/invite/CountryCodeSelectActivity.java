/*
 * Shows a list of country calling codes read from a bundled JSON asset and returns the one the
 * user taps to the calling activity. onCreate binds the views and registers the row delegates and
 * the side index, then onPostCreate starts loadCountryCodes, which parses the asset in a
 * background task with readCountryCodes. Its result is sorted by English name and bucketed by
 * first letter, and showCountryCodes then builds one flat list on the UI thread: each header
 * followed by its codes. The titleElements map links those headers to the side index so a letter
 * touch can scroll to its section, and pull-to-refresh repeats the whole load.
 */
package com.cybezo.collab.invite;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.list.DividerElementDelegate;
import com.cybezo.collab.model.CountryCode;
import com.cybezo.contacts.assort.AssortView;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.difflist.stickyheader.StickyLayoutManager;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.adapters.element.TitleElement;
import com.cybezo.folderlist.adapters.element.TitleElementDelegate;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.sort.Sort;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.zjut.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanronia.execute.TaskBuilder;
import lanronia.execute.process.BaseProcessable;
import lanronia.execute.process.ProcessParam;

public class CountryCodeSelectActivity extends BaseActionBarActivity {

    @ViewBind(id = R.id.refresh_layout)
    CustomRefreshLayout refreshLayout;
    @ViewBind(id = R.id.page_content)
    PageContainer pageContainer;
    @ViewBind(id = R.id.list)
    RecyclerView recyclerView;
    @ViewBind(id = R.id.sideBar)
    AssortView sideBar;
    /**
     * Maps each section letter to the exact header object placed in the adapter list, so the
     * side-bar listener can find that header's position with indexOf; it is cleared and refilled
     * on every load.
     */
    final Map<String, TitleElement> titleElements = new HashMap<>();
    ListDelegationAdapter<Serializable> adapter;

    /**
     * Renders CountryCode items as a name row and a "+code" row; getItemClass ties this delegate
     * to CountryCode elements in the mixed list.
     */
    static class CountryCodeItemDelegate extends ListAdapterDelegate<CountryCode> {

        private LayoutInflater inflater;
        private Context context;
        private Drawable divider;
        private String locale;

        public CountryCodeItemDelegate(Context context) {
            this.context = context;
            // The locale string is taken once here, so every row is named in the locale that was
            // active when the delegate was built.
            this.locale = SettingProvider.localeToString(AppDataCache.getLocale());
            inflater = LayoutInflater.from(context);
            // A single divider drawable is shared by every row this delegate binds.
            divider = ContextCompat.getDrawable(context, R.drawable.item_divider_default_v2);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new ViewHolder(inflater.inflate(R.layout.country_code_item_layout, parent, false));
        }

        @Override
        protected Class getItemClass() {
            return CountryCode.class;
        }

        @Override
        protected void onBindViewHolder(@NonNull CountryCode item, int pos, @NonNull RecyclerView.ViewHolder vh, @NonNull List<Object> payloads) {
            ViewHolder viewHolder = (ViewHolder) vh;
            viewHolder.bind(item, locale);
            // The divider is stored on the holder so the list's divider decoration can ask for it
            // through getDividerDrawable.
            viewHolder.setDivider(divider);
        }

        static class ViewHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
            @ViewBind(id = R.id.name)
            private TextView name;
            @ViewBind(id = R.id.code)
            private TextView code;

            private Drawable divider;

            public ViewHolder(View itemView) {
                super(itemView);
                ViewBinder.bind(this, itemView);
            }

            /**
             * Returns the same drawable for any itemPosition; it stays null until onBindViewHolder
             * has called setDivider on this holder.
             */
            @Override
            public Drawable getDividerDrawable(int itemPosition) {
                return divider;
            }


            public void setDivider(Drawable divider) {
                this.divider = divider;
            }

            public void bind(CountryCode countryCode, String locale) {
                name.setText(countryCode.getName(locale));
                // The plus sign is prefixed to the stored code, so a code of 44 is shown as "+44".
                code.setText("+" + countryCode.getCode());
            }
        }
    }

    /**
     * Expects map to hold a list for every entry in titles; sortAndGroup guarantees this by taking
     * titles from the map's own keys.
     */
    private void showCountryCodes(final List<String> titles, final Map<String, List<CountryCode>> map) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Old headers are dropped first so letters from a previous load cannot point at
                // objects no longer in the adapter.
                titleElements.clear();
                sideBar.setItems(titles);
                List<Serializable> elements = new ArrayList<>();
                int enableColor = ContextCompat.getColor(CountryCodeSelectActivity.this, R.color.item_title_default);
                for (String title : titles) {
                    // The same TitleElement instance goes into both titleElements and elements,
                    // which is what lets indexOf in the side-bar listener find it.
                    TitleElement titleElement = new TitleElement(ContextCompat.getColor(CountryCodeSelectActivity.this, R.color.page_background_default), enableColor, title);
                    titleElement.dividerVisible = false;
                    titleElements.put(title, titleElement);
                    elements.add(titleElement);
                    // For titles [A, B] the list becomes [header A, A codes..., header B, B
                    // codes...], keeping the sorted order inside each bucket.
                    elements.addAll(map.get(title));
                }
                adapter.setItems(elements);
            }
        });
    }

    final void loadCountryCodes() {
        // readCountryCodes runs in processInBackground and its map is handed to onProcessed, which
        // does the sorting and grouping.
        TaskBuilder.getInstance().execute(new BaseProcessable<Map<String, CountryCode>>() {
            @Override
            protected Map<String, CountryCode> processInBackground(ProcessParam param) {
                return readCountryCodes();
            }

            @Override
            protected void onProcessed(ProcessParam param, Map<String, CountryCode> items) {
                sortAndGroup(param, items);
            }

            // Sorts by English name and groups the codes under their first letter
            protected void sortAndGroup(ProcessParam param, Map<String, CountryCode> countryCodeMap) {
                // Loading is ended before the list is built; hideLoading posts its view changes to
                // the UI thread.
                hideLoading();
                List<String> titles = new ArrayList<>();
                List<CountryCode> countryCodes = new ArrayList<>();
                // The map is keyed by code, so each code contributes exactly one CountryCode to
                // this list.
                countryCodes.addAll(countryCodeMap.values());
                Collections.sort(countryCodes, new Sort(Sort.Type.name, Sort.Order.asc) {
                    protected String getSortKey(CountryCode item) {
                        return item.getEnName();
                    }

                    @Override
                    protected String getName(Object item) {
                        return getSortKey((CountryCode) item);
                    }
                }.getComparator());
                // Buckets are filled while walking the already sorted list, so each bucket stays
                // in English-name order without a second sort.
                Map<String, List<CountryCode>> map = new HashMap<>();
                for (CountryCode countryCode : countryCodes) {
                    String firstLetter = countryCode.getFirstLetter();
                    List<CountryCode> codes = map.get(firstLetter);
                    if (codes == null) {
                        codes = new ArrayList<>();
                        map.put(firstLetter, codes);
                    }
                    // A code already in its bucket, as judged by CountryCode equality, is not
                    // added twice.
                    if (!codes.contains(countryCode)) {
                        codes.add(countryCode);
                    }
                }
                // HashMap keys come in no fixed order, so the letters are sorted separately before
                // they are shown.
                titles.addAll(map.keySet());
                Collections.sort(titles, new Sort(Sort.Type.name, Sort.Order.asc){
                    protected String getSortKey(String item) {
                        return item;
                    }

                    @Override
                    protected String getName(Object item) {
                        return getSortKey((String) item);
                    }
                }.getComparator());
                showCountryCodes(titles, map);

            }
        });
    }

    // Reads the codes from assets and fills in the names of each language
    final Map<String, CountryCode> readCountryCodes() {
        // Keyed by code: a code repeated in the zh-CN array replaces the earlier entry with the
        // later one.
        Map<String, CountryCode> items = new HashMap<>();
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(getAssets().open("country_code.json"));
            JsonParser parser = new JsonParser();
            JsonObject object = parser.parse(reader).getAsJsonObject();
            // The zh-CN array decides which codes exist; the en and zh-TW passes below only add
            // names to codes already created here.
            JsonArray cnItems = object.get("zh-CN").getAsJsonArray();
            for (int i = 0; i < cnItems.size(); i++) {
                JsonObject item = cnItems.get(i).getAsJsonObject();
                String code = item.get("code").getAsString();
                CountryCode countryCode = new CountryCode(code);
                countryCode.setCnName(item.get("name").getAsString());
                items.put(code, countryCode);
            }
            JsonArray enItems = object.get("en").getAsJsonArray();
            for (int i = 0; i < enItems.size(); i++) {
                JsonObject item = enItems.get(i).getAsJsonObject();
                String code = item.get("code").getAsString();
                CountryCode countryCode = items.get(code);
                // An en entry whose code did not appear in zh-CN is ignored.
                if (countryCode != null)
                    countryCode.setEnName(item.get("name").getAsString());
            }
            JsonArray twItems = object.get("zh-TW").getAsJsonArray();
            for (int i = 0; i < twItems.size(); i++) {
                JsonObject item = twItems.get(i).getAsJsonObject();
                String code = item.get("code").getAsString();
                CountryCode countryCode = items.get(code);
                if (countryCode != null)
                    countryCode.setTwName(item.get("name").getAsString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the asset stream it wraps; done in finally so it runs
            // after a failed parse too.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return items;
    }

    @Override
    public String getPageName() {
        return CountryCodeSelectActivity.class.getSimpleName();
    }

    @Override
    public boolean initActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.newBuilder().setTitle(getString(R.string.select_countries_and_regions)).build());
        return true;
    }

    /**
     * Touches views directly, so it must run on the UI thread; both callers are lifecycle methods,
     * which do.
     */
    void showLoading() {
        pageContainer.setIsLoading(true);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Posted with runOnUiThread so the background task's callback can call it; it also stops the
     * spinner started by pull-to-refresh.
     */
    void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pageContainer.setIsLoading(false);
                refreshLayout.setRefreshing(false);
                pageContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code_select);
        ViewBinder.bind(this);
        // A refresh rereads and regroups the whole asset rather than updating the current list.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadCountryCodes();
            }
        });
        adapter = new ListDelegationAdapter<>();
        StickyLayoutManager layoutManager = new StickyLayoutManager(getContext(), adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDividerItemDecoration(this));
        CountryCodeItemDelegate countryCodeItemDelegate = new CountryCodeItemDelegate(this);
        countryCodeItemDelegate.setOnItemClickListener(new ItemClickListener<CountryCode>() {
            @Override
            public void onItemClick(View view, CountryCode item, int pos) {
                Intent data = new Intent();
                // CountryCode objects are added to a List<Serializable> in showCountryCodes, so
                // the tapped item is stored as a serializable extra under the key "country_code"
                // for the caller to read.
                data.putExtra("country_code", item);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        adapter.addDelegate(countryCodeItemDelegate);
        // Headers built in showCountryCodes are TitleElement objects, so this delegate draws the
        // section rows between country rows.
        adapter.addDelegate(new TitleElementDelegate(this));
        adapter.addDelegate(new DividerElementDelegate(this));
        recyclerView.setAdapter(adapter);
        sideBar.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            @Override
            public void onAssortSelected(String s) {
                TitleElement titleElement = titleElements.get(s);
                // indexOf gives -1 when the letter has no header, for example before the first
                // load finishes, and the guard then skips scrolling.
                int pos = adapter.getItems().indexOf(titleElement);
                if (pos >= 0)
                    recyclerView.scrollToPosition(pos);
            }

            @Override
            public void onAssortReleased() {

            }
        });
        showLoading();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first load is started here, after onCreate has bound the views and attached the
        // adapter that showCountryCodes fills.
        showLoading();
        loadCountryCodes();
    }
}
