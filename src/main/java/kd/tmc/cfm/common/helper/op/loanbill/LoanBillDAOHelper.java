package kd.tmc.cfm.common.helper.op.loanbill;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * 提款单（cfm_loanbill）数据查询。
 */
public class LoanBillDAOHelper {

    /**
     * Submitted or audited loan bills of the contract with their syndicate rows' bank credit
     * limits: one row per bill and syndicate row, columns id and
     * banksyndicate_entry.e_bankcreditlimit (the limit id).
     */
    public static DynamicObjectCollection getBanksCreditByContractId(Long contractId) {
        QFilter filter = new QFilter("loancontractbill", "=", contractId)
                .and("billstatus", "in", new String[]{BillStatusEnum.SUBMIT.getValue(), BillStatusEnum.AUDIT.getValue()});
        return QueryServiceHelper.query("cfm_loanbill", "id,banksyndicate_entry.e_bankcreditlimit", filter.toArray());
    }
}
