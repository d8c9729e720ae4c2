/*
 * Drives the edit form of a loan draw bill that is tied to a loan contract and is used by several
 * form ids: bank, internal, bond and invest loan bills. A posted field value first reaches
 * beforeFieldPostBack, which checks the raw text against dates already held in the model and can
 * cancel the change. An accepted change then reaches propertyChanged, which recomputes dependent
 * fields such as term, expiry date, start rate, conversion rate, amounts and must-input flags.
 * Save and submit refresh the not-drawn amount and then run their checks in beforeDoOperation. A
 * submit with an empty start rate is stopped and a Yes/No confirm is shown; answering Yes
 * re-invokes submit with a marker variable, so the same check lets it pass. Branches keyed on the
 * form id cfm_loanbill_bond add bond-only first-redeem logic.
 */
package kd.tmc.cfm.formplugin.loanbill;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.CalcIntWayEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.CfmRateAdjustHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.ProductFactoryHelper;
import kd.tmc.cfm.common.helper.RateHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.helper.WorkCalendarHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <p>描述 本币借款单编辑插件</p>
 */
public class LoanBillEdit extends AbstractBasePlugIn implements BeforeF7SelectListener{
    
    /**
     * Option variable placed on the re-invoked submit after the user confirms a zero start rate.
     * checkLoanRate only tests whether the key is present, so the "1" value itself is never read.
     */
    private static final String AFTER_CONFIRM_LOANRATE = "afterConfirmLoanRate";
    /**
     * Callback id for the zero-start-rate confirm. checkLoanRate hands it to the dialog, and
     * confirmCallBack matches it to decide whether to re-run submit.
     */
    private static final String CONFIRM_LOANRATE_CALLBACK = "confirmLoanRateCallback";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The false flag is passed straight to the shared pre-open handling in
        // CfmBillCommonHelper; this plug-in adds nothing else before the form opens.
        CfmBillCommonHelper.PreOpenPageDeal(e, false);
    }

    @Override
    public void registerListener(EventObject e) {
        // Clicking the contract number text box is how a draw is started: click routes the
        // contractbillno key to drawContractBill.
        TextEdit loanContractNumber = this.getControl("contractbillno");
        loanContractNumber.addClickListener(this);
        
        BasedataEdit interChgBankEdit = this.getControl("accountbank");
        // Each basedata field goes through addBeforeF7Select, which skips a control that comes
        // back empty. This lets form ids whose layout lacks one of these fields share the plug-in
        // without failing here.
        this.addBeforeF7Select(interChgBankEdit);
        
        BasedataEdit interRecvBankEdit = this.getControl("loaneracctbank");
        this.addBeforeF7Select(interRecvBankEdit);
        
        BasedataEdit referenceRate = this.getControl("referencerate");
        this.addBeforeF7Select(referenceRate);
        
        BasedataEdit lendDrAccount = this.getControl("lenddraccount");
        this.addBeforeF7Select(lendDrAccount);
        BasedataEdit lendCrAccount = this.getControl("lendcraccount");
        this.addBeforeF7Select(lendCrAccount);
        BasedataEdit loanDrAccount = this.getControl("loandraccount");
        this.addBeforeF7Select(loanDrAccount);
        BasedataEdit loanCrAccount = this.getControl("loancraccount");
        this.addBeforeF7Select(loanCrAccount);
        BasedataEdit currency = this.getControl("currency");
        this.addBeforeF7Select(currency);
    }
    
    @Override
    public void afterCreateNewData(EventObject e) {
        // A new bill starts with org and creditorg blank, replacing whatever defaults the model
        // filled in when it created the data.
        this.getModel().setValue("org", null);
        this.getModel().setValue("creditorg", null);
    }
     
    @Override
    public void click(EventObject evt) {
        // Only the contractbillno key does anything; clicks on other controls fall through the
        // switch.
        if(evt.getSource() instanceof Control){
            String key = ((Control)evt.getSource()).getKey();
            switch (key) {
            case "contractbillno":
                drawContractBill();
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Save and submit both refresh notdrawamount before any check. The checks do not return
        // early, so when one cancels the others still run, and several messages or the rate
        // confirm can appear together.
        switch (operateKey) {
            case "pushtorepaymentbill":
                this.checkPushToRepaymentBill(args);
                break;
            case "save":
                this.updateNotDrawAmount();
                this.checkFixedRepayAmount(args);
                this.checkLoanRate(args);
                break;
            case "submit":
                this.updateNotDrawAmount();
                this.checkFixedRepayAmount(args);
                this.checkLoanRate(args);
                this.checkSubmitMustInput(args);
                break;
            default:
                break;
        }
    }

    /**
     * <p>描述非暂存状态或查看状态的单据关闭时，不需要弹出“是否保存数据”提示窗口。</p>
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        String billStatus = (String) this.getModel().getValue("billstatus");
        // A bill that is no longer in SAVE status, or that is opened in VIEW mode, closes without
        // the unsaved-data prompt.
        if (!BillStatusEnum.SAVE.getValue().equals(billStatus) || billShowParameter.getStatus() == OperationStatus.VIEW) {
            //不需校验是否保存
            e.setCheckDataChange(false);
        }
    }


    /**
     * <p>描述提交操作必录字段校验</p>
     * @param args
     */
    private void checkSubmitMustInput(BeforeDoOperationEventArgs args) {
        // contractbillno is only a display copy of the linked contract's number, filled in
        // afterBindData. An empty value therefore means no contract is linked, and submit is
        // refused.
        if(EmptyUtil.isEmpty(this.getModel().getValue("contractbillno"))){
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择合同单。","LoanBillEdit_19",
                    "tmc-cfm-formplugin",new Object[0]));
            args.setCancel(true);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Each case installs the list filter for one F7. referencerate passes startintdate as the
        // date field the helper uses for its filtering.
        String key = ((Control)evt.getSource()).getKey();
        switch (key){
            case "accountbank":
            case "loaneracctbank":
                acctBankF7Evt(evt);
                break;
            case "referencerate":
                RateHelper.referenceRateF7Evt(evt,this.getModel(),this.getView(),"startintdate");
                break;
            case "lenddraccount":
            case "lendcraccount":
            case "loandraccount":
            case "loancraccount":
                CfmBillCommonHelper.setAccountF7Evt(evt,this.getModel(),this.getView());
                break;
            case "currency":
                LoanBillHelper.currencyF7Evt(evt, this.getModel(), this.getView());
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Must-input flags are registered first, then enablement and visibility.
        // registerMustInputByInterestType also calls registerMustInputByAdustStyle, so the
        // adjust-style flags end up set twice on every bind.
        this.registerMustInputByInterestType();
        this.registerMustInputByAdustStyle();
        this.registerMustInputByPoint();
        this.registerAcctbankMustInput();
        initDateEnable();
        initRateEnable();
        setPlanBotnVisible();
        setCreditLimitEditEnable();
        // 由于设值导致的数据改变不处理，保留原有的数据改变标记
        boolean isDataChange = this.getModel().getDataChanged();
        DynamicObject loanContract =  (DynamicObject)this.getModel().getValue("loancontractbill");
        // Mirrors the number of the linked contract into the clickable text box, or clears it when
        // no contract is linked.
        this.getModel().setValue("contractbillno",EmptyUtil.isEmpty(loanContract)?null:loanContract.getString("number"));
        this.updateNotDrawAmount();
        this.getModel().setDataChanged(isDataChange);
        //产品工厂不计息时取消利息相关字段必录
        this.noCalInstConditionFiledProp();
        //设置利率占位符
        LoanBillHelper.setInterestSettledPlan(this.getModel(),this.getView(),"startloanrate");
        // 如果是债券登记，利息类型必定等于债券合同中的利息类型
        BillShowParameter showParameter = (BillShowParameter) this.getView().getFormShowParameter();
        // Only the bond form restricts the interest-type options to what the bond contract's
        // bondtype allows.
        if(StringUtils.equals("cfm_loanbill_bond", showParameter.getFormId())){
            DynamicObject contractBill = (DynamicObject) this.getModel().getValue("loancontractbill");
            this.setInterestType(contractBill);
        }
        // 如果产品工厂为后置, 则利率符号固定为加点且不可编辑
        DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
        // ProductFactoryHelper.isPostposition is the same test that isSofr and
        // resetRateResetCycleDate use to switch on the first-rate-date logic.
        if(ProductFactoryHelper.isPostposition(productFactory)){
            this.getView().setEnable(Boolean.FALSE, new String[]{"ratesign"});
            this.getModel().setValue("ratesign", RateSignEnum.ADD.getValue());
        }
        // 加载界面时, 设置起息日利率
        BigDecimal bindStartLoanRate = (BigDecimal)this.getModel().getValue("startloanrate");
        // A stored start rate is kept as loaded. Only an empty one is derived again, and
        // setContractInterestRate does nothing unless the interest type is FLOAT.
        if(EmptyUtil.isEmpty(bindStartLoanRate)){
            this.setContractInterestRate();
        }
        // latestrate is refilled from the stored rate-adjust entries on every bind, so it reflects
        // what is saved rather than unsaved edits.
        this.setLatestRate();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String id = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult res = messageBoxClosedEvent.getResult();
        // The literal callback id matches the one created in showRateAdjust. The custom value
        // holds the JSON map written there, with the contract id under selectedId and the open
        // unaudited adjust bill id under rateAdjustId.
        if(org.apache.commons.lang3.StringUtils.equals(id,"CONFIRM_RATEADJUST_CALLBACK") && MessageBoxResult.Yes.equals(res)){
            //合同维度利率调整打开卡片
            String customVaule = messageBoxClosedEvent.getCustomVaule();
            Map paramMap = JSON.parseObject(customVaule, Map.class);
            if(EmptyUtil.isNoEmpty(paramMap)){
                Long selectedId = (Long) paramMap.get("selectedId");
                Long rateAdjustId = (Long) paramMap.get("rateAdjustId");
                CfmRateAdjustHelper.showRateAdjustForm(rateAdjustId, selectedId, this.getView());
            }
        }else if(StringUtils.equals(id, CONFIRM_LOANRATE_CALLBACK)&& MessageBoxResult.Yes.equals(res)){
            // Answering No leaves the submit cancelled. Answering Yes starts a fresh submit whose
            // option carries AFTER_CONFIRM_LOANRATE, so checkLoanRate does not prompt again.
            OperateOption option = OperateOption.create();
            option.setVariableValue(AFTER_CONFIRM_LOANRATE, "1");
            this.getView().invokeOperation("submit",option);
        }
        
    }
    
    /**
     * <p>描述计算首次赎回日</p>
     * @param bizResource
     */
    protected void calcFirstRedeemDate(AbstractBizResource bizResource) {
        // Runs only on the bond form. The first redeem date is startintdate plus firstredeemterm,
        // moved onto a valid day by the product factory's expiry adjust rule over the contract's
        // work calendar.
        if (!"cfm_loanbill_bond".equals(getView().getFormShowParameter().getFormId())) {
            return;
        }
        DynamicObject loanContract = (DynamicObject) this.getModel().getValue("loancontractbill");
        DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
        String firstRedeemTerm = (String) this.getModel().getValue("firstredeemterm");
        Date startIntDate = (Date)this.getModel().getValue("startintdate");
        if(EmptyUtil.isEmpty(startIntDate)){
            this.getView().showErrorNotification(bizResource.getValidContractIsNotNull());
            return;
        }
        // startIntDate is known to be non-empty at this point, so the branch below turns on
        // firstRedeemTerm alone, and an empty term clears firstredeemdate.
        Date firstRedeemDate = TermHelper.getDateByBaseDate4ymd(firstRedeemTerm, startIntDate);
        if (EmptyUtil.isNoEmpty(startIntDate) && EmptyUtil.isNoEmpty(firstRedeemTerm)) {
            //底层自动顺延
            String loanExpireRule=AdjustMethodEnum.no_adjust.getValue();
            if(EmptyUtil.isNoEmpty(productFactory)){
                //取产品工厂的到期日顺延规则
                loanExpireRule = productFactory.getString("loanexpireadjustrule");
            }
            // AdjustMethodEnum.valueOf needs the stored rule string to match a constant name
            // exactly; any other string throws IllegalArgumentException.
            firstRedeemDate = TermHelper.callAdjustSettleDate(loanContract.getDynamicObjectCollection("workcalendar"), firstRedeemDate, AdjustMethodEnum.valueOf(loanExpireRule));
            // firstredeemdate and firstredeemterm recompute each other in propertyChanged. Writing
            // through this helper instead of a plain setValue keeps the handler for
            // firstredeemdate from firing here and calling calcFirstRedeemTerm straight back.
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "firstredeemdate", firstRedeemDate);
        } else {
            TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), this.getModel(), new String[]{"firstredeemdate"});
        }
    }
    
    /**
     * 计算首次赎回期限
     * @param bizResource
     */
    private void calcFirstRedeemTerm(AbstractBizResource bizResource) {
        
        // The inverse of calcFirstRedeemDate, and also bond only. It stores the year-month-day
        // difference from startintdate to firstredeemdate, or clears the term when either date is
        // missing.
        if (!"cfm_loanbill_bond".equals(getView().getFormShowParameter().getFormId())) {
            return;
        }
        DynamicObject loanContract = (DynamicObject) this.getModel().getValue("loancontractbill");
        if(EmptyUtil.isEmpty(loanContract)){
            this.getView().showErrorNotification(bizResource.getValidContractIsNotNull());
            return;
        }
        Date firstRedeemDate = (Date)this.getModel().getValue("firstredeemdate");
        Date startIntDate = (Date)this.getModel().getValue("startintdate");
        if (EmptyUtil.isNoEmpty(startIntDate) && EmptyUtil.isNoEmpty(firstRedeemDate)) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "firstredeemterm", DateUtils.getDiff_ymd(startIntDate, firstRedeemDate));
        } else {
            TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), this.getModel(), new String[]{"firstredeemterm"});
        }
    }
    
    /**
     * <p>描述判断还款计划按钮是否显示展示</p>
     */
    private void setPlanBotnVisible(){
        // Closeout draws and the three repayment ways debx, debj and dbdx hide both plan buttons.
        // For all other ways, visibility is left to CfmBillCommonHelper.
        if(DrawTypeEnum.CLOSEOUT.getValue().equals(this.getModel().getValue("drawtype"))){
            this.getView().setVisible(false, new String[]{"bar_updateinstplan","bar_repaymentsc"});
            return ;
        }
        String repaymentWay = ((String) this.getModel().getValue("repaymentway"));
        List<String> noOpPlanWays = Lists.newArrayList(RepaymentWayEnum.debx.getValue(),
                RepaymentWayEnum.debj.getValue(),
                RepaymentWayEnum.dbdx.getValue());
        if(noOpPlanWays.contains(repaymentWay)){
            this.getView().setVisible(false, new String[]{"bar_updateinstplan","bar_repaymentsc"});
            return ;
        }
        CfmBillCommonHelper.setRepayIntPlanBotnVisable(this.getView());
    }
    
    /**
     * 设置利息类型: 债券登记取用债券合同中的利息类型
     * @param contractBill
     */
    private void setInterestType(DynamicObject contractBill){
        // A floatratebond contract offers only the FLOAT option, forces the value and locks the
        // field. Any other bondtype offers FIXED and AGREE and leaves the current value and the
        // field editable.
        if(Objects.isNull(contractBill)){
            return;
        }
        // 依据合同设置界面利息类型
        ComboEdit intType = this.getControl("interesttype");
        List<ComboItem> comboItems = new ArrayList<>();
        if(StringUtils.equals("floatratebond", contractBill.getString("bondtype"))){
            ComboItem comboItem0 = new ComboItem();
            comboItem0.setCaption(new LocaleString(InterestTypeEnum.getName(InterestTypeEnum.FLOAT.getValue())));
            comboItem0.setValue(InterestTypeEnum.FLOAT.getValue());
            comboItems.add(comboItem0);
        }else{
            ComboItem comboItem0 = new ComboItem();
            comboItem0.setCaption(new LocaleString(InterestTypeEnum.getName(InterestTypeEnum.FIXED.getValue())));
            comboItem0.setValue(InterestTypeEnum.FIXED.getValue());
            comboItems.add(comboItem0);
            
            ComboItem comboItem1 = new ComboItem();
            comboItem1.setCaption(new LocaleString(InterestTypeEnum.getName(InterestTypeEnum.AGREE.getValue())));
            comboItem1.setValue(InterestTypeEnum.AGREE.getValue());
            comboItems.add(comboItem1);
        }
        intType.setComboItems(comboItems);
        if(StringUtils.equals("floatratebond", contractBill.getString("bondtype"))){
            this.getModel().setValue("interesttype", InterestTypeEnum.FLOAT.getValue());
        }
        this.getView().setEnable(!StringUtils.equals("floatratebond", contractBill.getString("bondtype")), new String[]{"interesttype"});
    }
    
    /**
     * <p>描述设置可透支字段可见及必录属性</p>
     */
    private void setCreditLimitEditEnable(){
        // For bills imported from investment (INVEST data source), the credit-type test reads
        // debtortype instead of creditortype.
        DynamicObject contractBillF7 = (DynamicObject)this.getModel().getValue("loancontractbill");
        String loanType = (String) this.getModel().getValue("loantype");
        String creditType = (String)this.getModel().getValue("creditortype");
        String dataSource = (String) this.getModel().getValue("datasource");
        if(DataSourceEnum.INVEST.getValue().equals(dataSource)){
            creditType = (String)this.getModel().getValue("debtortype");
        }
        // creditlimit is shown only when a contract is linked and
        // CfmContractBillHelper.creditLoanType accepts the loan and credit types. If the contract
        // already carries a credit limit, the field is hidden. Otherwise it is shown, and it is
        // made required when the product factory's iscreditlimit flag is set.
        if(EmptyUtil.isNoEmpty(contractBillF7) && CfmContractBillHelper.creditLoanType(loanType,creditType)){
            DynamicObject pfDO = (DynamicObject) this.getModel().getValue("productfactory");
            boolean isCreditLimit=false;
            if(EmptyUtil.isNoEmpty(pfDO)){
                isCreditLimit = pfDO.getBoolean("iscreditlimit");
            }
            if(EmptyUtil.isNoEmpty(contractBillF7.getDynamicObject("creditlimit"))){
                this.getView().setVisible(false, new String[]{"creditlimit"});
            }else{
                if(isCreditLimit){
                    this.getView().setVisible(true, new String[]{"creditlimit"});
                    TmcViewInputHelper.registerMustInput(getView(),true,new String[]{"creditlimit"});
                }else{
                    this.getView().setVisible(true, new String[]{"creditlimit"});
                }
            }
        }else {
            this.getView().setVisible(false, new String[]{"creditlimit"});
        }
    }
    /**
     * <p>描述定义所有信贷借款的操作后续事件</p>
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Pushing a repayment bill first passes checkPushToRepaymentBill in beforeDoOperation.
        // Here the push helper runs only when the operation result exists and succeeded, and it
        // receives the bill id.
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "pushtorepaymentbill":
                if(args.getOperationResult()!=null && args.getOperationResult().isSuccess()){
                    Long loanId = (Long) this.getModel().getValue("id");
                    LoanBillHelper.pushRepaymentbill(this.getView(),loanId);
                }
                break;
            case "rateadjustop":
                // The operation key is rateadjustop here, while the refresh set below lists
                // rateadjust; the two keys are matched as written.
                if(args.getOperationResult().isSuccess()){
                    this.showRateAdjust();
                }
                break;
        }
        
        Set<String> refButtons = new HashSet<>(16);
        refButtons.add("audit");
        refButtons.add("unaudit");
        refButtons.add("save");
        refButtons.add("rateadjust");
        // Audit, unaudit, save and rateadjust reload the form only when validation succeeded, so
        // values written by the operation appear on screen.
        if(refButtons.contains(operateKey) && args.getOperationResult().getValidateResult().isSuccess()){
             //字段值更新后刷新
             this.getView().invokeOperation("refresh");
        }
    }

    /**
     * <p>描述根据还款方式设置结息模式字段值</p>
     */
    private void setSettleIntModeByRepayWay() {
        // Five repayment ways map to the lsbq settle mode and two map to gdpljx. Any other way, or
        // an empty one, leaves settleintmode as it was.
        String repayWay = (String) this.getModel().getValue("repaymentway");
        Set<String> repayWayLSBQ = new HashSet<>(5);
        repayWayLSBQ.add(RepaymentWayEnum.bqhblsbq.getValue());
        repayWayLSBQ.add(RepaymentWayEnum.dqhblsbq.getValue());
        repayWayLSBQ.add(RepaymentWayEnum.debx.getValue());
        repayWayLSBQ.add(RepaymentWayEnum.debj.getValue());
        repayWayLSBQ.add(RepaymentWayEnum.dbdx.getValue());
        Set<String> repayWayFIX = new HashSet<>(2);
        repayWayFIX.add(RepaymentWayEnum.dqhbdqhx.getValue());
        repayWayFIX.add(RepaymentWayEnum.bqhbdqhx.getValue());
        if(repayWayLSBQ.contains(repayWay)){
            this.getModel().setValue("settleintmode",SettleIntModeEnum.lsbq.getValue());
        }else if(repayWayFIX.contains(repayWay)){
            this.getModel().setValue("settleintmode",SettleIntModeEnum.gdpljx.getValue());
        }
    }
    
    /**
     * <p>描述字段回传事件</p>
     * @param e
     */
    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        // The posted value is still the raw client text, and the model still holds the old value.
        // Dates are parsed with each control's format string, the other dates are read from the
        // model, and setCancel keeps the old value.
        Control source=(Control) e.getSource();
        String key = source.getKey();
        Object value = e.getValue();
        DateEdit dateEdit;
        switch (key) {
        case "startintdate":
            // An empty start date is rejected outright. Otherwise the bond first-redeem checks and
            // the first-rate-date check run on the new date before it is ordered against
            // expiredate.
            if(validSEDate(e,key,value) ){
                return;
            }
            dateEdit = this.getControl("startintdate");
            String timeFormStr = dateEdit.getFormatString();
            Date startInstDate = DateUtils.stringToDate(value.toString(), timeFormStr);
            this.validateFirstRedeemDate(e, key, null, startInstDate, null);
            this.validateFirstRedeemTerm(e, key, null, startInstDate);
            this.validateLoanFirstRateDate(e, key, startInstDate); // 校验首次利率确定日
            // Without an expiry date there is nothing to order the start interest date against.
            Date expireDate = (Date) this.getModel().getValue("expiredate");
            if(EmptyUtil.isEmpty(expireDate)){
                return ;
            }
            this.instDateValidAndClear(e, key, startInstDate, expireDate);
            break;
        case "bizdate":
            if(validSEDate(e,key,value)){
                return;
            }
            dateEdit = this.getControl("bizdate");
            String fmtStr = dateEdit.getFormatString();
            Date startDate = DateUtils.stringToDate(value.toString(), fmtStr);
            // The new bizdate goes in the third slot, the issue date, of validateFirstRedeemDate;
            // the other dates come from the model.
            this.validateFirstRedeemDate(e, key, null, null, startDate);
            Date endDate = (Date) this.getModel().getValue("expiredate");
            if(EmptyUtil.isEmpty(endDate)){
                return ;
            }
            this.expireDateValidAndClear(e, key, startDate, endDate);
            break;
        case "expiredate":
            Date startInstDate2 =(Date) this.getModel().getValue("startintdate");
            Date startDate2 = (Date) this.getModel().getValue("bizdate");
            // With neither start date filled there is nothing to compare, so any expiry value,
            // even an empty one, is accepted.
            if(EmptyUtil.isEmpty(startDate2) && EmptyUtil.isEmpty(startInstDate2)){
                return;
            }
            // When LoanBillHelper.isLoanBillBondAndPerpetual returns true, the expiry date is
            // taken as typed with no checks.
            boolean isNotNeedValidateExpireDate = LoanBillHelper.isLoanBillBondAndPerpetual(this.getView(),this.getModel());
            if (isNotNeedValidateExpireDate) {
                return;
            }
            if(validSEDate(e,key,value)){
                return;
            }
            dateEdit = this.getControl("expiredate");
            String fmtStr2 = dateEdit.getFormatString();
            Date endDate2 = DateUtils.stringToDate(value.toString(), fmtStr2);
            // bizdate is checked by the start-date rules and startintdate by the interest-date
            // rules, each only when it is filled.
            if (EmptyUtil.isNoEmpty(startDate2)) {
                this.expireDateValidAndClear(e, key, startDate2, endDate2);
            }
            if (EmptyUtil.isNoEmpty(startInstDate2)) {
                this.instDateValidAndClear(e, key, startInstDate2, endDate2);
            }
            break;
        case "firstredeemdate":
            dateEdit = this.getControl("firstredeemdate");
            String dateFormat = dateEdit.getFormatString();
            // Clearing the first redeem date is allowed without validation.
            if (EmptyUtil.isEmpty(value)) {
                return;
            }
            Date firstRedeemDate = DateUtils.stringToDate(value.toString(), dateFormat);
            this.validateFirstRedeemDate(e, key, firstRedeemDate, null, null);
            break;
        case "firstredeemterm":
            if (EmptyUtil.isEmpty(value)) {
                return;
            }
            // The term string goes through validateFirstRedeemTerm, which converts it to a date
            // from startintdate before applying the first-redeem-date rule.
            this.validateFirstRedeemTerm(e, key, value.toString(), null);
            break;
        case "rateadjustdate":
            if (EmptyUtil.isEmpty(value)) {
                return;
            }
            this.validateFirstRateAdjustDate(e, key, value.toString());
            break;
        }
    }

    /**
     * <p>描述日期字段不能为空</p>
     * @param e
     * @param key 
     * @param value
     */
    @SuppressWarnings("static-access")
    public boolean validSEDate(BeforeFieldPostBackEvent e,String key,Object value){
        // Returns true after cancelling and repainting the field, so callers return at once.
        // Public, so other code can use the same empty-date rule.
        if (EmptyUtil.isEmpty(value)) {
            e.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("值不能为空","LoanBillEdit_8",
                    "tmc-cfm-formplugin",new Object[0]));
            this.getView().updateView(key);
            return true;
        }
        return false;
    }
    
    /**
     * <p>描述开始日期不能晚于到期日期及合同到期日期</p>
     * @param e 回传事件参数
     * @param key 
     * @param startDate
     * @param endDate
     */
    @SuppressWarnings("static-access")
    private void expireDateValidAndClear(BeforeFieldPostBackEvent e, String key, Date startDate, Date endDate) {
        // Messages come from the resource object chosen by the bill's datasource. Rule 1 and the
        // contract rules are checked independently, so one change can raise two notifications.
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource((String)this.getModel()
                .getValue("datasource"));
        //借据续借到期日
        Date reExpireDate = (Date)this.getModel().getValue("renewalexpiredate");
        //1.借据续借到期日不存在，开始日期不能大于到期日
        if(startDate.after(endDate) && EmptyUtil.isEmpty(reExpireDate)){
            e.setCancel(true);
            this.getView().showTipNotification(bizResource.getStartDateAfterEndDate());
            this.getView().updateView(key);
        }
        // 2.合同无展期到期日时，开始日期不能晚于合同到期日
        // 3.开始日期不能晚于合同展期到期日
        DynamicObject contractBill = (DynamicObject)this.getModel().getValue("loancontractbill");
        if(EmptyUtil.isNoEmpty(contractBill)){
            Date contractEndDate = contractBill.getDate("enddate");
            Date contractExpireDate = contractBill.getDate("renewalexpiredate");
            // The contract end date applies only when the contract has no renewal date. When it
            // has one, only the renewal date is compared, even if the start falls after the
            // original end.
            if(EmptyUtil.isNoEmpty(contractEndDate) && startDate.after(contractEndDate) &&
                    EmptyUtil.isEmpty(contractExpireDate)){
                e.setCancel(true);
                this.getView().showTipNotification(bizResource.getLoanDateAfterEndDate());
                this.getView().updateView(key);
            }else if((EmptyUtil.isNoEmpty(contractExpireDate) && startDate.after(contractExpireDate))){
                e.setCancel(true);
                this.getView().showTipNotification(bizResource.getStartDateExtendEndDate());
                this.getView().updateView(key);
            }
        }
    }
    
    /**
     * <p>描述起息日期不能晚于到期日期或展期后到期日期</p>
     * @param e 回传事件参数
     * @param key 
     * @param startDate
     * @param endDate
     */
    @SuppressWarnings("static-access")
    private void instDateValidAndClear(BeforeFieldPostBackEvent e, String key, Date startDate, Date endDate) {
        //借据续借到期日
        Date reExpireDate = (Date)this.getModel().getValue("renewalexpiredate");
        //1.借据续借到期日不存在，起息日期不能大于到期日
        if(startDate.after(endDate) && EmptyUtil.isEmpty(reExpireDate)){
            e.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("起息日不能晚于到期日","LoanBillEdit_9",
                    "tmc-cfm-formplugin",new Object[0]));
            this.getView().updateView(key);
        }else if(EmptyUtil.isNoEmpty(reExpireDate) && startDate.after(reExpireDate)){//起息日不能晚于展期后到期日
            e.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("起息日不能晚于展期后到期日","LoanBillEdit_11",
                    "tmc-cfm-formplugin",new Object[0]));
            this.getView().updateView(key);
        }
    }

    /**
     * <p>描述字段值改变事件</p>
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first entry of the change set is read, which is enough for single-field edits
        // on the header.
        Object newVal = e.getChangeSet()[0].getNewValue();
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource((String)this.getModel()
                .getValue("datasource"));
        String propName = e.getProperty().getName();
        switch (propName) {
            case "loancontractbill":
                this.initDateEnable();
                this.removeCreditLimit();
                this.setCreditLimitEditEnable();
                break;
            case "drawamount":
                this.removeCreditLimit();
                this.amountChgEvt(bizResource);
                this.setConvertDrawAmount();
                break;
            case "interesttype":
                this.registerMustInputByInterestType();
                break;
            case "ratefloatpoint":
                this.registerMustInputByPoint();
                this.setContractInterestRate();
                break;
            case "startintdate":
                // Rate-adjust and interest entries are cleared before anything is recomputed,
                // because a new start date outdates them. Term, start rate, bond first redeem date
                // and first rate date are then derived from the new date in that order.
                this.getModel().deleteEntryData("rateadjust_entry");
                this.getModel().deleteEntryData("interest_entry");
                this.callTerm(bizResource);
                this.setContractInterestRate();
                this.calcFirstRedeemDate(bizResource);
                this.resetRateResetCycleDate(); // 重新设置首次利率确定日
                break;
            case "term":
                // term and expiredate feed each other through callExprieDate and callTerm. Each
                // writes the other field without going back through this switch.
                this.callExprieDate(bizResource);
                break;
            case "expiredate":
                this.callTerm(bizResource);
                break;
            case "debtor":
                // textdebtor mirrors the debtor's name. Clearing debtor leaves the old text in
                // place.
                if(EmptyUtil.isNoEmpty(newVal)){
                    this.getModel().setValue("textdebtor",((DynamicObject) newVal).getString("name"));
                }
                break;
            case "rateadjuststyle":
                this.registerMustInputByAdustStyle();
                this.resetRateResetCycleDate();  // 重新设置首次利率确定日
                break;
            case "repaymentway":
                this.setSettleIntModeByRepayWay();
                break;
            case "referencerate":
            case "ratesign":
                this.setContractInterestRate();
                break;
            case "startloanrate":
                // startloanrate is copied into loanrate first, then the interest-settled-plan
                // placeholder is refreshed.
                this.setInterestRate();
                LoanBillHelper.setInterestSettledPlan(this.getModel(),this.getView(),propName);
                break;
            case "accountbank":
                // A new account is copied into each repayment and interest entry row; clearing the
                // account leaves the rows unchanged.
                this.acctBackChg((DynamicObject)newVal);
                break;
            case "firstredeemdate":
                this.calcFirstRedeemTerm(bizResource);
                break;
            case "firstredeemterm":
                this.calcFirstRedeemDate(bizResource);
                break;
            case "currency":
                // convertrate is set inside loanCurrencyChg, so its own case below also runs and
                // recomputes the converted amounts.
                this.loanCurrencyChg(e);
                break;
            case "convertrate":
                this.convertRateChg(e);
                this.setConvertDrawAmount();
                break;
            case "rateadjustdate": // 首次利率确定日
                this.rateAdjustDateChgEvt();
                break;
        }
    }
    /**
     * 首次利率确定日改变后, 按工作日历计算利率重置天数
     */
    private void rateAdjustDateChgEvt() {
        // Runs only for products with both issofrrate and a postposition calcintway. It counts
        // work days between the first rate date and startintdate over the contract's calendar and
        // stores the count in rateresetdays.
        DynamicObjectCollection workCalendar = this.getworkCalendar();
        Date startDate = (Date)this.getModel().getValue("startintdate");
        Date rateAdjustDate = (Date)this.getModel().getValue("rateadjustdate");
        DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
        if(workCalendar == null || EmptyUtil.isEmpty(productFactory)){
            return;
        }
        boolean isSofr = productFactory.getBoolean("issofrrate") && CalcIntWayEnum.isPostposition(productFactory.getString("calcintway"));
        if(isSofr && !EmptyUtil.isEmpty(startDate) && !EmptyUtil.isEmpty(rateAdjustDate)){
            // Each row of the contract's multi-basedata calendar field is turned into the calendar
            // id under fbasedataid before the count.
            Long[] wcIds = workCalendar.stream().map(w -> w.getDynamicObject("fbasedataid").getLong("id"))
                    .collect(Collectors.toList()).toArray(new Long[1]);
            this.getModel().setValue("rateresetdays", CfmBillCommonHelper.getWorkDayCount(wcIds, rateAdjustDate,startDate ));
        }
    }

    /**
     * 获取对应的日历
     * @return
     */
    private DynamicObjectCollection getworkCalendar() {
        // Reloads the contract from storage with just id, workcalendar and productfactory, because
        // the reference held on the form may not carry the calendar. Returns null when no contract
        // is linked.
        DynamicObject contractBillF7 = (DynamicObject) this.getModel().getValue("loancontractbill");
        if(EmptyUtil.isEmpty(contractBillF7)){
            return null;
        }
        DynamicObject contractBill = TmcDataServiceHelper.loadSingle(contractBillF7.getPkValue(), "cfm_loancontractbill","id,workcalendar,productfactory");
        return contractBill.getDynamicObjectCollection("workcalendar");
    }
    
    /**
     * 起息日或利率调整方式改变后，根据利率重置天数和工作日历重新计算首次利率确定日
     */
    private void resetRateResetCycleDate() {
        // The counterpart of rateAdjustDateChgEvt. For postposition products it derives
        // rateadjustdate from the calendar, rateresetdays and startintdate. Setting rateadjustdate
        // with setValue then re-enters propertyChanged and recounts rateresetdays when issofrrate
        // is also set.
        DynamicObjectCollection workCalendar = this.getworkCalendar();
        Date startDate = (Date)this.getModel().getValue("startintdate");
        DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
        if(workCalendar == null || EmptyUtil.isEmpty(productFactory)){
            return;
        }
        boolean isSofr =   ProductFactoryHelper.isPostposition(productFactory);
        if(isSofr && !EmptyUtil.isEmpty(startDate)){
            // rateresetdays is unboxed to int here, so the field must hold a value whenever a
            // contract and a postposition product are present.
            int resetDays = (int) this.getModel().getValue("rateresetdays");
            Date rateResetCycleDate = CfmBillCommonHelper.getLastDayByWorkCalendar(workCalendar, resetDays, startDate, 1);
            this.getModel().setValue("rateadjustdate", rateResetCycleDate);
        }
    }

    /**
     * 首次利率确定日不能大于起息日
     * @param e
     * @param key 属性key
     * @param startInstDate 起息日
     */
    @SuppressWarnings("static-access")
    private void validateLoanFirstRateDate(BeforeFieldPostBackEvent e, String key, Date startInstDate) {
        // Example: with the first rate date on the 12th and a new start date on the 10th,
        // compareTo is positive and the change is cancelled. The same day passes. Only bills with
        // a contract and a postposition product are checked.
        Date rateAdjustDate = (Date)this.getModel().getValue("rateadjustdate");
        if(this.isSofr() && EmptyUtil.isNoEmpty(rateAdjustDate)
                 && rateAdjustDate.compareTo(startInstDate) > 0){
            e.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("起息日不能小于首次利率确定日。","LoanBillEdit_18",
                    "tmc-cfm-formplugin",new Object[0]));
            this.getView().updateView(key);
        }
        
    }

    /**
     * 已关联合同且产品工厂为后置计息
     * @return
     */
    private boolean isSofr() {
        DynamicObject contractBillF7 = (DynamicObject) this.getModel().getValue("loancontractbill");
        if(EmptyUtil.isEmpty(contractBillF7)){
            return false;
        }
        DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
        return ProductFactoryHelper.isPostposition(productFactory);
    }

    /**
     * 首次利率确定日不能大于起息日
     * @param e
     * @param key 属性key
     * @param value 首次利率确定日
     */
    private void validateFirstRateAdjustDate(BeforeFieldPostBackEvent e, String key, String value) {
        // Bills with no contract or a non-postposition product skip both rules. The first rate
        // date must not be after startintdate, and when the contract has a work calendar it must
        // also be a working day in it.
        DynamicObject contractBillF7 = (DynamicObject) this.getModel().getValue("loancontractbill");
        if(EmptyUtil.isEmpty(contractBillF7)){
            return;
        }
        // The contract is reloaded here because the work-day rule needs its calendar.
        DynamicObject  contractBill = TmcDataServiceHelper.loadSingle(contractBillF7.getPkValue(), "cfm_loancontractbill","id,workcalendar,productfactory");
        if(!this.isSofr()){ //非后置计息不校验
            return;
        }
        DateEdit dateEdit = this.getControl("rateadjustdate");
        String timeFormStr = dateEdit.getFormatString();
        Date rateAdjustDate = DateUtils.stringToDate(value, timeFormStr);
        Date startIntDate = (Date)this.getModel().getValue("startintdate");
        if(EmptyUtil.isNoEmpty(startIntDate) && rateAdjustDate.compareTo(startIntDate) > 0){
            e.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("首次利率确定日不能大于起息日。","LoanBillEdit_17",
                    "tmc-cfm-formplugin",new Object[0]));
            this.getView().updateView(key);
            return;
        }
        DynamicObjectCollection workCalendar = contractBill.getDynamicObjectCollection("workcalendar");
        if(EmptyUtil.isEmpty(workCalendar)){
            //不限制
            return;
        }
        //工作日历存在的情况下，首次利率确定日必须是工作日
        if(!WorkCalendarHelper.isWorkDay(workCalendar, rateAdjustDate)){
            e.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("在日历不为空的情况下,首次利率确定日必须是工作日,请重新选择。","LoanBillEdit_16",
                    "tmc-cfm-formplugin",new Object[0]));
            this.getView().updateView(key);
        }
    }

    /**
     * <p>描述汇率改变事件</p>
     * @param e
     */
    private void convertRateChg(PropertyChangedArgs e) {
        // A rate of zero or below only warns: the value has already changed by this point, so the
        // warning stops only the amount recalculation here.
        BigDecimal newRate = (BigDecimal) e.getChangeSet()[0].getNewValue();
        if(newRate.compareTo(BigDecimal.ZERO)<=0){
            this.getView().showTipNotification(ResManager.loadKDString("汇率必须大于0。","LoanBillEdit_14",
                    "tmc-cfm-formplugin",new Object[0]));
            return;
        }
        DynamicObject contractBill = (DynamicObject)this.getModel().getValue("loancontractbill");
        if(EmptyUtil.isEmpty(contractBill)){
            return;
        }
        DynamicObject currency = (DynamicObject)this.getModel().getValue("currency");
        int scale = EmptyUtil.isNoEmpty(currency) ? currency.getInt("amtprecision"):6;
        BigDecimal contractAmount = contractBill.getBigDecimal("amount");
        // amount is the contract amount divided by the rate at the loan currency's precision. For
        // example, 1000 / 7.1 at precision 2 with HALF_UP gives 140.85.
        this.getModel().setValue("amount",contractAmount.divide(newRate,scale,RoundingMode.HALF_UP));
        // notdrawamount is recomputed from the contract through LoanBillHelper.getNotDrawAmount
        // with the new rate and the same precision.
        BigDecimal notDrawAmount = LoanBillHelper.getNotDrawAmount( (Long)contractBill.getPkValue(),newRate,scale);
        this.getModel().setValue("notdrawamount", notDrawAmount);
    }

    /**
     * <p>描述 根据提款金额和汇率设置折算提款金额</p>
     */
    private void setConvertDrawAmount(){
        // convertdrawamt is drawamount times convertrate. A zero or negative rate leaves it
        // unchanged.
        BigDecimal convertRate = (BigDecimal)this.getModel().getValue("convertrate");
        if(convertRate.compareTo(BigDecimal.ZERO)>0){
            BigDecimal drawAmount = (BigDecimal)this.getModel().getValue("drawamount");
            //币别当前提款金额*合同单汇率
            this.getModel().setValue("convertdrawamt",drawAmount.multiply(convertRate));

            BigDecimal notDrawAmt = (BigDecimal) this.getModel().getValue("notdrawamount");
            // When the whole remaining amount is drawn, the product is replaced by
            // LoanBillHelper.getNotDrawAmount at rate ONE and the contract currency's precision.
            // For example, 140.85 × 7.1 gives 1000.035, which is not kept.
            if(notDrawAmt.compareTo(drawAmount) == 0){
                DynamicObject contractBill = (DynamicObject) this.getModel().getValue("loancontractbill");
                if(EmptyUtil.isEmpty(contractBill)){
                    return;
                }
                DynamicObject currency = (DynamicObject)this.getModel().getValue("contractcny");
                // Precision 6 is the fallback when the contract currency is missing.
                int scale = EmptyUtil.isNoEmpty(currency) ? currency.getInt("amtprecision"):6;
                BigDecimal notDrawAmount = LoanBillHelper.getNotDrawAmount( (Long)contractBill.getPkValue(),BigDecimal.ONE,scale);
                this.getModel().setValue("convertdrawamt", notDrawAmount);
            }
        }
    }

    /**
     * <p>描述币别改变事件</p>
     * @param e
     */
    private void loanCurrencyChg(PropertyChangedArgs e) {
        // isDiffCurrency is true only when the new, old and contract currencies are all present
        // and the new currency differs from the old one. First selection, clearing, or
        // re-selecting the same currency takes the else branch with rate 1.
        DynamicObject currency = (DynamicObject) e.getChangeSet()[0].getNewValue();
        DynamicObject oldCurrency = (DynamicObject) e.getChangeSet()[0].getOldValue();
        DynamicObject contractcny = (DynamicObject)this.getModel().getValue("contractcny");
        boolean isDiffCurrency = currency!=null && contractcny!=null && oldCurrency!=null && !currency.getPkValue().equals(oldCurrency.getPkValue()) ;
        BigDecimal rate;
        if(isDiffCurrency){
            // The exchange-rate lookup runs for the bill's org. For bills imported from
            // investment, creditorg is used instead.
            DynamicObject company = (DynamicObject)this.getModel().getValue("org");
            String datasource = (String) this.getModel().getValue("datasource");
            // 如果由投资业务引入的本币借款单币别改变时，汇率通过受托机构取值
            if (DataSourceEnum.INVEST.getValue().equals(datasource)) {
                company = (DynamicObject) this.getModel().getValue("creditorg");
            }
            // Switching back to the contract currency fixes the rate at 1 and locks it. Any other
            // currency looks up today's rate from the new currency to the contract currency and
            // unlocks the field.
            if(currency.getPkValue().equals(contractcny.getPkValue())){
                rate = BigDecimal.ONE;
                this.getView().setEnable(Boolean.FALSE, new String[]{"convertrate"});
            }
            else{
                //取有效汇率
                rate = TmcBusinessBaseHelper.getExchangeRateNew(currency.getLong("id"),contractcny.getLong("id"),
                        company.getLong("id"),DateUtils.getCurrentDate());
                if(rate == null){
                    // With no maintained rate, the method stops here. convertrate, the reference
                    // rate, the accounts and the product factory all keep their previous values.
                    this.getView().showErrorNotification(String.format(ResManager.loadKDString("请先维护%1$s%2$s兑%3$s汇率。","LoanBillEdit_15",
                            "tmc-cfm-formplugin",new Object[0]),company.getString("name"),
                            contractcny.getString("name"),currency.getString("name")));
                    return;
                }
                this.getView().setEnable(Boolean.TRUE,new String[]{"convertrate"});
            }
            this.getView().setEnable(Boolean.TRUE,new String[]{"referencerate"});
            // A currency change clears the reference rate, and also the two bank accounts unless
            // the bill comes from IFM, since those picks depend on currency.
            this.getModel().setValue("referencerate",null);
            if(!DataSourceEnum.IFM.getValue().equals(datasource)){
               this.getModel().setValue("accountbank",null);
               this.getModel().setValue("loaneracctbank",null);
            }
        }
        else{
            rate = BigDecimal.ONE;
            this.getView().setEnable(Boolean.FALSE, new String[]{"convertrate"});
        }
        // Setting convertrate fires its own propertyChanged case, which re-derives amount,
        // notdrawamount and convertdrawamt.
        this.getModel().setValue("convertrate",rate);
        // 使用币种与借款合同币种一致时取借款合同产品工厂且不可编辑, 不一致时清空产品工厂并可编辑
        this.initProductFactory(currency, contractcny);
    }
    
    private void initProductFactory(DynamicObject currency, DynamicObject contractcny){
        // The product factory is editable only when the bill's currency differs from the
        // contract's. With a contract linked, a matching currency takes the contract's product
        // factory and a differing one clears it so it can be chosen.
        boolean isDiffCurrency = currency!=null && contractcny!=null &&  !currency.getPkValue().equals(contractcny.getPkValue()) ;
        this.getView().setEnable(isDiffCurrency, new String[]{"productfactory"});
        DynamicObject loanContract = (DynamicObject) this.getModel().getValue("loancontractbill");
        if(EmptyUtil.isNoEmpty(loanContract)){
            DynamicObject productFactory = loanContract.getDynamicObject("productfactory");
            this.getModel().setValue("productfactory", isDiffCurrency ? null :productFactory);
        }
    }

    /**
     * <p>描述银行账户改变后处理事件</p>
     * @param newVal
     */
    private void acctBackChg(DynamicObject newVal) {
        // An empty selection changes nothing. Otherwise every repayment-plan row's repayaccount
        // and every interest row's intaccount is set to the new account id.
        if(EmptyUtil.isEmpty(newVal)){
            return;
        }
        DynamicObjectCollection repayEntrys = this.getModel().getEntryEntity("repayplan_entry");
        for (int i = 0; i < repayEntrys.size(); i++) {
            this.getModel().setValue("repayaccount",newVal.getLong("id"),i);
        }
        DynamicObjectCollection intEntrys = this.getModel().getEntryEntity("interest_entry");
        for (int i = 0; i < intEntrys.size(); i++) {
            this.getModel().setValue("intaccount",newVal.getLong("id"),i);
        }
    }

    /**
     * <p>描述产品工厂不计息时取消利息相关字段必录，否则设置必录</p>
     */
    private void noCalInstConditionFiledProp() {
        DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
        // A non-interest product drops the required flag from all seven interest fields. The other
        // two registration methods return early for such products, so this is where those flags
        // are switched off. Any other case requires only interesttype, basis and settleintmode
        // here.
        if(EmptyUtil.isNoEmpty(productFactory) && !productFactory.getBoolean("iscallint")){
            TmcViewInputHelper.registerMustInput(this.getView(),false,
                    new String[]{"interesttype","referencerate","startloanrate",
                            "rateadjuststyle","basis","interestsettledplan","settleintmode"});
        }else{
            TmcViewInputHelper.registerMustInput(this.getView(),true,
                    new String[]{"interesttype","basis","settleintmode"});
        }
    }

    /**
     * 暂存状态且未关联借款合同时日期不可编辑
     */
    private void initDateEnable() {
        DynamicObject contractBill = (DynamicObject) this.getModel().getValue("loancontractbill");
        // Dates stay locked on a SAVE-status bill until a contract is linked. Bills in any other
        // status always have them enabled.
        if(EmptyUtil.isEmpty(contractBill) && BillStatusEnum.SAVE.getValue().equals(this.getModel().getValue("billstatus"))){
            this.getView().setEnable(Boolean.FALSE,new String[]{"bizdate","startintdate","expiredate","term"});
        }else{
            this.getView().setEnable(Boolean.TRUE,new String[]{"bizdate","startintdate","expiredate","term"});
        }
    }

    private void initRateEnable() {
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        DynamicObject contractcny = (DynamicObject) this.getModel().getValue("contractcny");
        boolean isDiffCurrency = currency!=null && contractcny!=null &&  !currency.getPkValue().equals(contractcny.getPkValue()) ;
        // convertrate and productfactory are editable together only when the loan currency differs
        // from the contract currency. When they match, the rate is forced to 1, and this setValue
        // runs the convertrate handler whenever the stored rate was not 1.
        if (isDiffCurrency) {
            this.getView().setEnable(Boolean.TRUE, new String[] { "convertrate","productfactory" });
        } else {
            this.getModel().setValue("convertrate", BigDecimal.ONE);
            this.getView().setEnable(Boolean.FALSE, new String[] {  "convertrate","productfactory" });
        }
        // Both conversion fields are required in every case.
        TmcViewInputHelper.registerMustInput(this.getView(), true, new String[] { "convertrate", "convertdrawamt" });
    }

    /**
     * <p>描述 根据利率字段的值控制利率和参考利率是否设置必录属性</p>
     */
    private void registerMustInputByInterestType(){
        // Non-interest products keep whatever flags noCalInstConditionFiledProp set. FIXED
        // requires startloanrate; FLOAT requires referencerate and rateadjuststyle instead. AGREE
        // and empty types leave those three flags unchanged.
        DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
        if(EmptyUtil.isNoEmpty(productFactory) && !productFactory.getBoolean("iscallint") ){
            return ;
        }
        
        String intRateType = (String) this.getModel().getValue("interesttype");
        if(InterestTypeEnum.FIXED.getValue().equals(intRateType)){
            TmcViewInputHelper.registerMustInput(this.getView(),true,new String[]{"startloanrate"});
            TmcViewInputHelper.registerMustInput(this.getView(),false,new String[]{"referencerate","rateadjuststyle"});
        }else if(InterestTypeEnum.FLOAT.getValue().equals(intRateType)){
            TmcViewInputHelper.registerMustInput(this.getView(),true,new String[]{"referencerate","rateadjuststyle"});
            TmcViewInputHelper.registerMustInput(this.getView(),false,new String[]{"startloanrate"});
        }
        //同时需要控制利率调整周期必录
        registerMustInputByAdustStyle();

    }
    /**
     * ratesign is required only for a FLOAT type that has a float point entered, because the sign
     * is applied only together with the point in setContractInterestRate.
     */
    private void registerMustInputByPoint(){

        String intRateType = (String) this.getModel().getValue("interesttype");
        if(InterestTypeEnum.FLOAT.getValue().equals(intRateType) &&
                EmptyUtil.isNoEmpty(this.getModel().getValue("ratefloatpoint"))){
            TmcViewInputHelper.registerMustInput(this.getView(),true,new String[]{"ratesign"});
        }else{
            TmcViewInputHelper.registerMustInput(this.getView(),false,new String[]{"ratesign"});
        }

    }

    /**
     * 根据调整方式控制利率调整周期类型、周期、调整日期必录属性
     */
    private void registerMustInputByAdustStyle(){
        // The three cycle fields are required only when the adjust style is CYCLE and the interest
        // type is FLOAT; every other combination clears the requirement.
        DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
        if(EmptyUtil.isNoEmpty(productFactory) && !productFactory.getBoolean("iscallint") ){
            return ;
        }
        
        String intRateType = (String) this.getModel().getValue("interesttype");
        String adjustStyle = (String) this.getModel().getValue("rateadjuststyle");

        if(RateAdjustStyleEnum.CYCLE.getValue().equals(adjustStyle) && InterestTypeEnum.FLOAT.getValue().equals(intRateType) ){
            TmcViewInputHelper.registerMustInput(this.getView(),true,new String[]{"rateadjustcycletype","rateadjustcycle","rateadjustdate"});
        }else{
            TmcViewInputHelper.registerMustInput(this.getView(),false,new String[]{"rateadjustcycletype","rateadjustcycle","rateadjustdate"});
        }
    }
    /**
     * <p>描述根据操作标识提款</p>
     */
    private void drawContractBill() {
        OperateOption option = OperateOption.create();
        // The draw runs as a form operation with an empty option; its key comes from
        // getDrawOeration.
        if(EmptyUtil.isNoEmpty(this.getDrawOeration())){
            this.getView().invokeOperation(this.getDrawOeration(),option);
        }
    }
    
    /**
     * 根据不同的单据执行不同操作
     */
    protected String getDrawOeration(){
        // Maps each form id to its draw operation key. Any unlisted form id falls back to
        // drawbank.
        String formId = this.getView().getFormShowParameter().getFormId();
        // 银行借入申请单提款
        if("cfm_loanbill_b_l".equals(formId)){
            return "drawbank";
        // 内部借款申请单提款
        }else if("cfm_loanbill_e_l".equals(formId)){
            return "draworg";
        // 债券借款申请单提款
        }else if("cfm_loanbill_bond".equals(formId)){
            return "drawbond";
        // 投资借款申请单提款
        }else if("cim_invest_loanbill".equals(formId)){
            return "drawinvest";
        }
        // 默认借款申请单提款
        return "drawbank";
    }

    /**
     * <p>描述银行账户F7列表过滤</p>
     * @param evt
     */
    private void acctBankF7Evt(BeforeF7SelectEvent evt) {
        // 默认过滤账户状态 正常/冻结
        String mainOrgProp = this.getModel().getDataEntityType().getMainOrg(); //主组织
        // The main-org property name comes from the entity metadata, so the same code fits each
        // form id. With no org, id 0 is passed to the account filter helper.
        DynamicObject mainOrg = (DynamicObject)this.getModel().getValue(mainOrgProp);
        String[] acctStatuses = {"normal","freeze"};
        long orgId = mainOrg == null ?0L : Long.parseLong(mainOrg.getPkValue().toString());
        QFilter orgIdFilter = TmcAccountHelper.getAccountBankFilterByOrg(orgId);
        //orgIdFilter有可能会为null的
        QFilter qFilter = orgIdFilter == null ? new QFilter("acctstatus", "in", acctStatuses ) : orgIdFilter.and("acctstatus","in",acctStatuses);
        // For a settlement-center creditor, the conditions added to qFilter tie the account's bank
        // to the creditor and its currency to the loan currency. For any other creditor type, they
        // exclude accounts with acctclassify I.
        if(CreditorTypeEnum.SETTLECENTER.getValue().equals(this.getModel().getDataEntity().getString("creditortype"))){
            // 结算中心只带出关联贷款方的账号
            Long creditorId = this.getModel().getDataEntity().getLong("creditor");
            if(EmptyUtil.isNoEmpty(creditorId)){
                qFilter.and(new QFilter("bank.id", "=",creditorId));
            }
            //账户币别要与借款币别一致
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            if(EmptyUtil.isNoEmpty(currency)){
                qFilter.and("currency.fbasedataid","=",currency.getPkValue());
            }
        }else{
            // 非结算中心排除账户分类为I的账户
            qFilter.and(new QFilter("acctclassify", "!=", "I"));
        }

        ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
        // The built filter replaces the list filter of the F7 dialog about to open.
        showParameter.getListFilterParameter().setFilter(qFilter);
    }

    /**
     * <p>根据起息日、期限计算出到期日</p>
     * @param bizResource 异常信息资源接口
     */
    protected void callExprieDate(AbstractBizResource bizResource){
        // expiredate is startintdate plus term, shifted by the product factory's expiry adjust
        // rule over the contract's work calendar. When term is empty, the unshifted result of
        // getDateByBaseDate4ymd is written.
        DynamicObject loanContract =  (DynamicObject)this.getModel().getValue("loancontractbill");
        DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
        Date startIntDate = (Date)this.getModel().getValue("startintdate");
        String term = (String)this.getModel().getValue("term");
        // A missing start interest date shows the getValidContractIsNotNull message and leaves
        // expiredate untouched.
        if(EmptyUtil.isEmpty(startIntDate)){
            this.getView().showErrorNotification(bizResource.getValidContractIsNotNull());
            return;
        }
        Date expireDate = TermHelper.getDateByBaseDate4ymd(term,startIntDate);
        if(EmptyUtil.isNoEmpty(startIntDate) && EmptyUtil.isNoEmpty(term) ) {
            //底层自动顺延
            String loanExpireRule=AdjustMethodEnum.no_adjust.getValue();
            if(EmptyUtil.isNoEmpty(productFactory)){
                //取产品工厂的到期日顺延规则
                loanExpireRule = productFactory.getString("loanexpireadjustrule");
            }
            // As in calcFirstRedeemDate, the rule string must match an AdjustMethodEnum constant
            // name, or valueOf throws.
            expireDate = TermHelper.callAdjustSettleDate(loanContract.getDynamicObjectCollection("workcalendar"), expireDate, AdjustMethodEnum.valueOf(loanExpireRule));
        }
        // A plain setValue here would fire the expiredate case in propertyChanged, and callTerm
        // would then rewrite term from the date just derived from it.
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),this.getModel(),"expiredate",expireDate);
    }
    /**
     * <p>描述根据起息日、到期日，自动计算出期限</p>
     * @param bizResource 异常信息资源接口
     */
    private void callTerm(AbstractBizResource bizResource) {
        // term is written only when both dates are present; otherwise it keeps its old value. A
        // missing contract shows the same message as callExprieDate.
        DynamicObject loanContract =  (DynamicObject)this.getModel().getValue("loancontractbill");
        if(EmptyUtil.isEmpty(loanContract)){
            this.getView().showErrorNotification(bizResource.getValidContractIsNotNull());
            return;
        }
        Date expireDate = (Date)this.getModel().getValue("expiredate");
        Date startIntDate = (Date)this.getModel().getValue("startintdate");
        if(EmptyUtil.isNoEmpty(startIntDate) && EmptyUtil.isNoEmpty(expireDate) ) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),this.getModel(),"term",DateUtils.getDiff_ymd(startIntDate,expireDate));
        }
    }

    /**
     * <p>描述提款金额变化</p>
     * @param bizResource 业务异常接口
     */
    private void amountChgEvt(AbstractBizResource bizResource){
        BigDecimal drawamount =  (BigDecimal)this.getModel().getValue("drawamount");
        BigDecimal notDrawAmount = BigDecimal.ZERO;
        Long sourceBillId =(Long)  this.getModel().getValue("sourcebillid");
        // notdrawamount is refreshed from the source contract only for a SAVE-status bill with a
        // non-zero sourcebillid. Otherwise the local value stays ZERO, and that local value is
        // what drawamount is compared with below.
        if(sourceBillId!=null && sourceBillId.intValue() != 0 && BillStatusEnum.SAVE.getValue().equals(this.getModel().getValue("billstatus"))){
            BigDecimal convertRate = (BigDecimal)this.getModel().getValue("convertrate");//合同币种与借款币种汇率
            DynamicObject currency = (DynamicObject)this.getModel().getValue("currency");
            int scale = EmptyUtil.isNoEmpty(currency) ? currency.getInt("amtprecision"):6;
            notDrawAmount = LoanBillHelper.getNotDrawAmount(sourceBillId,convertRate,scale);
            this.getModel().setValue("notdrawamount",notDrawAmount);
        }
        //校验提款金额为0或超过未提款金额：弹出警告提示
        if(drawamount.compareTo(BigDecimal.ZERO) == 0){
            this.getView().showTipNotification(bizResource.getLbDrawamountZeroChecksum());
        }
        if(drawamount.compareTo(notDrawAmount) >0 ){
            this.getView().showTipNotification(bizResource.getLbLessThanNotDrawAmountCheck());
        }
    }

    /**
     * <p>描述推送还款单校验(需要校验借据状态)</p>
     * @param args
     */
    private void checkPushToRepaymentBill(BeforeDoOperationEventArgs args){
        // Status, draw type and unpaid amount are read from the stored bill, not the form, so
        // unsaved edits have no effect on whether the push is allowed.
        DynamicObject loanBillDO = TmcDataServiceHelper.loadSingle(this.getModel().getDataEntity().getPkValue(), "cfm_loanbill",
                "billstatus,drawtype,notrepayamount");
        String billstatus = loanBillDO.getString("billstatus");
        String drawtype = loanBillDO.getString("drawtype");
        DynamicObject bizBill = this.getModel().getDataEntity();
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(bizBill.getString("datasource"));
        // The checks run in order and each failing check cancels and returns: confirm status, then
        // an empty notrepayamount, then the audit and draw-type rules.
        if(!CfmBillCommonHelper.pushOpConfirmStatusValid(this.getModel().getDataEntity())){
            this.getView().showTipNotification(bizResource.getConfirmStatusError());
            args.setCancel(true);
            return;
        }
        if(EmptyUtil.isEmpty(loanBillDO.getBigDecimal("notrepayamount"))){
            this.getView().showTipNotification(bizResource.getUnRepayAmtIsNotNull());
            args.setCancel(true);
            return;
        }
        //已审核的借据按提款类型校验，未审核的借据不允许推送还款申请单。
        if(StringUtils.equals(billstatus, BillStatusEnum.AUDIT.getValue())){
            if(StringUtils.equals(drawtype, DrawTypeEnum.CLOSEOUT.getValue())||
                    StringUtils.equals(drawtype, DrawTypeEnum.DRAWING.getValue())){
                this.getView().showErrorNotification(bizResource.getLbPushrepaymentbillError());
                args.setCancel(true);
            }
        }else{
            this.getView().showErrorNotification(bizResource.getLbLoanbillPushRepaymentbillError());
            args.setCancel(true);
        }
    }
    
    /**
     * 页面缓存中没有可透支额度标记时，清空可透支额度
     */
    private void removeCreditLimit(){
        // creditlimit is cleared on contract or amount changes unless the page cache holds a
        // creditLimit entry.
        if(getPageCache().get("creditLimit") == null) {
            this.getModel().setValue("creditlimit", null);
        }
    }
    /* 展示利率调整单 */
    private void showRateAdjust(){
        // Looks for any unaudited rate-adjust bill on the same contract. If one exists, the user
        // is asked whether to edit the first one found, with the ids passed as JSON for
        // confirmCallBack. Otherwise a new adjust form is opened for the contract.
        DynamicObject  loanContract = (DynamicObject) this.getModel().getValue("loancontractbill");
        QFilter adjustFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())
                .and(new QFilter("loancontractbill", "=", loanContract.getPkValue()));
        DynamicObject[] rateAdjustBills = TmcDataServiceHelper.load("cfm_rateadjustbill", "id,loancontractbill",
                new QFilter[]{adjustFilter});
        if(EmptyUtil.isNoEmpty(rateAdjustBills)){
            //提示是否需要编辑该未审核单据
            Long rateAdjustId = rateAdjustBills[0].getLong("id");
            Map<String,Long> paramMap = new HashMap<>();
            paramMap.put("selectedId", loanContract.getLong("id"));
            paramMap.put("rateAdjustId", rateAdjustId);
            this.getView().showConfirm(ResManager.loadKDString("该合同有未审核的利率调整单，是否进行编辑该单据？",
                    "ContractRateAdjustTabEdit_2", "tmc-cfm-formplugin", new Object[0]),
                    "", MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("CONFIRM_RATEADJUST_CALLBACK"),
                    new HashMap(),JSON.toJSONString(paramMap));
        }else{
            //不存在未审核的利率调整单，则直接打开卡片
            CfmRateAdjustHelper.showRateAdjustForm(null, loanContract.getLong("id"), this.getView());
        }
    }

    /**
     * <p>描述为BasedataEdit增加F7快速选择监听事件</p>
     * 
     * @param basedataEdit BasedataEdit
     */
    private void addBeforeF7Select(BasedataEdit basedataEdit){
        // Controls missing from a form's layout are skipped, so the shared registration list works
        // for every form id.
        if (EmptyUtil.isNoEmpty(basedataEdit)){
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }
    
    /**
     * 校验摊销本金是否超过本次提款金额
     * @param args
     */
    private void checkFixedRepayAmount(BeforeDoOperationEventArgs args){
        BigDecimal drawAmount = (BigDecimal) this.getModel().getValue("drawamount");
        // The property is read under the camel-case key fixedRepayAmount as written. For example,
        // 500 against a draw of 400 cancels the operation, while an equal amount passes.
        BigDecimal fixedRepayAmount = (BigDecimal) this.getModel().getValue("fixedRepayAmount");
        if (fixedRepayAmount.compareTo(drawAmount) > 0) {
            DynamicObject bizBill = this.getModel().getDataEntity();
            AbstractBizResource bizResource = new BizResourceFactory()
                    .getBizResource(bizBill.getString("datasource"));
            this.getView().showTipNotification(bizResource.checkFixedRepayAmount());
            args.setCancel(true);
        }
    }
    
    /**
     * 更新未提款金额
     */
    private void updateNotDrawAmount() {
        Long sourceBillId =(Long)  this.getModel().getValue("sourcebillid");
        // Only bills created from a contract, with a non-zero sourcebillid, get their not-drawn
        // amount refreshed.
        if( sourceBillId !=null && sourceBillId.intValue() != 0 ){
            //存在来源合同时，重新计算和设置剩余可提款金额
            this.setNotDrawAmount(sourceBillId);
        }
        
    }
    /**
     * 设置未提款金额
     * @param sourceBillId
     */
    private void setNotDrawAmount(long sourceBillId) {
        // A SAVE-status bill recomputes the amount from the contract with the current convertrate
        // and currency precision. For any other status, the stored bill is looked up by billno,
        // and only when its stored notdrawamount is zero is the value replaced by the contract's
        // stored notdrawamount.
        if( BillStatusEnum.SAVE.getValue().equals(this.getModel().getValue("billstatus"))){
            BigDecimal convertRate = (BigDecimal)this.getModel().getValue("convertrate");//合同币种与借款币种汇率
            DynamicObject currency = (DynamicObject)this.getModel().getValue("currency");
            int scale = EmptyUtil.isNoEmpty(currency) ? currency.getInt("amtprecision"):6;
            BigDecimal notDrawAmount = LoanBillHelper.getNotDrawAmount(sourceBillId,convertRate,scale);
            this.getModel().setValue("notdrawamount",notDrawAmount);
        }else {// 非暂存状态
            String billno = (String) this.getModel().getValue("billno");
            QFilter filter = new QFilter("billno", "=", billno);
            DynamicObject loanBill = BusinessDataServiceHelper.loadSingle("cfm_loanbill", "notdrawamount",
                    filter.toArray());
            if (loanBill.getBigDecimal("notdrawamount").compareTo(BigDecimal.ZERO) == 0) {
                DynamicObject contract = BusinessDataServiceHelper.loadSingle(sourceBillId, "cfm_loancontractbill",
                        "notdrawamount");
                if(EmptyUtil.isNoEmpty(contract)){
                    this.getModel().setValue("notdrawamount", contract.getBigDecimal("notdrawamount"));
                }
            }
        }
    }
    
    /**
     * 当提交时，需要校验起息日期利率是否为零，如果为零需要二次确认是否存在这种情况，避免误操作
     * @param args
     */
    private void checkLoanRate(BeforeDoOperationEventArgs args) {
        FormOperate op = (FormOperate)args.getSource();
        String opKey = op.getOperateKey();
        // 浮动利率类型不校验
        String interestType = (String) this.getModel().getValue("interesttype");
        // Only submit is checked, and FLOAT bills are skipped because their start rate is derived
        // from the reference rate.
        if(!"submit".equals(opKey) || InterestTypeEnum.FLOAT.getValue().equals(interestType) ){
            return;
        }
        Map<String, String> variables = op.getOption().getVariables();
        // Any of the four option markers means the rate has already been confirmed or a confirm is
        // already in progress, so no second dialog is shown.
        if (!(variables.containsKey(AFTER_CONFIRM_LOANRATE) || variables.containsKey("is_showing_confirm_loanrate_view")
                || variables.containsKey("saveConfirmFlag") || variables.containsKey("afterConfirm"))) {
            BigDecimal loanRate = (BigDecimal)this.getModel().getValue("startloanrate");
            if(EmptyUtil.isEmpty(loanRate)){
                ConfirmCallBackListener listener = new ConfirmCallBackListener(CONFIRM_LOANRATE_CALLBACK, this);
                String confirmMsg = ResManager.loadKDString("起息日利率为0，请确认是否提交？", 
                        "LoanBillEdit_12",
                        "tmc-cfm-formplugin", new Object[0]);
                // The marker is set on the current option before the dialog opens, and the submit
                // is cancelled until the user answers.
                op.getOption().setVariableValue("is_showing_confirm_loanrate_view",Boolean.TRUE.toString());
                this.getView().showConfirm(confirmMsg, MessageBoxOptions.YesNo, ConfirmTypes.Default, listener);
                args.setCancel(true);
            }
        }
    }
    
    /**
     * 浮动利率时按参考利率和浮动点设置起息日利率
     */
    private void setContractInterestRate() {
        // Used only for FLOAT bills. The start rate is the reference rate's market value on
        // startintdate plus the signed float point divided by 100. For example, 3.45 with a point
        // of 50 and ADD gives 3.95; with SUBTRACT it gives 2.95.
        String interestType = (String)this.getModel().getValue("interesttype");
        if(!InterestTypeEnum.FLOAT.getValue().equals(interestType)){
            return;
        }   
        DynamicObject referenceRate = (DynamicObject)this.getModel().getValue("referencerate");
        Date startDate = (Date)this.getModel().getValue("startintdate");
        BigDecimal rateFloatPoint = (BigDecimal)this.getModel().getValue("ratefloatpoint");
        String rateSign = (String)this.getModel().getValue("ratesign");
        if(EmptyUtil.isNoEmpty(referenceRate) && EmptyUtil.isNoEmpty(startDate)){
            // 取参考利率在起息日的市值
            BigDecimal rate = MarketDataServiceHelper.referRate(referenceRate.getString("number"), startDate,false);
            // A missing market value sets 0 with a plain setValue, so the startloanrate case in
            // propertyChanged copies it into loanrate. The other two paths write through the
            // helper instead.
            if(EmptyUtil.isEmpty(rate)){ //没有市值, 起息日利率默认为0
                this.getModel().setValue("startloanrate", BigDecimal.ZERO);
            }else{
                // 浮动利率点需要换算成百分比，转换为小数进行计算,rateFloatPoint有可能不存在(这样子rateFloat会被定义为0的。)
                BigDecimal rateFloat = BigDecimal.ZERO;
                // A missing point or sign leaves the float at zero, so the start rate equals the
                // reference value.
                if(EmptyUtil.isNoEmpty(rateFloatPoint) && EmptyUtil.isNoEmpty(rateSign)){
                    rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
                    if(RateSignEnum.SUBTRACT.getValue().equals(rateSign)){
                        rateFloat = rateFloat.negate();
                    }
                }
                //起息日利率 = 参考利率 + 浮动利率
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "startloanrate", rate.add(rateFloat));
            }
        }else{
            // Without both a reference rate and a start date, the start rate falls back to 0.
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "startloanrate", BigDecimal.ZERO);
        }
    }
    
    /**
     * 首次赎回日校验
     * @param e
     * @param key
     * @param newfirstRedeemDate 即将设置的首次赎回日
     * @param newStartIntDate 即将设置的起息日
     * @param newBizDate 即将设置的发行日
     * @return
     */
    private boolean validateFirstRedeemDate(BeforeFieldPostBackEvent e, String key,
        Date newfirstRedeemDate, Date newStartIntDate, Date newBizDate) {
        
        // Outside the bond form this always accepts. Any of the three dates not passed in is read
        // from the model, so the new value is checked against the current ones.
        if (!"cfm_loanbill_bond".equals(getView().getFormShowParameter().getFormId())) {
            return true;
        }
        Date startintdate = newStartIntDate != null ? newStartIntDate : 
            (Date)this.getModel().getValue("startintdate");
        Date bizdate = newBizDate != null ? newBizDate : 
            (Date)this.getModel().getValue("bizdate");
        DynamicObject finProduct = (DynamicObject)this.getModel().getValue("finproduct");
        if (EmptyUtil.isNoEmpty(finProduct)) {
            Date firstRedeemDate = newfirstRedeemDate != null ? newfirstRedeemDate : 
                (Date)this.getModel().getValue("firstredeemdate");
            // Only perpetual products are checked, and only when all three dates are present. The
            // first redeem date must be strictly after both the start interest date and the issue
            // date, so the same day is rejected.
            boolean isPerpetual = finProduct.getBoolean("perpetualbond");
            //首次赎回日要大于起息日、发行日
            if (isPerpetual && !EmptyUtil.isEmpty(firstRedeemDate) &&
                    !EmptyUtil.isEmpty(startintdate) && !EmptyUtil.isEmpty(bizdate) && 
                    ((!firstRedeemDate.after(startintdate)) || (!firstRedeemDate.after(bizdate)))) {
                e.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("首次赎回日期需要大于起息日期和发行日期。", 
                        "LoanBillEdit_13", 
                        "tmc-cfm-formplugin", new Object[0]));
                this.getView().updateView(key);
                // Rejection also cancels the event and repaints the field. The callers in
                // beforeFieldPostBack rely on that and do not read the returned value.
                return false;
            }
        }
        return true;
    }
    
    /**
     * 首次赎回期限校验
     * @param e
     * @param key
     * @param firstRedeemTerm 即将设置的首次赎回期限
     * @param startintdate 即将设置的起息日期
     * @return
     */
    private boolean validateFirstRedeemTerm(BeforeFieldPostBackEvent e, String key,
        String firstRedeemTerm, Date startintdate) {
        
        if (!"cfm_loanbill_bond".equals(getView().getFormShowParameter().getFormId())) {
            return true;
        }
        Object firstRedeemTermValue = this.getModel().getValue("firstredeemterm");
        //如果校验值和界面值都为空，则不需校验
        if(EmptyUtil.isEmpty(firstRedeemTerm) && EmptyUtil.isEmpty(firstRedeemTermValue)){
            return true;
        }
        firstRedeemTerm = EmptyUtil.isNoEmpty(firstRedeemTerm)? firstRedeemTerm : (String)firstRedeemTermValue;
        startintdate = startintdate != null ? 
                startintdate : (Date)this.getModel().getValue("startintdate");
        // The term is turned into a date from the new or stored start interest date, and the date
        // rule is then applied to that date.
        Date firstRedeemDate = TermHelper.getDateByBaseDate4ymd(firstRedeemTerm, startintdate);
        return this.validateFirstRedeemDate(e, key, firstRedeemDate, null, null);
    }

    public void setInterestRate() {
        // loanrate always follows startloanrate; this is called from the startloanrate case in
        // propertyChanged.
        this.getModel().setValue("loanrate", this.getModel().getValue("startloanrate"));
        
    }
    
    //卡片填充最新有效利率
    public void setLatestRate(){
        Long id = (Long)this.getModel().getValue("id");
        // Non-closeout bills: one row comes back per rate-adjust entry effective on or before
        // today, all with the same id.
        QFilter qfilter = new QFilter("id", "=", id).and("drawtype", "!=", DrawTypeEnum.CLOSEOUT.getValue())
                .and("rateadjust_entry.ra_effectdate", "<=", DateUtils.getCurrentDate());
        DynamicObjectCollection queryDatas = QueryServiceHelper.query("cfm_loanbill", "id,rateadjust_entry.ra_effectdate,rateadjust_entry.ra_yearrate", qfilter.toArray());
        // The merge keeps the row with the later effect date, and the first row on ties. For
        // example, entries at 3.1 and 3.4 effective on the 1st and the 20th give 3.4.
        Map<Long, DynamicObject> idObjMap = queryDatas.stream().collect(Collectors.toMap(o->o.getLong("id"), Function.identity(), (a,b)->a.getDate("rateadjust_entry.ra_effectdate").compareTo(b.getDate("rateadjust_entry.ra_effectdate")) >= 0 ? a : b));
        DynamicObject rateObj = idObjMap.get(id);
        if(EmptyUtil.isNoEmpty(rateObj)){
            // 最新有效利率 = 最高生效日期的利率
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(),"latestrate", rateObj.getBigDecimal("rateadjust_entry.ra_yearrate"));
        }else {
            // 清算单据
            Map<Long, DynamicObject> closeoutLatestRate = this.getCloseoutLatestRate(id);
            DynamicObject closeoutRateObj = closeoutLatestRate.get(id);
            if(EmptyUtil.isNoEmpty(closeoutRateObj)){
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(),"latestrate", closeoutRateObj.getBigDecimal("rateadjust_entry.ra_yearrate"));
            }
        }
    }
    
    private Map<Long, DynamicObject> getCloseoutLatestRate(Long id){
        // 清算单据取不晚于清算日期的最新生效利率
        QFilter closeoutfilter = new QFilter("id", "=", id)
                .and("drawtype", "=", DrawTypeEnum.CLOSEOUT.getValue());
        // Closeout bills: rows with a missing effect date or clear date are dropped. Among entries
        // effective on or before the clear date, the latest wins, with the same merge as above.
        DynamicObjectCollection closeoutQueryDatas = QueryServiceHelper.query("cfm_loanbill", "id,rateadjust_entry.ra_effectdate,rateadjust_entry.ra_yearrate,drawtype,cleardate", closeoutfilter.toArray());
        // 从生效日期不晚于清算日期的利率中选择生效日期最新的
        Map<Long, DynamicObject> closeoutRateData = closeoutQueryDatas.stream()
                .filter(o->o.getDate("rateadjust_entry.ra_effectdate") != null && o.getDate("cleardate") != null && o.getDate("rateadjust_entry.ra_effectdate").compareTo(o.getDate("cleardate")) <= 0)
                .collect(Collectors.toMap(o->o.getLong("id"), Function.identity(), (a,b)->a.getDate("rateadjust_entry.ra_effectdate").compareTo(b.getDate("rateadjust_entry.ra_effectdate")) >= 0 ? a : b));
        return closeoutRateData;
    }
    
    /**
     * 银行借入和内部借款单的银行账户必录
     */
    private void registerAcctbankMustInput(){
        String formId = this.getView().getFormShowParameter().getFormId();
        Set<String> forms = new HashSet<>();
        forms.add("cfm_loanbill_b_l");
        forms.add("cfm_loanbill_e_l");
        // Only the bank-borrowing and internal-loan forms require accountbank. For other forms the
        // flag is left untouched.
        if (forms.contains(formId)) {
            TmcViewInputHelper.registerMustInput(this.getView(), true, new String[]{"accountbank"});
        }
    }
    
}
