package com.cybezo.model.item;

import android.util.Base64;

import com.coredata.annotation.Entity;
import com.coredata.annotation.Key;

import java.nio.charset.StandardCharsets;

/**
 * The password of an encrypted PDF preview, kept by preview key (the CoreData key). The password
 * is kept Base64-encoded.
 */
@Entity
public class EncryptRepretation {
    @Key
    public String key;
    public String password;

    public String decryptPassword() {
        return password == null ? "" : new String(Base64.decode(password, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
