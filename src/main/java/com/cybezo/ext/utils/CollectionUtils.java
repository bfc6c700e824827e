package com.cybezo.ext.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * List helpers that change the list they are given and hand it back, so that they chain.
 */
public class CollectionUtils {

    public interface Filter<T> {
        boolean accept(T item);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Removes from the list, in place, each item that the filter does not accept. A null list
     * stays null.
     */
    public static <T> List<T> filter(List<T> list, Filter<? super T> filter) {
        if (list != null) {
            Iterator<T> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (!filter.accept(iterator.next())) {
                    iterator.remove();
                }
            }
        }
        return list;
    }

    /**
     * Sorts the list in place.
     */
    public static <T> List<T> sort(List<T> list, Comparator<? super T> comparator) {
        Collections.sort(list, comparator);
        return list;
    }

    @SafeVarargs
    public static <T, C extends Collection<? super T>> C addAll(C collection, T... items) {
        Collections.addAll(collection, items);
        return collection;
    }

    /**
     * Adds the items when there are any: a null collection adds nothing.
     */
    public static <T> void addAllNotNull(Collection<? super T> collection, Collection<? extends T> items) {
        if (items != null) {
            collection.addAll(items);
        }
    }

    /**
     * The items of the first collection, then those of the second that the first lacks.
     */
    public static <T> List<T> union(Collection<? extends T> first, Collection<? extends T> second) {
        List<T> union = new ArrayList<>(first);
        for (T item : second) {
            if (!union.contains(item)) {
                union.add(item);
            }
        }
        return union;
    }
}
