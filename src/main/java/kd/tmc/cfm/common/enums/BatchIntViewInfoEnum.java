/*
 * Describes each batch interest-posting page by its form id: the loan type it filters on, the
 * business type written to the batch bill, and the interest bill form it produces.
 * getInfoEnumByFormId resolves a page from the form id the caller is showing, and the getters then
 * supply that page's settings. getName turns the stored caption and key into display text. The
 * form ids differ across all constants, so at most one constant matches.
 */
package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 批量利息入账单的页面信息：按批量入账单表单标识给出借款类型、业务类型（BillTypeEnum 取值）
 * 和关联的利息单表单标识。
 */
public enum BatchIntViewInfoEnum {
    CFM_BANKLOAN("cfm_intbill_batch_b", "loan", "loan", "cfm_interestbill_b_l",
            "银行借款批量利息入账", "BatchIntViewInfoEnum_0"),
    CFM_ENTRUSTLOAN("cfm_intbill_batch_e", "ec", "loan", "cfm_interestbill_e_l",
            "企业借款批量利息入账", "BatchIntViewInfoEnum_1"),
    CFM_INVEST("cfm_intbill_batch_invest", "ec", "loan", "cim_interestbill",
            "投资批量利息入账", "BatchIntViewInfoEnum_2"),
    CFM_BOND("cfm_intbill_batch_bond", "bond", "loan", "cfm_interestbill_bond",
            "债券批量付息", "BatchIntViewInfoEnum_3"),
    IFM_LOAN("ifm_intbill_batch_loan", "loan", "loan", "ifm_interestbill",
            "贷款批量利息入账", "BatchIntViewInfoEnum_4"),
    IFM_BANK("ifm_intbill_batch_bank", "", "currentint", "ifm_currentintbill",
            "银行账户批量利息入账", "BatchIntViewInfoEnum_5"),
    IFM_PREINT("ifm_intbill_batch_pre", "", "preint", "ifm_preinterestbill",
            "批量预提利息", "BatchIntViewInfoEnum_6"),
    IFM_DEPOSITPREINT("ifm_depositprebatch", "deposit", "preint", "ifm_depositpreintbill",
            "定期存款批量预提利息", "BatchIntViewInfoEnum_7");

    /**
     * Form id of the batch page. getInfoEnumByFormId matches on this key, and no getter exposes
     * it.
     */
    private final String formId;
    private final String loanType;
    private final String operateType;
    private final String intBillFormId;
    private final String caption;
    private final String captionKey;

    BatchIntViewInfoEnum(String formId, String loanType, String operateType, String intBillFormId,
                         String caption, String captionKey) {
        this.formId = formId;
        this.loanType = loanType;
        this.operateType = operateType;
        this.intBillFormId = intBillFormId;
        this.caption = caption;
        this.captionKey = captionKey;
    }

    /** LoanTypeEnum value, "" where the page covers several loan types. */
    public String getLoanType() {
        return loanType;
    }

    /** BillTypeEnum value written to the batch bill's biztype. */
    public String getOperateType() {
        return operateType;
    }

    public String getIntBillFormId() {
        return intBillFormId;
    }

    public String getName() {
        // Looks up the caption under captionKey in the tmc-cfm-common resource, with the Chinese
        // caption as the fallback text and no format arguments.
        return ResManager.loadKDString(caption, captionKey, "tmc-cfm-common", new Object[0]);
    }

    /**
     * @return the page info for this batch bill form id, or null for an empty or unknown id
     */
    public static BatchIntViewInfoEnum getInfoEnumByFormId(String formId) {
        for (BatchIntViewInfoEnum info : values()) {
            // The comparison runs from the constant's side, so a null formId matches nothing and
            // falls through to null instead of throwing.
            if (info.formId.equals(formId)) {
                return info;
            }
        }
        return null;
    }
}
