/*
 * Supplies the department's folder items to FolderDataObservable, which calls loadFromNet for
 * server pages and loadFromCache for the local copy. The fragment builds one in each
 * loadFolderData call, using the department's space type. Each network page also updates the local
 * department cache at its offset.
 */
package com.cybezo.department.space;

import com.cybezo.api.FileFolderApi;
import com.cybezo.folderlist.common.FolderDataObservable;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.sort.BaseItemSort;
import com.cybezo.net.scene.NetEngine;

import java.io.IOException;
import java.util.List;

class FolderDataLoader extends FolderDataObservable {
    final DepartmentSpaceFolderListFragment fragment;
    final SpaceType spaceType;

    FolderDataLoader(DepartmentSpaceFolderListFragment fragment, SpaceType spaceType) {
        this.fragment = fragment;
        this.spaceType = spaceType;
    }

    @Override
    public DataTypes.BaseItems loadFromNet(int offset, int pageSize) throws IOException {
        // execute makes the request synchronous, so it runs on the io scheduler the fragment
        // subscribes on; a network failure surfaces as the declared IOException.
        DataTypes.FolderItemBundle result = NetEngine.request(FileFolderApi.getFolderItems(0L, -1L, spaceType.getNetType(), fragment.department.getId(), offset, pageSize)).execute();
        BaseItemSort sort = result.getSort();
        // A sort from the server replaces the fragment's sort, and the saved one, only when one
        // is present.
        if (sort != null) {
            fragment.sort = sort;
            SettingProvider.saveFileSort(sort, SpaceType.Type.department_space);
        }
        FileFolderService.getInstance().updateDepartmentCache(fragment.department, result.getItems(), offset);
        return result;
    }

    @Override
    public List<? extends BaseItem> loadFromCache() {
        // Reads the department's folder contents from the local service, which loadFromNet keeps
        // updated.
        return FileFolderService.getInstance().queryDepartmentFolder(fragment.department);
    }
}
