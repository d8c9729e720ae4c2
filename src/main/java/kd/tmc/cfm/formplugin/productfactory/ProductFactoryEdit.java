/*
 * Keeps the dependent fields of a product-factory base data form consistent with one another. Each
 * property change is routed by field name to handlers that enable or disable fields, show or hide
 * them, register them as required, rebuild combo item lists and reset dependent values. Loading a
 * record that is already referenced switches the form to view status. After binding, the rules
 * that are not stored with the record are applied again, and the interest-method and basis lists
 * are rebuilt only for unreferenced or new records. Saving is blocked while deferral is allowed
 * but no maximum deferral count is given.
 */
package kd.tmc.cfm.formplugin.productfactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.CalcIntWayEnum;
import kd.tmc.cfm.common.enums.LookBackTypeEnum;
import kd.tmc.cfm.common.enums.PostPositionTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustCycleTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.formplugin.common.IntcalMethodChgHelper;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class ProductFactoryEdit extends AbstractBasePlugIn {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String propName = e.getProperty().getName();

        // Field names not listed here fall through, and only the error-tip reset below runs for
        // them.
        switch (propName) {
            case "iscandefer":
                isCanDeferChgEvt();
                break;
            case "isgraceperiod":
                isGracePeriodChgEvt();
                break;
            case "currencyrule":
                currencyRuleChgEvt();
                break;
            // Order matters: biztypeDefault rebuilds the creditor-type list before setting its
            // default, and setRepaymentMode reads the new biztype. initIntCalBox runs twice, once
            // inside biztypeChgEvt and once at the end.
            case "biztype":
                biztypeChgEvt();
                biztypeDefault();
                changeFinproductByBizType();
                setRepaymentMode();
                initIntCalBox();
                break;
            case "ratetype":
                // Passing false lets initRateAdjustMethod overwrite rateadjustmethod and
                // rateresetdays. The basis list is rebuilt afterwards.
                rateTypeChgEvt(false);
                intcalMethodChgEvt();
                break;
            case "islkbizprop":
                isLkBizpropChaEvt();
                break;
            case "issofrrate":
                setRepaymentMode();
                break;
            case "calcintway":
                calcIntWayChgEvt();
                break;
            case "iscallcompint":
                initIntCalBox();
                break;
            case "rateadjustmethod":
                initRateResetCycle();
                break;
            case "postpositiontype":
                initLookbacktype();
                // Runs after initLookbacktype so it reads the postpositiontype that was just
                // selected. For example, a floating rate with lookback gives 5 reset days and
                // anything else gives 0.
                initRateresetdays(false);
                break;
            case "intcalmethod":
                intcalMethodChgEvt();
                break;
        }
        // Clears the error tip of whichever field changed, whether or not a case above matched it.
        TmcViewInputHelper.hideErrTip(this.getView(), propName);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initDataStutus();
        Long pkValue = (Long) this.getModel().getDataEntity().getPkValue();
        boolean isRef = BaseDataRefrenceHelper.isRefrenced(this.getModel().getDataEntityType().getName(), this.getModel().getDataEntity().getPkValue());
        // A pk of 0 marks an unsaved record. A referenced, saved record keeps its stored
        // interest-method and basis choices without the lists being rebuilt.
        if (!isRef || pkValue == 0L) {
            intcalMethodChgEvt();
            initIntCalBox();
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        biztypeChgEvt();
        // true keeps the default rateadjustmethod and rateresetdays values and only applies
        // enablement, required input and visibility.
        rateTypeChgEvt(true);
        biztypeDefault();
    }

    public void afterLoadData(EventObject e) {
        checkBaseDateRefrence();
    }

    protected void checkBaseDateRefrence() {
        // A record that is already referenced elsewhere opens in view status, so it cannot be
        // edited.
        boolean isRef = BaseDataRefrenceHelper.isRefrenced("cfm_productfactory", this.getModel().getDataEntity().getPkValue());
        if (isRef) {
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        }
    }

    /**
     * Required-input registration and enablement are view state, not saved data, so they are
     * rebuilt on every bind from the current flags.
     */
    protected void initDataStutus() {
        isCanDeferChgEvt();
        isGracePeriodChgEvt();
        currencyRuleChgEvt();
        creditorTypeByBizType();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        AbstractOperate op = (AbstractOperate) args.getSource();

        // Only the save operation is checked. status is set to C even when the save has just been
        // cancelled.
        if ("save".equals(op.getOperateKey())) {
            boolean isCanDefer = (boolean) this.getModel().getValue("iscandefer");
            if (isCanDefer && !TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), true, "defermaxcount")) {
                args.setCancel(true);
            }
            this.getModel().setValue("status", "C");
        }
    }

    /**
     * Writes the same value to each listed property in turn. An empty list changes nothing.
     */
    private void batchSetValue(Object value, String... props) {
        IDataModel model = this.getModel();
        for (String prop : props) {
            model.setValue(prop, value);
        }
    }

    private void isLkBizpropChaEvt() {
        boolean isLkBizprop = (boolean) this.getModel().getValue("islkbizprop");
        // The four flags are cleared before they are disabled so that no hidden true value is left
        // behind.
        if (!isLkBizprop) {
            batchSetValue(false, "isslinfo", "istradefininfo", "isscminfo", "isprojectinfo");
        }
        this.getView().setEnable(isLkBizprop, "isslinfo", "istradefininfo", "isscminfo", "isprojectinfo");
    }

    // 是否可以展期 事件
    protected void isCanDeferChgEvt() {
        // defermaxcount is required only while deferral is allowed. Otherwise iscanoverterm is
        // forced to false and locked.
        boolean isCanDefer = (boolean) this.getModel().getValue("iscandefer");
        TmcViewInputHelper.registerMustInput(this.getView(), isCanDefer, "defermaxcount");
        if (!isCanDefer) {
            this.getModel().setValue("iscanoverterm", false);
        }

        this.getView().setEnable(isCanDefer, "iscanoverterm");
    }

    // 是否宽限期
    protected void isGracePeriodChgEvt() {
        boolean isGracePeriod = (boolean) this.getModel().getValue("isgraceperiod");
        // All four grace fields become required when the flag is on and optional when it is off.
        TmcViewInputHelper.registerMustInput(this.getView(), isGracePeriod, "capitalgracedays",
                "intgracedays", "gracecallintmode", "graceadjustrule");
    }

    // 币别规则
    protected void currencyRuleChgEvt() {
        String rule = (String) this.getModel().getValue("currencyrule");
        // currency is required only for the assigncurrency rule. Any other rule, or none, makes it
        // optional.
        TmcViewInputHelper.registerMustInput(this.getView(), "assigncurrency".equals(rule), "currency");
    }

    // 业务类型
    protected void biztypeChgEvt() {
        initIntCalBox();
    }

    // 利率类型
    protected void rateTypeChgEvt(boolean isInitData) {
        initRateAdjustMethod(isInitData);
    }

    // 业务类型下 债权类别等默认值和其它联动值
    protected void biztypeDefault() {
        // Rebuilds the creditor-type list first, so the default set below is one of the offered
        // items.
        creditorTypeByBizType();

        IDataModel model = this.getModel();
        String bizType = (String) model.getValue("biztype");
        BizTypeEnum bizTypeEnum = BizTypeEnum.getByValue(bizType);

        // Business types not listed in the switch leave creditortype unchanged.
        if (bizTypeEnum != null) {
            switch (bizTypeEnum) {
                case LOAN:
                case SL:
                    model.setValue("creditortype", "bank");
                    break;
                case ENTRUST:
                case EC:
                    model.setValue("creditortype", "innerunit");
                    break;
                case BOND:
                    model.setValue("creditortype", "other");
                    break;
            }
        }

        // For every type that is not a loan, the loan-only options isloancommit and iscycleloan
        // are reset to false.
        if (!BizTypeEnum.isLoan(bizType)) {
            //初始化信息默认值
            batchSetValue(false, "isloancommit", "iscycleloan");
        }
    }

    /**
     * Order matters: initPostpositiontype must set postpositiontype before initLookbacktype reads
     * it. initRateResetCycle reads the rateadjustmethod that initRateAdjustMethod has just
     * written.
     */
    private void calcIntWayChgEvt() {
        initIntCalBox();
        initRateAdjustMethod(false);
        initRateResetCycle();
        initPostpositiontype();
        initLookbacktype();
    }

    // 计息方式为后置时 -> 显示后置观察期并必填，否则隐藏
    private void initPostpositiontype() {
        // A post-position interest way makes the field visible and required and resets it to
        // LOOKBACK. Any other way hides it and clears it, replacing any earlier choice.
        String calcIntWay = (String) this.getModel().getValue("calcintway");
        boolean isPostposition = CalcIntWayEnum.isPostposition(calcIntWay);
        TmcViewInputHelper.registerMustInput(this.getView(), isPostposition, "postpositiontype");
        this.getView().setVisible(isPostposition, "postpositiontype");
        this.getModel().setValue("postpositiontype", isPostposition ? PostPositionTypeEnum.LOOKBACK.getValue() : null);
    }

    // 后置观察期为lookback时，才显示lookback 观察方式(非标准)，否则隐藏
    private void initLookbacktype() {
        // When postpositiontype is lookback, lookbacktype is shown, required and reset to
        // NOOBSERVE. Otherwise it is hidden and cleared.
        String postpositiontype = (String) this.getModel().getValue("postpositiontype");
        boolean isLookback = PostPositionTypeEnum.isLookback(postpositiontype);
        TmcViewInputHelper.registerMustInput(this.getView(), isLookback, "lookbacktype");
        this.getView().setVisible(isLookback, "lookbacktype");
        this.getModel().setValue("lookbacktype", isLookback ? LookBackTypeEnum.NOOBSERVE.getValue() : null);
    }

    // 当后置观察期为lookback、且利率类型为浮动利率时，重置天数默认5，其余情况为0；非标准时才显示
    private void initRateresetdays(boolean isInitData) {
        String postpositiontype = (String) this.getModel().getValue("postpositiontype");
        boolean isLookback = PostPositionTypeEnum.isLookback(postpositiontype);
        String rateType = (String) this.getModel().getValue("ratetype");
        boolean isFloat = InterestTypeEnum.FLOAT.getValue().equals(rateType);
        // During initial data the stored day count is kept, and only visibility is applied.
        if (!isInitData) {
            this.getModel().setValue("rateresetdays", isFloat && isLookback ? 5 : 0);
        }
        // The field is hidden only when postpositiontype counts as standard.
        this.getView().setVisible(!PostPositionTypeEnum.isStandard(postpositiontype), "rateresetdays");
    }

    // 调息方式(非标准) 控件可编辑性、必填和默认值
    private void initRateAdjustMethod(boolean isInitData) {
        // 浮动利率时必填；浮动利率且非后置计息时可编辑
        String calcIntWay = (String) this.getModel().getValue("calcintway");
        // Example: a floating rate with post-position interest disables the field, marks it
        // required and sets it to CYCLE. A floating rate without post-position leaves it editable
        // and required but cleared. A fixed rate disables it and clears it.
        String rateType = (String) this.getModel().getValue("ratetype");
        boolean isFloat = InterestTypeEnum.FLOAT.getValue().equals(rateType);
        boolean isPostposition = CalcIntWayEnum.isPostposition(calcIntWay);
        this.getView().setEnable(isFloat && !isPostposition, "rateadjustmethod");
        TmcViewInputHelper.registerMustInput(this.getView(), isFloat, "rateadjustmethod");
        // 后置计息且浮动利率时默认值为 按周期
        boolean isCanSetCycle = isPostposition && isFloat;
        if (!isInitData) {
            this.getModel().setValue("rateadjustmethod", isCanSetCycle ? RateAdjustStyleEnum.CYCLE.getValue() : null);
        }

        // Passes the same init flag on, so rateresetdays is also left alone during initial data.
        initRateresetdays(isInitData);
    }

    /**
     * 定位：is_postposition 为true；当调息方式(rateadjustmethod)为按周期时，才显示，否则不显示。
     */
    private void initRateResetCycle() {
        String calcIntWay = (String) this.getModel().getValue("calcintway");
        boolean isPostposition = CalcIntWayEnum.isPostposition(calcIntWay);
        String rateadjustmethod = (String) this.getModel().getValue("rateadjustmethod");
        boolean isCycle = RateAdjustStyleEnum.isCycle(rateadjustmethod);
        // Example: a post-position interest way with a cycle adjustment shows the cycle panel and
        // defaults it to a D cycle with a day value of 1. Any other combination hides the panel
        // and clears both values.
        boolean isMustInput = isPostposition && isCycle;
        this.getView().setVisible(isMustInput, "rateresetcyclelap");
        // The required-input marks follow the panel: a hidden, cleared panel is not required.
        TmcViewInputHelper.registerMustInput(this.getView(), isMustInput, "rateresetcycle");
        TmcViewInputHelper.registerMustInput(this.getView(), isMustInput, "rateresetcycleday");
        this.getModel().setValue("rateresetcycle", isMustInput ? RateAdjustCycleTypeEnum.D.getValue() : null);
        this.getModel().setValue("rateresetcycleday", isMustInput ? 1 : null);
    }

    // 债权类别控制
    protected void creditorTypeByBizType() {
        String bizType = (String) this.getModel().getValue("biztype");
        // Each flag adds its group of creditor types to the combo. A business type that matches no
        // flag produces an empty item list.
        createCreditorType(BizTypeEnum.isLoan(bizType) || BizTypeEnum.isSL(bizType),
                BizTypeEnum.isEC(bizType) || BizTypeEnum.isEntrust(bizType), BizTypeEnum.isBond(bizType));
    }

    private ComboItem createComboItem(String value, String caption) {
        ComboItem comboItem = new ComboItem();
        comboItem.setValue(value);
        comboItem.setCaption(new LocaleString(caption));
        return comboItem;
    }

    /**
     * 根据业务类型控制 创建债权类型下拉框
     * 1）定位： bizType 为 loan、sl
     * 银行、金融机构
     * 2) 定位： bizType 为 ec、entrust
     * 内部单位、客户、其他
     * 3) 定位： bizType 为  bond
     * 其他
     *
     * @param isLoan
     * @param isEc
     * @param isBond
     */
    private void createCreditorType(boolean isLoan, boolean isEc, boolean isBond) {
        // Items are appended in flag order: bank and financial institution for loans, then inner
        // unit, customer and other for entrust, then other for bonds.
        List<String> comboItemValues = new ArrayList<>();
        if (isLoan) {
            comboItemValues.addAll(Arrays.asList(CreditorTypeEnum.BANK.getValue(), CreditorTypeEnum.FINORG.getValue()));
        }
        if (isEc) {
            comboItemValues.addAll(Arrays.asList(CreditorTypeEnum.INNERUNIT.getValue(), CreditorTypeEnum.CUSTOM.getValue(), CreditorTypeEnum.OTHER.getValue()));
        }
        if (isBond) {
            comboItemValues.add(CreditorTypeEnum.OTHER.getValue());
        }
        TmcViewInputHelper.resetComboItems(comboItemValues, "creditortype", this.getView());
    }

    private void changeFinproductByBizType() {
        String bizType = (String) this.getModel().getValue("biztype");
        DynamicObject finproduct = (DynamicObject) this.getModel().getValue("finproduct");
        // The selected financial product is cleared when its iswtdk flag disagrees with whether
        // the business type is entrust. For example, an entrust type with a product whose iswtdk
        // is false loses the product.
        if (EmptyUtil.isNoEmpty(finproduct) && BizTypeEnum.isEntrust(bizType) != finproduct.getBoolean("iswtdk"))
            this.getModel().setValue("finproduct", null);
    }

    private void setRepaymentMode() {
        Object bizType = this.getModel().getValue("biztype");//业务类型
        boolean isSofrRate = (boolean) this.getModel().getValue("issofrrate");//是否SOFR计息
        // bizType is compared as an Object against the bond value, so an empty business type
        // counts as not bond.
        List<ComboItem> repaymentModes = this.getRepaymentMode(BizTypeEnum.BOND.getValue().equals(bizType), isSofrRate);
        ComboEdit repay = this.getControl("repaymentmode");
        repay.setComboItems(repaymentModes);
    }

    private ComboItem createComboItem(RepaymentWayEnum repaymentWay) {
        return createComboItem(repaymentWay.getValue(), repaymentWay.getName());
    }

    /**
     * Four basic repayment ways always come first and zdyhk always comes last. Bonds and SOFR
     * pricing leave out debx, debj and dbdx, giving 5 items instead of 8.
     */
    private List<ComboItem> getRepaymentMode(Boolean isBond, boolean isSofr) {
        List<ComboItem> comboItems = new ArrayList<>(10);
        comboItems.add(createComboItem(RepaymentWayEnum.bqhblsbq));
        comboItems.add(createComboItem(RepaymentWayEnum.dqhblsbq));
        comboItems.add(createComboItem(RepaymentWayEnum.bqhbdqhx));
        comboItems.add(createComboItem(RepaymentWayEnum.dqhbdqhx));
        if (!isBond && !isSofr) {
            comboItems.add(createComboItem(RepaymentWayEnum.debx));
            comboItems.add(createComboItem(RepaymentWayEnum.debj));
            comboItems.add(createComboItem(RepaymentWayEnum.dbdx));
        }
        comboItems.add(createComboItem(RepaymentWayEnum.zdyhk));
        return comboItems;
    }

    private ComboItem createComboItem(IntCalMethodEnum intCalMethod) {
        return createComboItem(intCalMethod.getValue(), intCalMethod.getName());
    }

    /**
     * 计息方式及是否计复利决定计息方法下拉项
     */
    private void initIntCalBox() {
        List<ComboItem> comboItems = new ArrayList<>(10);
        String bizType = (String) this.getModel().getValue("biztype");
        // Bonds skip the whole method, so both the interest-method list and its value stay as they
        // are.
        if (!BizTypeEnum.isBond(bizType)) {
            String calcIntWay = (String) this.getModel().getValue("calcintway");
            Boolean isCompInt = (Boolean) this.getModel().getValue("iscallcompint");
            // A post-position interest way with compound interest offers only compcallint and
            // forces it as the value.
            if (CalcIntWayEnum.isPostposition(calcIntWay) && isCompInt) {
                comboItems.add(createComboItem(IntCalMethodEnum.compcallint));
                this.getModel().setValue("intcalmethod", IntCalMethodEnum.compcallint.getValue());
            } else {
                comboItems.add(createComboItem(IntCalMethodEnum.onecallint));
                comboItems.add(createComboItem(IntCalMethodEnum.periodcallint));
                comboItems.add(createComboItem(IntCalMethodEnum.totalcallint));
                String intCalMethod = (String) this.getModel().getValue("intcalmethod");
                // compcallint is not offered in this branch, so an empty value, or one left over
                // from the compound case, falls back to totalcallint.
                if (EmptyUtil.isEmpty(intCalMethod) || IntCalMethodEnum.isCompcallint(intCalMethod)) {
                    this.getModel().setValue("intcalmethod", IntCalMethodEnum.totalcallint.getValue());
                }
            }
            ((ComboEdit) this.getControl("intcalmethod")).setComboItems(comboItems);
        }
    }

    private void intcalMethodChgEvt(){
        // The basis options depend on the current interest method through IntcalMethodChgHelper.
        // The method returns quietly when the form has no basis control.
        String intcalMethod = (String) this.getModel().getValue("intcalmethod");
        ComboEdit basis = this.getControl("basis");
        if (basis == null){
            return;
        }
        List<ComboItem> comboItems = IntcalMethodChgHelper.getBasisComboItem(intcalMethod);
        basis.setComboItems(comboItems);
        // A basis that is already set is kept as it is, even after the list is rebuilt. Only an
        // empty basis gets the Actual_360 default.
        if (EmptyUtil.isEmpty(this.getModel().getValue("basis"))) {
            this.getModel().setValue("basis", BasisEnum.Actual_360.getValue());
        }
    }
}
