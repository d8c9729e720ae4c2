// Stand-in of the platform API (kd.bos): model of the tree of a tree list (its node filters)
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.orm.query.QFilter;

public interface ITreeModel {

    /** Filters on the tree's node records; modifiable. */
    List<QFilter> getTreeFilter();
}
