/*
 * Builds the tabs of the message search screen from the "messageType" argument. When that argument
 * names the all type, only the all-messages tab is added and the tab strip is hidden. For any
 * other type, a first tab labelled after that type is added before the all-messages tab. Every tab
 * hosts a MessageSearchFragment with a Bundle from buildTypeArguments, so the search fragment
 * reads the same key. The trailing true argument to addTab is passed only for the all-messages
 * tab.
 */
package com.cybezo.search.message;

import android.os.Bundle;

import com.cybezo.model.message.MessageType;
import com.cybezo.search.BaseSearchTableFragment;
import com.cybezo.zjut.R;

/**
 * 消息搜索
 */
public class MessageSearchTabFragment extends BaseSearchTableFragment {

    /**
     * The tabs: the messages of the type the search was opened with, and all messages.
     */
    enum TAG {
        comments, allMessage;

        public String getValue() {
            return name();
        }
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.search_title_message);
    }

    /**
     * Stores the enum constant name under "messageType", the same key initTabs reads, so
     * MessageType.valueOf can turn it back into the constant.
     */
    private Bundle buildTypeArguments(MessageType messageType) {
        Bundle bundle = new Bundle();
        bundle.putString("messageType", messageType.name());
        return bundle;
    }

    @Override
    protected String getFragmentTag() {
        return MessageSearchTabFragment.class.toString();
    }


    @Override
    protected void initTabs() {
        // The fragment must be created with arguments that hold a valid constant name under this
        // key, because valueOf throws on a null or unknown name.
        MessageType messageType = MessageType.valueOf(getArguments().getString
                ("messageType"));
        if (MessageType.all.equals(messageType)) {
            setTabLayoutVisible(false);
        } else {
            setTabLayoutVisible(true);
            // The review label is the starting value, so any non-all type that the switch does not
            // list keeps the review label.
            String tabName = getString(R.string.menu_review_message);
            Bundle mBundle = buildTypeArguments(messageType);
            // The two process_collection cases fall through to the same collection label.
            switch (messageType) {
                case comment:
                    tabName = getString(R.string.menu_comment_message);
                    break;
                case follow:
                    tabName = getString(R.string.menu_follow_message);
                    break;
                case collab:
                    tabName = getString(R.string.menu_collab_message);
                    break;
                case share_link:
                    tabName = getString(R.string.menu_share_message);
                    break;
                case review:
                    tabName = getString(R.string.menu_review_message);
                    break;
                case process_collection:
                case process_collection_notice:
                    tabName = getString(R.string.menu_collection_message);
                    break;
                case behavior_review:
                    tabName = getString(R.string.behavior_review_message);
            }
            // The first tab is registered under the key "comments" whatever the message type is,
            // so its key never varies with the type.
            TAG tag = TAG.comments;
            addTab(tabName, tag.getValue(), MessageSearchFragment.class, mBundle);
        }
        // This line runs in both branches, so the all-messages tab is always present and is the
        // only tab when the type is all.
        addTab(getString(R.string.menu_all_message), TAG.allMessage.getValue(),
                MessageSearchFragment.class, buildTypeArguments(MessageType.all), true);
    }

}
