package com.cybezo.search;

/**
 * A page of a search screen that searches for what the user typed.
 */
public interface ISearchPageInterface {

    void search(String keyword);
}
