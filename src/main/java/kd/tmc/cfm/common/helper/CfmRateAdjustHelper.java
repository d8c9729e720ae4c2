package kd.tmc.cfm.common.helper;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.BatchRateAdjustViewInfoEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;

/**
 * 利率调整单（按合同发起）的打开。
 */
public class CfmRateAdjustHelper {

    /**
     * Opens the rate adjust bill of the contract's data source (cfm, invest, ifm or bond) in a new
     * tab: the given unaudited bill for editing, or with no id a new bill launched from the
     * contract (custom params contractId, dataSource, dataSrc=contractBill and formid, as the batch
     * navigation reads them).
     */
    public static void showRateAdjustForm(Long rateAdjustId, Long contractId, IFormView view) {
        DynamicObject contract = QueryServiceHelper.queryOne("cfm_loancontractbill", "id,datasource,loantype",
                new QFilter("id", "=", contractId).toArray());
        String dataSource = contract == null ? null : contract.getString("datasource");
        if (contract != null && LoanTypeEnum.isBond(contract.getString("loantype"))) {
            dataSource = BatchRateAdjustViewInfoEnum.BOND.getDataSource();
        }
        BatchRateAdjustViewInfoEnum viewInfo = BatchRateAdjustViewInfoEnum.CFM;
        for (BatchRateAdjustViewInfoEnum info : BatchRateAdjustViewInfoEnum.values()) {
            if (info.getDataSource().equals(dataSource)) {
                viewInfo = info;
            }
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(viewInfo.getFormId());
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        if (rateAdjustId != null && rateAdjustId != 0L) {
            parameter.setPkId(rateAdjustId);
            parameter.setStatus(OperationStatus.EDIT);
        } else {
            parameter.setStatus(OperationStatus.ADDNEW);
            parameter.setCustomParam("contractId", contractId);
            parameter.setCustomParam("dataSource", viewInfo.getDataSource());
            parameter.setCustomParam("dataSrc", "contractBill");
            parameter.setCustomParam("formid", viewInfo.getFormId());
        }
        view.showForm(parameter);
    }
}
