package com.cybezo.model;

import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.RecentItem;
import com.cybezo.model.item.SearchItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageSearch;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.approval.ApprovalItem;
import com.cybezo.model.process.approval.ApprovalProcess;
import com.cybezo.model.process.review.ReviewFileItem;
import com.cybezo.model.process.review.ReviewProcess;
import com.cybezo.model.searchItem.ISearchResult;
import com.cybezo.model.sort.BaseItemSort;
import com.cybezo.model.sort.Sort;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.model.zip.ZipInnerItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The server's answers that are not models of their own.
 */
public class DataTypes {

    /**
     * The answer of a sign-in: the token that later requests carry.
     */
    public static class AutoLoginResponse implements Serializable {
        public String token;
    }

    public static class SimpleResponse {
        public boolean success;
    }

    public static class SimpleErrorResponse {
        public boolean success;
        public String error_code;
    }

    /**
     * One page of the items of a folder or a space.
     */
    public static class BaseItems {
        /**
         * All the items there, of which children is one page.
         */
        public int children_count;
        public List<BaseItem> children;

        public List<BaseItem> getItems() {
            return children;
        }
    }

    public static class FolderItemBundle extends BaseItems {
        /**
         * The order the user last chose for this space, when the server keeps one.
         */
        public Sort.Type sort_type;
        public Sort.Order sort_order;

        public BaseItemSort getSort() {
            return sort_type == null ? null : BaseItemSort.create(sort_type, sort_order);
        }
    }

    public static class CollaberItemBundle extends BaseItems {
    }

    /**
     * A folder with its collaborators, as an invitation link shows it.
     */
    public static class CollabFolderItemBundle {
        public FolderItem folder;
    }

    public static class ItemChildPermissionResponse {
        /**
         * Whether the user has the asked permission on every item inside.
         */
        public boolean permission_validate;
    }

    public static class ItemMoveResponse {
        public List<BaseItem> files_and_folders;

        public ArrayList<BaseItem> toItemList() {
            return files_and_folders == null ? new ArrayList<BaseItem>() : new ArrayList<>(files_and_folders);
        }
    }

    /**
     * Item counts of spaces by id: a department's id, 0 for the personal space and -1 for the
     * collaboration space.
     */
    public static class SpaceItemCountResponse {
        public Map<Long, Integer> item_counts;

        /**
         * 0 for a space the answer does not name.
         */
        public int get(long id) {
            Integer count = item_counts == null ? null : item_counts.get(id);
            return count == null ? 0 : count;
        }
    }

    public static class UserDepartmentsResponse {
        public List<Department> departments;
    }

    public static class DepartmentInfoBundle {
        public boolean success;
        public Department department;
    }

    public static class UserRootDepartmentBundle {
        public Department departments;
    }

    public static class DepartmentContactsBundle {
        public boolean success;
        public List<Contact> users;
        public int total_count;
        public boolean has_more;
        public int page_count;
        public int page_number;
    }

    /**
     * An enterprise, or a user outside any enterprise, that shares folders with the user.
     */
    public static class ExternalCoactor implements Serializable {
        public Enterprise enterprise;
        public User user;
        public int folder_count;

        public ExternalCoactor() {
        }

        public ExternalCoactor(Enterprise enterprise, User user) {
            this.enterprise = enterprise;
            this.user = user;
        }

        public long getId() {
            return enterprise != null ? enterprise.id : user.getId();
        }

        public String getName() {
            return enterprise != null ? enterprise.name : user.getName();
        }

        public int getFolderCount() {
            return folder_count;
        }

        public boolean isMarked() {
            return enterprise != null ? enterprise.is_frequently_used : user.is_frequently_used();
        }

        /**
         * The same enterprise, or the same user.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ExternalCoactor)) {
                return false;
            }
            ExternalCoactor other = (ExternalCoactor) o;
            return (enterprise != null) == (other.enterprise != null) && getId() == other.getId();
        }

        @Override
        public int hashCode() {
            return (int) getId();
        }
    }

    public static class CollabEnterpriseBundle {
        public List<ExternalCoactor> list;

        public List<ExternalCoactor> getList() {
            return list;
        }
    }

    public static class CaptchaStatusResponse {
        public boolean need_captcha;
    }

    public static class BookMarkSpaceInfoResponse {
        public boolean has_own;
        public boolean has_collab;
    }

    public static class BookMarkAddResponse {
        public boolean success;
        public BookMarkItem new_frequently_used_item;
    }

    public static class BookMarkListResponse {
        public boolean success;
        public List<BookMarkItem> frequent_used_items;
    }

    /**
     * A page of the messages under a follow message.
     */
    public static class FollowChildListResponse {
        public boolean success;
        public Message message;
        public int page_number;
        public int page_count;
        public List<Message.FollowItemBundle> child_messages;
    }

    /**
     * A page of the user's messages of one type (all: every type), newest first.
     */
    public static class MessageListResponse {
        public boolean success;
        public List<Message> messages;
        public int page_number;
        public int page_count;
    }

