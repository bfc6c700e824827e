package com.cybezo.net;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A changeable set of headers that CybezoInterceptor adds to every request once the set is
 * registered with CybezoOkHttpClient.addDynamicHeaders.
 */
public class DynamicHeaders {
    public final List<Header> headers = new CopyOnWriteArrayList<>();

    public void add(String name, String value) {
        headers.add(new Header(name, value));
    }

    /**
     * Removes the first header of that name.
     */
    public void remove(String name) {
        for (Header header : headers) {
            if (header.getName().equals(name)) {
                headers.remove(header);
                return;
            }
        }
    }

    public void removeAll(String name) {
        for (Header header : headers) {
            if (header.getName().equals(name)) {
                headers.remove(header);
            }
        }
    }

    public boolean contains(String name) {
        for (Header header : headers) {
            if (header.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        headers.clear();
    }
}
