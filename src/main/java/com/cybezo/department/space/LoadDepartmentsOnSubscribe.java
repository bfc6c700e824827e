/*
 * Emits the sub-departments of the fragment's department for the combined load, on the io
 * scheduler. When the user's space department status is 1, it may emit twice: cached, then
 * fetched. Otherwise it emits a single empty list, so combineLatest can still produce output that
 * holds only folder items.
 */
package com.cybezo.department.space;

import com.cybezo.contacts.business.ContactOperatorHelper;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.coredata.DepartmentService;
import com.cybezo.model.department.Department;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class LoadDepartmentsOnSubscribe implements ObservableOnSubscribe<List<Department>> {
    final DepartmentSpaceFolderListFragment fragment;

    LoadDepartmentsOnSubscribe(DepartmentSpaceFolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void subscribe(ObservableEmitter<List<Department>> emitter) throws IOException {
        ArrayList<Department> data;
        if (AppDataCache.getUserInfo().getSpaceDepartmentStatus() == 1) {
            // Emit cached sub-departments first, then the freshly fetched ones
            data = DepartmentService.getInstance(fragment.getContext()).queryByParentId(this.fragment.department.getId());
            // An empty cache emits nothing, which leaves the fetched list as the first department
            // emission.
            if (!CollectionUtils.isEmpty(data)) {
                emitter.onNext(data);
            }
            data = new ArrayList<>();
            Department departments = ContactOperatorHelper.fetchDepartment(fragment.getContext(), this.fragment.department.getId(), true);
            if (departments != null) {
                // A null fetch result still leads to an empty list being emitted, and that clears
                // any rows shown from the cache.
                data.addAll(departments.getChildren());
            }
        } else {
            data = new ArrayList<>();
        }
        emitter.onNext(data);
    }
}
