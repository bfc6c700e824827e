package com.cybezo.model.process.approval;

import com.cybezo.model.item.BaseItem;

import java.io.Serializable;

/**
 * An approval (behaviour review) of a download, copy or move, with the folders a copy or move
 * goes from and to.
 */
public class ApprovalProcess implements Serializable {
    public BehaviorParams behavior_params;

    public static class BehaviorParams implements Serializable {
        public BaseItem source_folder;
        public BaseItem target_folder;
    }
}
