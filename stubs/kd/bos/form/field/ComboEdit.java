// Stand-in of the platform API (kd.bos): combo field control; its options are kept by the view
package kd.bos.form.field;

import java.util.List;

public class ComboEdit extends FieldEdit {

    public void setComboItems(List<ComboItem> comboItems) {
        getView().setComboItems(getKey(), comboItems);
    }
}