    public static class MessageSearchResponse implements ISearchResult<MessageSearch.BaseMessage> {
        public String keywords;
        public List<MessageSearch.BaseMessage> messages;
        public int page_number;
        public int page_count;

        @Override
        public String getKeywords() {
            return keywords;
        }

        @Override
        public List<MessageSearch.BaseMessage> getItems() {
            return messages;
        }

        @Override
        public int getPageNumber() {
            return page_number;
        }

        @Override
        public int getPageCount() {
            return page_count;
        }
    }

    /**
     * The comments of a file, oldest first.
     */
    public static class CommentItemBundle {
        public List<Comment> comments;
    }

    /**
     * A page of the files and folders whose name, tags, content or creator match the keywords.
     */
    public static class FileSearchResponse implements ISearchResult<SearchItem> {
        public String keywords;
        public List<SearchItem> search_items;
        public int page_number;
        public int page_count;

        @Override
        public String getKeywords() {
            return keywords;
        }

        @Override
        public List<SearchItem> getItems() {
            return search_items;
        }

        @Override
        public int getPageNumber() {
            return page_number;
        }

        @Override
        public int getPageCount() {
            return page_count;
        }
    }

    public static class CreateCommentResponse {
        /**
         * Those named in the comment who cannot see the file, and so were not told.
         */
        public List<Contact> filtered_out_message_receivers;
        public List<Group> filtered_out_message_groups;

        public boolean hasAccessException() {
            return filtered_out_message_receivers != null && !filtered_out_message_receivers.isEmpty()
                    || filtered_out_message_groups != null && !filtered_out_message_groups.isEmpty();
        }
    }

    /**
     * A share link: its owner, the item it shares and who may open it (an Access value).
     */
    public static class SharedLink implements Serializable {
        public String unique_name;
        public String share_link_verification_code;
        public String access;
        public BaseItem item;
        public Contact owner;
    }

    /**
     * One version of a file.
     */
    public static class FileVersion implements Serializable {
        public long id;
        public long file_id;
        public String name;
        public String file_version_key;
        public String preview_category;
        public boolean is_dynamic_preview_category;
        public long size;

        /**
         * The file as it was at this version.
         */
        public FileItem convertItem() {
            FileItem item = new FileItem();
            item.id = file_id;
            item.name = name;
            item.size = size;
            item.file_version_key = file_version_key;
            item.preview_category = preview_category;
            item.is_dynamic_preview_category = is_dynamic_preview_category;
            return item;
        }
    }

    public static class YiqixieResponse {
        public boolean success;
        public String url;
    }

    /**
     * Where one file goes up (UploadManager's url) and the token its upload requests carry.
     */
    public static class UploadUrlResponse {
        public String upload_url;
        public String upload_token;
    }

    public static class ZipFileListResponse implements Serializable {
        public int page_number;
        public int page_count;
        public int total_count;
        public List<ZipInnerItem> items;
    }

    /**
     * The server's unpacking of an archive: status names the step, progress (0 to 1) how far it is.
     */
    public static class PrerareUnzipResponse {
        public String status;
        public float progress;
    }

    public static class PrerareSaveToResponse {
        public String task_id;
    }

    /**
     * Saving unpacked entries into a folder: status names the step, progress (0 to 1) how far it
     * is.
     */
    public static class SaveStatusResponse {
        public String status;
        public float progress;
    }

    public static class ApprovalInfoResponse {
        public ApprovalProcess review;
    }

    public static class ApprovalFileListResponse {
        public List<ApprovalItem> files;
    }

    public static class ReviewInfoComments {
        public List<Comment> comments;
    }

    /**
     * One page of reviews; the next page follows the last of them.
     */
    public static class ReviewListResponse {
        public List<ReviewProcess> reviews;
        public boolean has_more;
    }

    /**
     * The collections of a folder.
     */
    public static class CollectionListResponse {
        public List<CollectionProcess> collections;
    }

    public static class ReviewInfoResponse {
        public ReviewProcess review;
    }

    /**
     * One page of a review's feeds, oldest first; last_index is where the next page starts.
     */
    public static class ReviewInfoFeeds {
        public List<Feed> feeds;
        public int last_index;
        public boolean has_more;
    }

    public static class ReviewFileListResponse {
        public List<ReviewFileItem> files;
    }

    /**
     * The versions of one file that were submitted to a review, oldest first.
     */
    public static class ReviewFileHistoryListResponse {
        public List<FileVersion> versions;
    }

    /**
     * The current version of each file asked for.
     */
    public static class FileVersionListResponse {
        public List<FileVersion> versions;
    }

    public static class RecentListResponse {
        public List<RecentItem> recents;
    }

    /**
     * One page of an item's feed; next_offset is where the next page starts.
     */
    public static class ItemFeedBundle {
        public List<Feed> feeds;
        public long next_offset;
    }
}
