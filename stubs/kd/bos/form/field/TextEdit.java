// Stand-in of the platform API (kd.bos): text field control
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
