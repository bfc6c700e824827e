package com.cybezo.base.framework.mvvm;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.cybezo.base.framework.BasePageInterface;

/**
 * A view model that works for one page. Its page hands it the activity results it gets. Made by
 * a Factory for that page: ViewModelProviders.of(page, new PageViewModel.Factory(page)).
 */
public class PageViewModel extends ViewModel {
    protected final BasePageInterface pageInterface;

    public PageViewModel(BasePageInterface pageInterface) {
        this.pageInterface = pageInterface;
    }

    public Context getContext() {
        return pageInterface.getContext();
    }

    public String getString(@StringRes int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Makes a page's view models, which take the page as their only argument.
     */
    public static class Factory implements ViewModelProvider.Factory {
        private final BasePageInterface pageInterface;

        public Factory(BasePageInterface pageInterface) {
            this.pageInterface = pageInterface;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            try {
                return modelClass.getConstructor(BasePageInterface.class).newInstance(pageInterface);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(modelClass.getName(), e);
            }
        }
    }
}
