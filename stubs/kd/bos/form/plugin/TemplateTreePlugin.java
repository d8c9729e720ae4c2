// Stand-in of the platform API (kd.bos): base class of tree list plug-ins
package kd.bos.form.plugin;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;

public abstract class TemplateTreePlugin extends AbstractListPlugin {

    public void refreshNode(RefreshNodeEvent e) {
    }

    /** The tree list view this plug-in is on (its getTreeModel holds the tree filters). */
    public ListView getTreeListView() {
        return (ListView) getView();
    }
}
