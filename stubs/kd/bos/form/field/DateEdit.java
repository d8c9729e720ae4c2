// Stand-in of the platform API (kd.bos): date field control
package kd.bos.form.field;

public class DateEdit extends FieldEdit {

    /** Format of the posted text of the field. */
    public String getFormatString() {
        return "yyyy-MM-dd";
    }
}
