/*
 * Image preview that, once the representation is generated and the server reports has_2048,
 * records the file version key and file id in HDSupportService; its Builder hands a new instance
 * to the shared builder.
 */
package com.cybezo.io.preview.rx;

import com.cybezo.model.coredata.HDSupportService;
import com.cybezo.model.item.HDSupport;
import com.cybezo.model.preview.Representation;

public class RxImagePreview extends RxFilePreview {
    @Override
    protected void onGenerated(Representation representation) {
        if (representation.has_2048) {
            HDSupportService.replace(new HDSupport(file.getFile_version_key(), file.id));
        }
    }

    public static class Builder extends RxFilePreview.Builder {
        public Builder() {
            super(new RxImagePreview());
        }
    }
}
