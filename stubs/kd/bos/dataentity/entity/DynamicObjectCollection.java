// Stand-in of the platform API (kd.bos): list of DynamicObjects (entry rows, mulbasedata rows, query rows)
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private DynamicObjectType type;
    private Object parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = parent;
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent, Collection<DynamicObject> items) {
        this(type, parent);
        addAll(items);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    /** Appends a new row of the collection's type; entry rows get seq = position (1-based). */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type == null ? new DynamicObjectType("row") : type);
        if (row.containsProperty("seq")) {
            row.set("seq", size() + 1);
        }
        add(row);
        return row;
    }

    @Override
    public boolean add(DynamicObject o) {
        adopt(o);
        return super.add(o);
    }

    @Override
    public void add(int index, DynamicObject o) {
        adopt(o);
        super.add(index, o);
    }

    @Override
    public boolean addAll(Collection<? extends DynamicObject> c) {
        c.forEach(this::adopt);
        return super.addAll(c);
    }

    private void adopt(DynamicObject o) {
        if (o != null && parent instanceof DynamicObject && o.getDynamicObjectType() == type) {
            o.setParent(parent);
        }
    }

    public int getRowCount() {
        return size();
    }
}
