/*
 * Maps each rate-adjust bill form to the contract selection list it opens, its permission entity
 * and its data source code. Callers resolve a constant either from the form id through
 * getInfoEnumByFormId or by scanning the constants for a matching data source. They then read the
 * getters.
 */
package kd.tmc.cfm.common.enums;

/**
 * 批量利率调整的页面信息：按发起页面（利率调整单）表单标识给出合同选择列表的表单、
 * 权限实体和数据来源（DataSourceEnum 取值，cfm 为融资）。
 */
public enum BatchRateAdjustViewInfoEnum {
    CFM("cfm_rateadjustbill", "cfm_loancontractbill_f7", "cfm_rateadjustbill", "cfm"),
    INVEST("cim_rateadjustbill", "cim_loancontractbill_f7", "cim_rateadjustbill", "invest"),
    IFM("ifm_rateadjustbill", "ifm_loancontractbill", "ifm_rateadjustbill", "ifm"),
    BOND("cfm_rateadjustbill_bond", "cfm_loancontract_bo_f7", "cfm_rateadjustbill_bond", "bond");

    private final String formId;
    private final String contractFormId;
    /**
     * In every constant this equals formId, so each page is its own permission entity.
     */
    private final String parentEntityId;
    private final String dataSource;

    BatchRateAdjustViewInfoEnum(String formId, String contractFormId, String parentEntityId, String dataSource) {
        this.formId = formId;
        this.contractFormId = contractFormId;
        this.parentEntityId = parentEntityId;
        this.dataSource = dataSource;
    }

    public String getFormId() {
        return formId;
    }

    public String getContractFormId() {
        return contractFormId;
    }

    public String getParentEntityId() {
        return parentEntityId;
    }

    public String getDataSource() {
        return dataSource;
    }

    /**
     * @return the page info for this rate adjust form id, or null for an empty or unknown id
     */
    public static BatchRateAdjustViewInfoEnum getInfoEnumByFormId(String formId) {
        for (BatchRateAdjustViewInfoEnum info : values()) {
            // A null formId matches no constant, because equals is called on the stored id.
            if (info.formId.equals(formId)) {
                return info;
            }
        }
        return null;
    }
}
