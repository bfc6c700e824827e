/*
 * Shows a single title row whose text comes from the fragment arguments; createArguments builds
 * that bundle and onCreate reads it back under the same keys before any row is built.
 */
package com.cybezo.folderlist.home;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.cybezo.base.framework.BaseMixedListDataFragment;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.folderlist.adapters.element.TitleElement;
import com.cybezo.folderlist.adapters.element.TitleElementDelegate;

import java.util.List;

public class HomeTitleFragment extends BaseMixedListDataFragment {
    private String title, rightActionText, type;

    /**
     * The two-argument form stores a null type.
     */
    public static Bundle createArguments(String title, String rightActionText) {
        return createArguments(title, rightActionText, null);
    }

    public static Bundle createArguments(String title, String rightActionText, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("rightActionText", rightActionText);
        bundle.putString("type", type);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must already be set, normally from createArguments, before onCreate runs; the
        // key strings here must match the ones written there.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        rightActionText = bundle.getString("rightActionText");
        type = bundle.getString("type");
    }

    @Override
    protected void registerDelegates(@NonNull List<ListAdapterDelegate> list) {
        TitleElementDelegate elementDelegate = new TitleElementDelegate(getContext());
        list.add(elementDelegate);
    }

    @Override
    public Object getItem(int i) {
        // Only the title reaches the row; a new element is built on every call for the single
        // position.
        return new TitleElement(title);
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
