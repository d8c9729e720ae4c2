// Stand-in of the platform API (kd.bos): listener adding filters to a list control
package kd.bos.form.events;

public interface SetFilterListener {

    void setFilter(SetFilterEvent evt);
}
