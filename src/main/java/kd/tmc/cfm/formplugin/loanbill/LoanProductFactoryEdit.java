/*
 * Keeps a loan bill's interest settings in step with its chosen product factory on the edit page.
 * When the product factory field changes, a factory differing from the loan contract's is loaded
 * in full and its repayment, interest and rate-adjustment settings are copied onto the bill.
 * Choosing the contract's own factory, or clearing the field, restores the contract's values
 * instead. Postposition-quoted factories force the rate sign to add and lock it. The rate
 * adjustment style is editable only while the bill's factory differs from the contract's and does
 * not compound interest, and for postposition factories the rate adjustment date is recomputed
 * from the contract's working calendar.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.util.Date;
import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.ProductFactoryHelper;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 贷款产品要素编辑页面
 */
public class LoanProductFactoryEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        // The listener is attached only when the form has this control.
        BasedataEdit productFactory = getControl("productfactory");
        if (EmptyUtil.isNoEmpty(productFactory)) {
            productFactory.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "productfactory":
                // Filtering of the product factory picker is delegated to LoanBillHelper with the
                // current model and view.
                LoanBillHelper.productFactoryF7Evt(evt, this.getModel(), this.getView());
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Runs on load so the rate adjustment style's editability matches the bill's saved factory
        // before any edit.
        initEnableByProductFactory();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        switch (propName) {
            case "productfactory":
                productFactoryChgEvt();

                // 产品要素变更，可修改行权利率调整方式
                this.initEnableByProductFactory();
                // 关联的产品要素变化后，这里重新初始化下定息日，因为重定息日受到产品要素中的重定息间隔影响
                this.resetRateResetCycleDate();
                break;
            default:
                break;
        }
    }

    /**
     * Comparison is by id against the product factory stored on the selected loan contract, if any.
     */
    private void productFactoryChgEvt() {
        DynamicObject loanContract = (DynamicObject) this.getModel().getValue("loancontractbill");
        DynamicObject pf = loanContract == null ? null : loanContract.getDynamicObject("productfactory");

        // 编辑页面，改为合同对应的产品要素，还原为合同值
        DynamicObject newPf = (DynamicObject) this.getModel().getValue("productfactory");
        if (newPf != null && (pf == null || pf.getLong("id") != newPf.getLong("id"))) {
            // The field value may be only a reference, so the full record is loaded before its
            // settings are read.
            newPf = TmcDataServiceHelper.loadSingle(newPf.getPkValue(), newPf.getDynamicObjectType().getName());
            this.getModel().setValue("repaymentway", newPf.getString("repaymentmode"));
            if (newPf.getBoolean("iscallint")) {// 启用计息，则可修改计息参数
                this.getModel().setValue("settleintmode", newPf.getString("settleintmode"));
                this.getModel().setValue("basis", newPf.getString("basis"));
                String rateAdjustMethod = newPf.getString("rateadjustmethod");
                this.getModel().setValue("rateadjuststyle", rateAdjustMethod);
                if (RateAdjustStyleEnum.isCycle(rateAdjustMethod) || RateAdjustStyleEnum.isAfterint(rateAdjustMethod)) {
                    // Reset days are copied only for cycle or after-interest adjustment styles;
                    // other styles leave the field as it was.
                    this.getModel().setValue("rateresetdays", newPf.getInt("rateresetdays"));
                }
            } else {
                this.getModel().setValue("basis", null);
                this.getModel().setValue("rateadjuststyle", null);// 不启用计息，则利率调整方式为空
            }
            productFactorySofrChgEvt(newPf);
            return;
        }

        // Reached when the new factory is empty or equals the contract's; the contract's factory,
        // not the field, then drives the postposition check.
        revertValue();
        productFactorySofrChgEvt(pf);
    }

    private void revertValue() {
        DynamicObject loanContract = (DynamicObject) this.getModel().getValue("loancontractbill");
        // Without a contract there is nothing to restore.
        if (EmptyUtil.isEmpty(loanContract)) {
            return;
        }
        String bizType = (String) this.getModel().getValue("loantype");
        // Non-bond loans take all five settings back from the contract.
        if (!BizTypeEnum.isBond(bizType)) {
            setValue(loanContract.getString("repaymentway"),
                    loanContract.getString("settleintmode"),
                    loanContract.getString("basis"),
                    loanContract.getString("rateadjuststyle"),
                    loanContract.getInt("rateresetdays")
            );
            return;
        }

        // A bond loan whose contract has a factory keeps its current values untouched.
        DynamicObject productFactory = loanContract.getDynamicObject("productfactory");
        if (EmptyUtil.isEmpty(productFactory)) {// 债券贷款，若产品要素为空，则重置为默认值
            setValue(RepaymentWayEnum.bqhbdqhx.getValue(),
                    SettleIntModeEnum.gdpljx.getValue(),
                    BasisEnum.Actual_360.getValue(),
                    RateAdjustStyleEnum.CYCLE.getValue(),
                    0
            );
        }
    }

    /**
     * rateresetdays is written only for cycle or after-interest styles, so any other style leaves
     * the previous reset days in place.
     */
    private void setValue(String repaymentWay, String settelIntMode, String basis, String rateAdjustMethod, int rateResetDays) {
        this.getModel().setValue("repaymentway", repaymentWay);
        this.getModel().setValue("settleintmode", settelIntMode);
        this.getModel().setValue("basis", basis);
        this.getModel().setValue("rateadjuststyle", rateAdjustMethod);
        if (RateAdjustStyleEnum.isCycle(rateAdjustMethod) || RateAdjustStyleEnum.isAfterint(rateAdjustMethod)) {
            this.getModel().setValue("rateresetdays", rateResetDays);
        }
    }

    // 后置类，产品要素改为后置报价时，自动赋值给上浮，并且禁用掉上浮下浮字段
    private void productFactorySofrChgEvt(DynamicObject productFactory) {
        // The factory is reloaded so the postposition check reads the full record; an empty
        // factory is passed on as is.
        if (EmptyUtil.isNoEmpty(productFactory)) {
            productFactory = TmcDataServiceHelper.loadSingle(productFactory.getPkValue(),
                    productFactory.getDynamicObjectType().getName());
        }
        boolean isSofr = ProductFactoryHelper.isPostposition(productFactory);
        if (isSofr) {
            this.getModel().setValue("ratesign", RateSignEnum.ADD.getValue());
        }

        // Non-postposition factories re-enable the rate sign, undoing an earlier lock.
        this.getView().setEnable(!isSofr, "ratesign");
    }

    // 变更前、后的产品要素不一致（含一方为空）时，利率调整方式可修改
    private void initEnableByProductFactory() {
        DynamicObject loanContract = (DynamicObject) this.getModel().getValue("loancontractbill");
        if (EmptyUtil.isEmpty(loanContract)) {
            return;
        }

        DynamicObject pf = loanContract.getDynamicObject("productfactory");
        DynamicObject newPf = (DynamicObject) this.getModel().getValue("productfactory");
        // True when exactly one side is empty or both are set with different ids; e.g. contract
        // factory id 5 with bill factory 7 gives true, 5 with 5 gives false.
        boolean isEnable = (pf == null && newPf != null)
                || (pf != null && newPf == null)
                || (pf != null && newPf != null && pf.getLong("id") != newPf.getLong("id"));

        this.getView().setEnable(isEnable, "rateadjuststyle");
        // 产品要素计复利时，利率调整方式不可修改
        this.getView().setEnable(isEnable && !ProductFactoryHelper.iscCallCompint(newPf), "rateadjuststyle");
    }

    /**
     * 后置类产品要素：按重定息间隔和合同工作日历，从起息日重新计算定息日
     */
    private void resetRateResetCycleDate() {
        DynamicObjectCollection workCalendar = getworkCalendar();
        Date startDate = (Date) this.getModel().getValue("startintdate");
        DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
        // Without a contract calendar or a factory nothing is recomputed, leaving rateadjustdate
        // unchanged.
        if (workCalendar == null || EmptyUtil.isEmpty(productFactory)) {
            return;
        }
        boolean isSofr = ProductFactoryHelper.isPostposition(productFactory);
        if (isSofr && !EmptyUtil.isEmpty(startDate)) {
            // The reset interval is read after productFactoryChgEvt has run, so it reflects values
            // just copied from the new factory or restored from the contract.
            int resetDays = (Integer)this.getModel().getValue("rateresetdays");
            Date rateResetCycleDate = CfmBillCommonHelper.getLastDayByWorkCalendar(workCalendar,
                    resetDays, startDate, 1);
            this.getModel().setValue("rateadjustdate", rateResetCycleDate);
        }
    }

    private DynamicObjectCollection getworkCalendar() {
        DynamicObject contractBillF7 = (DynamicObject) this.getModel().getValue("loancontractbill");
        // With no contract selected the caller gets null and skips the recalculation.
        if (EmptyUtil.isEmpty(contractBillF7)) {
            return null;
        }
        // Only id, workcalendar and productfactory are loaded, so the calendar returned comes from
        // the stored contract rather than from the picker reference.
        DynamicObject contractBill = TmcDataServiceHelper.loadSingle(contractBillF7.getPkValue(),
                "cfm_loancontractbill", "id,workcalendar,productfactory");

        return contractBill.getDynamicObjectCollection("workcalendar");
    }
}
