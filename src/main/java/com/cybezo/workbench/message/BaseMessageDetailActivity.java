package com.cybezo.workbench.message;

import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.model.message.Message;

/**
 * A screen that shows what a message is about (MessagePresenter.redirectMessage opens it with
 * the "message" extra).
 */
public abstract class BaseMessageDetailActivity extends BaseActionBarActivity {

    /**
     * The message the screen was opened for, or null when it was opened otherwise.
     */
    protected abstract Message getMessage();
}
