// Stand-in of the platform API (kd.bos): click on a toolbar item
package kd.bos.form.control.events;

import java.util.EventObject;

public class ItemClickEvent extends EventObject {

    public ItemClickEvent(Object source, String itemKey, String operationKey) {
        super(source);
    }
}
