/*
 * Lets the user pick a destination folder and unzip a file, or one entry of it, into that folder.
 * onLocationChanged turns each location's permissions into two RxData flags. Observers recolour
 * the new-folder and unzip buttons from those flags, and the click handlers check the flags again.
 * doUnzip drives a blocking progress dialog from the view model and finishes the activity once the
 * success dialog is dismissed. handleException clears that stream and dismisses the dialog.
 */
package com.cybezo.preview.zip

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.base.dialog.LoadingBuilder
import com.cybezo.base.dialog.toast.MessageToast
import com.cybezo.base.framework.mvvm.PageViewModel
import com.cybezo.base.framework.select.SelectManager
import com.cybezo.ext.annotations.ViewBind
import com.cybezo.ext.annotations.ViewBinder
import com.cybezo.folderlist.PermissionsManager
import com.cybezo.folderselect.BaseFolderSelectActivity
import com.cybezo.folderselect.SpaceLocation
import com.cybezo.folderselect.folder.FolderSelecterPageInterface
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem
import com.cybezo.model.permission.Permissions
import com.cybezo.model.permission.SpacePermission
import com.cybezo.model.zip.ZipInnerItem
import com.cybezo.zjut.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import rxdata.RxData

class UnzipActivity : BaseFolderSelectActivity() {
    lateinit var item: FileItem

    /**
     * Both colours are resolved once in onCreate, and applyTextColor picks between them.
     */
    private var disabledColor: Int = 0
    private var enabledColor: Int = 0

    private var spaceLocation: SpaceLocation? = null

    @ViewBind(id = R.id.operator_newFolder) lateinit var operator_newFolder: TextView
    @ViewBind(id = R.id.operator_unzip) lateinit var operator_unzip: TextView
    /**
     * Both flags start false, so both buttons refuse clicks until onLocationChanged reports a
     * non-null location.
     */
    private val unzipEnabled: RxData<Boolean> = RxData(false)
    private val newFolderEnabled: RxData<Boolean> = RxData(false)
    /**
     * This entry is optional. A null value or a directory makes unzip reuse the folder-creation
     * permission.
     */
    private var zipInnerItem: ZipInnerItem? = null
    override fun onContentAreaReady(container: ViewGroup?) {
        LayoutInflater.from(this).inflate(R.layout.bottom_layout_unzip_operate, container)
        ViewBinder.bind(this, container)

        operator_newFolder.setOnClickListener {
            // A missing value counts as not allowed, the same as false.
            val copyEnable = newFolderEnabled.getValue()
            if (copyEnable == null || !copyEnable) {
                MessageToast.show(this@UnzipActivity, R.string.permission_not_allow_operate_tip)
            } else {
                val fragment = fragmentStackManager.currentFragment as FolderSelecterPageInterface
                fragment.setCreateFolderMode(false)
            }
        }
        operator_unzip.setOnClickListener {
            val copyEnable = unzipEnabled.getValue()
            if (copyEnable == null || !copyEnable) {
                MessageToast.show(this@UnzipActivity, R.string.permission_not_allow_operate_tip)
            } else {
                doUnzip()
            }
        }
        newFolderEnabled.observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe({ t ->
            applyTextColor(operator_newFolder, t.getValue())
        })

        unzipEnabled.observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe({ t ->
            applyTextColor(operator_unzip, t.getValue())
        })
    }

    /**
     * With space permissions, folder creation needs canCreateFolder and unzip needs canCreateFile.
     * A null or directory entry instead reuses the folder result: with canCreateFolder true,
     * canCreateFile false and a directory entry, unzip is true, while a file entry gives false.
     * Without space permissions, both flags follow canUpload on the current folder.
     */
    override fun onLocationChanged(location: SpaceLocation?, spacePermissions: Array<SpacePermission?>?, currentFolderPermissions: Array<Permissions?>?) {
        // A null location leaves both flags at their previous values.
        if (location == null){
            return
        }
        val newFolderEnable: Boolean
        var unzipEnable: Boolean

        if (spacePermissions != null) {
            newFolderEnable = PermissionsManager.canCreateFolder(spacePermissions)
            unzipEnable = PermissionsManager.canCreateFile(spacePermissions)
            val inner = zipInnerItem
            if (inner == null || inner.is_dir) {
                unzipEnable = newFolderEnable
            }
        } else {
            newFolderEnable = PermissionsManager.canUpload(currentFolderPermissions)
            unzipEnable = PermissionsManager.canUpload(currentFolderPermissions)
        }
        unzipEnabled.setValue(unzipEnable)
        newFolderEnabled.setValue(newFolderEnable)
    }

