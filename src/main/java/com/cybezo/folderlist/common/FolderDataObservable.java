package com.cybezo.folderlist.common;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * The items of a list, from the local cache and from the server: load emits the cached items
 * first (when asked, and unless it is empty while the server's items follow), then all the server's items, fetched page by page
 * until the count the server gives is reached.
 */
public abstract class FolderDataObservable {
    private static final int PAGE_SIZE = 100;

    public abstract DataTypes.BaseItems loadFromNet(int offset, int count) throws IOException;

    public abstract List<? extends BaseItem> loadFromCache();

    public Observable<List<? extends BaseItem>> load(final boolean fromCache, final boolean fromNet) {
        return Observable.create(new ObservableOnSubscribe<List<? extends BaseItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<? extends BaseItem>> emitter) throws Exception {
                if (fromCache) {
                    List<? extends BaseItem> cached = loadFromCache();
                    if (!fromNet || (cached != null && !cached.isEmpty())) {
                        emitter.onNext(cached != null ? cached : new ArrayList<BaseItem>());
                    }
                }
                if (fromNet) {
                    List<BaseItem> items = new ArrayList<>();
                    DataTypes.BaseItems page;
                    do {
                        page = loadFromNet(items.size(), PAGE_SIZE);
                        if (page.getItems() != null) {
                            items.addAll(page.getItems());
                        }
                    } while (page.getItems() != null && !page.getItems().isEmpty() && items.size() < page.children_count);
                    emitter.onNext(items);
                }
                emitter.onComplete();
            }
        });
    }
}
