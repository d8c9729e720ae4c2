// Replacement of the treasury base library (kd.tmc.fbp): credit limit use records (cfm_credituse)
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.model.CreditLimitUseBean;

public class CreditLimitServiceHelper {

    private static final String CREDIT_USE = "cfm_credituse";

    /**
     * The credit use record of a source bill that is not released, or null. Records that name
     * their source entity (sourcebilltype) must name srcEntity.
     */
    public static DynamicObject getCreditUseBill(Long srcBillId, String srcEntity) {
        if (srcBillId == null || srcBillId == 0L) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(CREDIT_USE, "id,creditlimit,creditratio,realamt,currency",
                openUseFilter(srcBillId, srcEntity).toArray());
    }

    /**
     * Stores the use of the credit limit (by id, else by number) by the source bill (and row) over
     * its start and end dates, replacing the bill's open use of the same limit. The real amount is the business amount
     * times the use ratio, at most the maximum amount.
     */
    public static void autoUseCreditLimit(CreditLimitUseBean bean) {
        Object limitId = bean.getCreditLimitId();
        if (limitId == null) {
            List<DynamicObject> byNumber = DataStore.find("cfm_creditlimit", new QFilter("number", "=", bean.getCreditLimitNo()));
            limitId = byNumber.isEmpty() ? null : byNumber.get(0).getPkValue();
        }
        List<DynamicObject> open = DataStore.find(CREDIT_USE, openUseFilter(bean.getSourceBillId(), bean.getSourceEntity())
                .and(new QFilter("creditlimit", "=", limitId)));
        DynamicObject use = open.isEmpty() ? new DynamicObject(EntityMetadataCache.getDataEntityType(CREDIT_USE)) : open.get(0);
        BigDecimal ratio = bean.getCreditRatio() == null ? Constants.ONE_HUNDRED : bean.getCreditRatio();
        BigDecimal realAmt = bean.getBizAmt() == null ? null
                : bean.getBizAmt().multiply(ratio).divide(Constants.ONE_HUNDRED, 10, RoundingMode.HALF_UP).stripTrailingZeros();
        if (realAmt != null && bean.getMaxAmt() != null && realAmt.compareTo(bean.getMaxAmt()) > 0) {
            realAmt = bean.getMaxAmt();
        }
        use.set("creditlimit", limitId);
        use.set("sourcebillid", bean.getSourceBillId());
        use.set("sourcebillentryid", bean.getSourceBillEntryId());
        use.set("sourcebilltype", bean.getSourceEntity());
        use.set("isrelease", "0");
        use.set("creditratio", ratio);
        use.set("realamt", realAmt);
        use.set("currency", bean.getCurrencyId());
        use.set("startdate", bean.getStartDate());
        use.set("enddate", bean.getEndDate());
        DataStore.save(use);
    }

    private static QFilter openUseFilter(Long srcBillId, String srcEntity) {
        return new QFilter("sourcebillid", "=", srcBillId)
                .and(new QFilter("isrelease", "=", "0"))
                .and(new QFilter("sourcebilltype", "=", srcEntity).or("sourcebilltype", "is null", null));
    }
}
