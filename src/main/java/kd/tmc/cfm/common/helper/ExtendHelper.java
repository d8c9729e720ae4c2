package kd.tmc.cfm.common.helper;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * 合同展期校验。
 */
public class ExtendHelper {

    /**
     * Whether the (audited, registered or executing) contract may be extended: not when it already
     * has an extension bill (cfm_contractextendbill) that is not audited yet. The right side is the
     * message when it may not.
     */
    public static Pair<Boolean, String> isExtendAllowed(DynamicObject contract) {
        QFilter filter = new QFilter("sourcebillid", "=", contract.getPkValue())
                .and("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
        if (QueryServiceHelper.exists("cfm_contractextendbill", filter.toArray())) {
            return Pair.of(Boolean.FALSE, String.format(ResManager.loadKDString(
                    "合同%s存在未审核的展期单，不能再次展期。", "ExtendHelper_0", "tmc-cfm-common"),
                    contract.getString("billno")));
        }
        return Pair.of(Boolean.TRUE, "");
    }
}
