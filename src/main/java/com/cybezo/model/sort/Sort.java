package com.cybezo.model.sort;

import java.util.Comparator;

/**
 * Orders by one key, name, time or size, in the given order. Subclasses give the key of an
 * element through getName, getTime and getSize.
 */
public abstract class Sort<T> implements Comparator<T> {

    /**
     * Sort keys; BaseItemSort breaks ties on the other two.
     */
    public enum Type {
        name,
        time,
        size,
    }

    public enum Order {
        asc,
        desc,
    }

    public Type type;
    public Order order;

    public Sort() {
    }

    public Sort(Type type, Order order) {
        this.type = type;
        this.order = order;
    }

    protected String getName(T item) {
        return "";
    }

    protected long getTime(T item) {
        return 0;
    }

    protected long getSize(T item) {
        return 0;
    }

    protected int compareName(T item1, T item2, Order order) {
        return apply(getName(item1).compareToIgnoreCase(getName(item2)), order);
    }

    protected int compareTime(T item1, T item2, Order order) {
        return apply(Long.compare(getTime(item1), getTime(item2)), order);
    }

    protected int compareSize(T item1, T item2, Order order) {
        return apply(Long.compare(getSize(item1), getSize(item2)), order);
    }

    private static int apply(int ascending, Order order) {
        return Order.desc.equals(order) ? -ascending : ascending;
    }

    /**
     * Compares by the key of type; with no type, every element ties.
     */
    @Override
    public int compare(T item1, T item2) {
        if (type == null) {
            return 0;
        }
        switch (type) {
            case name:
                return compareName(item1, item2, order);
            case time:
                return compareTime(item1, item2, order);
            default:
                return compareSize(item1, item2, order);
        }
    }

    public Comparator<T> getComparator() {
        return this;
    }
}
