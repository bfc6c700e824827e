package com.cybezo.base.fragmentstack;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseFragment;

/**
 * A page holding a stack of pages under its own action bar, which the page on top fills. Back
 * goes down the stack. The root stack (isRootStack) is the app's Files tab; its actions serve all
 * stacks. A stack container (isStackContainer) is the whole content of its activity.
 */
public class BaseStackFragment extends BaseFragment implements FragmentStackManageInterface {
    private FragmentStackManager stackManager;
    private ActionLayoutManager actionLayoutManager;
    private boolean entered;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout barArea = new FrameLayout(getContext());
        root.addView(barArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        stackManager = new FragmentStackManager(getContext(), getChildFragmentManager());
        stackManager.rootStack = isRootStack();
        root.addView(stackManager.createContainerView(getPageName()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        actionLayoutManager = createActionLayoutManager(barArea);
        stackManager.setOnPageChangeListener(new OnPageChangeActionBarProcesser(getActivity(), this));
        stackManager.restoreState(savedInstanceState);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onFragmentEnter(!entered, savedInstanceState);
        entered = true;
    }

    /**
     * The stack's view is ready: the first time for this page, or again after it was rebuilt.
     */
    public void onFragmentEnter(boolean firstEnter, Bundle savedInstanceState) {
    }

    protected ActionLayoutManager createActionLayoutManager(ViewGroup rootView) {
        return new ActionLayoutManager(getActivity(), rootView);
    }

    @Override
    public FragmentStackManager getFragmentStackManager() {
        return stackManager;
    }

    @Override
    public ActionLayoutManager getActionLayoutManager() {
        return actionLayoutManager;
    }

    public boolean isRootStack() {
        return false;
    }

    public boolean isStackContainer() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return stackManager != null && stackManager.handleBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (stackManager != null) {
            stackManager.saveState(outState);
        }
    }
}
