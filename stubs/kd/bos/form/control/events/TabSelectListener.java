// Stand-in of the platform API (kd.bos): listener of tab page selection
package kd.bos.form.control.events;

public interface TabSelectListener {

    void tabSelected(TabSelectEvent evt);
}
