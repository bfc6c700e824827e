/*
 * Hosts a ZipFileListFragment that fills the activity's content area. It builds the fragment from
 * the directory item and preview parameters that createIntent puts into the intent extras. The
 * fragment is added only on first creation, because the fragment manager restores it after the
 * activity is recreated.
 */
package com.cybezo.preview.zip

import android.content.Intent
import android.os.Bundle

import com.cybezo.base.framework.BaseActivity
import com.cybezo.model.zip.ZipInnerItem
import com.cybezo.model.zip.ZipPreviewParams

/**
 * zip中文件夹内部文件列表的Activity
 */
class ZipFileDetailActivity : BaseActivity() {

    companion object {
        /**
         * The returned intent has no target component, so the caller must set one before starting
         * it.
         */
        fun createIntent(zipPreviewParams: ZipPreviewParams, dirItem: ZipInnerItem?): Intent {
            val intent = Intent()
            intent.putExtra("dirItem", dirItem)
            intent.putExtra("zipPreviewParams", zipPreviewParams)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null){
            val item = intent.getSerializableExtra("dirItem") as ZipInnerItem
            val params = intent.getSerializableExtra("zipPreviewParams") as ZipPreviewParams
            supportFragmentManager.beginTransaction().replace(android.R.id.content, ZipFileListFragment.newInstance(params,item)).commit()
        }
    }

    override fun getPageName(): String = javaClass.simpleName

}
