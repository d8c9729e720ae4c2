package kd.tmc.cfm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;

/**
 * 借款合同：授信额度的使用规则和下推提款、还款。
 */
public class CfmContractBillHelper {

    /**
     * Whether a loan of this type with this creditor type is granted on a credit limit: bank,
     * syndicated and bond loans on a bank or non-bank financial institution's limit (bonds with any
     * creditor), enterprise and entrusted loans on an inner unit's or settlement center's limit.
     */
    public static boolean creditLoanType(String loanType, String creditorType) {
        if (BizTypeEnum.isBond(loanType)) {
            return true;
        }
        if (BizTypeEnum.isLoan(loanType) || BizTypeEnum.isSL(loanType)) {
            return isFinOrgCreditor(creditorType);
        }
        if (BizTypeEnum.isEC(loanType) || BizTypeEnum.isEntrust(loanType)) {
            return CreditorTypeEnum.INNERUNIT.getValue().equals(creditorType)
                    || CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType);
        }
        return false;
    }

    /**
     * Whether a saved (not yet submitted) contract already pre-occupies its credit limit: bank and
     * syndicated loans from a bank or non-bank financial institution.
     */
    public static boolean creditPreUse(String loanType, String creditorType) {
        return (BizTypeEnum.isLoan(loanType) || BizTypeEnum.isSL(loanType)) && isFinOrgCreditor(creditorType);
    }

    /** As mayUseCreditLimit(DynamicObject) on the model's data entity. */
    public static boolean mayUseCreditLimit(IDataModel model) {
        return mayUseCreditLimit(model.getDataEntity());
    }

    /**
     * Whether the contract may use a credit limit, by its loan type and creditor type (for
     * contracts from investment the debtor type stands for the creditor type).
     */
    public static boolean mayUseCreditLimit(DynamicObject contract) {
        String creditorType = DataSourceEnum.INVEST.getValue().equals(contract.getString("datasource"))
                ? contract.getString("debtortype") : contract.getString("creditortype");
        return creditLoanType(contract.getString("loantype"), creditorType);
    }

    /** Whether the contract must use a credit limit: it may, and its product factory requires one (iscreditlimit). */
    public static boolean mustUseCreditLimit(DynamicObject contract) {
        DynamicObject productFactory = contract.getDynamicObject("productfactory");
        return productFactory != null && productFactory.getBoolean("iscreditlimit") && mayUseCreditLimit(contract);
    }

    /** Shows a new loan bill of the page's loan bill form, pushed from the contract. */
    public static void pushLoanBill(IFormView view, Long contractId) {
        ContractPushHelper.showPushedBill(view, FormParameterHelper.getLoanBillFormByBizType(view),
                view.getEntityId(), contractId);
    }

    /** Shows a new repayment bill of the page's repayment form, pushed from the contract. */
    public static void contractRepay(Long contractId, IFormView view) {
        ContractPushHelper.showPushedBill(view, FormParameterHelper.getRepayBillFormByBizType(view),
                view.getEntityId(), contractId);
    }

    private static boolean isFinOrgCreditor(String creditorType) {
        return CreditorTypeEnum.BANK.getValue().equals(creditorType)
                || CreditorTypeEnum.FINORG.getValue().equals(creditorType);
    }
}
