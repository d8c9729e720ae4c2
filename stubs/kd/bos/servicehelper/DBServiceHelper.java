// Stand-in of the platform API (kd.bos): database services (id generation)
package kd.bos.servicehelper;

import kd.bos.orm.DataStore;

public class DBServiceHelper {

    /** Increasing ids, above every id in the store. */
    public static long genGlobalLongId() {
        return DataStore.nextId();
    }
}
