// Stand-in of the platform API (kd.bos): listener called before an F7 lookup list opens
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent evt);
}
