// Replacement of the treasury base library (kd.tmc.fbp): credit limit use records (cfm_credituse)
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.fbp.common.model.CreditLimitUseBean;

public class CreditLimitServiceHelper {

    public static DynamicObject getCreditUseBill(Long srcBillId, String srcEntity) {
        return CreditLimitHelper.getCreditUseBill(srcBillId, srcEntity);
    }

    /**
     * Stores the use of the credit limit (by id, else by number) by the source bill, replacing
     * its open one.
     */
    public static void autoUseCreditLimit(CreditLimitUseBean bean) {
        DynamicObject use = getCreditUseBill(bean.getSourceBillId(), bean.getSourceEntity());
        if (use == null) {
            use = new DynamicObject(EntityMetadataCache.getDataEntityType("cfm_credituse"));
        } else {
            use = DataStore.get("cfm_credituse", use.getPkValue());
        }
        List<DynamicObject> byNumber = DataStore.find("cfm_creditlimit", new QFilter("number", "=", bean.getCreditLimitNo()));
        use.set("creditlimit", bean.getCreditLimitId() != null || byNumber.isEmpty() ? bean.getCreditLimitId() : byNumber.get(0));
        use.set("sourcebillid", bean.getSourceBillId());
        use.set("sourcebilltype", bean.getSourceEntity());
        use.set("isrelease", "0");
        use.set("creditratio", bean.getCreditRatio());
        use.set("realamt", bean.getBizAmt());
        use.set("currency", bean.getCurrencyId());
        DataStore.save(use);
    }
}
