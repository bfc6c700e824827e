package com.cybezo.contacts.addcontact.presenter;

import com.cybezo.model.user.User;

import java.util.ArrayList;

/**
 * A page that receives the members picked through EditMemberPresenter.
 */
public interface AddMemberContainerInterface {
    /**
     * removeRedundancy: the picked members may include some the page already has.
     */
    void onMembersSelected(ArrayList<User> users, boolean removeRedundancy);
}
