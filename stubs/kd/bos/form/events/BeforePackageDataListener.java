// Stand-in of the platform API (kd.bos): listener of list data pages before they are shown
package kd.bos.form.events;

public interface BeforePackageDataListener {

    void beforePackageData(BeforePackageDataEvent evt);
}
