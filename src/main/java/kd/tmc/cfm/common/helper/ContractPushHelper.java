package kd.tmc.cfm.common.helper;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 合同下推后续单据：在新页签中以新增状态打开目标单据，携带来源单据。
 */
public class ContractPushHelper {

    /** Custom parameter with the source bill id of a pushed bill. */
    public static final String PARAM_SOURCEBILLID = "sourcebillid";
    /** Custom parameter with the source entity of a pushed bill. */
    public static final String PARAM_SOURCEENTITY = "sourceentity";

    /** Shows a new contract extension bill (cfm_contractextendbill) pushed from the contract. */
    public static void pushExtend(IFormView view, Long contractId) {
        showPushedBill(view, "cfm_contractextendbill", view.getEntityId(), contractId);
    }

    /**
     * Shows a new bill of the target form in a new tab, created from the source bill: the source
     * entity and id go along as sourceentity and sourcebillid.
     */
    static void showPushedBill(IFormView view, String targetFormId, String sourceEntity, Long sourceBillId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(targetFormId);
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.setCustomParam(PARAM_SOURCEENTITY, sourceEntity);
        parameter.setCustomParam(PARAM_SOURCEBILLID, sourceBillId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }
}
