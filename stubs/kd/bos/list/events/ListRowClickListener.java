// Stand-in of the platform API (kd.bos): listener of list row clicks
package kd.bos.list.events;

public interface ListRowClickListener {

    void listRowClick(ListRowClickEvent evt);
}
