package kd.tmc.cfm.common.helper;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.tmc.cfm.common.enums.BizTypeEnum;

/**
 * 表单参数：合同/借据页面的业务类型（BizTypeEnum 取值）及其后续单据的表单。
 */
public class FormParameterHelper {

    /** Custom parameter of the form that holds its biz types (a collection or "loan,sl"). */
    public static final String PARAM_BIZTYPE = "biztype";

    /**
     * Biz types of the form: the biztype custom parameter when given, otherwise those the form id
     * stands for (bank loan contract: loan and sl, enterprise loan: ec and entrust, bond plan: bond).
     */
    public static Set<String> getBizTypes(IFormView view) {
        Set<String> bizTypes = new LinkedHashSet<>();
        Object param = view.getFormShowParameter().getCustomParam(PARAM_BIZTYPE);
        if (param instanceof Collection) {
            for (Object v : (Collection<?>) param) {
                bizTypes.add(String.valueOf(v).trim());
            }
        } else if (param != null) {
            for (String v : param.toString().split(",")) {
                if (!v.trim().isEmpty()) {
                    bizTypes.add(v.trim());
                }
            }
        }
        if (!bizTypes.isEmpty()) {
            return bizTypes;
        }
        String formId = view.getFormShowParameter().getFormId();
        if ("cfm_loancontract_bl_l".equals(formId) || "cfm_loanbill_b_l".equals(formId)) {
            bizTypes.add(BizTypeEnum.LOAN.getValue());
            bizTypes.add(BizTypeEnum.SL.getValue());
        } else if ("cfm_loancontract_ic_l".equals(formId) || "cfm_loanbill_e_l".equals(formId)) {
            bizTypes.add(BizTypeEnum.EC.getValue());
            bizTypes.add(BizTypeEnum.ENTRUST.getValue());
        } else if ("cfm_loancontract_bo".equals(formId) || "cfm_loanbill_bond".equals(formId)) {
            bizTypes.add(BizTypeEnum.BOND.getValue());
        }
        return bizTypes;
    }

    /** Loan bill form of the page: investment, bank, enterprise or bond loan bill, else cfm_loanbill. */
    public static String getLoanBillFormByBizType(IFormView view) {
        if (isInvest(view)) {
            return "cim_invest_loanbill";
        }
        Set<String> bizTypes = getBizTypes(view);
        if (bizTypes.contains(BizTypeEnum.LOAN.getValue()) || bizTypes.contains(BizTypeEnum.SL.getValue())) {
            return "cfm_loanbill_b_l";
        }
        if (bizTypes.contains(BizTypeEnum.EC.getValue()) || bizTypes.contains(BizTypeEnum.ENTRUST.getValue())) {
            return "cfm_loanbill_e_l";
        }
        if (bizTypes.contains(BizTypeEnum.BOND.getValue())) {
            return "cfm_loanbill_bond";
        }
        return "cfm_loanbill";
    }

    /** Repayment bill form of the page: cim_invest_repaybill for investment pages, else cfm_repaymentbill. */
    public static String getRepayBillFormByBizType(IFormView view) {
        return isInvest(view) ? "cim_invest_repaybill" : "cfm_repaymentbill";
    }

    /** Opens the bill in view status in a new tab. */
    public static void showForm(IFormView view, String formId, Object pkId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    private static boolean isInvest(IFormView view) {
        String formId = view.getFormShowParameter().getFormId();
        return formId != null && formId.startsWith("cim_");
    }
}
