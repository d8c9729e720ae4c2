// Stand-in of the platform API (kd.bos): edit control bound to a field
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public void setCaption(LocaleString caption) {
        getView().log("caption " + getKey() + " = " + caption);
    }
}
