/*
 * Drives the edit page of several loan, bond and investment contract entities. It keeps dependent
 * fields, combo options, mandatory marks and F7 filters in line with the chosen loan type, product
 * factory, interest type and repayment way. The framework enters through lifecycle hooks,
 * beforeFieldPostBack (rejects bad dates and terms before they reach the model), beforeF7Select
 * (adds list filters) and propertyChanged (fans out to the *ChgEvt handlers). All state lives in
 * the model and view. Silent TmcViewInputHelper setters avoid cascades, while plain setValue calls
 * deliberately re-enter propertyChanged. Operation hooks block draw, extend, repay and rate
 * adjustment on unsuitable contracts and open follow-up bills after success.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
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
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.AdjustEleEnum;
import kd.tmc.cfm.common.enums.ApplyBizStatusEnum;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.BondTypeEnum;
import kd.tmc.cfm.common.enums.CalcIntWayEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.ContractStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.ProductFactoryCcyRuleEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.ContractPushHelper;
import kd.tmc.cfm.common.helper.ExtendHelper;
import kd.tmc.cfm.common.helper.FormParameterHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.ProductFactoryHelper;
import kd.tmc.cfm.common.helper.RateHelper;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillDAOHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.cfm.formplugin.common.IntcalMethodChgHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.GuaUseStatusEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.GuaranteeEntryHelper;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.helper.WorkCalendarHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * <p>
 * 合同基本信息编辑
 */