    override fun onSelectionListsLoaded(folders: ArrayList<BaseItem>?, files: ArrayList<BaseItem>?) {
    }

    override fun handleException(e: Throwable?): Boolean {
        var result = super.handleException(e)
        // Cleanup is handed to runOnLifecycle with STARTED, and the base result is returned
        // unchanged either way.
        runOnLifecycle({
            disposables.clear()
            LoadingBuilder.dismiss(supportFragmentManager, loadingTag)
        }, Lifecycle.State.STARTED)
        return result
    }

    override fun initLocation() {
        val spaceLocation = spaceLocation
        spaceLocation?.let {
            showLoading(false)
            navigateToLocation(it)
        }?:super.initLocation()
    }

    override fun getSelectManager(): SelectManager<*>? {
        return null
    }

    private fun applyTextColor(textView: TextView, state: Boolean) {
        textView.setTextColor(if (state) enabledColor else disabledColor)
    }

    /**
     * Single choice, folders only: the user picks one destination folder.
     */
    override fun canSelectMultiple(): Boolean {
        return false
    }

    override fun canSelectFiles(): Boolean {
        return false
    }

    override fun canSelectFolders(): Boolean {
        return true
    }

    override fun finish() {
        super.finish()
        CybezoAnimationUtils.overrideExitAnimation(this)
    }

    /**
     * The colours, item and spaceLocation are set before super.onCreate, so they already exist if
     * the base setup reaches initLocation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        disabledColor = ContextCompat.getColor(this, R.color.btn_disable)
        enabledColor = ContextCompat.getColor(this, R.color.black)

        // The extra must be a FileItem; if it is missing, this non-null cast throws.
        item = intent.getSerializableExtra("item") as FileItem
        zipInnerItem = intent.getSerializableExtra("zip_inner_item") as ZipInnerItem?
        if (item.full_space != null) {
            spaceLocation = SpaceLocation(item.full_space)
        }
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, PageViewModel.Factory(this)).get(UnzipViewModel::class.java)
    }

    fun doUnzip() {
        LoadingBuilder.builder()
                .type(LoadingBuilder.Type.loading)
                .message(getString(R.string.unzip_processing))
                .cancelable(false)
                .cancelOnTouchOutside(false)
                .build().show(supportFragmentManager, loadingTag)
        // Each progress value below 100 re-shows the dialog under the same tag with the percentage
        // appended; for example, 42 gives the processing text followed by 42%.
        disposables.add(viewModel.progress.observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe({ t ->
            val progress = t.getValue()
            if (progress < 100) {
                LoadingBuilder.builder().type(LoadingBuilder.Type.loading)
                        .message(getString(R.string.unzip_processing) + progress + "%")
                        .cancelable(false)
                        .cancelOnTouchOutside(false)
                        .build().show(supportFragmentManager, loadingTag)
            } else if (progress >= 100) {
                // At 100 or more the dialog becomes cancelable, and dismissing it finishes the
                // activity, which also plays the exit animation.
                LoadingBuilder.builder().type(LoadingBuilder.Type.success)
                        .message(getString(R.string.unzip_success))
                        .cancelable(true)
                        .cancelOnTouchOutside(true)
                        .dismissListener(DialogInterface.OnDismissListener { finish() })
                        .build().show(supportFragmentManager, loadingTag)
            }
        }))
        // The subscription is in place before unzipping starts. currentLocation must be non-null,
        // or the !! throws.
        viewModel.unzip(item, zipInnerItem, currentLocation!!)
    }

    lateinit var viewModel: UnzipViewModel
    /**
     * Every dialog here and the dismissal in handleException use this tag, so they all address the
     * same dialog.
     */
    internal val loadingTag = "UNZIP_LOADING_TAG"
    /**
     * Holds only the progress subscription, which handleException clears.
     */
    val disposables = CompositeDisposable()
}
