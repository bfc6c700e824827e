package com.bravilia.transfermanager.id;

/**
 * The id of a transfer between one URL and one local path, so the same pair always gives the same
 * id: "http://h/f" and "/data/a.pdf" give "http://h/f#/data/a.pdf".
 */
public class UrlPathIdGenerator implements IdGenerator {
    private final String url;
    private final String path;

    public UrlPathIdGenerator(String url, String path) {
        this.url = url;
        this.path = path;
    }

    @Override
    public String generateId() {
        return url + '#' + path;
    }
}
