// Stand-in of the platform API (kd.bos): listener of clicks on a control (button, text field)
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {

    default void click(EventObject evt) {
    }
}
