// Stand-in of the platform API (kd.bos): a tree list (re)loads the nodes under a node
package kd.bos.form.control.events;

import java.util.EventObject;

public class RefreshNodeEvent extends EventObject {

    public RefreshNodeEvent(Object source, Object nodeId) {
        super(source);
    }
}
