// Replacement of the treasury base library (kd.tmc.fbp): credit limit use request
package kd.tmc.fbp.common.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One request to use (occupy) a credit limit for a business bill.
 */
public class CreditLimitUseBean {

    /** 授信额度 id */
    private Long creditLimitId;

    /** 授信额度编号 */
    private String creditLimitNo;

    /** 业务单据的实体标识 */
    private String sourceEntity;

    /** 业务单据 id */
    private Long sourceBillId;

    /** 业务单据分录行 id（额度在分录上时） */
    private Long sourceBillEntryId;

    /** 业务单据编号 */
    private String sourceBillNo;

    /** 占用授信的组织 id */
    private Long orgId;

    /** 授信金融机构 id */
    private Long finOrgId;

    /** 授信对象类型，取 CreditFinTypeEnum 的值 */
    private String creditFinType;

    /** 授信类别 id */
    private Long creditTypeId;

    /** 授信品种名称（如融资品种名称） */
    private String creditVariety;

    /** 业务币种 id */
    private Long currencyId;

    /** 业务金额（业务币种） */
    private BigDecimal bizAmt;

    /** 本次最多占用的额度 */
    private BigDecimal maxAmt;

    /** 占用比例（百分数，100 表示全额占用） */
    private BigDecimal creditRatio;

    /** 占用开始日 */
    private Date startDate;

    /** 占用结束日 */
    private Date endDate;

    /** true 为预占用，false 为实占用 */
    private boolean preOccupy;

    public Long getCreditLimitId() {
        return creditLimitId;
    }

    public void setCreditLimitId(Long creditLimitId) {
        this.creditLimitId = creditLimitId;
    }

    public String getCreditLimitNo() {
        return creditLimitNo;
    }

    public void setCreditLimitNo(String creditLimitNo) {
        this.creditLimitNo = creditLimitNo;
    }

    public String getSourceEntity() {
        return sourceEntity;
    }

    public void setSourceEntity(String sourceEntity) {
        this.sourceEntity = sourceEntity;
    }

    public Long getSourceBillId() {
        return sourceBillId;
    }

    public void setSourceBillId(Long sourceBillId) {
        this.sourceBillId = sourceBillId;
    }

    public Long getSourceBillEntryId() {
        return sourceBillEntryId;
    }

    public void setSourceBillEntryId(Long sourceBillEntryId) {
        this.sourceBillEntryId = sourceBillEntryId;
    }

    public void setSourceBillNo(String sourceBillNo) {
        this.sourceBillNo = sourceBillNo;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public void setFinOrgId(Long finOrgId) {
        this.finOrgId = finOrgId;
    }

    public void setCreditFinType(String creditFinType) {
        this.creditFinType = creditFinType;
    }

    public Long getCreditTypeId() {
        return creditTypeId;
    }

    public void setCreditTypeId(Long creditTypeId) {
        this.creditTypeId = creditTypeId;
    }

    public String getCreditVariety() {
        return creditVariety;
    }

    public void setCreditVariety(String creditVariety) {
        this.creditVariety = creditVariety;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public BigDecimal getBizAmt() {
        return bizAmt;
    }

    public void setBizAmt(BigDecimal bizAmt) {
        this.bizAmt = bizAmt;
    }

    public BigDecimal getMaxAmt() {
        return maxAmt;
    }

    public void setMaxAmt(BigDecimal maxAmt) {
        this.maxAmt = maxAmt;
    }

    public BigDecimal getCreditRatio() {
        return creditRatio;
    }

    public void setCreditRatio(BigDecimal creditRatio) {
        this.creditRatio = creditRatio;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isPreOccupy() {
        return preOccupy;
    }

    public void setPreOccupy(boolean preOccupy) {
        this.preOccupy = preOccupy;
    }
}
