/*
 * Pairs a department list with an item list; either may be null.
 */
package com.cybezo.department.model

import com.cybezo.model.department.Department
import com.cybezo.model.item.BaseItem

class DepartInfoAndFolder(val departments: List<Department>?,val items:List<BaseItem>?)
