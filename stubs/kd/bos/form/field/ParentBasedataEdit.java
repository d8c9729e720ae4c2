// Stand-in of the platform API (kd.bos): parent field control of a tree basedata
package kd.bos.form.field;

public class ParentBasedataEdit extends BasedataEdit {
}
