package kd.tmc.cfm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 融资品种（cfm_financingvarieties）的信用类型与引用检查。
 */
public class CfmFinVarietyHelper {

    /** Bills and basedata that reference a financing variety through their finproduct field. */
    private static final String[] REF_ENTITIES = {"cfm_loancontractbill", "cfm_loanbill", "cfm_productfactory"};

    /** Id of the variety's credit type (credittype), or null when the variety has none. */
    public static Long getCreditTypeByFinVarietyId(Long finVarietyId) {
        DynamicObject variety = QueryServiceHelper.queryOne("cfm_financingvarieties", "id,credittype",
                new QFilter("id", "=", finVarietyId).toArray());
        if (variety == null) {
            return null;
        }
        long creditTypeId = variety.getLong("credittype");
        return creditTypeId == 0L ? null : creditTypeId;
    }

    /** True when a stored loan contract, loan bill or product factory references the variety. */
    public static boolean isFinVarietyUsed(Long finVarietyId) {
        for (String entity : REF_ENTITIES) {
            if (QueryServiceHelper.exists(entity, new QFilter("finproduct", "=", finVarietyId).toArray())) {
                return true;
            }
        }
        return false;
    }
}
