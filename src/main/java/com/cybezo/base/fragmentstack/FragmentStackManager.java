package com.cybezo.base.fragmentstack;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A stack of pages in one container: opening a page puts it on top and hides the one below, back
 * takes the top page away. A page is opened by its class or by the name of an action registered
 * here; actions registered by the root stack (the Files tab) are known to every stack. Opening a
 * page whose unique tag is already in the stack goes back to that page and hands it the new
 * arguments.
 */
public class FragmentStackManager implements FragmentStackContext {
    private static final String STATE_PAGES = "fragment_stack_pages:";
    private static final Map<String, Class<? extends Fragment>> ROOT_ACTIONS = new HashMap<>();

    private final Context context;
    private final FragmentManager fragmentManager;
    private final Map<String, Class<? extends Fragment>> actions = new HashMap<>();
    private final ArrayList<String> pages = new ArrayList<>();
    private String name;
    private OnPageChangeActionBarProcesser onPageChangeListener;
    boolean rootStack;

    public FragmentStackManager(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    public void register(String action, Class<? extends Fragment> pageClass) {
        actions.put(action, pageClass);
        if (rootStack) {
            ROOT_ACTIONS.put(action, pageClass);
        }
    }

    /**
     * The view the pages go into; the name keeps the stack's saved state apart from others'.
     */
    public View createContainerView(String name) {
        this.name = name;
        return LayoutInflater.from(context).inflate(R.layout.fragment_stack_container, null);
    }

    public void setOnPageChangeListener(OnPageChangeActionBarProcesser onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    @Override
    public void startFragment(FragmentIntent intent) {
        Class<? extends Fragment> pageClass = intent.pageClass;
        if (pageClass == null) {
            pageClass = actions.containsKey(intent.action) ? actions.get(intent.action) : ROOT_ACTIONS.get(intent.action);
        }
        if (pageClass == null) {
            throw new IllegalArgumentException("No page for " + intent.action);
        }
        Fragment page = Fragment.instantiate(context, pageClass.getName(), intent.arguments);
        String tag = page instanceof BaseFragment ? findPage(((BaseFragment) page).getUniqueTag()) : null;
        Fragment oldPage = getTopPage();
        beginChange();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (tag != null) {
            while (!tag.equals(pages.get(pages.size() - 1))) {
                transaction.remove(fragmentManager.findFragmentByTag(pages.remove(pages.size() - 1)));
            }
            Fragment existing = fragmentManager.findFragmentByTag(tag);
            if (existing instanceof BaseFragment) {
                ((BaseFragment) existing).setPendingPageData(intent.arguments);
            }
            transaction.show(existing);
        } else {
            if (oldPage != null) {
                transaction.hide(oldPage);
            }
            tag = pageClass.getName() + "@" + System.identityHashCode(page);
            transaction.add(R.id.fragment_stack_container, page, tag);
            pages.add(tag);
        }
        transaction.commitNowAllowingStateLoss();
        endChange(oldPage);
    }

    /**
     * The tag of the page in the stack that gives this unique tag, or null. The pages in the stack
     * are asked now, as a page may build its unique tag from what its onCreate reads; each is kept
     * under a tag of its own instance.
     */
    private String findPage(String uniqueTag) {
        for (String tag : pages) {
            Fragment page = fragmentManager.findFragmentByTag(tag);
            if (page instanceof BaseFragment && uniqueTag.equals(((BaseFragment) page).getUniqueTag())) {
                return tag;
            }
        }
        return null;
    }

    private Fragment getTopPage() {
        return pages.isEmpty() ? null : fragmentManager.findFragmentByTag(pages.get(pages.size() - 1));
    }

    /**
     * The page on top, or null while the stack is empty.
     */
    public BaseFragment getCurrentFragment() {
        Fragment page = getTopPage();
        return page instanceof BaseFragment ? (BaseFragment) page : null;
    }

    /**
     * Offers the back key to the page on top, then takes that page away unless it is the last
     * one. False when the stack did nothing.
     */
    public boolean handleBackPressed() {
        Fragment top = getTopPage();
        if (top instanceof BaseFragment && ((BaseFragment) top).onBackPressed()) {
            return true;
        }
        if (pages.size() <= 1) {
            return false;
        }
        beginChange();
        pages.remove(pages.size() - 1);
        fragmentManager.beginTransaction().remove(top).show(getTopPage()).commitNowAllowingStateLoss();
        endChange(top);
        return true;
    }

    private void beginChange() {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageStateChanged(true);
        }
    }

    private void endChange(Fragment oldPage) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScroll(oldPage, getTopPage(), 0);
            onPageChangeListener.onPageChanged();
            onPageChangeListener.onPageStateChanged(false);
        }
    }

    public void saveState(Bundle outState) {
        outState.putStringArrayList(STATE_PAGES + name, pages);
    }

    /**
     * Takes back the pages the fragment manager restored.
     */
    public void restoreState(Bundle savedInstanceState) {
        ArrayList<String> saved = savedInstanceState == null ? null : savedInstanceState.getStringArrayList(STATE_PAGES + name);
        if (saved != null) {
            pages.clear();
            pages.addAll(saved);
            endChange(null);
        }
    }
}
