package kd.tmc.cfm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 额度使用单（cfm_credituse）查询。
 */
public class CreditLimitHelper {

    /**
     * The credit use record of a source bill that is not released, or null. Records that name
     * their source entity (sourcebilltype) must name srcEntity.
     */
    public static DynamicObject getCreditUseBill(Long srcBillId, String srcEntity) {
        if (srcBillId == null || srcBillId == 0L) {
            return null;
        }
        QFilter filter = new QFilter("sourcebillid", "=", srcBillId)
                .and(new QFilter("isrelease", "=", "0"))
                .and(new QFilter("sourcebilltype", "=", srcEntity).or("sourcebilltype", "is null", null));
        return BusinessDataServiceHelper.loadSingle("cfm_credituse",
                "id,creditlimit,creditratio,realamt,currency", filter.toArray());
    }
}
