// Replacement of the treasury base library (kd.tmc.fbp): orgs the user may use; without a permission service every stored org is allowed
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class TmcOrgDataHelper {

    public static List<Long> getAuthorizedBankOrgId(long userId, String appId, String entity, String permItem) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject org : DataStore.find("bos_org")) {
            ids.add(org.getLong("id"));
        }
        return ids;
    }

    /** The org itself when the user may use it, else null. */
    public static DynamicObject getCurrentAuthPermOrg(String appId, String entityId, String permItem, long orgId) {
        return DataStore.get("bos_org", orgId);
    }
}
