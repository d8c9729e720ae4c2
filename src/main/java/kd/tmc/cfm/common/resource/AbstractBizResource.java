package kd.tmc.cfm.common.resource;

import kd.bos.dataentity.resource.ResManager;

/**
 * Messages the financing plug-ins show for contracts and loan bills. The wording depends on the
 * business the bill comes from (financing, internal finance, investment, bond); a subclass names
 * the documents and actions of its business, and BizResourceFactory picks it by data source.
 */
public abstract class AbstractBizResource {

    private static final String PROJECT = "tmc-cfm-common";

    /** Name of the contract, e.g. 借款合同. */
    protected abstract String getContractName();

    /** Name of the loan bill drawn on the contract, e.g. 提款单. */
    protected abstract String getLoanBillName();

    /** Name of the draw action, e.g. 提款. */
    protected abstract String getDrawName();

    /** Name of the repay action, e.g. 还款. */
    protected abstract String getRepayName();

    private static String msg(String text, String key, Object... args) {
        String pattern = ResManager.loadKDString(text, key, PROJECT, new Object[0]);
        return args.length == 0 ? pattern : String.format(pattern, args);
    }

    /** The contract is not audited. */
    public String getCbStatusError() {
        return msg("%s的单据状态不是已审核，不能进行此操作。", "AbstractBizResource_0", getContractName());
    }

    /** A bond contract is neither registered nor executing. */
    public String getCbBondContractStatusError() {
        return msg("债券发行计划的状态不是已登记或执行中，不能进行此操作。", "AbstractBizResource_1");
    }

    /** The contract is neither registered nor executing. */
    public String getCbContractStatusError() {
        return msg("%s的合同状态不是已登记或执行中，不能进行此操作。", "AbstractBizResource_2", getContractName());
    }

    /** The bill has not been confirmed by the counterparty. */
    public String getConfirmStatusError() {
        return msg("单据的确认状态不是已确认，不能进行此操作。", "AbstractBizResource_3");
    }

    /** Nothing is left to draw on the contract. */
    public String getCbNotDrawamount() {
        return msg("%1$s的未%2$s金额为0，不能%2$s。", "AbstractBizResource_4", getContractName(), getDrawName());
    }

    /** An audited loan bill in another currency blocks the rate adjustment. */
    public String getDiffCurrencyLoanMsg() {
        return msg("存在与%1$s币别不同的已审核%2$s，不能进行利率调整。", "AbstractBizResource_5",
                getContractName(), getLoanBillName());
    }

    /** An audited loan bill in another currency blocks the repayment. */
    public String getDiffCurrencyRepayMsg() {
        return msg("存在与%1$s币别不同的已审核%2$s，不能%3$s。", "AbstractBizResource_6",
                getContractName(), getLoanBillName(), getRepayName());
    }

    /** The contract's rate can't be adjusted from this page. */
    public String checkContractBillsAdjustOp() {
        return msg("该合同来源于%1$s，不能在此进行利率调整，请在%1$s中操作。", "AbstractBizResource_7", getContractName());
    }

    /** The loan bill has no interest calculation detail. */
    public String getLbInterestcalCheck() {
        return msg("%s没有计息明细。", "AbstractBizResource_8", getLoanBillName());
    }

    /** The contract or the interest start date is missing. */
    public String getValidContractIsNotNull() {
        return msg("请先填写%s和起息日。", "AbstractBizResource_9", getContractName());
    }

    /** The start date is after the expiry date. */
    public String getStartDateAfterEndDate() {
        return msg("起息日不能晚于到期日。", "AbstractBizResource_10");
    }

    /** The start date is after the contract's end date. */
    public String getLoanDateAfterEndDate() {
        return msg("%1$s日期不能晚于%2$s的到期日。", "AbstractBizResource_11", getDrawName(), getContractName());
    }

    /** The start date is after the contract's extended expiry date. */
    public String getStartDateExtendEndDate() {
        return msg("%1$s日期不能晚于%2$s的展期到期日。", "AbstractBizResource_12", getDrawName(), getContractName());
    }

    /** The draw amount is zero. */
    public String getLbDrawamountZeroChecksum() {
        return msg("%s金额不能为0。", "AbstractBizResource_13", getDrawName());
    }

    /** The draw amount exceeds what is left to draw. */
    public String getLbLessThanNotDrawAmountCheck() {
        return msg("%1$s金额不能大于未%1$s金额。", "AbstractBizResource_14", getDrawName());
    }

    /** The loan bill has no unpaid amount. */
    public String getUnRepayAmtIsNotNull() {
        return msg("%1$s的未%2$s金额为空，不能%2$s。", "AbstractBizResource_15", getLoanBillName(), getRepayName());
    }

    /** The loan bill is closed out or still being drawn. */
    public String getLbPushrepaymentbillError() {
        return msg("%1$s已结清或尚在%2$s中，不能%3$s。", "AbstractBizResource_16",
                getLoanBillName(), getDrawName(), getRepayName());
    }

    /** The loan bill is not audited. */
    public String getLbLoanbillPushRepaymentbillError() {
        return msg("只有已审核的%1$s才能%2$s。", "AbstractBizResource_17", getLoanBillName(), getRepayName());
    }

    /** The amortised principal exceeds the draw amount. */
    public String checkFixedRepayAmount() {
        return msg("摊销本金不能大于本次%s金额。", "AbstractBizResource_18", getDrawName());
    }

    /** An unaudited loan bill, or a loan bill starting at rate 0, blocks the rate adjustment. */
    public String getCbInterestUnAdjustOp() {
        return msg("所选合同存在未审核的%1$s或起始利率为0的%1$s，不能进行利率调整。", "AbstractBizResource_19",
                getLoanBillName());
    }
}
