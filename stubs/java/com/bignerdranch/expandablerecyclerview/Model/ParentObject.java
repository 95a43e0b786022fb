// Stands in for the expandable-RecyclerView library's (1.x) ParentObject: a row that holds child rows.
package com.bignerdranch.expandablerecyclerview.Model;

import java.util.List;

public interface ParentObject {
    List<Object> getChildObjectList();

    void setChildObjectList(List<Object> list);
}