public class ContractBaseEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

    /**
     * Used for the product-factory filter dump, the fetched floating rate and the failure of the
     * market-rate lookup in setLatestRate.
     */
    private static final Log logger = LogFactory.getLog(ContractBaseEdit.class);

    /**
     * Columns selected from gm_guaranteeuse in queryLoanBillGcBills. The dotted entries are
     * reference paths whose values are copied into gcontractamount and gcontractcurrency rows.
     * gratio and gdebtbalance also decide each appended row's gstatus.
     */
    private final static String[] GCProps = {
            "gcontract", "gratio", "gsrcbillid", "gexchrate", "gcomment", "gdebtbalance", "gcontract.amount",
            "gcontract.currency"};

    // 合同基本页签中需要设置F7过滤的字段
    private static String[] BASE_PROPS = {"finproduct", "productfactory", "currency", "accountbank", "loaneracctbank", "referencerate", "clientorg"};

    /**
     * Runs the base handling first, then the shared pre-open handling from CfmBillCommonHelper
     * with its flag passed as false.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        CfmBillCommonHelper.PreOpenPageDeal(e, false);
    }

    /**
     * Sets up combos, mandatory marks, derived rates and guarantee rows after the bill's data is
     * bound. It runs for both new and existing bills, and each step below reads what the model
     * holds at that moment.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //查看页面不用设置
        OperationStatus opStatus = this.getView().getFormShowParameter().getStatus();
        // Combo lists are reshaped only outside view mode; a read-only page keeps the design-time
        // items.
        if (OperationStatus.VIEW != opStatus) {
            if ("cfm_loancontractbill".equals(this.getModel().getDataEntityType().getName())) {
                // The current loan type is captured before the combo is rebuilt, because replacing
                // the items makes the control take its first item. It is written back afterwards
                // without marking the data changed.
                String loanType = (String) this.getModel().getValue("loantype");
                // 初始化biztype
                initLoanTypeCombo();
                // 最后重新设置值（自动get了第一个值）
                TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "loantype", loanType);
                // initCreditorTypeCombo restores the creditor type itself after replacing the
                // items, so no capture is needed here.
                initCreditorTypeCombo();
            }
        }
        // 判断利率字段是否必填
        Boolean isCalInterest = (Boolean) this.getModel().getValue("iscallint");
        String biztype = (String) this.getModel().getValue("loantype");
        // Rate fields become mandatory only for interest-bearing contracts that are not bonds.
        // registerMustInputByInterestType already ends by calling registerMustInputByAdustStyle,
        // so the adjust-style marks are evaluated twice here with the same result.
        if (isCalInterest && !BizTypeEnum.BOND.getValue().equals(biztype)) {
            TmcViewInputHelper.registerMustInput(this.getView(), true, "interesttype", "basis", "repaymentway");
            // 浮动利率，基准利率、利率符号、利率浮动基点、利率调整方式必填；固定利率，协定利率，起算利率必填，浮动利率 ratetype
            registerMustInputByInterestType();
            // 周期调整，调整周期、周期类型必填，
            registerMustInputByAdustStyle();
            // 还款方式
            registerMustInputByRepaymentway();
        }

        // 融资申请审核确认生成的借款合同，融资产品为空时取产品工厂上的融资产品
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The "confirm" custom parameter marks a contract opened from financing-application
        // confirmation. Only the loan contract entity gets its empty product filled from the
        // product factory.
        String entity = this.getModel().getDataEntity().getDataEntityType().getName();
        if (customParams.containsKey("confirm") && "cfm_loancontractbill".equals(entity)
                && EmptyUtil.isEmpty(this.getModel().getValue("finproduct"))) {
            DynamicObject pf = (DynamicObject) this.getModel().getValue("productfactory");
            if (pf != null) {
                DynamicObject finproduct = pf.getDynamicObject("finproduct");
                if (finproduct != null) {
                    // Written without a property-change event, so finproductChgEvt and
                    // showSyncCreditLimit do not run for this default.
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "finproduct", finproduct);
                }
            }
        }
        //设置还款方式场景值
        initPayWayComb();
        // 借款金额同步
        this.setLoanAmount();

        // Only audited bills get the guarantee rows of their loan bills merged into
        // entry_gcontract. Afterwards "false" is stored under the isDeleteEntry page-cache key.
        if (BillStatusEnum.AUDIT.getValue().equals(this.getModel().getValue("billstatus"))) {
            // 已审核单据追加放款单关联的担保登记行
            List<DynamicObject> loanBillGcBills = queryLoanBillGcBills();
            this.appendLoanBillGcBills(loanBillGcBills);
            this.getView().getPageCache().put("isDeleteEntry", "false");
        }

        // 起算利率为空时按浮动利率规则计算
        BigDecimal bindStartInterestRate = (BigDecimal) this.getModel().getValue("startinterestrate");
        // When no start rate was stored, setContractInterestRate derives one; it only acts for
        // floating interest, so fixed-rate bills stay empty here.
        if (EmptyUtil.isEmpty(bindStartInterestRate)) {
            this.setContractInterestRate();
        }
        // latestrate is refreshed on every bind, including view mode, because it depends on
        // today's reference rate and on extension or adjustment bills.
        this.setLatestRate();

        // 暂存且未保存的单据（如复制新增）
        Long pkValue = (Long) this.getModel().getDataEntity().getPkValue();
        // A SAVE status with primary key 0 means the bill is not yet persisted, for example a
        // copy. It gets the same basis and interest-method setup as a new bill.
        if (BillStatusEnum.SAVE.getValue().equals(this.getModel().getValue("billstatus")) && pkValue == 0) {
            intcalMethodChgEvt();// 触发计息方式后续处理
            initIntCalBox();// 初始化计息方式下拉框
        }

        //若已同步放款，添加必填条件
        Boolean issyncdraw = (Boolean) this.getModel().getValue("issyncdraw");
        // Passing true tells fillOrClearSyncDrawInfo this is a bind. In EDIT status it then keeps
        // the stored sync-draw values and only re-registers the mandatory marks.
        if (issyncdraw)
            syncdrawChangedEvent(true);
    }

    /**
     * Mirrors amount into loanamount silently, then resets the dirty flag so that merely opening
     * the bill does not count as an unsaved change.
     */
    private void setLoanAmount() {
        BigDecimal amount = (BigDecimal) this.getModel().getValue("amount");
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "loanamount", amount);
        this.getModel().setDataChanged(false);
    }

    /**
     * 新增时设置默认业务类型与债权人类型
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // When no loan type was preset, the default is LOAN if the form's biz types include LOAN
        // or SL. Otherwise it is EC if they include EC or ENTRUST, and otherwise it stays empty.
        super.afterCreateNewData(e);
        //业务类型 没有的取第一个 放在前面为了后续的currency过滤
        if ("cfm_loancontractbill".equals(this.getModel().getDataEntityType().getName())) {
            // 如果没有赋默认值，默认取第一个业务类型
            String defLoanType = (String) this.getModel().getValue("loantype");
            if (EmptyUtil.isEmpty(defLoanType)) {
                Set<String> biztypes = FormParameterHelper.getBizTypes(this.getView());
                if (biztypes.contains(BizTypeEnum.LOAN.getValue()) || biztypes.contains(BizTypeEnum.SL.getValue())) {
                    defLoanType = BizTypeEnum.LOAN.getValue();
                } else if (biztypes.contains(BizTypeEnum.EC.getValue()) || biztypes.contains(BizTypeEnum.ENTRUST.getValue())) {
                    defLoanType = BizTypeEnum.EC.getValue();
                }
            }
            // Set through setValue, not a silent write, so the loantype handler can react as for a
            // user change (clearing product data and setting the clientorg mark).
            this.getModel().setValue("loantype", defLoanType);

            // 根据loantype设置债权人类型
            if (BizTypeEnum.LOAN.getValue().equals(defLoanType) || BizTypeEnum.SL.getValue().equals(defLoanType)) {
                this.getModel().setValue("creditortype", CreditorTypeEnum.BANK.getValue());
            }
            if (BizTypeEnum.EC.getValue().equals(defLoanType) || BizTypeEnum.ENTRUST.getValue().equals(defLoanType)) {
                this.getModel().setValue("creditortype", CreditorTypeEnum.INNERUNIT.getValue());
            }
        }
        // Refreshes the basis options for whatever intcalmethod the new bill holds and defaults
        // basis when it is empty.
        intcalMethodChgEvt();
    }

    @Override
    public void afterCopyData(EventObject e) {
        // The product factory defaults are re-applied first, so the date and rate steps below work
        // on the copied product settings.
        super.afterCopyData(e);
        // 根据产品工厂复制默认值
        this.copyDataByProduct();

        // 开始日期默认为当前日期
        Date startDate = DateUtils.getCurrentDate();
        // Setting startdate through setValue fires the startdate branch of propertyChanged:
        // rate-determination date, term and start rate are recomputed before the term line below
        // runs.
        this.getModel().setValue("startdate", startDate);
        // 根据开始日与终止日计算期限
        Date endDate = (Date) this.getModel().getValue("enddate");
        if (EmptyUtil.isNoEmpty(endDate)) {
            String term = DateUtils.getDiff_ymd(startDate, endDate);
            // Setting term fires termChgEvt, which recomputes enddate from the new start date and
            // the product's expiry adjustment rule. With work-calendar adjustment the stored end
            // date can therefore move to a nearby business day.
            this.getModel().setValue("term", term);
        }
        // 实际利率赋值
        this.getModel().setValue("interestrate", this.getModel().getValue("startinterestrate"));
    }

    @Override
    public void registerListener(EventObject e) {
        // The main toolbar reports item clicks to this plug-in. F7 interception is attached only
        // to the BASE_PROPS fields that exist on the current form, since not every contract form
        // carries all of them.
        super.registerListener(e);
        Toolbar toolbar = this.getControl("tbmain");
        toolbar.addItemClickListener(this);
        for (String prop : BASE_PROPS) {
            BasedataEdit control = this.getControl(prop);
            if (control != null) {
                control.addBeforeF7SelectListener(this);
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Unsaved-change prompts are suppressed for any bill past SAVE status and for view mode.
        // Only an editable SAVE bill is checked on close.
        super.beforeClosed(e);
        // 非暂存状态或查看状态不检查数据变更
        BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        String billStatus = (String) this.getModel().getValue("billstatus");
        if (!BillStatusEnum.SAVE.getValue().equals(billStatus) || billShowParameter.getStatus() == OperationStatus.VIEW) {
            e.setCheckDataChange(false);
        }
    }

    /**
     * Validates the raw posted text before the model accepts it. A cancel keeps the old model
     * value, and updateView repaints the control so the rejected input disappears.
     */
    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        String key = source.getKey();
        Object value = e.getValue();
        switch (key) {
            // 期限格式[nY] [nM] [nD],e.g. 1Y2M3D.
            case "term":
                // Terms must match the nY/nM/nD pattern checked by TermHelper; a bad entry is
                // cancelled and the field repainted.
                if (!TermHelper.isRightFormat(this.getModel(), this.getView(), value.toString())) {
                    e.setCancel(true);
                    this.getView().updateView(key);
                }
                break;
            // The posted text is parsed with the control's own format string. The comparison uses
            // after(), so an end date equal to the start date is accepted and only a strictly
            // earlier one is rejected.
            case "enddate":
                if (value == null) {
                    return;
                }
                Date startDate = (Date) this.getModel().getValue("startdate");
                if (startDate == null) {
                    return;
                }
                String fmtStr = ((DateEdit) this.getControl("enddate")).getFormatString();
                Date endDate = DateUtils.stringToDate(value.toString(), fmtStr);
                if (startDate.after(endDate)) {
                    e.setCancel(true);
                    this.getView().showTipNotification(String.format(
                            ResManager.loadKDString("%1$s不能小于%2$s。", "ContractBaseEdit_07",
                                    "tmc-cfm-formplugin"),
                            CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "enddate"),
                            CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "startdate")));
                    this.getView().updateView(key);
                }
                break;
            // Mirror of the enddate check from the other side: a new start date later than the
            // stored end date is rejected, with the same enddate-before-startdate message.
            case "startdate":
                if (value == null) {
                    return;
                }
                Date endDateYet = (Date) this.getModel().getValue("enddate");
                if (endDateYet == null) {
                    return;
                }
                String fmtStrYet = ((DateEdit) this.getControl("startdate")).getFormatString();
                Date startDateYet = DateUtils.stringToDate(value.toString(), fmtStrYet);
                if (startDateYet.after(endDateYet)) {
                    e.setCancel(true);
                    this.getView().showTipNotification(String.format(
                            ResManager.loadKDString("%1$s不能小于%2$s。", "ContractBaseEdit_07",
                                    "tmc-cfm-formplugin"),
                            CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "enddate"),
                            CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "startdate")));
                    this.getView().updateView(key);
                }
                break;
            // An empty sync term is allowed; only a non-empty value must match the term pattern.
            case "syncterm":
                if (EmptyUtil.isNoEmpty(value.toString())) {
                    if (!TermHelper.isRightFormat(this.getModel(), this.getView(), value.toString())) {
                        e.setCancel(true);
                        this.getView().updateView(key);
                    }
                }
                break;
            // 首个利率确定日不大于合同开始日
            case "rateadjustdate":
                if (EmptyUtil.isEmpty(value))
                    return;
                this.validateFirstRateAdjustDate(e, key, value.toString());
                break;
            // The expiry date of the synchronous draw may not fall before its interest start date.
            // When either side is missing there is no check.
            case "expiredate":
                if (EmptyUtil.isEmpty(value))
                    return;
                Date startIntDate = (Date) this.getModel().getValue("startintdate");
                if (startIntDate == null) {
                    return;
                }
                String formatStr = ((DateEdit) this.getControl("expiredate")).getFormatString();
                Date expireDate = DateUtils.stringToDate(value.toString(), formatStr);
                if (startIntDate.after(expireDate)) {
                    e.setCancel(true);
                    this.getView().showTipNotification(String.format(
                            ResManager.loadKDString("%1$s不能小于%2$s。", "ContractBaseEdit_07",
                                    "tmc-cfm-formplugin"),
                            CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "expiredate"),
                            CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "startintdate")));
                    this.getView().updateView(key);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // Adds filters before an F7 list opens. Both account fields share one handler, which tells
        // them apart by the property name.
        String key = e.getProperty().getName();
        switch (key) {
            case "accountbank":
                accountBankF7Evt(e);
                break;
            case "loaneracctbank":
                accountBankF7Evt(e);
                break;
            case "clientorg":
                this.clientOrgF7Evt(e);
                break;
            case "finproduct":
                finproductF7Evt(e);
                break;
            case "currency":
                // Currency and reference-rate filters come from shared helpers; the reference-rate
                // filter is keyed on startdate.
                LoanBillHelper.currencyF7Evt(e, this.getModel(), this.getView());
                break;
            case "referencerate":
                RateHelper.referenceRateF7Evt(e, this.getModel(), this.getView(), "startdate");
                break;
            case "productfactory":
                this.productFactoryF7Evt(e);
                break;
            default:
                break;
        }
    }

    /**
     * Fans each changed field out to its handlers. The call order inside a case matters where a
     * later handler reads values written by an earlier one.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key) {
            case "org":
                this.orgChgEvt();
                break;
            case "finproduct":
                this.finproductChgEvt(e);
                this.showSyncCreditLimit();
                break;
            case "loantype":
                this.loanTypeChgEvt();
                break;
            case "productfactory":
                // initIntCalBox resets intcalmethod to its default first. productFactoryChgEvt
                // then overwrites it with the factory's own value when the factory is
                // interest-bearing and the contract is not a bond.
                this.initIntCalBox();
                this.productFactoryChgEvt();
                this.showSyncCreditLimit();
                // 产品工厂变更之后触发对日期控件赋值
                this.resetRateResetCycleDate();
                break;
            case "bondtype":
                this.bondtypeChgEvt();
                break;
            case "interesttype"://利率类型
                // After the type change, sync-draw rate marks are refreshed and intcalmethod is
                // reset to the default options of initIntCalBox.
                this.interestTypeChgEvt();
                this.setSyncDrawFloatRate();
                this.initIntCalBox();
                break;
            case "rateadjuststyle"://利率调整方式
                this.rateadjuststyleChgEvt();
                this.setSyncDrawFloatRate();
                this.resetRateResetCycleDate();
                break;
            case "repaymentway":
                this.repaymentwayChgEvt();
                this.setSyncDrawMustInput();
                break;
            case "term":
                this.termChgEvt();
                break;
            case "interestrate":
                this.initPayWayComb();
                this.setSettleIntModeByRepayWay();
                break;
            case "enddate":
            // Start and end date share a branch. The rate-determination date depends on startdate,
            // term is the gap between the dates, and the floating start rate is looked up on
            // startdate.
            case "startdate":
                // 日期变更之后触发利率确定日赋值
                this.resetRateResetCycleDate();
                this.endDateChgEvt();
                // 日期变化时重新计算起算利率
                this.setContractInterestRate();
                break;
            case "startinterestrate":
                // The executed rate follows the start rate and the interest settlement plan is
                // rebuilt. A rate of exactly zero also resets intcalmethod via initIntCalBox.
                this.setInterestRate();
                LoanBillHelper.setInterestSettledPlan(this.getModel(), this.getView(), key);
                // 起算利率为 0 ，默认计息方式变更为 总计息
                if (BigDecimal.ZERO.compareTo((BigDecimal) this.getModel().getValue("startinterestrate")) == 0) {
                    this.initIntCalBox();
                }
                break;
            case "referencerate":
            case "ratefloatpoint":
            // Any input of the floating-rate formula triggers a recomputation of
            // startinterestrate, which in turn fires the startinterestrate branch.
            case "ratesign":
                // 利率依赖
                this.setContractInterestRate();
                break;
            case "intcalmethod":
                this.intcalMethodChgEvt();
                break;
            case "issyncdraw":
                this.syncdrawChangedEvent(false);
                break;
            case "settleintmode":
                this.settlementChangeEvent();
                break;
            case "currency":
                // The old and new values from the change set are both needed to tell a real
                // currency switch from a repeat.
                this.contractCurrencyChg(e);
                break;
            case "workcalendar":
                // 工作日历变更之后触发日期控件赋值
                this.resetRateResetCycleDate();
                break;
            case "startintdate":
                // Expiry date and interest start date both feed the sync term, which calSyncTerm
                // keeps only on the ifm_loancontractbill form.
                this.calSyncTerm();
                break;
            case "syncterm":
                this.calExprieDate();
                break;
            case "expiredate":
                this.calSyncTerm();
                break;
            case "accountbank":
                // Both account fields run the same handler, which reads only accountbank.
                acctbankChgEvt();
                break;
            case "loaneracctbank":
                acctbankChgEvt();
                break;
            case "rateadjustdate":
                // 利率确定日变化时重算利率重订天数
                this.rateAdjustDateChgEvt();
                break;
            default:
                break;
        }
    }

    private void contractCurrencyChg(PropertyChangedArgs e) {
        DynamicObject currency = (DynamicObject) e.getChangeSet()[0].getNewValue();
        DynamicObject oldCurrency = (DynamicObject) e.getChangeSet()[0].getOldValue();
        // Dependent data is cleared when either value is empty or the primary keys differ.
        // Reselecting the same currency keeps the reference rate and accounts.
        if (EmptyUtil.isEmpty(currency) || EmptyUtil.isEmpty(oldCurrency) || !currency.getPkValue().equals(oldCurrency.getPkValue())) {
            this.getModel().setValue("referencerate", null);
            // 数据来源为IFM的合同不清空账户
            String datasource = (String) getModel().getValue("datasource");
            // Contracts whose datasource is IFM keep both accounts across a currency change; other
            // sources clear them because the account F7 filters by currency.
            if (!DataSourceEnum.IFM.getValue().equals(datasource)) {
                this.getModel().setValue("accountbank", null);
                this.getModel().setValue("loaneracctbank", null);
            }
        }

        // 同步放款时，放款币种同步为合同币种
        Boolean issyncdraw = (Boolean) this.getModel().getValue("issyncdraw");
        // With synchronous draw the draw currency mirrors the contract currency silently, so no
        // other handler runs.
        if (issyncdraw) {
            IDataModel model = getModel();
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "syncdrawcurrency", model.getValue("currency"));
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "draw":
                this.beforeDoDraw(args);
                break;
            case "extend":
                this.beforeDoExtend(args);
                break;
            case "save":
            case "submit":
                /* 不可使用信用额度时，合同暂存、提交时要把对应页面项清掉 */
                if (!CfmContractBillHelper.mayUseCreditLimit(getModel())) {
                    this.getModel().setValue("creditlimit", null);
                }
                // 提交暂存的时候算一次利率
                this.setContractInterestRate();
                this.setInterestRate();
                break;
            case "endcontract":
            case "activatecontract":
                // 将当前表单标识传给操作
                formOperate.getOption().setVariableValue("CONTRACTBILL_FORMID", this.getView().getFormShowParameter().getFormId());
                break;
            case "rateadjustop":
                // The currency and interest-type checks run first, then checkContract. Each can
                // cancel and show its own tip, so one attempt may raise more than one message.
                beforeRateAdjust(args, operateKey);
                checkContract(args);
                break;
            case "pushrepayment":
                beforeRepay(args, operateKey);
                break;
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Follow-up pages open only when the operation result exists and reports success. A failed
        // draw, extend or repay opens nothing.
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "pushrepayment":
                if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
                    CfmContractBillHelper.contractRepay((Long) this.getModel().getValue("id"), this.getView());
                }
                break;
            case "draw":
                if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
                    pushDraw();
                }
                break;
            case "extend":
                if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
                    pushExtend();
                }
                break;
            case "submit":
                break;
            case "audit":
                this.afterAuditOperation(args);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterImportData(ImportDataEventArgs e) {
        super.afterImportData(e);
        this.validateImportData(e);
        // Any validation error stops the rest of the import handling for this bill.
        if (e.isCancel()) {
            return;
        }

        if ("cfm_loancontractbill".equals(this.getModel().getDataEntityType().getName())) {
            // 通过模板引入只给显示文本赋值，需要给cfm_loancontractbill债权人赋值。
            String textCreditor = (String) this.getModel().getValue("textcreditor");
            String creditorType = (String) this.getModel().getValue("creditortype");
            // An empty creditor text stores id 0; otherwise the id is looked up by name for the
            // creditor type.
            if (EmptyUtil.isEmpty(textCreditor)) {
                this.getModel().setValue("creditor", 0L);
            } else {
                this.setCreditDebtorId(e, creditorType, "creditor", "textcreditor", textCreditor);
            }
        }
        if ("cim_invest_contract".equals(this.getModel().getDataEntityType().getName())) {
            // 通过模板引入只给显示文本赋值，需要给cim_invest_contract债务人赋值。
            String textDebtor = (String) this.getModel().getValue("textdebtor");
            String debtorType = (String) this.getModel().getValue("debtortype");
            // Investment contracts resolve the debtor the same way, but without the empty-text
            // shortcut used for creditors.
            this.setCreditDebtorId(e, debtorType, "debtor", "textdebtor", textDebtor);
        }

        //补充执行利率和起算利率一致
        Object interestRate = this.getModel().getValue("interestrate");
        Object startInterestRate = this.getModel().getValue("startinterestrate");
        // Fills interestrate from the start rate only when the import left it empty, without
        // marking the data changed.
        if (EmptyUtil.isEmpty(interestRate) && EmptyUtil.isNoEmpty(startInterestRate)) {
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "interestrate", startInterestRate);
        }

        //补充合同状态及融资申请关联信息
        this.complementDrawInfo();

        //补充执行利率和起算利率一致
        this.getModel().setValue("interestrate", this.getModel().getValue("startinterestrate"));

    }

    /**
     * 显示并推送展期单
     */
    private void pushExtend() {
        // The id of the contract just operated on is passed to the helper that shows the pushed
        // extension bill.
        Long contractId = (Long) this.getModel().getValue("id");
        ContractPushHelper.pushExtend(this.getView(), contractId);
    }

    /**
     * 显示并推送放款单
     */
    private void pushDraw() {
        // The id of the contract just operated on is passed to the helper that shows the pushed
        // loan bill.
        Long contractId = (Long) this.getModel().getValue("id");
        CfmContractBillHelper.pushLoanBill(this.getView(), contractId);
    }

    /**
     * 校验前端的状态，是否可操作
     *
     * @param contract loancontractbill
     * @return true if valid
     */
    private boolean validateStatus(DynamicObject contract) {
        // Checks run in a fixed order: billstatus must be AUDIT, then contractstatus REGISTERED or
        // EXECUTING, then EC or ENTRUST contracts need a valid confirm status. The first failure
        // shows its tip and returns false.
        if (!StringUtils.equals(BillStatusEnum.AUDIT.getValue(), contract.getString("billstatus"))) {
            this.getView().showTipNotification(new BizResourceFactory().getBizResource("").getCbStatusError());
            return false;
        }
        // 合同状态
        String contractStatus = contract.getString("contractstatus");
        if (!StringUtils.equals(contractStatus, LoanContractStatusEnum.REGISTERED.getValue())
                && !StringUtils.equals(contractStatus, LoanContractStatusEnum.EXECUTING.getValue())) {
            // Bond contracts get their own wording for a wrong contract status; the check itself
            // is the same.
            if (LoanTypeEnum.isBond(contract.getString("loantype"))) {
                this.getView().showTipNotification(new BizResourceFactory().getBizResource("").getCbBondContractStatusError());
            } else {
                this.getView().showTipNotification(new BizResourceFactory().getBizResource("").getCbContractStatusError());
            }

            return false;
        }
        String loanType = contract.getString("loantype");
        if (BizTypeEnum.EC.getValue().equals(loanType) || BizTypeEnum.ENTRUST.getValue().equals(loanType)) {
            if (!CfmBillCommonHelper.pushOpConfirmStatusValid(contract)) {
                this.getView().showTipNotification(new BizResourceFactory().getBizResource("").getConfirmStatusError());
                return false;
            }
        }
        return true;
    }

    private boolean isBankLoan() {
        // Based on the biz types of the form parameters, not on the bill. A form can qualify as
        // both bank and EC loan, and then both combo groups appear.
        Set<String> biztypes = FormParameterHelper.getBizTypes(this.getView());
        return (biztypes.contains(BizTypeEnum.LOAN.getValue()) || biztypes.contains(BizTypeEnum.SL.getValue()));
    }

    private boolean isECLoan() {
        Set<String> biztypes = FormParameterHelper.getBizTypes(this.getView());
        return (biztypes.contains(BizTypeEnum.EC.getValue()) || biztypes.contains(BizTypeEnum.ENTRUST.getValue()));
    }

    /**
     * 根据表单参数的业务类型初始化借款类型下拉项
     */
    private void initLoanTypeCombo() {
        // Bank loans offer LOAN and SL, keyed by BizTypeEnum values. EC loans offer LINKLEND and
        // ENTRUSTLOAN, keyed by LoanTypeEnum values.
        ComboEdit loanTypeCombo = this.getControl("loantype");
        List<ComboItem> comboItems = new ArrayList<>();
        if (isBankLoan()) {
            comboItems.add(new ComboItem(new LocaleString(LoanTypeEnum.getName(LoanTypeEnum.BANKLOAN.getValue())),
                    BizTypeEnum.LOAN.getValue()));
            comboItems.add(new ComboItem(new LocaleString(LoanTypeEnum.getName(LoanTypeEnum.BANKSLOAN.getValue())),
                    BizTypeEnum.SL.getValue()));
        }
        if (isECLoan()) {
            comboItems.add(new ComboItem(new LocaleString(LoanTypeEnum.getName(LoanTypeEnum.LINKLEND.getValue())),
                    LoanTypeEnum.LINKLEND.getValue()));
            comboItems.add(new ComboItem(new LocaleString(LoanTypeEnum.getName(LoanTypeEnum.ENTRUSTLOAN.getValue())),
                    LoanTypeEnum.ENTRUSTLOAN.getValue()));
        }
        // With no matching biz type the design-time items stay in place.
        if (comboItems.size() > 0) {
            loanTypeCombo.setComboItems(comboItems);
        }
    }

    private void initCreditorTypeCombo() {
        String creditType = (String) this.getModel().getValue("creditortype");
        List<String> comboItemValues = new ArrayList<>();
        // Bank loans allow bank, financial-institution and settlement-center creditors. EC loans
        // allow inner-unit, customer and other. A form with both biz types offers all six.
        if (isBankLoan()) {
            comboItemValues.addAll(Arrays.asList(CreditorTypeEnum.BANK.getValue(), CreditorTypeEnum.FINORG.getValue(),
                    CreditorTypeEnum.SETTLECENTER.getValue()));
        }
        if (isECLoan()) {
            comboItemValues.addAll(Arrays.asList(CreditorTypeEnum.INNERUNIT.getValue(),
                    CreditorTypeEnum.CUSTOM.getValue(), CreditorTypeEnum.OTHER.getValue()));
        }
        if (comboItemValues.size() > 0) {
            TmcViewInputHelper.resetComboItems(comboItemValues, "creditortype", this.getView());
        }
        // The value read before the reset is written back silently, because resetting the items
        // can change the selection.
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "creditortype", creditType);
    }

    // 委托方只能选银行和财务公司类金融机构
    private void clientOrgF7Evt(BeforeF7SelectEvent e) {
        // The clause is appended to the list's existing filters, keeping only institutions whose
        // finorgtype.type is bank or finance company.
        ListShowParameter sp = (ListShowParameter) e.getFormShowParameter();
        sp.getListFilterParameter().getQFilters().add(
                new QFilter("finorgtype.type", QCP.in, new String[]{FinOrgTypeEnum.BANK.getValue(), FinOrgTypeEnum.FINCOMP.getValue()}));
    }

    // 账户F7过滤
    private void accountBankF7Evt(BeforeF7SelectEvent e) {
        // Builds the account list filter from the main org, creditor type and currency. Some field
        // and entity pairs are left unfiltered, and missing prerequisites cancel the F7 with a
        // tip.
        String key = e.getProperty().getName();

        // 投资合同的收款账户不过滤
        if ("cim_invest_contract".equals(this.getModel().getDataEntityType().getName()) &&
                key.equals("accountbank")) {
            return;
        }

        // 借款合同的放款账户不过滤
        if ("cfm_loancontractbill".equals(this.getModel().getDataEntityType().getName()) &&
                key.equals("loaneracctbank")) {
            return;
        }

        // ifm_loancontractbill resolves the company from its org field instead of the entity's
        // declared main org.
        String mainOrg = this.getModel().getDataEntityType().getMainOrg();
        if ("ifm_loancontractbill".equals(this.getModel().getDataEntityType().getName())) {
            mainOrg = "org";
        }
        DynamicObject company = (DynamicObject) this.getModel().getValue(mainOrg);
        // A missing company blocks the F7 unless isSetCreditorByAccount allows picking the account
        // first. In that case getBankAcctFilter runs with org id 0.
        if (!isSetCreditorByAccount(key) && EmptyUtil.isEmpty(company)) {
            e.setCancel(true);
            this.getView().showTipNotification(String.format(
                    ResManager.loadKDString("请先选择%s。", "ContractBaseEdit_04",
                            "tmc-cfm-formplugin"),
                    CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), mainOrg)));
            return;
        }
        QFilter accQF = getBankAcctFilter(company);

        String creditorType = (String) this.getModel().getValue("creditortype");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        // A settlement-center creditor limits the list to accounts with acctclassify "I" in the
        // contract currency, and requires a currency first. Every other creditor type excludes
        // those accounts.
        if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
            accQF.and(new QFilter("acctclassify", QCP.equals, "I"));
            if (EmptyUtil.isEmpty(currency)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择币种。", "ContractBaseEdit_02",
                        "tmc-cfm-formplugin"));
                e.setCancel(true);
                return;
            }
            accQF.and(new QFilter("currency.fbasedataid", QCP.equals, currency.getPkValue()));
        } else {
            // 非结算中心过滤结算中心账户
            accQF.and(new QFilter("acctclassify", QCP.not_equals, "I"));
        }
        // 有币种时只取启用币种，非银行借款合同再按合同币种过滤
        if (EmptyUtil.isNoEmpty(currency)) {
            // With a currency, only accounts whose currency entry is enabled are listed. Every
            // form except cfm_loancontract_bl_l also requires the contract currency itself.
            accQF.and(new QFilter("currency.fbasedataid.enable", QCP.equals, '1'));
            if (!StringUtils.equals("cfm_loancontract_bl_l", this.getView().getFormShowParameter().getFormId())) {
                accQF.and(new QFilter("currency.fbasedataid.id", QCP.equals, currency.getPkValue()));
            }
        }
        ListShowParameter sp = (ListShowParameter) e.getFormShowParameter();
        sp.getListFilterParameter().getQFilters().add(accQF);
    }

    private QFilter getBankAcctFilter(DynamicObject fundOrg) {
        // Combines a normal-status filter with the org-based account filter from TmcAccountHelper;
        // a null org is passed as id 0.
        QFilter acctFilter = TmcAccountHelper.getAccountBankFilterByOrg(fundOrg == null ? 0L : fundOrg.getLong("id"));
        QFilter statusFilter = new QFilter("acctstatus", QCP.equals, BankAcctStatusEnum.NORMAL.getValue());
        return statusFilter.and(acctFilter);
    }

    /**
     * 还款方式根据利率类型刷新
     */
    private void initPayWayComb() {

        // Rebuilds the repayment-way options from the interest settings and the product factory. A
        // selection no longer offered is dropped without firing the repaymentway handler.
        BigDecimal interestRate = (BigDecimal) this.getModel().getValue("interestrate");
        boolean isDataChanged = getModel().getDataChanged();

        ComboEdit rePaymentWayComb = this.getControl("repaymentway");
        if (EmptyUtil.isEmpty(rePaymentWayComb)) {
            return;
        }

        DynamicObject pf = (DynamicObject) this.getModel().getValue("productfactory");
        boolean isSofr = ProductFactoryHelper.isPostposition(pf);
        List<ComboItem> combos = new ArrayList<>(8);
        combos.add(createComboItem(RepaymentWayEnum.bqhblsbq));
        combos.add(createComboItem(RepaymentWayEnum.dqhblsbq));
        combos.add(createComboItem(RepaymentWayEnum.bqhbdqhx));
        combos.add(createComboItem(RepaymentWayEnum.dqhbdqhx));
        combos.add(createComboItem(RepaymentWayEnum.zdyhk));

        // 非SOFR利率时才提供等额类还款方式
        String interestType = (String) this.getModel().getValue("interesttype");
        // The three equal-installment ways are added only for non-SOFR factories, and only when
        // the interest type is empty, floating, or a rate is present. A fixed type with no rate
        // yet gets only the first five options.
        if (!isSofr && (EmptyUtil.isEmpty(interestType) || InterestTypeEnum.isFloat(interestType) || EmptyUtil.isNoEmpty(interestRate))) {
            combos.add(createComboItem(RepaymentWayEnum.debx));
            combos.add(createComboItem(RepaymentWayEnum.debj));
            combos.add(createComboItem(RepaymentWayEnum.dbdx));
        }
        rePaymentWayComb.setComboItems(combos);

        // 如果原选值不存在于当前可选范围内需要清空
        List<String> combValues = combos.stream().map(ComboItem::getValue).collect(Collectors.toList());
        String repayWay = (String) this.getModel().getValue("repaymentway");
        if (!combValues.contains(repayWay)) {
            // The cleared selection is written silently, so repaymentwayChgEvt does not clear
            // plans or switch the settlement mode here.
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "repaymentway", null);
        }
        // Reshaping the combo is not a user edit, so the dirty flag is kept as it was before.
        getModel().setDataChanged(isDataChanged);
    }

    /**
     * The account depends on the org (see accountBankF7Evt), so an org change clears it.
     */
    private void orgChgEvt() {
        // 清掉账户
        this.getModel().setValue("accountbank", null);
    }

    /**
     * 融资产品变更，清除产品工厂
     *
     * @param e
     */
    private void finproductChgEvt(PropertyChangedArgs e) {
        // Clears a product factory tied to a different product. Forms opened for confirmation keep
        // their factory because the product is defaulted from it.
        DynamicObject newProduct = (DynamicObject) e.getChangeSet()[0].getNewValue();
        // 融资申请审核确认打开的合同不清除产品工厂
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (customParams.containsKey("confirm")) {
            return;
        }

        DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
        if (EmptyUtil.isNoEmpty(productFactory)) {
            DynamicObject finproduct = productFactory.getDynamicObject("finproduct");
            // A factory with no product of its own is kept. One with a product is cleared when the
            // new product is empty or has another primary key.
            if (EmptyUtil.isNoEmpty(finproduct) && (EmptyUtil.isEmpty(newProduct) || !finproduct.getPkValue().equals(newProduct.getPkValue()))) {
                this.getModel().setValue("productfactory", null);
            }
        }
    }

    /**
     * 融资产品F7过滤
     *
     * @param evt
     */
    private void finproductF7Evt(BeforeF7SelectEvent evt) {
        // The filter is built first because building it can cancel the event; a cancelled F7 gets
        // no filter.
        ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
        QFilter specQF = getFinProductF7QF(evt);
        if (evt.isCancel()) {
            return;
        }
        if (specQF != null) {
            // setFilter replaces any list filter set earlier instead of appending to it.
            sp.getListFilterParameter().setFilter(specQF);
        }
    }

    private QFilter getFinProductF7QF(BeforeF7SelectEvent evt) {
        // Returns null in two cases: the loan type is missing, which also cancels with a tip, or
        // the entity is ifm_loancontractbill, which shows all products.
        QFilter qFilter = null;
        // 融资产品分类过滤
        Object loanType = this.getModel().getValue("loantype");
        if (EmptyUtil.isEmpty(loanType)) {
            evt.setCancel(true);
            IDataEntityProperty loanTypeProp = getModel().getProperty("loantype");
            LocaleString loanTypePropDislayName = loanTypeProp.getDisplayName();
            this.getView().showTipNotification(String.format(
                    ResManager.loadKDString("请先选择%s。", "ContractBaseEdit_04",
                            "tmc-cfm-formplugin"), loanTypePropDislayName.toString()));
            return null;
        }

        // ifm_loancontractbill不过滤融资产品
        if ("ifm_loancontractbill".equals(this.getModel().getDataEntityType().getName())) {
            return qFilter;
        }

        // Bond loan types see only products with finsource "bond", all other types see every
        // product except those.
        if (BizTypeEnum.BOND.getValue().equals(loanType)) {
            qFilter = new QFilter("finsource", QCP.equals, "bond");
        } else {
            qFilter = new QFilter("finsource", QCP.not_equals, "bond");
        }
        // 融资申请审核确认生成的合同只能选择产品工厂上的融资产品
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // On confirmation forms the list is further narrowed to the single product of the chosen
        // factory, when it has one.
        if (customParams.containsKey("confirm")) {
            DynamicObject pf = (DynamicObject) this.getModel().getValue("productfactory");
            if (pf != null) {
                DynamicObject finproduct = pf.getDynamicObject("finproduct");
                if (finproduct != null) {
                    qFilter.and(new QFilter("id", QCP.equals, finproduct.getLong("id")));
                }
            }
        }
        return qFilter;
    }

    /**
     * Lists only product factories of the current loan type. Contracts that are not investment
     * contracts also require the chosen product or no product.
     */
    private void productFactoryF7Evt(BeforeF7SelectEvent evt) {
        ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
        String entityTypeName = this.getModel().getDataEntityType().getName();
        String loantype = (String) this.getModel().getValue("loantype");
        if (EmptyUtil.isEmpty(loantype)) {
            evt.setCancel(true);
            this.getView().showTipNotification(String.format(
                    ResManager.loadKDString("请先选择%s。", "ContractBaseEdit_04",
                            "tmc-cfm-formplugin"),
                    CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "loantype")));
            return;
        }
        DynamicObject finproduct = (DynamicObject) this.getModel().getValue("finproduct");
        QFilter qf = new QFilter("biztype", QCP.equals, loantype);
        // The OR keeps factories with finproduct 0, meaning no product is set, selectable next to
        // those of the chosen product.
        if (!"cim_invest_contract".equals(entityTypeName) && EmptyUtil.isNoEmpty(finproduct)) {
            QFilter fpQFilter = new QFilter("finproduct", QCP.equals, finproduct.getPkValue());
            // 也包括未设置融资产品的产品工厂
            fpQFilter.or(new QFilter("finproduct", QCP.equals, 0));
            qf.and(fpQFilter);
        }
        // 融资申请来的合同按利率类型与还款方式过滤
        String applyNo = (String) this.getModel().getValue("lenderapplyno");
        // Contracts from a financing application must match its interest type. A repayment way is
        // matched too, but factories with a blank or single-space repaymentmode also qualify.
        if (EmptyUtil.isNotEmpty(applyNo)) {
            // 过滤利率类型和还款方式
            String rateType = (String) this.getModel().getValue("interesttype");
            String repayWay = (String) this.getModel().getValue("repaymentway");
            QFilter rateQF = new QFilter("ratetype", QCP.equals, rateType);
            if (EmptyUtil.isNotEmpty(repayWay)) {
                rateQF.and(new QFilter("repaymentmode", QCP.equals, repayWay).or("repaymentmode", QCP.equals, " ").
                        or("repaymentmode", QCP.equals, ""));
            }
            qf.and(rateQF);
        }

        // 债券类型选项关联产品工厂过滤
        if (BizTypeEnum.BOND.getValue().equals(loantype)) {
            String bondtype = (String) this.getModel().getValue("bondtype");
            if ("fixedratebond".equals(bondtype)) {
                qf.and(new QFilter("ratetype", QCP.in, new String[]{InterestTypeEnum.FIXED.getValue(), InterestTypeEnum.AGREE.getValue()}));
            }
            if ("floatratebond".equals(bondtype)) {
                qf.and(new QFilter("ratetype", QCP.equals, InterestTypeEnum.FLOAT.getValue()));
            }
        }
        logger.info("融资模型的过滤条件qf={}", qf.toString());
        sp.getListFilterParameter().setFilter(qf);
    }

    /**
     * 债券类型变更时清空产品工厂
     */
    private void bondtypeChgEvt() {
        // Because factories are filtered by bond type, changing the bond type drops the current
        // factory.
        getModel().setValue("productfactory", null);
    }

    private void loanTypeChgEvt() {
        // Both fields are written with setValue, so their own change handlers run before
        // clientorg's mark is set.
        this.getModel().setValue("finproduct", null);
        this.getModel().setValue("productfactory", null);
        String loanType = (String) this.getModel().getValue("loantype");
        if (BizTypeEnum.ENTRUST.getValue().equals(loanType)) {
            // Only ENTRUST contracts require a client organisation; every other type has the mark
            // removed.
            TmcViewInputHelper.registerMustInput(this.getView(), true, "clientorg");
        } else {
            TmcViewInputHelper.registerMustInput(this.getView(), false, "clientorg");
        }
    }

    /**
     * 根据产品工厂配置的信息带出相关字段值，并变更对应字段状态
     */
    private void productFactoryChgEvt() {
        // Fills contract defaults from the chosen product factory. Clearing the factory restores
        // the generic defaults instead.
        DynamicObject pf = (DynamicObject) this.getModel().getValue("productfactory");
        if (pf == null) {
            this.productFactoryCleared();
            this.productFactorySofrChgEvt(null);
            return;
        }
        // The value held in the model may be a partial reference, so the full factory is reloaded
        // before its fields are read.
        pf = TmcDataServiceHelper.loadSingle(pf.getPkValue(), pf.getDynamicObjectType().getName());

        DynamicObject finProduct = pf.getDynamicObject("finproduct");
        if (EmptyUtil.isNoEmpty(finProduct)) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "finproduct", finProduct);
        }
        this.getModel().setValue("drawway", pf.get("drawway"));
        this.getModel().setValue("iscandefer", pf.get("iscandefer"));
        Boolean iscalInt = (Boolean) pf.get("iscallint");
        // Each setValue here fires its own propertyChanged branch, so interest-type, repayment and
        // settlement handlers run in the order of these lines.
        this.getModel().setValue("iscallint", pf.get("iscallint"));
        this.getModel().setValue("iscycleloan", pf.get("iscycleloan"));

        String bizType = (String) this.getModel().getValue("loantype");
        if (!BizTypeEnum.isBond(bizType)) {
            String applyNo = (String) this.getModel().getValue("lenderapplyno");
            // Bonds keep their own rate settings. For other types an interest-bearing factory
            // supplies the full rate setup, while application-sourced contracts keep the
            // application's interest type and repayment way.
            if (iscalInt) {
                if (EmptyUtil.isEmpty(applyNo)) {
                    this.getModel().setValue("interesttype", pf.get("ratetype"));
                    this.getModel().setValue("repaymentway", pf.get("repaymentmode"));
                }
                String rateAdjustMethod = pf.getString("rateadjustmethod");
                this.getModel().setValue("rateadjuststyle", rateAdjustMethod);
                // Reset days are copied only for cycle or after-interest adjustment methods; other
                // methods leave the contract's value as it was.
                if (RateAdjustStyleEnum.isCycle(rateAdjustMethod) || RateAdjustStyleEnum.isAfterint(rateAdjustMethod))
                    this.getModel().setValue("rateresetdays", pf.getInt("rateresetdays"));
                this.getModel().setValue("basis", pf.get("basis"));
                this.getModel().setValue("intcalmethod", pf.get("intcalmethod"));
                this.getModel().setValue("settleintmode", pf.get("settleintmode"));

                this.getModel().setValue("rateadjustcycletype", pf.getString("rateresetcycle"));
                this.getModel().setValue("rateadjustcycle", pf.getString("rateresetcycleday"));
            } else {
                // A non-interest-bearing factory clears interest type, adjustment style and basis
                // but still supplies the repayment way.
                if (EmptyUtil.isEmpty(applyNo)) {
                    this.getModel().setValue("interesttype", null);
                    this.getModel().setValue("repaymentway", pf.get("repaymentmode"));
                }
                this.getModel().setValue("rateadjuststyle", null);
                this.getModel().setValue("basis", null);
            }
        }

        this.getModel().setValue("payintadjustrule", pf.getString("payintadjustrule"));
        this.getModel().setValue("rateresetadjustrule", pf.getString("rateresetadjustrule"));
        this.setDefCCYAfterProdFactoryChanged();

        // Runs on the reloaded factory so the SOFR check sees all its fields.
        this.productFactorySofrChgEvt(pf);
    }

    /**
     * 根据产品工厂的币种规则带出默认币种
     */
    private void setDefCCYAfterProdFactoryChanged() {
        // Picks a default currency from the factory's currency rule. Contracts tied to a financing
        // application keep their currency.
        DynamicObject pf = (DynamicObject) this.getModel().getValue("productfactory");
        String applyNo = (String) this.getModel().getValue("lenderapplyno");
        // 融资申请过来的合同不改变默认值
        if (EmptyUtil.isNoEmpty(applyNo)) {
            return;
        }
        if (pf != null) {
            String currencyRule = pf.getString("currencyrule");
            // A no-currency or base-currency rule uses the base currency returned by
            // TmcBusinessBaseHelper for the main org.
            if (ProductFactoryCcyRuleEnum.isNoCurrency(currencyRule) || ProductFactoryCcyRuleEnum.isBaseCurrency(currencyRule)) {
                String mainOrgProp = this.getModel().getDataEntityType().getMainOrg();
                DynamicObject company = (DynamicObject) this.getModel().getValue(mainOrgProp);
                DynamicObject currency = TmcBusinessBaseHelper.getCasBaseCurrency((Long) company.getPkValue());
                this.getModel().setValue("currency", currency);
            } else if (ProductFactoryCcyRuleEnum.isAssignCurrency(currencyRule)) {
                DynamicObjectCollection multCurrency = pf.getDynamicObjectCollection("currency");
                if (EmptyUtil.isNoEmpty(multCurrency)) {
                    this.getModel().setValue("currency", multCurrency.get(0).getDynamicObject("fbasedataid").getPkValue());
                }
            }
        }
    }

    /**
     * 融资产品工厂被清空时设置默认值
     */
    private void productFactoryCleared() {
        // Without a factory the contract defaults to interest-bearing and deferrable, and the
        // default currency rules are applied again.
        this.getModel().setValue("iscallint", Boolean.TRUE);
        this.getModel().setValue("iscandefer", Boolean.TRUE);
        this.setDefCCYAfterProdFactoryChanged();
    }

    /**
     * 利率调整方式变更，刷新周期相关必填
     */
    private void rateadjuststyleChgEvt() {
        // Bond contracts skip the cycle marks here.
        String loanType = (String) this.getModel().getValue("loantype");
        if (BizTypeEnum.BOND.getValue().equals(loanType)) {
            return;
        }
        registerMustInputByAdustStyle();
    }

    /**
     * 期限赋值终止日
     */
    private void termChgEvt() {
        // 期限输入框获取用户数据 e.g.1Y2M
        String term = (String) this.getModel().getValue("term");
        // An invalid term empties enddate silently. A valid term with a start date yields an end
        // date moved by the factory's expiry rule.
        if (!TermHelper.isRightFormat(this.getModel(), this.getView(), term)) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "enddate", null);
        } else {
            Date startDate = (Date) this.getModel().getValue("startdate");
            if (term != null && startDate != null) {
                // 按产品工厂的到期日调整规则和工作日历调整终止日
                DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
                // The term is added to startdate (a term of 1Y2M3D moves it by one year, two
                // months and three days), then shifted on the work calendar by the factory's
                // loanexpireadjustrule.
                Date endDate = TermHelper.getDateByBaseDate4ymd(term, startDate);
                // Without a factory no adjustment is applied. The factory's rule string goes
                // through AdjustMethodEnum.valueOf, so it must equal a constant name of that enum.
                String loanExpireRule = AdjustMethodEnum.no_adjust.getValue();
                if(EmptyUtil.isNoEmpty(productFactory)){
                    loanExpireRule = productFactory.getString("loanexpireadjustrule");
                }
                endDate = TermHelper.callAdjustSettleDate((DynamicObjectCollection) this.getModel().getValue("workcalendar"), endDate,
                		AdjustMethodEnum.valueOf(loanExpireRule));
                // Written silently so the enddate handler does not run and recompute term from the
                // adjusted date.
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "enddate", endDate);
            }
        }
    }

    /**
     * Rebuilds the interest-method options and selects a default. Bond contracts and forms without
     * a productfactory control are left untouched.
     */
    private void initIntCalBox() {
        List<ComboItem> comboItems = new ArrayList<>(10);
        String loanType = (String) this.getModel().getValue("loantype");
        Control productFactoryCtl = this.getControl("productfactory");
        if (EmptyUtil.isEmpty(productFactoryCtl)) {
            return;
        }
        DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
        if (!BizTypeEnum.isBond(loanType)) {
            if (EmptyUtil.isNoEmpty(productFactory)) {
                String calcIntWay = productFactory.getString("calcintway");
                boolean isCompInt = productFactory.getBoolean("iscallcompint");
                // 产品工厂为后置且是复利
                if (CalcIntWayEnum.isPostposition(calcIntWay) && isCompInt) {
                    comboItems.add(createComboItem(IntCalMethodEnum.compcallint));
                    this.getModel().setValue("intcalmethod", IntCalMethodEnum.compcallint.getValue());
                    ((ComboEdit) this.getControl("intcalmethod")).setComboItems(comboItems);
                    return;
                }
            }
            // 非后置复利时不显示复利
            comboItems.add(createComboItem(IntCalMethodEnum.onecallint));
            comboItems.add(createComboItem(IntCalMethodEnum.periodcallint));
            comboItems.add(createComboItem(IntCalMethodEnum.totalcallint));
            this.getModel().setValue("intcalmethod", IntCalMethodEnum.totalcallint.getValue());
            ((ComboEdit) this.getControl("intcalmethod")).setComboItems(comboItems);
        }
    }

    private ComboItem createComboItem(IntCalMethodEnum intCalMethod) {
        return createComboItem(intCalMethod.getValue(), intCalMethod.getName());
    }

    /**
     * SOFR利率下，按工作日历和利率重订天数从开始日倒推利率确定日
     */
    private void resetRateResetCycleDate() {
        // Works only for SOFR factories with a work calendar and start date.
        DynamicObjectCollection workCalendar = (DynamicObjectCollection) this.getModel().getValue("workcalendar");
        Date startDate = (Date) this.getModel().getValue("startdate");
        DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
        if (EmptyUtil.isEmpty(productFactory)) {
            return;
        }
        boolean isSofr = ProductFactoryHelper.isPostposition(productFactory);
        if (EmptyUtil.isEmpty(workCalendar) || EmptyUtil.isEmpty(startDate) || !isSofr) {
            return;
        }
        // The reset-day count is unboxed and passed to the helper with startdate and 1. Writing
        // the result via setValue fires rateAdjustDateChgEvt, which recomputes rateresetdays from
        // the new date.
        int resetDays = (int) this.getModel().getValue("rateresetdays");
        Date rateResetCycleDate = CfmBillCommonHelper.getLastDayByWorkCalendar(workCalendar, resetDays, startDate, 1);
        this.getModel().setValue("rateadjustdate", rateResetCycleDate);
    }

    /**
     * 当利率确定日变化时修改利率重订天数
     */
    private void rateAdjustDateChgEvt() {
        // Inverse of resetRateResetCycleDate: the reset days become the number of working days
        // between rateadjustdate and startdate, counted on the calendar's ids.
        DynamicObjectCollection workCalendar = (DynamicObjectCollection) this.getModel().getValue("workcalendar");
        Date startDate = (Date) this.getModel().getValue("startdate");
        Date rateAdjustDate = (Date) this.getModel().getValue("rateadjustdate");
        DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
        if (EmptyUtil.isEmpty(productFactory)) {
            return;
        }
        boolean isSofr = ProductFactoryHelper.isPostposition(productFactory);
        if (!isSofr || EmptyUtil.isEmpty(workCalendar) || EmptyUtil.isEmpty(startDate) || EmptyUtil.isEmpty(rateAdjustDate)) {
            return;
        }
        // The array is built from each calendar row's basedata id, the form WorkCalendarHelper
        // expects.
        Long[] wcIds = workCalendar.stream().map(w -> w.getDynamicObject("fbasedataid").getLong("id"))
                .collect(Collectors.toList()).toArray(new Long[1]);
        this.getModel().setValue("rateresetdays",
                CfmBillCommonHelper.getWorkDayCount(wcIds, rateAdjustDate, startDate));
    }

    /**
     * 终止日变更，期限赋值(e.g. 1Y2M4D)
     */
    private void endDateChgEvt() {
        // Keeps term equal to the gap between start and end date, and empties it when either date
        // is missing.
        Date startDate = (Date) this.getModel().getValue("startdate");
        Date endDate = (Date) this.getModel().getValue("enddate");
        // 赋值前改变数据包，不触发数据变更
        if (startDate == null || endDate == null) {
            // Written silently because a term change would run termChgEvt and recompute enddate,
            // starting a loop between the two fields.
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "term", null);
        } else {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "term",
                    DateUtils.getDiff_ymd(startDate, endDate));
        }
    }

    /**
     * 还款方式改变事件
     * <p>
     * 清空结息计划和还款计划
     */
    private void repaymentwayChgEvt() {
        // Bond contracts react only when synchronous draw is on; otherwise the plans stay as they
        // are.
        String loanType = (String) this.getModel().getValue("loantype");
        if (BizTypeEnum.BOND.getValue().equals(loanType)) {
            Boolean isSyncDraw = (Boolean) this.getModel().getValue("issyncdraw");
            if (!isSyncDraw)
                return;
        }

        // The existing settlement and repayment plans were built for the old repayment way, so
        // both are cleared before marks and mode are refreshed.
        this.getModel().setValue("interestsettledplan", null);
        this.getModel().setValue("stageplan", null);
        // 根据还款方式刷新必录
        registerMustInputByRepaymentway();
        // 切换还款方式时同步联动结息方式
        setSettleIntModeByRepayWay();
    }

    /**
     * 还款方式切换时动态切换当前结息方式
     */
    private void setSettleIntModeByRepayWay() {
        // Maps the repayment way to the settlement mode. Five ways settle interest with principal;
        // the two pay-interest-at-maturity ways get fixed settlement. A way in neither set, such
        // as custom repayment, keeps the current mode.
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
        if (repayWayLSBQ.contains(repayWay)) {
            this.getModel().setValue("settleintmode", SettleIntModeEnum.lsbq.getValue());
        } else if (repayWayFIX.contains(repayWay)) {
            this.getModel().setValue("settleintmode", SettleIntModeEnum.gdpljx.getValue());
        }
    }

    /**
     * 根据选择的还款方式刷新结息计划/还款计划为必录
     */
    private void registerMustInputByRepaymentway() {
        // The stage plan is mandatory only for the three equal-installment ways. The interest
        // settlement plan is mandatory whenever the settlement mode is fixed.
        String repayWay = (String) this.getModel().getValue("repaymentway");

        Set<String> repayWaysShowStageplan = new HashSet<>(5);
        repayWaysShowStageplan.add(RepaymentWayEnum.debx.getValue());
        repayWaysShowStageplan.add(RepaymentWayEnum.debj.getValue());
        repayWaysShowStageplan.add(RepaymentWayEnum.dbdx.getValue());
        TmcViewInputHelper.registerMustInput(this.getView(), repayWaysShowStageplan.contains(repayWay), "stageplan");

        String settleMode = (String) this.getModel().getValue("settleintmode");
        boolean isGdpljx = SettleIntModeEnum.gdpljx.getValue().equals(settleMode);
        TmcViewInputHelper.registerMustInput(this.getView(), isGdpljx, "interestsettledplan");
    }

    /**
     * 利率类型变更，清空利率相关字段并刷新必填
     */
    private void interestTypeChgEvt() {
        // Bonds manage their rate fields elsewhere. With a factory present, the old rate inputs
        // are cleared before the mandatory marks are rebuilt.
        String loanType = (String) this.getModel().getValue("loantype");
        if (BizTypeEnum.BOND.getValue().equals(loanType)) {
            return;
        }
        DynamicObject pfDO = (DynamicObject) this.getModel().getValue("productfactory");
        if (!EmptyUtil.isEmpty(pfDO)) {
            this.resetIntRateRelatedValue();
        }

        // 利率类型字段改变后，利率调整方式等字段的必填也需刷新
        registerMustInputByInterestType();
        // 刷新还款方式下拉
        this.initPayWayComb();
    }

    /**
     * 浮动利率，基准利率、利率符号、利率浮动基点、利率调整方式必填；固定利率，协定利率，起算利率必填，浮动利率 ratetype
     */
    private void registerMustInputByInterestType() {
        // Fixed or agreed rates require only the start rate. Floating requires the reference rate,
        // sign, float points and adjust style. An empty or other type leaves all five marks as
        // they were.
        String intRateType = (String) this.getModel().getValue("interesttype");
        if (InterestTypeEnum.FIXED.getValue().equals(intRateType) || InterestTypeEnum.AGREE.getValue().equals(intRateType)) {
            TmcViewInputHelper.registerMustInput(this.getView(), true, "startinterestrate");
            TmcViewInputHelper.registerMustInput(this.getView(), false, "referencerate", "ratesign", "ratefloatpoint", "rateadjuststyle");
        } else if (InterestTypeEnum.FLOAT.getValue().equals(intRateType)) {
            TmcViewInputHelper.registerMustInput(this.getView(), true, "referencerate", "ratesign", "ratefloatpoint", "rateadjuststyle");
            TmcViewInputHelper.registerMustInput(this.getView(), false, "startinterestrate");
        }
        // 调整方式的必填依赖利率类型，故也刷新必填。
        registerMustInputByAdustStyle();
    }

    /**
     * 周期调整，调整周期、周期类型必填，
     */
    private void registerMustInputByAdustStyle() {
        // Cycle period fields are mandatory only when the style is a cycle style and the interest
        // type is floating.
        String intRateType = (String) this.getModel().getValue("interesttype");
        String adjustStyle = (String) this.getModel().getValue("rateadjuststyle");
        boolean isRateCycle = RateAdjustStyleEnum.isCycle(adjustStyle) && InterestTypeEnum.FLOAT.getValue().equals(intRateType);
        TmcViewInputHelper.registerMustInput(this.getView(), isRateCycle, "rateadjustcycletype", "rateadjustcycle");
    }

    /**
     * 切换利率类型时，重置利率类型相关联的值
     */
    private void resetIntRateRelatedValue() {
        // Each setValue fires its own handler, so for example the cleared start rate also updates
        // interestrate and the interest settlement plan.
        this.getModel().setValue("startinterestrate", null);
        this.getModel().setValue("referencerate", null);
        this.getModel().setValue("ratefloatpoint", null);
        this.getModel().setValue("rateadjustcycle", null);
        this.getModel().setValue("interestsettledplan", null);
        this.getModel().setValue("floatingratio", null);
        this.getModel().setValue("basis", null);
    }

    /**
     * Reads status and undrawn amount from the database, not from the page, so unsaved edits
     * cannot unlock a draw.
     */
    private void beforeDoDraw(BeforeDoOperationEventArgs evtArgs) {
        // 检查状态
        Object contractId = this.getModel().getDataEntity().getPkValue();
        DynamicObject contract = TmcDataServiceHelper.loadSingle(contractId, "cfm_loancontractbill",
                String.join(",", "billno", "loantype", "datasource", "billstatus", "contractstatus", "confirmstatus", "notdrawamount"));
        if (!this.validateStatus(contract)) {
            evtArgs.setCancel(true);
        } else {
            //判断未放款额度>0
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(contract.getString("datasource"));
            BigDecimal noDrawAmount = contract.getBigDecimal("notdrawamount");
            // Only an undrawn amount of exactly zero blocks the draw; the message text comes from
            // the resource for the contract's datasource.
            if (noDrawAmount.compareTo(BigDecimal.ZERO) == 0) {
                this.getView().showTipNotification(bizResource.getCbNotDrawamount());
                evtArgs.setCancel(true);
            }
        }
    }

    /**
     * After the shared status checks, ExtendHelper decides whether extension is allowed; its
     * right-hand string becomes the tip when it is not.
     */
    private void beforeDoExtend(BeforeDoOperationEventArgs evtArgs) {
        // 检查状态
        Object contractId = this.getModel().getDataEntity().getPkValue();
        DynamicObject contract = TmcDataServiceHelper.loadSingle(contractId, "cfm_loancontractbill",
                String.join(",", "billno", "loantype", "datasource", "billstatus", "contractstatus", "productfactory", "confirmstatus", "notdrawamount"));
        if (!this.validateStatus(contract)) {
            evtArgs.setCancel(true);
        } else {
            Pair<Boolean, String> result = ExtendHelper.isExtendAllowed(contract);
            if (!result.getLeft()) {
                this.getView().showTipNotification(result.getRight());
                evtArgs.setCancel(true);
            }
        }
    }


    /**
     * 根据债权人类型和显示文本查找基础资料，给id字段赋值
     */
    private void setCreditDebtorId(ImportDataEventArgs e, String type, String idProp, String textProp, String textVal) {
        // Resolves the id by exact name in the master data that fits the creditor type. Bank,
        // financial-institution and settlement-center creditors use bd_finorginfo, inner units
        // bos_org and customers bd_bizpartner.
        QFilter baseDataQF = new QFilter("name", QCP.equals, textVal);
        Long idPropVal = 0L;
        DynamicObject baseDataDO = null;
        if (CreditorTypeEnum.BANK.getValue().equals(type) || CreditorTypeEnum.FINORG.getValue().equals(type)
                || CreditorTypeEnum.SETTLECENTER.getValue().equals(type)) {
            baseDataDO = TmcDataServiceHelper.loadSingleFromCache("bd_finorginfo", baseDataQF.toArray());
        } else if (CreditorTypeEnum.INNERUNIT.getValue().equals(type)) {
            baseDataDO = TmcDataServiceHelper.loadSingleFromCache("bos_org", baseDataQF.toArray());
        } else if (CreditorTypeEnum.CUSTOM.getValue().equals(type)) {
            baseDataDO = TmcDataServiceHelper.loadSingleFromCache("bd_bizpartner", baseDataQF.toArray());
        }
        // An unmatched name cancels the import with a message, except for type OTHER, which has no
        // master data and stores id 0.
        if (baseDataDO == null && !CreditorTypeEnum.OTHER.getValue().equals(type)) {
            e.setCancel(true);
            e.addCancelMessage(0, 0, String.format(
                    ResManager.loadKDString("找不到匹配%1$s %2$s 的基础资料数据。", "ContractBaseEdit_0",
                            "tmc-cfm-formplugin"),
                    CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), textProp), textVal));
            return;
        }
        if (baseDataDO != null) {
            idPropVal = baseDataDO.getLong("id");
        }
        this.getModel().setValue(idProp, idPropVal);
    }

    private void productFactorySofrChgEvt(DynamicObject productFactory) {
        // A SOFR factory forces the add sign and locks the sign field, and requires a work
        // calendar. Any other value re-enables the sign and drops the calendar mark.
        boolean isSofr = ProductFactoryHelper.isPostposition(productFactory);
        if (isSofr) {
            this.getModel().setValue("ratesign", RateSignEnum.ADD.getValue());
        }

        getView().setEnable(!isSofr, "ratesign");
        // 关联工作日历
        TmcViewInputHelper.registerMustInput(getView(), isSofr, "workcalendar");
        // The SOFR flag also decides whether equal-installment repayment ways are offered.
        this.initPayWayComb();
    }

    /**
     * 创建ComboItem
     *
     * @param value
     * @param caption
     * @return
     */
    private ComboItem createComboItem(String value, String caption) {
        // Builds a combo item from a raw value and caption, the base of both typed overloads.
        ComboItem comboItem = new ComboItem();
        comboItem.setValue(value);
        comboItem.setCaption(new LocaleString(caption));
        return comboItem;
    }

    private ComboItem createComboItem(RepaymentWayEnum repaymentWay) {
        return createComboItem(repaymentWay.getValue(), repaymentWay.getName());
    }

    /**
     * 利率字段改变时事件
     */
    private void setContractInterestRate() {
        // Only floating contracts derive startinterestrate; fixed and agreed rates are entered by
        // hand and left untouched.
        String interestType = (String) this.getModel().getValue("interesttype");
        // 非浮动利率不反算起算利率
        if (!InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
            return;
        }
        this.getModel().setValue("startinterestrate", this.getRate());
    }

    /**
     * 获取利率=参考利率+（浮动基点/100，按利率符号取正负）
     */
    private BigDecimal getRate() {

        // Rate on startdate plus float points divided by 100 at scale 6, negated for SUBTRACT.
        // Example: reference 3.45, points 50, SUBTRACT gives 3.45 − 0.500000 = 2.950000.
        DynamicObject referenceRate = (DynamicObject) this.getModel().getValue("referencerate");
        Date startDate = (Date) this.getModel().getValue("startdate");
        BigDecimal rateFloatPoint = (BigDecimal) this.getModel().getValue("ratefloatpoint");
        String rateSign = (String) this.getModel().getValue("ratesign");
        if (EmptyUtil.isNoEmpty(referenceRate) && EmptyUtil.isNoEmpty(startDate)) {
            BigDecimal rate = MarketDataServiceHelper.referRate(referenceRate.getString("number"), startDate, false);
            // A missing reference rate, start date or market rate yields zero instead of null.
            if (EmptyUtil.isEmpty(rate)) {
                return BigDecimal.ZERO;
            }
            BigDecimal rateFloat = BigDecimal.ZERO;
            //利率重设规则(+-)
            if (EmptyUtil.isNoEmpty(rateFloatPoint) && EmptyUtil.isNoEmpty(rateSign)) {
                rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
                if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
                    rateFloat = rateFloat.negate();
                }
            }
            return rate.add(rateFloat);
        } else {
            return BigDecimal.ZERO;
        }

    }

    /**
     * 执行利率同步起算利率
     */
    private void setInterestRate() {
        this.getModel().setValue("interestrate", this.getModel().getValue("startinterestrate"));
    }

    /**
     * 设置最新利率，取值顺序，展期最新利率、调整后利率、参考利率
     */
    private void setLatestRate() {
        // Fills the display-only latestrate without marking the bill changed. Finished contracts
        // show none.
        IDataModel model = this.getModel();
        if (ContractStatusEnum.DONE.getValue().equals(model.getValue("contractstatus"))) {
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "latestrate", null);
            return;
        }
        // Non-floating contracts show the rate of the latest extension or rate adjustment when
        // there is one, otherwise the executed interestrate.
        if (!InterestTypeEnum.FLOAT.getValue().equals(model.getValue("interesttype"))) {
            BigDecimal effectiveRate = this.getExtendAndRateAdjustRate();
            if (EmptyUtil.isNoEmpty(effectiveRate)) {
                TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "latestrate", effectiveRate);
            } else {
                TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "latestrate", model.getValue("interestrate"));
            }
            return;
        }

        DynamicObject referenceRate = (DynamicObject) model.getValue("referencerate");
        if (EmptyUtil.isEmpty(referenceRate)) {
            return;
        }

        BigDecimal rate;
        try {
            // Floating contracts use today's reference rate, not the one on startdate as in
            // getRate. A failed lookup falls back to startinterestrate.
            rate = MarketDataServiceHelper.referRate(referenceRate.getString("number"), DateUtils.getCurrentDate(), false);
            logger.info("获取的浮动利率：{}", rate);
        } catch (Exception e) {
            logger.error(e);
            // 取不到参考利率时用起算利率
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "latestrate", model.getValue("startinterestrate"));
            return;
        }
        // An empty market rate leaves latestrate as it was.
        if (EmptyUtil.isEmpty(rate)) {
            return;
        }
        BigDecimal rateFloatPoint = (BigDecimal) model.getValue("ratefloatpoint");
        String rateSign = (String) model.getValue("ratesign");
        BigDecimal rateFloat = BigDecimal.ZERO;
        //利率重设规则(+-)
        if (EmptyUtil.isNoEmpty(rateFloatPoint) && EmptyUtil.isNoEmpty(rateSign)) {
            // Same formula as getRate but at scale 20. Example: reference 3.45, points 25, ADD
            // gives 3.45 + 0.25 = 3.70.
            rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 20, RoundingMode.HALF_UP);
            if (kd.tmc.cfm.common.enums.RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
                rateFloat = rateFloat.negate();
            }
        }
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "latestrate", rate.add(rateFloat));
    }

    /**
     * 取得展期后利率或利率调整单的新利率中生效日最大那个记录的利率
     */
    private BigDecimal getExtendAndRateAdjustRate() {
        // Looks for extension bills whose previous expiry date has passed and contract-level rate
        // adjustments already in effect, both keyed to this contract.
        Long id = (Long) this.getModel().getValue("id");
        QFilter extendBillFilter = new QFilter("sourcebillid", "=", id).and("prevrenewalexpiredate", "<=", DateUtils.getCurrentDate());
        DynamicObjectCollection extendBillDatas = QueryServiceHelper.query("cfm_contractextendbill",
                "id,sourcebillid,prevrenewalexpiredate,renewalinterestrate", extendBillFilter.toArray());
        // When several rows share a source id, the merge keeps the one with the later date; on
        // equal dates the first row wins.
        Map<Long, DynamicObject> extendBillMap = extendBillDatas.stream()
                .collect(Collectors.toMap(o -> o.getLong("sourcebillid"), Function.identity(),
                        (a, b) -> (a.getDate("prevrenewalexpiredate").compareTo(b.getDate("prevrenewalexpiredate")) >= 0) ? a : b));

        QFilter rateAdjustFilter = new QFilter("loancontractbill", "=", id).and("adjusteffectdate", "<=", DateUtils.getCurrentDate())
                .and("adjustele", "=", AdjustEleEnum.ADJUSTCONTRACT.getValue());                    //调整要素
        DynamicObjectCollection rateAdjustDatas = QueryServiceHelper.query("cfm_rateadjustbill", "id,loancontractbill,adjusteffectdate,afterinterestrate",
                rateAdjustFilter.toArray());
        Map<Long, DynamicObject> rateAdjustMap = rateAdjustDatas.stream().collect(Collectors.toMap(o -> o.getLong("loancontractbill"), Function.identity(),
                (a, b) -> (a.getDate("adjusteffectdate").compareTo(b.getDate("adjusteffectdate")) >= 0) ? a : b));

        boolean hasRenewalinterestrate = EmptyUtil.isNoEmpty(extendBillMap.get(id)) && EmptyUtil.isNoEmpty(extendBillMap.get(id).getBigDecimal("renewalinterestrate"));
        boolean hasAfterinterestrate = EmptyUtil.isNoEmpty(rateAdjustMap.get(id)) && EmptyUtil.isNoEmpty(rateAdjustMap.get(id).getBigDecimal("afterinterestrate"));

        Date effectiveDate = null;
        BigDecimal effectiveRate = null;
        if (hasRenewalinterestrate) {
            effectiveDate = extendBillMap.get(id).getDate("prevrenewalexpiredate");
            effectiveRate = extendBillMap.get(id).getBigDecimal("renewalinterestrate");
        }
        // An adjustment wins when there is no extension rate, or when it takes effect strictly
        // after the extension date. Equal dates keep the extension rate; with neither, null is
        // returned.
        if (hasAfterinterestrate && (effectiveDate != null && effectiveDate.before(rateAdjustMap.get(id).getDate("adjusteffectdate")) || effectiveDate == null)) {
            effectiveDate = rateAdjustMap.get(id).getDate("adjusteffectdate");
            effectiveRate = rateAdjustMap.get(id).getBigDecimal("afterinterestrate");
        }
        return effectiveRate;
    }

    /**
     * 计息方式改变时，刷新计息基准下拉项并设置默认值
     */
    private void intcalMethodChgEvt() {
        // The basis options depend on the interest method through IntcalMethodChgHelper. Forms
        // without a basis control are skipped.
        String intcalMethod = (String) this.getModel().getValue("intcalmethod");
        ComboEdit basis = this.getControl("basis");
        if (basis == null) {
            return;
        }
        List<ComboItem> comboItems = IntcalMethodChgHelper.getBasisComboItem(intcalMethod);
        basis.setComboItems(comboItems);
        // An empty basis defaults to Actual_360; an existing choice is kept even if the new option
        // list does not contain it.
        if (EmptyUtil.isEmpty(this.getModel().getValue("basis"))) {
            this.getModel().setValue("basis", BasisEnum.Actual_360.getValue());
        }
    }

    /**
     * 同步放款变化事件
     * 同步放款，利率类型为浮动利率 ，则控制利率重订日为必录入项
     */
    private void syncdrawChangedEvent(boolean isBindData) {
        // Only four forms support synchronous draw; every other form ignores the flag.
        Boolean issyncdraw = (Boolean) this.getModel().getValue("issyncdraw");
        String formId = this.getView().getFormShowParameter().getFormId();
        switch (formId) {
            case "cfm_loancontract_bl_l":
            case "cfm_loancontract_ic_l":
            case "cim_invest_contract":
            case "ifm_loancontractbill":
                this.fillOrClearSyncDrawInfo(issyncdraw, isBindData);
                break;
            default:
                break;
        }
    }

    /**
     * 填充或清空是否同步放款的相关字段信息
     *
     * @param issyncdraw
     * @param isBindData
     */
    private void fillOrClearSyncDrawInfo(boolean issyncdraw, boolean isBindData) {
        IDataModel model = getModel();
        // New bills always copy currency, amount and dates into the draw fields. Edited bills copy
        // only on a user toggle, not on bind, so stored draw values survive reopening.
        if (issyncdraw) {
            OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
            if (OperationStatus.ADDNEW == operationStatus || (OperationStatus.EDIT == operationStatus && !isBindData)) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "syncdrawcurrency", model.getValue("currency"));
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "syncdrawamount", model.getValue("amount"));
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "syncdrawdate", model.getValue("startdate"));
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "startintdate", model.getValue("startdate"));
                if ("ifm_loancontractbill".equals(this.getView().getFormShowParameter().getFormId())) {
                    // On ifm_loancontractbill the expiry date is set with setValue so calSyncTerm
                    // runs and fills syncterm.
                    this.getModel().setValue("expiredate", model.getValue("enddate"));
                } else {
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "expiredate", model.getValue("enddate"));
                }
            }
            // 必填校验
            TmcViewInputHelper.registerMustInput(this.getView(), true,
                    "syncdrawcurrency", "syncdrawamount", "syncdrawdate", "startintdate",
                    "expiredate", "synccreditlimit");

            // Credit-limit visibility, plan marks and the rate-determination mark are refreshed
            // for the now active draw.
            this.showSyncCreditLimit();
            this.setSyncDrawMustInput();
            this.setSyncDrawFloatRate();
            if ("ifm_loancontractbill".equals(this.getView().getFormShowParameter().getFormId())) {
                TmcViewInputHelper.registerMustInput(this.getView(), true, "syncterm");
            }
        } else {
            this.disableSyncDrawEvt();
        }
    }

    // 显示/隐藏同步额度，并赋值
    private void showSyncCreditLimit() {
        // Without a product the sync credit limit is hidden. The rest runs only on sync-draw forms
        // with draw enabled.
        if (this.getModel().getValue("finproduct") == null) {
            this.getView().setVisible(false, "synccreditlimit");
            return;
        }
        if (!validSyncDrawAndForm()) {
            return;
        }
        IDataModel model = this.getModel();
        DynamicObject productFactory = (DynamicObject) model.getValue("productfactory");
        if (!EmptyUtil.isEmpty(productFactory)) {
            // 同步额度
            if (productFactory.getBoolean("iscreditlimit")) {
                if (productFactory.getBoolean("isloancommit")) {
                    this.getView().setVisible(false, "synccreditlimit");
                    TmcViewInputHelper.registerMustInput(this.getView(), false, "synccreditlimit");
                    this.getModel().setValue("synccreditlimit", null);
                } else {
                    this.getView().setVisible(true, "synccreditlimit");
                    TmcViewInputHelper.registerMustInput(this.getView(), true, "synccreditlimit");
                }
            } else {
                if (productFactory.getBoolean("isloancommit")) {
                    this.getView().setVisible(false, "synccreditlimit");
                    this.getModel().setValue("synccreditlimit", null);
                } else {
                    this.getView().setVisible(true, "synccreditlimit");
                }
                TmcViewInputHelper.registerMustInput(this.getView(), false, "synccreditlimit");
            }
        } else {
            // Without a factory the field is visible but optional.
            this.getView().setVisible(true, "synccreditlimit");
            TmcViewInputHelper.registerMustInput(this.getView(), false, "synccreditlimit");
        }
    }

    /**
     * 根据还款方式 and 结息方式刷新必填
     */
    private void setSyncDrawMustInput() {
        // Draw plan marks apply only on sync-draw forms with draw enabled.
        if (!validSyncDrawAndForm()) {
            return;
        }
        String repaymentWay = (String) this.getModel().getValue("repaymentway");
        RepaymentWayEnum repaywayEnum = RepaymentWayEnum.getByValue(repaymentWay);
        // 结息方式
        String settleIntMode = (String) this.getModel().getValue("settleintmode");
        // 结息计划必填
        boolean interestsettledplanMustInput = repaywayEnum == RepaymentWayEnum.bqhbdqhx ||
                repaywayEnum == RepaymentWayEnum.dqhbdqhx
                || repaywayEnum == RepaymentWayEnum.zdyhk && SettleIntModeEnum.gdpljx.getValue().equals(settleIntMode)
                ;
        // 还款计划必填
        boolean stageplanMustInput = repaywayEnum == RepaymentWayEnum.dqhblsbq ||
                repaywayEnum == RepaymentWayEnum.dqhbdqhx
                || repaywayEnum == RepaymentWayEnum.debx
                || repaywayEnum == RepaymentWayEnum.debj
                || repaywayEnum == RepaymentWayEnum.dbdx
                ;

        TmcViewInputHelper.registerMustInput(this.getView(), interestsettledplanMustInput, "interestsettledplan");
        TmcViewInputHelper.registerMustInput(this.getView(), stageplanMustInput, "stageplan");
    }


    private void afterAuditOperation(AfterDoOperationEventArgs args) {
        // After a successful audit the saved bill is reloaded, and for synchronous draw a tip
        // tells which follow-up bill the system generates for this form.
        if (args.getOperationResult().isSuccess()) {
            Long pkValue = (Long) this.getModel().getDataEntity().getPkValue();
            if (pkValue != null && pkValue != 0) {
                DynamicObject dataFromDB = TmcDataServiceHelper.loadSingle(pkValue, this.getModel().getDataEntityType().getName());
                if (dataFromDB.getBoolean("issyncdraw")) {
                    String formId = this.getView().getFormShowParameter().getFormId();
                    // 债券发行
                    if ("cfm_loancontract_bo".equals(formId)) {
                        this.getView().showTipNotification(
                                ResManager.loadKDString("债券发行计划审核完成后，系统将生成已审核状态的债券发行单，请关注。",
                                        "ContractBaseEdit_09", "tmc-cfm-formplugin"));
                    } else if ("cfm_loancontract_bl_l".equals(formId) || "cfm_loancontract_ic_l".equals(formId)) {
                        this.getView().showTipNotification(
                                ResManager.loadKDString("合同审核确认完成后，系统将生成已审核状态的提款单，请关注。",
                                        "ContractBaseEdit_08", "tmc-cfm-formplugin"));
                    } else if ("cim_invest_contract".equals(formId) || "ifm_loancontractbill".equals(formId)) {
                        this.getView().showTipNotification(
                                ResManager.loadKDString("合同审核确认完成后，系统将生成已审核状态的放款单，请关注。",
                                        "ContractBaseEdit_10", "tmc-cfm-formplugin"));
                    }
                }
            }
        }
    }

    /**
     * 【结息方式】结息方式选择固定：结息计划必录
     */
    private void settlementChangeEvent() {

        // A fixed settlement mode makes the interest settlement plan mandatory; any other mode
        // removes the mark.
        String settleMode = (String) this.getModel().getValue("settleintmode");
        boolean isGdpljx = SettleIntModeEnum.gdpljx.getValue().equals(settleMode);
        TmcViewInputHelper.registerMustInput(this.getView(), isGdpljx, "interestsettledplan");
    }

    private boolean validSyncDrawAndForm() {
        // True only when the form id is one of the four sync-draw forms and issyncdraw is set.
        Boolean issyncdraw = (Boolean) this.getModel().getValue("issyncdraw");
        String formId = this.getView().getFormShowParameter().getFormId();
        List<String> enableFormList = new ArrayList<>();
        enableFormList.add("cfm_loancontract_bl_l");
        enableFormList.add("cfm_loancontract_ic_l");
        enableFormList.add("cim_invest_contract");
        enableFormList.add("ifm_loancontractbill");
        if (!(enableFormList.contains(formId) && issyncdraw)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 同步放款且利率类型为浮动、调整方式为周期调整时，利率确定日必填
     */
    private void setSyncDrawFloatRate() {
        // Uses an exact CYCLE match, unlike registerMustInputByAdustStyle which asks
        // RateAdjustStyleEnum.isCycle.
        if (!validSyncDrawAndForm()) {
            return;
        }
        String interestType = (String) this.getModel().getValue("interesttype");
        String adjustStyle = (String) this.getModel().getValue("rateadjuststyle");
        if (RateAdjustStyleEnum.CYCLE.getValue().equals(adjustStyle) && InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
            TmcViewInputHelper.registerMustInput(this.getView(), true, "rateadjustdate");
        } else {
            TmcViewInputHelper.registerMustInput(this.getView(), false, "rateadjustdate");
        }

    }


    /**
     * 禁用同步放款事件
     */
    private void disableSyncDrawEvt() {
        // Reverses fillOrClearSyncDrawInfo: draw values are cleared silently, the credit limit via
        // setValue, and every draw-related mark is dropped.
        IDataModel model = getModel();
        TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), model,
                "syncdrawcurrency", "syncdrawamount", "syncdrawdate", "startintdate", "expiredate", "irr", "fixedrepayamount");
        // The credit limit is cleared only when it holds a value, so the setValue and its handler
        // run only for a real change.
        if (!EmptyUtil.isEmpty(this.getModel().getValue("synccreditlimit")))
            this.getModel().setValue("synccreditlimit", null);
        if ("ifm_loancontractbill".equals(this.getView().getFormShowParameter().getFormId())) {
            TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), model, "syncterm");
        }
        TmcViewInputHelper.registerMustInput(this.getView(), false, "interestsettledplan", "stageplan");
        TmcViewInputHelper.registerMustInput(this.getView(), false,
                "syncdrawcurrency", "syncdrawamount", "syncdrawdate", "startintdate", "expiredate", "synccreditlimit");
        if ("ifm_loancontractbill".equals(this.getView().getFormShowParameter().getFormId())) {
            TmcViewInputHelper.registerMustInput(this.getView(), false, "syncterm");
        }
        TmcViewInputHelper.registerMustInput(this.getView(), false, "rateadjustdate");
    }

    private void beforeRateAdjust(BeforeDoOperationEventArgs evtArgs, String operateKey) {
        this.validateDiffCurrency(evtArgs, operateKey);

        this.validateInterestType(evtArgs);

    }

    /**
     * Bond issue plans of fixed-rate bonds, and other contracts with FIXED interest, must be
     * adjusted from the list. Agreed rates are not blocked here.
     */
    private void validateInterestType(BeforeDoOperationEventArgs evtArgs) {
        if ("cfm_loancontract_bo".equals(this.getView().getFormShowParameter().getFormId())) {
            if (BondTypeEnum.FIXEDRATEBOND.getValue().equals(this.getModel().getValue("bondtype"))) {
                this.getView().showTipNotification(ResManager.loadKDString("固定利率债券类型发行计划，请从发行计划列表按钮进行利率调整。",
                        "ContractBaseEdit_13", "tmc-cfm-formplugin"));
                evtArgs.setCancel(true);
            }
        } else {
            if (InterestTypeEnum.FIXED.getValue().equals(this.getModel().getValue("interesttype"))) {
                this.getView().showTipNotification(ResManager.loadKDString("固定利率类型合同，请从合同列表按钮进行利率调整。",
                        "ContractBaseEdit_11", "tmc-cfm-formplugin"));
                evtArgs.setCancel(true);
            }
        }
    }

    /**
     * The currency check and the open-application check both run, so one attempt can show two
     * tips.
     */
    private void beforeRepay(BeforeDoOperationEventArgs evtArgs, String operateKey) {
        this.validateDiffCurrency(evtArgs, operateKey);

        this.validateContractApply(evtArgs);
    }

    /**
     * 还款操作，需要校验是否存在申请中和办理中的合同变更单，如果存在，不能进行还款操作
     *
     * @param evtArgs
     */
    private void validateContractApply(BeforeDoOperationEventArgs evtArgs) {
        // Repayment is refused while any contract change application for this contract is applying
        // or being handled.
        QFilter qFilter = new QFilter("loancontractbill", "=", getModel().getDataEntity().getPkValue());
        qFilter.and("bizstatus", QCP.in, new String[]{ApplyBizStatusEnum.APPLYING.getValue(),
                ApplyBizStatusEnum.HANDING.getValue()});
        boolean exists = QueryServiceHelper.exists("cfm_contract_apply", qFilter.toArray());
        if (exists) {
            this.getView().showTipNotification(ResManager.loadKDString("存在“申请中”或“办理中”的合同变更申请单，不能还款。",
                    "ContractBaseEdit_20", "tmc-cfm-formplugin"));
            evtArgs.setCancel(true);
        }
    }

    /**
     * 还款或利率调整操作，需要校验是否存在与当前单据币种不同的已审核放款单，如果存在，不能操作
     *
     * @param evtArgs
     */
    private void validateDiffCurrency(BeforeDoOperationEventArgs evtArgs, String operateKey) {
        // Blocks the operation if any audited loan bill of this contract is in another currency.
        // The tip wording depends on whether this is a rate adjustment or a repayment.
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        QFilter qFilter = new QFilter("loancontractbill", "=", getModel().getDataEntity().getPkValue());
        qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        qFilter.and(new QFilter("currency", "!=", currency.getPkValue()));
        boolean exists = TmcDataServiceHelper.exists("cfm_loanbill", qFilter.toArray());
        if (exists) {
            String dataSource = this.getModel().getDataEntity().getString("datasource");
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
            if ("rateadjustop".equals(operateKey)) {
                this.getView().showTipNotification(bizResource.getDiffCurrencyLoanMsg());
            } else {
                this.getView().showTipNotification(bizResource.getDiffCurrencyRepayMsg());
            }
            evtArgs.setCancel(true);
        }
    }

    private void checkContract(BeforeDoOperationEventArgs args) {
        // On the cfm_loancontract_ic_l form, contracts whose datasource is INVEST cannot be
        // rate-adjusted from this page.
        String billFormId = getView().getFormShowParameter().getFormId();
        String dataSource = (String) this.getModel().getValue("datasource");
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
        if (StringUtils.equals("cfm_loancontract_ic_l", billFormId) && StringUtils.equals(DataSourceEnum.INVEST.getValue(), dataSource)) {
            this.getView().showTipNotification(bizResource.checkContractBillsAdjustOp());
            args.setCancel(true);
        }
    }

    /**
     * 根据产品工厂拷贝默认值
     */
    private void copyDataByProduct() {
        // Re-applies factory defaults to a copied bill. Bond issue plans skip the repayment and
        // rate fields, and non-interest-bearing factories copy only the flags and repayment way.
        DynamicObject pfDO = (DynamicObject) this.getModel().getValue("productfactory");
        if (EmptyUtil.isNoEmpty(pfDO)) {
            Boolean isCalInterest = pfDO.getBoolean("iscallint");
            this.getModel().setValue("iscallint", isCalInterest);
            this.getModel().setValue("iscandefer", pfDO.getBoolean("iscandefer"));
            this.getModel().setValue("iscycleloan", pfDO.get("iscycleloan"));
            if (!"cfm_loancontract_bo".equals(this.getModel().getDataEntityType().getName())) {
                this.getModel().setValue("repaymentway", pfDO.getString("repaymentmode"));
                if (pfDO.getBoolean("iscallint")) {
                    this.getModel().setValue("interesttype", pfDO.getString("ratetype"));
                    this.getModel().setValue("basis", pfDO.getString("basis"));
                    this.getModel().setValue("settleintmode", pfDO.getString("settleintmode"));
                    this.getModel().setValue("rateadjuststyle", pfDO.getString("rateadjustmethod"));
                    this.getModel().setValue("rateadjustcycletype", pfDO.getString("rateresetcycle"));
                    this.getModel().setValue("rateadjustcycle", pfDO.getString("rateresetcycleday"));
                    this.getModel().setValue("payintadjustrule", pfDO.getString("payintadjustrule"));
                    this.getModel().setValue("rateresetadjustrule", pfDO.getString("rateresetadjustrule"));
                    this.getModel().setValue("intcalmethod", pfDO.getString("intcalmethod"));
                }
            }
        }
    }

    /**
     * Collects guarantee-use rows of this contract's loan bills that stem from guarantees of their
     * credit limits, one row per guarantee contract.
     */
    private List<DynamicObject> queryLoanBillGcBills() {
        List<DynamicObject> gcBills = new ArrayList<>();
        // Default source: submitted or audited loan bills of this contract with a credit limit,
        // each giving a loan-bill id and credit-limit id.
        DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill", "id,creditlimit",
                new QFilter("loancontractbill", QCP.equals, this.getModel().getValue("id"))
                        .and("billstatus", QCP.in, new String[]{BillStatusEnum.SUBMIT.getValue(), BillStatusEnum.AUDIT.getValue()})
                        .and("creditlimit", QCP.is_notnull, null).toArray());
        // Syndicated bank loans replace that list with credit-use rows. Their sourcebillid is
        // aliased as id, so the later loop reads them like loan bills.
        if (LoanTypeEnum.isBanksLoan((String) this.getModel().getValue("loantype"))) {
            loanBills = LoanBillDAOHelper.getBanksCreditByContractId((Long) this.getModel().getValue("id"));
            Set<Object> loanbillIds = loanBills.stream().map(o -> o.get("id")).filter(r -> EmptyUtil.isNoEmpty((Long) r)).collect(Collectors.toSet());
            Set<Object> creditLimitIds = loanBills.stream().map(o -> o.get("banksyndicate_entry.e_bankcreditlimit")).filter(r -> EmptyUtil.isNoEmpty((Long) r)).collect(Collectors.toSet());
            loanBills = QueryServiceHelper.query("cfm_credituse", "sourcebillid as id,creditlimit", new QFilter("sourcebillid", QCP.in, loanbillIds).and("creditlimit", QCP.in, creditLimitIds)
                    .and("billstatus", QCP.in, new String[]{BillStatusEnum.SUBMIT.getValue(), BillStatusEnum.AUDIT.getValue()}).toArray());
        }
        if (EmptyUtil.isNoEmpty(loanBills)) {
            Set<Object> creditLimitIds = loanBills.stream().map(o -> o.get("creditlimit")).filter(r -> EmptyUtil.isNoEmpty((Long) r)).collect(Collectors.toSet());
            if (EmptyUtil.isEmpty(creditLimitIds)) {
                return gcBills;
            }
            // 授信下的担保使用
            DynamicObjectCollection creditLimitGcBills = QueryServiceHelper.query("gm_guaranteeuse", String
                    .join(",", GCProps), new QFilter("gsrcbillid", QCP.in, creditLimitIds).toArray());
            if (EmptyUtil.isNoEmpty(creditLimitGcBills)) {
                Map<Object, List<DynamicObject>> creditLimitGcBillMap = creditLimitGcBills.stream().collect(Collectors.groupingBy(o -> o.get("gsrcbillid")));
                QFilter filter = null;
                for (DynamicObject loanBill : loanBills) {
                    Object loanBillId = loanBill.get("id");
                    Object creditLimitId = loanBill.get("creditlimit");
                    List<DynamicObject> limitGcBills = creditLimitGcBillMap.get(creditLimitId);
                    if (EmptyUtil.isEmpty(limitGcBills)) {
                        continue;
                    }
                    QFilter appendFilter = new QFilter("gsrcbillid", QCP.equals, loanBillId)
                            .and("gcontract", QCP.in, limitGcBills.stream().map(o -> o.get("gcontract")).collect(Collectors.toSet()));
                    // The per-loan-bill clauses are OR-ed into one filter, so a single query
                    // fetches all matching guarantee uses.
                    if (filter == null) {
                        filter = appendFilter;
                    } else {
                        filter.or(appendFilter);
                    }
                }
                DynamicObjectCollection loanBillGcBills = QueryServiceHelper.query("gm_guaranteeuse",
                        String.join(",", GCProps), new QFilter[]{filter}, "createtime asc");
                Set<Object> guaranteeContractIds = new HashSet<>();
                // Rows come oldest first, so a guarantee contract used by several loan bills keeps
                // only its earliest row.
                for (DynamicObject loanBillGcBill : loanBillGcBills) {
                    Object gContractId = loanBillGcBill.get("gcontract");
                    if (guaranteeContractIds.contains(gContractId)) {
                        continue;
                    }
                    gcBills.add(loanBillGcBill);
                    guaranteeContractIds.add(gContractId);
                }
            }
        }
        return gcBills;
    }

    private void appendLoanBillGcBills(List<DynamicObject> loanBillGcBills) {
        if (EmptyUtil.isNoEmpty(loanBillGcBills)) {
            for (DynamicObject gcBill : loanBillGcBills) {
                // Each guarantee row becomes a new entry row filled silently. gamount is the
                // contract amount times gratio divided by Constants.ONE_HUNDRED.
                int index = this.getModel().createNewEntryRow("entry_gcontract");
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gcontract", gcBill.get("gcontract"), index);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gratio", gcBill.get("gratio"), index);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gamount", ((BigDecimal) this.getModel().getValue("amount"))
                        .multiply(gcBill.getBigDecimal("gratio").divide(Constants.ONE_HUNDRED)), index);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gexchrate", gcBill.get("gexchrate"), index);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gcomment", gcBill.get("gcomment"), index);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gcontractamount", gcBill.get("gcontract.amount"), index);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gcontractcurrency", gcBill.get("gcontract.currency"), index);

                // A zero ratio marks the row relieved, a zero debt balance settled, and anything
                // else still guaranteeing.
                if (gcBill.getBigDecimal("gratio").compareTo(BigDecimal.ZERO) == 0) {
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gstatus", GuaUseStatusEnum.RELIEVED.getValue(), index);
                } else if (gcBill.getBigDecimal("gdebtbalance").compareTo(BigDecimal.ZERO) == 0) {
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gstatus", GuaUseStatusEnum.SETTLED.getValue(), index);
                } else {
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gstatus", GuaUseStatusEnum.GUARANTEEING.getValue(), index);
                }
            }
            // After all rows exist the credit guarantee data is set, the grid is repainted and the
            // dirty flag cleared, so the appended rows do not count as user edits.
            GuaranteeEntryHelper.setCreditGuarantee(this.getModel());
            this.getView().updateView("entry_gcontract");
            this.getModel().setDataChanged(false);
        }
    }

    /**
     * 根据起息日和到期日更新同步期限字段
     */
    private void calSyncTerm() {
        // Only ifm_loancontractbill keeps syncterm, written silently so calExprieDate does not run
        // in response.
        if (!"ifm_loancontractbill".equals(this.getView().getFormShowParameter().getFormId())) {
            return;
        }
        Date expireDate = (Date) this.getModel().getValue("expiredate");
        Date startIntDate = (Date) this.getModel().getValue("startintdate");
        if (EmptyUtil.isNoEmpty(startIntDate) && EmptyUtil.isNoEmpty(expireDate)) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "syncterm", DateUtils.getDiff_ymd(startIntDate, expireDate));
        }
    }

    /**
     * 已填写期限自动推到期日
     */
    protected void calExprieDate() {
        // Inverse of calSyncTerm: the expiry date is the interest start date moved by the sync
        // term, written silently so calSyncTerm does not run.
        Date startIntDate = (Date) this.getModel().getValue("startintdate");
        String term = (String) this.getModel().getValue("syncterm");
        Date expireDate = TermHelper.getDateByBaseDate4ymd(term, startIntDate);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "expiredate", expireDate);
    }

    private void acctbankChgEvt() {
        String formId = this.getView().getFormShowParameter().getFormId();
        DynamicObject accountbank = (DynamicObject) this.getModel().getValue("accountbank");
        if (!EmptyUtil.isEmpty(accountbank)) {

            // On ifm_loancontractbill an empty org is taken from the account's opening org.
            if ("ifm_loancontractbill".equals(this.getModel().getDataEntityType().getName())) {
                DynamicObject company = (DynamicObject) this.getModel().getValue("org");
                if (EmptyUtil.isEmpty(company)) {
                    DynamicObject openorg = accountbank.getDynamicObject("openorg");
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "org", openorg);
                }
            }
            // On cfm_loancontract_bl_l, when neither creditorg nor creditor text is set, the
            // account's bank becomes the creditor id and text.
            if ("cfm_loancontract_bl_l".equals(formId)) {
                DynamicObject creditorg = (DynamicObject) this.getModel().getValue("creditorg");
                String creditText = (String) this.getModel().getValue("textcreditor");
                if (EmptyUtil.isEmpty(creditorg) && EmptyUtil.isEmpty(creditText)) {
                    DynamicObject bank = accountbank.getDynamicObject("bank");
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "creditor", bank.getLong("id"));
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "textcreditor", bank.getString("name"));
                }
            }
        }
    }

    /**
     * 特定情况下会直接通过账户带入债权人，之后不需要从其他途径控制F7
     *
     * @param key property
     * @return boolean
     */
    private boolean isSetCreditorByAccount(String key) {

        // Returns true when the account may be picked before the company. That is the accountbank
        // field of ifm_loancontractbill, or accountbank on cfm_loancontract_bl_l with a
        // settlement-center or bank creditor.
        String formId = this.getView().getFormShowParameter().getFormId();
        // ifm_loancontractbill的账户字段可在未选组织时选择
        if ("ifm_loancontractbill".equals(this.getModel().getDataEntityType().getName()) && key.equals("accountbank")) {
            return true;
        }
        String creditorType = (String) this.getModel().getValue("creditortype");
        // 银行借款合同，债权人类型为结算中心或银行
        if ("cfm_loancontract_bl_l".equals(formId)
                && key.equals("accountbank")
                && (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType) || CreditorTypeEnum.BANK.getValue().equals(creditorType))) {
            return true;
        }

        return false;
    }

    /**
     * 首个利率确定日不大于合同开始日
     *
     * @param e
     * @param key
     * @param value
     */
    private void validateFirstRateAdjustDate(BeforeFieldPostBackEvent e, String key, String value) {

        // 仅SOFR利率下校验
        DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
        // Checks apply only to SOFR factories. The date may not fall after startdate and, with a
        // work calendar, must be a working day.
        if (!ProductFactoryHelper.isPostposition(productFactory)) {
            return;
        }
        String timeFormStr = ((DateEdit) this.getControl("rateadjustdate")).getFormatString();
        Date rateAdjustDate = DateUtils.stringToDate(value, timeFormStr);
        Date startDate = (Date) this.getModel().getValue("startdate");
        // Equal dates pass because only a strictly later date is rejected.
        if (EmptyUtil.isNoEmpty(startDate) && (rateAdjustDate.compareTo(startDate) > 0)) {
            e.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("在sofr利率情况下,首次利率确定日不能大于合同开始日。",
                    "ContractBaseEdit_01", "tmc-cfm-formplugin"));
            this.getView().updateView(key);
            return;
        }

        // sofr利率情况下，首次利率确定日必须是工作日
        DynamicObjectCollection workCalendar = (DynamicObjectCollection) this.getModel().getValue("workcalendar");
        if (EmptyUtil.isEmpty(workCalendar)) {
            return;
        }
        if (!WorkCalendarHelper.isWorkDay(workCalendar, rateAdjustDate)) {
            e.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("在sofr利率情况下,首次利率确定日必须是工作日,请重新选择。",
                    "ContractBaseEdit_12", "tmc-cfm-formplugin"));
            this.getView().updateView(key);
            return;
        }
    }

    /**
     * 校验导入的数据
     */
    private void validateImportData(ImportDataEventArgs e) {

        // Every failed check adds a message, so one import reports all problems together.
        List<String> errorMsg = new ArrayList<>(16);
        // 非暂存校验
        String billStatus = (String) this.getModel().getValue("billstatus");
        if (!BillStatusEnum.isSave(billStatus)) {
            errorMsg.add(ResManager.loadKDString("只能引入暂存状态的合同单据。",
                    "ContractBaseEdit_19", "tmc-cfm-formplugin"));
        }
        // 债权人类型为结算中心不允许导入
        String entityName = this.getModel().getDataEntityType().getName();
        String creditorType = (String) this.getModel().getValue("creditortype");
        // Settlement-center creditors cannot be imported, except on ifm_loancontractbill.
        if (!Objects.equals("ifm_loancontractbill", entityName) &&
                Objects.equals(creditorType, CreditorTypeEnum.SETTLECENTER.getValue())) {
            errorMsg.add(ResManager.loadKDString("债权人类型为结算中心，不允许通过模板引入。",
                    "ContractBaseEdit_15", "tmc-cfm-formplugin"));
        }
        // 从现有融资申请引入校验
        String lenderApplyNo = (String) this.getModel().getValue("lenderapplyno");
        // A given application number must name an audited, not-yet-handled financing application
        // whose key fields match the imported contract.
        if (EmptyUtil.isNoEmpty(lenderApplyNo)) {

            String field = "id,company,loantype,finproduct,creditortype,creditor,textcreditor,currency,amount,billstatus" +
                    ",businessstatus";
            DynamicObject loanApplyBill = TmcDataServiceHelper.loadSingleFromCache("cfm_loan_apply", field,
                    new QFilter("billno", QCP.equals, lenderApplyNo).toArray());
            if (null == loanApplyBill) {
                errorMsg.add(ResManager.loadKDString("融资申请单据不存在。",
                        "ContractBaseEdit_14", "tmc-cfm-formplugin"));
            } else {
                if (!BillStatusEnum.isAudit(loanApplyBill.getString("billstatus"))) {
                    errorMsg.add(ResManager.loadKDString("融资申请的单据状态不等于已审核。",
                            "ContractBaseEdit_16", "tmc-cfm-formplugin"));
                }

                if (!ApplyBusinessStatusEnum.isNotHand(loanApplyBill.getString("businessstatus"))) {
                    errorMsg.add(ResManager.loadKDString("融资申请的业务状态不等于未办理。",
                            "ContractBaseEdit_17", "tmc-cfm-formplugin"));
                }

                List<String> specialProps = Arrays.asList("creditorg", "org", "creditor", "debtor");
                // 合同字段与融资申请字段的对应关系
                Map<String, String> propMatchMap = getPropMatchMap();
                for (Map.Entry<String, String> entry : propMatchMap.entrySet()) {
                    Object importData = this.getModel().getValue(entry.getKey());
                    Object applyData = loanApplyBill.get(entry.getValue());

                    // creditorg, org, creditor and debtor are compared only when the import filled
                    // them; other fields must always match.
                    if (specialProps.contains(entry.getKey()) && EmptyUtil.isEmpty(importData)) {
                        continue;
                    } else {
                        // Both sides are reduced to primary keys where the field types differ;
                        // isEqual compares whole DynamicObjects by key.
                        if ("creditorg".equals(entry.getKey()) && EmptyUtil.isNoEmpty(importData)) {
                            importData = ((DynamicObject) importData).getPkValue();
                        }
                        if ("debtor".equals(entry.getKey())) {
                            applyData = ((DynamicObject) applyData).getPkValue();
                        }
                        if (!isEqual(importData, applyData)) {
                            errorMsg.add(ResManager.loadKDString("融资申请与借款合同中的%s不一致。",
                                    "ContractBaseEdit_18", "tmc-cfm-formplugin",
                                    CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), entry.getKey())));
                        }
                    }
                }
            }
        }
        // All collected messages cancel the import together.
        if (EmptyUtil.isNoEmpty(errorMsg)) {
            e.setCancel(true);
            e.setCancelMessages(0, 0, errorMsg);
        }
    }

    /**
     * 补充合同状态及融资申请中的信息
     */
    private void complementDrawInfo() {

        // 1、补充融资合同状态，状态为登记
        this.getModel().setValue("confirmstatus", ConfirmStatusEnum.REGISTRYING.getValue());
        this.getModel().setValue("contractstatus", ContractStatusEnum.REGISTRATION.getValue());
        // 2、如果存在申请单编号，根据申请单编码查询出融资申请单据id，补全关联关系
        String lenderApplyNo = (String) this.getModel().getValue("lenderapplyno");
        if (EmptyUtil.isNoEmpty(lenderApplyNo)) {
            // The application is looked up by number and linked three ways: loanapply,
            // sourcebillid and a billhead_lk row holding the source table id.
            DynamicObject loanApplyBill = TmcDataServiceHelper.loadSingleFromCache("cfm_loan_apply", "id,creditor",
                    new QFilter("billno", QCP.equals, lenderApplyNo).toArray());
            Object id = loanApplyBill.getPkValue();
            this.getModel().setValue("loanapply", id);
            this.getModel().setValue("sourcebillid", id);

            Long sTableId = TmcBotpHelper.getTableIdByEntityKey("cfm_loan_apply");
            DynamicObjectCollection lkEntry = this.getModel().getEntryEntity("billhead_lk");
            DynamicObject addNew = lkEntry.addNew();
            addNew.set("seq", 1);
            addNew.set("billhead_lk_stableid", sTableId);
            addNew.set("billhead_lk_sbillid", id);
            addNew.set("billhead_lk_sid", id);
        }

    }

    /**
     * 比较相等，BigDecimal按数值，DynamicObject按主键
     *
     * @param args1
     * @param args2
     * @return
     */
    private boolean isEqual(Object args1, Object args2) {
        // Either side empty counts as unequal, so two empty values fail. BigDecimals compare by
        // value (2.0 equals 2.00) and DynamicObjects by primary key.
        if (EmptyUtil.isEmpty(args1) || EmptyUtil.isEmpty(args2)) {
            return false;
        } else {
            if (args1 instanceof BigDecimal && args2 instanceof BigDecimal) {
                return ((BigDecimal) args1).compareTo(((BigDecimal) args2)) == 0;
            } else if (args1 instanceof DynamicObject && args2 instanceof DynamicObject) {
                return ((DynamicObject) args1).getPkValue().equals(((DynamicObject) args2).getPkValue());
            } else {
                return Objects.equals(args1, args2);
            }
        }
    }

    /**
     * 获取合同属性对应的融资申请字段
     *
     * @return
     */
    private Map<String, String> getPropMatchMap() {
        // Keys are contract fields, values are financing-application fields. creditorg and
        // creditor both compare with the application's creditor, and org and debtor both with its
        // company.
        Map<String, String> propMatchMap = new HashMap<>(16);
        // key->contract field, value->loan_apply field
        propMatchMap.put("loantype", "loantype");
        propMatchMap.put("finproduct", "finproduct");
        propMatchMap.put("creditortype", "creditortype");
        propMatchMap.put("textcreditor", "textcreditor");
        propMatchMap.put("currency", "currency");
        propMatchMap.put("amount", "amount");
        propMatchMap.put("creditorg", "creditor");
        propMatchMap.put("creditor", "creditor");
        propMatchMap.put("org", "company");
        propMatchMap.put("debtor", "company");
        return propMatchMap;
    }

}
