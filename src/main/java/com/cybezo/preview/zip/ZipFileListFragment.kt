/*
 * Hosts a fragment stack for browsing a zip archive, starting from one directory. The companion
 * factory packs the preview params and that directory into the arguments. onCreate copies the
 * file, version and review id from them into a view model scoped to the activity, before the base
 * class's onCreate runs. The first entry then pushes a children fragment for the directory onto
 * this stack.
 */
package com.cybezo.preview.zip

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.ViewGroup

import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.fragmentstack.BaseStackFragment
import com.cybezo.base.fragmentstack.FragmentIntent
import com.cybezo.model.zip.ZipInnerItem
import com.cybezo.model.zip.ZipPreviewParams
import com.cybezo.zjut.R

class ZipFileListFragment : BaseStackFragment() {
    private var dirItem: ZipInnerItem? = null
    private var viewModel: ZipFileViewModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        dirItem = arguments?.getSerializable("dirItem") as ZipInnerItem
        val params = arguments?.getSerializable("zipPreviewParams") as ZipPreviewParams
        // The provider is keyed on the activity, so any fragment in the same activity that asks
        // for ZipFileViewModel gets this instance with these fields already set.
        viewModel = ViewModelProviders.of(activity!!).get(ZipFileViewModel::class.java)
        viewModel?.fileItem = params.item
        viewModel?.fileVersion = params.fileVersion
        viewModel?.reviewId = params.reviewId
        super.onCreate(savedInstanceState)
    }

    /**
     * Returning true makes this fragment a container whose own stack manager holds the pushed
     * children fragment.
     */
    override fun isStackContainer(): Boolean {
        return true
    }

    override fun getPageName(): String {
        return javaClass.getSimpleName()
    }

    override fun createActionLayoutManager(viewGroup: ViewGroup): ActionLayoutManager {
        val config = ActionLayoutManager.Config.builder().setBackgroundColor(R.color.preview_actionbar_bg).setTitleColor(R.color.white).setIconColor(R.color.white).build()
        return ActionLayoutManager(activity!!, viewGroup, config)
    }

    override fun onFragmentEnter(firstEnter: Boolean, savedInstanceState: Bundle?) {
        super.onFragmentEnter(firstEnter, savedInstanceState)
        // Only a fresh first entry pushes a page, so re-entering, or entering with a saved state,
        // does not stack a second children page.
        if (firstEnter && savedInstanceState == null) {
            fragmentStackManager.startFragment(FragmentIntent(ZipFileChildrenFragment::class.java).bundle(ZipFileChildrenFragment.createArguments(dirItem)))
        }
    }

    companion object {
        /**
         * dirItem may be null; the view model keys a null directory as the archive's first screen.
         */
        fun newInstance(zipPreviewParams: ZipPreviewParams, dirItem: ZipInnerItem?): Fragment {
            val b = Bundle()
            b.putSerializable("dirItem", dirItem)
            b.putSerializable("zipPreviewParams", zipPreviewParams)
            val f = ZipFileListFragment()
            f.setArguments(b)
            return f
        }
    }
}
