package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.ProductFactoryCcyRuleEnum;

/**
 * 提款单/合同共用：币别、产品工厂 F7 过滤，结息计划，下推还款，未提款金额。
 */
public class LoanBillHelper {

    /**
     * Limits the currency F7 by the product factory's currency rule (currencyrule): an assigned
     * rule offers only the factory's currencies, a base-currency rule only the base currency
     * (basecurrency) of the bill's main org; no factory or no rule leaves the list open.
     */
    public static void currencyF7Evt(BeforeF7SelectEvent evt, IDataModel model, IFormView view) {
        DynamicObject productFactory = (DynamicObject) model.getValue("productfactory");
        if (productFactory == null) {
            return;
        }
        String rule = productFactory.getString("currencyrule");
        QFilter filter = null;
        if (ProductFactoryCcyRuleEnum.isAssignCurrency(rule)) {
            DynamicObjectCollection currencies = productFactory.getDynamicObjectCollection("currency");
            Object[] ids = currencies.stream().map(c -> c.getDynamicObject("fbasedataid").getPkValue()).toArray();
            filter = new QFilter("id", "in", ids);
        } else if (ProductFactoryCcyRuleEnum.isBaseCurrency(rule)) {
            String mainOrg = model.getDataEntityType().getMainOrg();
            DynamicObject org = mainOrg == null ? null : (DynamicObject) model.getValue(mainOrg);
            DynamicObject baseCurrency = org == null ? null : org.getDynamicObject("basecurrency");
            if (baseCurrency != null) {
                filter = new QFilter("id", "=", baseCurrency.getPkValue());
            }
        }
        if (filter != null) {
            ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters().add(filter);
        }
    }

    /**
     * Limits the product factory F7 of a loan bill to factories of its loan type (biztype) and of
     * its financing variety, or with no variety set.
     */
    public static void productFactoryF7Evt(BeforeF7SelectEvent evt, IDataModel model, IFormView view) {
        QFilter filter = new QFilter("biztype", "=", model.getValue("loantype"));
        DynamicObject finProduct = (DynamicObject) model.getValue("finproduct");
        if (finProduct != null) {
            filter.and(new QFilter("finproduct", "=", finProduct.getPkValue()).or("finproduct", "=", 0L));
        }
        ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters().add(filter);
    }

    /**
     * The interest settlement plan (interestsettledplan) is only open for input while the rate in
     * rateKey is above zero: with no interest there is nothing to settle. Forms without the plan
     * field are left alone.
     */
    public static void setInterestSettledPlan(IDataModel model, IFormView view, String rateKey) {
        if (model.getProperty("interestsettledplan") == null) {
            return;
        }
        BigDecimal rate = (BigDecimal) model.getValue(rateKey);
        view.setEnable(rate != null && rate.compareTo(BigDecimal.ZERO) > 0, "interestsettledplan");
    }

    /** Shows a new repayment bill pushed from the loan bill. */
    public static void pushRepaymentbill(IFormView view, Long loanBillId) {
        ContractPushHelper.showPushedBill(view, FormParameterHelper.getRepayBillFormByBizType(view),
                view.getEntityId(), loanBillId);
    }

    /** True for a bond issue bill whose bond plan (loancontractbill) is perpetual (isperpetual). */
    public static boolean isLoanBillBondAndPerpetual(IFormView view, IDataModel model) {
        boolean isBond = LoanTypeEnum.isBond((String) model.getValue("loantype"))
                || "cfm_loanbill_bond".equals(view.getFormShowParameter().getFormId());
        DynamicObject contract = (DynamicObject) model.getValue("loancontractbill");
        return isBond && contract != null && contract.getBoolean("isperpetual");
    }

    /**
     * The contract's stored not-drawn amount (notdrawamount, contract currency) in the loan
     * currency: divided by the contract-to-loan rate (none or not above zero counts as 1) and
     * rounded half up to scale. Zero when the contract is not found.
     */
    public static BigDecimal getNotDrawAmount(Long contractId, BigDecimal rate, int scale) {
        DynamicObject contract = QueryServiceHelper.queryOne("cfm_loancontractbill", "id,notdrawamount",
                new QFilter("id", "=", contractId).toArray());
        if (contract == null) {
            return BigDecimal.ZERO.setScale(scale);
        }
        BigDecimal divisor = rate == null || rate.compareTo(BigDecimal.ZERO) <= 0 ? BigDecimal.ONE : rate;
        return contract.getBigDecimal("notdrawamount").divide(divisor, scale, RoundingMode.HALF_UP);
    }
}
