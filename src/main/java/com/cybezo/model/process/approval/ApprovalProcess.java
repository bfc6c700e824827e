package com.cybezo.model.process.approval;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;

import java.io.Serializable;
import java.util.List;

/**
 * An approval (behaviour review) of a download, copy or move, with the folders a copy or move
 * goes from and to.
 */
public class ApprovalProcess implements Serializable {
    public long id;
    /**
     * What is to be approved: 1 move, 2 copy, 3 share, 4 download.
     */
    public int behavior_type;
    /**
     * in_review, passed, rejected or closed (by its submitter).
     */
    public String state;
    public Contact created_by;
    public Long created_at;
    public List<User> reviewers;
    public BehaviorParams behavior_params;

    public static class BehaviorParams implements Serializable {
        public BaseItem source_folder;
        public BaseItem target_folder;
    }
}
