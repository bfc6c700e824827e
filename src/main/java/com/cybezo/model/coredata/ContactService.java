package com.cybezo.model.coredata;

import android.content.Context;

import com.coredata.core.CoreData;
import com.coredata.core.Dao;
import com.cybezo.model.user.Contact;

import java.util.List;

/**
 * The local copy of the enterprise's contacts, kept by user id.
 */
public class ContactService {
    private static final ContactService instance = new ContactService();

    /**
     * The context is not needed: the database is opened by the Application.
     */
    public static ContactService getInstance(Context context) {
        return instance;
    }

    private Dao<Contact> dao() {
        return CoreData.getInstance().getDao(Contact.class);
    }

    public void replace(List<Contact> contacts) {
        dao().replace(contacts);
    }

    public void deleteContacts(long userId) {
        dao().deleteByKey(userId);
    }
}
