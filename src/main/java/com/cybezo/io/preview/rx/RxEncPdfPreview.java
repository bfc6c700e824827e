package com.cybezo.io.preview.rx;

import android.text.TextUtils;
import android.util.Base64;

import com.coredata.core.CoreData;
import com.cybezo.model.item.EncryptRepretation;
import com.cybezo.model.preview.Representation;

import java.nio.charset.StandardCharsets;

/**
 * The PDF representation of a file. When the server protects it with a password, the password
 * is kept by the version key, where the PDF page and printing look it up.
 */
public class RxEncPdfPreview extends RxFilePreview {

    @Override
    protected void onGenerated(Representation representation) {
        if (!TextUtils.isEmpty(representation.password)) {
            EncryptRepretation repretation = new EncryptRepretation();
            repretation.key = file.getFile_version_key();
            repretation.password = Base64.encodeToString(representation.password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            CoreData.getInstance().getDao(EncryptRepretation.class).replace(repretation);
        }
    }

    public static class Builder extends RxFilePreview.Builder {
        public Builder() {
            super(new RxEncPdfPreview());
        }
    }
}
