/*
 * Collects the parameters of a batch interest-rate adjustment in a navigation dialog and hands
 * them back to the form that opened it. When the opener passes a contractId, the plugin loads that
 * contract and prefills company, currency, interest type and contract number. It can also narrow
 * or lock the interest-type choice. Otherwise the user picks audited, executing contracts through
 * a filtered multi-select list, whose chosen ids are kept in the page cache under "contractbill".
 * Changing the interest type clears the dependent rate fields and re-registers which fields are
 * required. The confirm operation is pre-checked for required input and effective date,
 * post-checked for conflicting bills and zero agreed rates, and then returns the getNavFilterMap
 * values and closes the view.
 */
package kd.tmc.cfm.formplugin.rateadjust;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.BatchRateAdjustViewInfoEnum;
import kd.tmc.cfm.common.enums.BondTypeEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.enums.RateSignEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description: 批量利率调整单的单据导航
 **/
public class RateAdjustBatchNavEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Data source value that switches contract loading to the investment contract entity and its
     * creditorg field instead of org.
     */
    private static final String INVEST = "invest";

    /**
     * Routes F7 selection of company and referencerate to this plugin's beforeF7Select. It also
     * registers click handling on the contract number text field so that click can open a list
     * dialog for it.
     */
    @Override
    public void registerListener(EventObject e) {
        BasedataEdit company = this.getControl("company");
        company.addBeforeF7SelectListener(this);
        BasedataEdit referenceRate = this.getControl("referencerate");
        referenceRate.addBeforeF7SelectListener(this);
        addClickListeners("contractbill");
    }

    /**
     * Dispatches on the property being selected: company is limited to authorized orgs and
     * referencerate to the chosen currency. Any other field opens its F7 unfiltered.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldName = evt.getProperty().getName();
        switch (fieldName) {
            case "company":
                this.setOrgFilter(evt);
                break;
            case "referencerate":
                this.setReferenceRateFilter(evt);
                break;
            default:
                break;
        }
    }

    /**
     * Prefills only when opened with a contractId; without one the form starts empty and contracts
     * come later from closedCallBack.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Long contractId = (Long) this.getView().getFormShowParameter().getCustomParam("contractId");
        String dataSource = (String) this.getView().getFormShowParameter().getCustomParam("dataSource");

        // Holds only the launching contract's id, so capacity one is enough.
        List<Object> billIds = new ArrayList<>(1);
        if(EmptyUtil.isNoEmpty(contractId)) {
            billIds.add(contractId);

            // 借款合同
            if(!"bond".equals(dataSource)) {
                // Non-bond sources go through getContractBill, which picks the investment or
                // financing contract entity by dataSource.
                DynamicObject contractBill = getContractBill(dataSource, contractId);
                this.getModel().setValue("company", getCompany(contractBill, dataSource));
                this.getModel().setValue("currency", contractBill.getDynamicObject("currency"));
                this.getModel().setValue("interesttype", contractBill.getString("interesttype"));
                this.getModel().setValue("contractbill", contractBill.getString("number"));

                this.rebuildComboItem(contractBill);
            }
            // 借款债券
            else {
                // Bond contracts come from the bond F7 entity, which carries bondtype rather than
                // an interest type field.
                DynamicObject contractBill =  TmcDataServiceHelper.loadSingle(contractId, "cfm_loancontract_bo_f7",
                                "id,number,org,bondtype,currency");

                String bondType = contractBill.getString("bondtype");
                this.getModel().setValue("currency", contractBill.getDynamicObject("currency"));
                this.getModel().setValue("company", getCompany(contractBill, dataSource));
                // A floatratebond maps to FLOAT; every other bond type maps to AGREE.
                this.getModel().setValue("interesttype", "floatratebond".equals(bondType) ?
                        InterestTypeEnum.FLOAT.getValue() : InterestTypeEnum.AGREE.getValue());
                this.getModel().setValue("contractbill", contractBill.getString("number"));
                this.getPageCache().put("contractbill",
                        SerializationUtils.toJsonString(contractBill.getLong("id") + ";"));
            }
            // The cache ends as a JSON array of contract ids, the same shape closedCallBack
            // writes, and getNavFilterMap returns this string unchanged.
            this.getPageCache().put("contractbill", SerializationUtils.toJsonString(billIds));
        }
    }

    /**
     * Acts only when launched from a contract (dataSrc "contractBill"). A fixed or agreed contract
     * narrows the dropdown to its own type plus floating, while a floating contract keeps the full
     * list.
     */
    private void rebuildComboItem(DynamicObject contractBill) {
        // 从合同发起的调整
        if ("contractBill".equals(this.getView().getFormShowParameter().getCustomParam("dataSrc"))) {
            if(InterestTypeEnum.isFixed(contractBill.getString("interesttype"))){
                this.setComboItem(InterestTypeEnum.FIXED);
            } else if (InterestTypeEnum.isAgree(contractBill.getString("interesttype"))) {
                this.setComboItem(InterestTypeEnum.AGREE);
            }
        }
    }

    /**
     * INVEST loads the investment contract F7 with creditorg; every other value loads the
     * financing contract F7 with org. Bond contracts are loaded separately in afterCreateNewData.
     */
    private DynamicObject getContractBill(String dataSource, Long contractId) {
        if (INVEST.equals(dataSource)) {
            return TmcDataServiceHelper.loadSingle(contractId, "cim_loancontractbill_f7",
                            "id,number,creditorg,interesttype,currency");
        // 债券已经拦截
        } else {
            return TmcDataServiceHelper.loadSingle(contractId, "cfm_loancontractbill_f7",
                            "id,number,org,interesttype,currency");
        }
    }

    /**
     * Wraps the contract's org in a collection because the company field holds several orgs and is
     * read elsewhere as a DynamicObjectCollection.
     */
    private Object getCompany(DynamicObject contractBill, String dataSource) {
        if (INVEST.equals(dataSource)) {
            return this.getDynamicObjectCollection(contractBill.getDynamicObject("creditorg"));
        } else {
            return this.getDynamicObjectCollection(contractBill.getDynamicObject("org"));
        }
    }

    /**
     * 根据合同设置利率类型列表值
     */
    private void setComboItem(InterestTypeEnum type) {
        // Replaces every existing item with exactly two: the contract's own type first, then
        // FLOAT.
        List<ComboItem> comboItems = new ArrayList<>(16);
        comboItems.add(createComboItem(type));
        comboItems.add(createComboItem(InterestTypeEnum.FLOAT));

        ComboEdit interestTypeCom = this.getControl("interesttype");
        interestTypeCom.setComboItems(comboItems);
    }

    /**
     * 创建列表值
     */
    public static ComboItem createComboItem(InterestTypeEnum interestType) {
        // The stored value is the enum value, and the caption is the name InterestTypeEnum returns
        // for that value.
        ComboItem comboItem = new ComboItem();
        comboItem.setValue(interestType.getValue());
        comboItem.setCaption(new LocaleString(InterestTypeEnum.getName(interestType.getValue())));
        return comboItem;
    }

    /**
     * Runs after the prefill, so the required marks and locks reflect the prefilled interest type.
     * The cycle-adjust fields start hidden; setVisible reveals them only when a fixed or agreed
     * contract is switched to floating.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //设置常显必录标识
        this.setInterestTypeMustInput();
        this.setLockProp();

        this.getView().setVisible(false,  "rateadjustdate", "rateadjuststyle", "rateadjustcycletype", "rateadjustcycle");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only the contractbill text field opens the contract list; its key doubles as the
        // callback action id checked in closedCallBack.
        if (evt.getSource() instanceof TextEdit) {
            TextEdit text = (TextEdit) evt.getSource();
            // 借编
            if ("contractbill".equals(text.getKey())) {
                this.showContractBillF7(text.getKey());
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) evt.getReturnData();
        // Closing the list without a selection leaves the field and cache unchanged.
        if (EmptyUtil.isEmpty(selectedRows)) {
            return;
        }
        String actionId = evt.getActionId();

        List<Object> billIds = selectedRows.stream().map(row -> row.getPrimaryKeyValue()).collect(Collectors.toList());
        // 借编
        if ("contractbill".equals(actionId)) {
            // The field shows bill numbers joined by ";" while the cache keeps primary keys. For
            // example, two selected rows numbered A001 and A002 give the field "A001;A002", and
            // existsRateAdjust later splits it on ";".
            List<String> billnos = selectedRows.stream().map(row -> row.getBillNo()).collect(Collectors.toList());
            this.getModel().setValue(actionId, String.join(";", billnos));
            this.getPageCache().put(actionId, SerializationUtils.toJsonString(billIds));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();

        String operateKey = operate.getOperateKey();
        // Both checks below can set cancel, and the second runs even when the first already
        // cancelled, so more than one notification may appear.
        if (StringUtils.equals("confirm", operateKey)) {
            String interestType = (String) this.getModel().getValue("interesttype");
            Date adjustEffectDate = (Date) this.getModel().getValue("intdate");
            // 从合同发起且为固定利率时，需切换为浮动利率
            if (InterestTypeEnum.isFixed(interestType) && "contractBill".equals(this.getView()
                    .getFormShowParameter().getCustomParam("dataSrc"))) {
                this.getView().showTipNotification(ResManager.loadKDString("该合同为固定利率，是否变更为浮动利率？确认请切换浮动利率进行调整。",
                    "RateAdjustBatchNavEdit_2", "tmc-cfm-formplugin", new Object[0]));
                args.setCancel(true);
            }
            // validateDate returns true when it finds a conflict, so true here means cancel.
            if (!this.checkMustInput() || this.validateDate(adjustEffectDate)) {
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evtArgs) {
        // Runs only after a successful confirm. The order is the conflict check, then the
        // zero-rate confirmation, then returning values to the parent.
        if (StringUtils.equals("confirm",evtArgs.getOperateKey()) && evtArgs.getOperationResult().isSuccess()) {

            // 存在冲突的调整单或贷款单时中止
            if (this.existsRateAdjust()) {
                return;
            }

            // 调整利率为0输出提示
            String interestType = (String) this.getModel().getValue("interesttype");
            BigDecimal interestRate = (BigDecimal) this.getModel().getValue("interestrate");
            // compareTo ignores scale, so 0 and 0.00 both count as zero. A zero agreed rate defers
            // the return to confirmCallBack after the user answers Yes.
            if (InterestTypeEnum.isAgree(interestType) && BigDecimal.ZERO.compareTo(interestRate) == 0) {
                this.showConfirmTip();
                return;
            }
            // 给父单元格赋值
            Map<String, Object> valMap = this.getNavFilterMap();
            this.getView().returnDataToParent(valMap);
            this.getView().close();
        }
    }

    /**
     *  当调整单数据和合同有冲突时，给出相应的提示
     *
     */
    private boolean existsRateAdjust() {
        // Matches audited financing contracts by the bill numbers typed into the field. When none
        // match, there is nothing to conflict with and the method returns false.
        String contractBill = (String) this.getModel().getValue("contractbill");
        QFilter contractFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        contractFilter.and(new QFilter("billno", "in", contractBill.split(";")));
        DynamicObjectCollection contractBills = QueryServiceHelper.query("cfm_loancontractbill", "id, billno",
                new QFilter[]{contractFilter});
        if (contractBills.size() == 0) {
            return false;
        }
        List<Long> ids = contractBills.stream().map(r -> r.getLong("id")).collect(Collectors.toList());
        QFilter baseFilter = new QFilter("loancontractbill", "in", ids);
        QFilter statusFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
        // The first conflict is any not-yet-audited rate adjustment bill on those contracts. It
        // shows its own message and stops before the loan bill checks.
        if (QueryServiceHelper.exists("cfm_rateadjustbill", new QFilter[] { baseFilter, statusFilter })) {
            this.getView().showTipNotification(ResManager.loadKDString("所选合同有未审核的利率调整单，请处理。", "RateAdjustBatchNavEdit_3",
                "tmc-cfm-formplugin", new Object[0]));
            return true;
        }
        // A loan bill whose status is not audited counts as still in progress for the contracts.
        boolean existsOnWayBill = QueryServiceHelper.exists("cfm_loanbill", new QFilter[] { baseFilter, statusFilter });
        // 是否存在起始利率为0的贷款单
        QFilter startRateFilter=new QFilter("startloanrate", "=", BigDecimal.ZERO);
        boolean existsStartRate0 = QueryServiceHelper.exists("cfm_loanbill", new QFilter[] { baseFilter, startRateFilter});
        String interestType = (String) this.getModel().getValue("interesttype");
        // Passes only when there is no in-progress loan bill and the zero-start-rate rule does not
        // apply. For example, a floating adjustment with a zero-start loan passes, but an agreed
        // adjustment with one is stopped.
        if(!existsOnWayBill && (!InterestTypeEnum.isAgree(interestType) || !existsStartRate0)){
            return false;
        }else{
            String dataSource = (String) this.getView().getFormShowParameter().getCustomParam("dataSource");
            // The message comes from a business resource chosen by dataSource, so its wording
            // follows the contract source.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
            this.getView().showTipNotification(bizResource.getCbInterestUnAdjustOp());
        }
        return true;
    }

    private void showConfirmTip() {
        // Yes/No dialog; the answer returns to confirmCallBack under the
        // CONFIRM_RATEADJUST_CALLBACK id.
        this.getView().showConfirm(ResManager.loadKDString("调整后利率（%）为0，确定继续操作吗？",
            "RateAdjustBatchNavEdit_6", "tmc-cfm-formplugin", new Object[0]), MessageBoxOptions.YesNo,
            new ConfirmCallBackListener("CONFIRM_RATEADJUST_CALLBACK", this));
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String id = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult res = messageBoxClosedEvent.getResult();
        // Only Yes on this callback returns values and closes the dialog; No leaves it open for
        // editing.
        if (StringUtils.equals(id, "CONFIRM_RATEADJUST_CALLBACK") && MessageBoxResult.Yes.equals(res)) {
            // 给父单元格赋值
            Map<String, Object> valMap = this.getNavFilterMap();
            this.getView().returnDataToParent(valMap);
            this.getView().close();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String fieldName = args.getProperty().getName();
        // The interest type resets dependent fields, the adjust style toggles whether
        // rateadjustdate is required, and the effective date is validated against loan bills.
        switch (fieldName) {
            case "interesttype":
                this.interestTypeChgEvt();
                break;
            case "rateadjuststyle":
                setMustInput();
                break;
            case "intdate":
                // When an audited loan bill of the launching contract starts after the new date,
                // the old value is restored. Setting it fires propertyChanged again, and the old
                // date is checked once more.
                if (this.validateDate((Date) args.getChangeSet()[0].getNewValue())) {
                    this.getModel().setValue("intdate", args.getChangeSet()[0].getOldValue());
                }
                break;
            default:
                break;
        }
    }

    private void setMustInput() {
        String rateAdjustStyle = (String)this.getModel().getValue("rateadjuststyle");
        // rateadjustdate is required only for a floating rate with a cyclic adjust style; every
        // other combination clears the requirement.
        TmcViewInputHelper.registerMustInput(this.getView(), this.isFloat() && RateAdjustStyleEnum.isCycle(rateAdjustStyle),
                "rateadjustdate");
    }

    private void interestTypeChgEvt() {
        // 重选合同编号
        if (!"contractBill".equals(this.getView().getFormShowParameter().getCustomParam("dataSrc"))) {
            this.getModel().setValue("contractbill", null);
        }
        // 重选利率
        this.getModel().setValue("interestrate", null);
        this.getModel().setValue("referencerate", null);
        this.getModel().setValue("ratefloatpoint", null);
        this.getModel().setValue("ratesign", null);

        // 设置常显必录标识
        this.setInterestTypeMustInput();
        this.setVisible();
    }

    private void setVisible() {
        // Without a contractId the view is left as it is; the rest applies only to fixed or agreed
        // contracts launched from the contract.
        Long contractId = (Long) this.getView().getFormShowParameter().getCustomParam("contractId");
        if (EmptyUtil.isEmpty(contractId)) {
            return;
        }
        String dataSource = (String) this.getView().getFormShowParameter().getCustomParam("dataSource");
        DynamicObject contractBill = this.getContractBill(dataSource, contractId);
        String interestType = contractBill.getString("interesttype");
        if ((InterestTypeEnum.isFixed(interestType) || InterestTypeEnum.isAgree(interestType))
                && "contractBill".equals(this.getView().getFormShowParameter().getCustomParam("dataSrc"))) {
            // Choosing floating shows the cycle-adjust fields and hides currency and contract
            // number, which stay fixed by the contract; switching back reverses both.
            this.getView().setVisible(this.isFloat(), "rateadjustdate", "rateadjuststyle",
                "rateadjustcycletype", "rateadjustcycle");
            this.getView().setVisible(!this.isFloat(), "currency", "contractbill");

            FieldEdit referenceRate = (FieldEdit) this.getView().getControl("referencerate");
            FieldEdit ratesign = (FieldEdit) this.getView().getControl("ratesign");

            referenceRate.setCaption(new LocaleString(ResManager.loadKDString("参考利率", "RateAdjustBatchNavEdit_4", "tmc-cfm-formplugin", new Object[0])));
            ratesign.setCaption(new LocaleString(ResManager.loadKDString("利率浮动基点", "RateAdjustBatchNavEdit_5", "tmc-cfm-formplugin", new Object[0])));
            // Defaults the sign to ADD and the float point to zero so the new floating setup
            // starts from the reference rate unchanged.
            this.getModel().setValue("ratesign", RateSignEnum.ADD.getValue());
            this.getModel().setValue("ratefloatpoint", BigDecimal.ZERO);

            setMustInput();
        }
    }

    private void showContractBillF7(String fieldName) {
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
         // The floating contract filter needs a currency, so the list does not open until one is
         // chosen.
         if(this.isFloat() && EmptyUtil.isEmpty(currency)) {
             this.getView().showTipNotification(ResManager.loadKDString(
                 "请先选择币别。", "RateAdjustBatchNavEdit_1", "tmc-cfm-formplugin", new Object[0]));
        } else {
            // Opens a multi-select list; its bill form comes from the view info enum for the
            // parent form, and its filter from getContractFilter.
            ListShowParameter parameter = ShowFormHelper.createShowListForm("ifm_loancontractbill", true, 0, true);
            BatchRateAdjustViewInfoEnum batchIntViewInfo = getBatchIntViewInfo();
            parameter.setBillFormId(batchIntViewInfo.getContractFormId());
            parameter.getListFilterParameter().getQFilters().add(this.getContractFilter());
            parameter.setCloseCallBack(new CloseCallBack(this, fieldName));
            this.getView().showForm(parameter);
        }
    }


    private void setInterestTypeMustInput() {
        // The two registrations are complementary: floating requires referencerate and currency,
        // and any other type requires interestrate.
        TmcViewInputHelper.registerMustInput(this.getView(), !isFloat(), new String[]{"interestrate"});
        TmcViewInputHelper.registerMustInput(this.getView(), isFloat(), new String[]{"referencerate", "currency"});
    }

    private void setLockProp() {
        String dataSrc = (String) this.getView().getFormShowParameter().getCustomParam("dataSrc");
        // When launched from a contract, the four contract-defining fields are locked. Interest
        // type is reopened only for non-bond fixed or agreed contracts so the user can switch to
        // floating.
        if ("contractBill".equals(dataSrc)) {
            this.getView().setEnable(false, "company", "interesttype",
                "currency", "contractbill");
            String interestType = (String) this.getModel().getValue("interesttype");
            // dataSource在打开导航时设置
            String dataSource = (String) this.getView().getFormShowParameter().getCustomParam("dataSource");

            if (InterestTypeEnum.isFixed(interestType) && !DataSourceEnum.isBond(dataSource)) {
                this.getView().setEnable(true, "interesttype");
                // For a fixed contract the target rate is hidden, since confirm is refused until
                // the type becomes floating.
                this.getView().setVisible(false,  "interestrate");
            } else if(InterestTypeEnum.isAgree(interestType) && !DataSourceEnum.isBond(dataSource)){
                this.getView().setEnable(true, "interesttype");
            }
        }
    }

    private boolean checkMustInput() {
        String dataSrc = (String) this.getView().getFormShowParameter().getCustomParam("dataSrc");
        // 从合同发起的调整
        if ("contractBill".equals(dataSrc)) {
            Long contractId = (Long) this.getView().getFormShowParameter().getCustomParam("contractId");
            String dataSource = (String) this.getView().getFormShowParameter().getCustomParam("dataSource");

            DynamicObject contractBill = getContractBill(dataSource, contractId);
            String interestType = contractBill.getString("interesttype");
            String rateAdjustStyle = (String) this.getModel().getValue("rateadjuststyle");
            if (InterestTypeEnum.isFixed(interestType) && !DataSourceEnum.isBond(dataSource) && RateAdjustStyleEnum.isCycle(rateAdjustStyle)
                    && !TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), true, "rateadjustdate")) {
                return false;
            }
        }
        // Both branches check the effective date, interest type and contract; floating adds
        // currency and reference rate. A cyclic adjustment of a fixed contract checks its adjust
        // date first.
        if (isFloat()) {
            return TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), true, "intdate", "interesttype",
                "currency", "contractbill", "referencerate");
        }else{
            return TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), true, "intdate", "interesttype",
                    "contractbill");
        }
    }

    private boolean isFloat() {
        // Reads the type currently selected on the form, not the contract's stored type.
        String interestType = (String) this.getModel().getValue("interesttype");
        return InterestTypeEnum.isFloat(interestType);
    }

    private QFilter getContractFilter() {
        String dataSource = (String) this.getView().getFormShowParameter().getCustomParam("dataSource");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");

        //获取主体过滤条件
        QFilter qFilter = getOrgFilter();
        //合同贷款品种
        JSONArray bizType = (JSONArray) this.getView().getFormShowParameter().getCustomParam("biztype");
        // biztype is an optional custom param; when absent, all loan types pass.
        if (EmptyUtil.isNoEmpty(bizType)) {
            qFilter.and(new QFilter("loantype", "in", bizType));
        }
        // 审核状态
        qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        if (EmptyUtil.isNoEmpty(currency)) {
            qFilter.and("currency.id", "=", currency.getPkValue());
        }
        // For example, a parent form of cim_rateadjustbill allows datasource invest or cfm.
        qFilter.and(new QFilter("datasource", "in", this.getDataSource()));

        // 内部金融只取结算中心作为债权人的合同，其余排除结算中心
        if (!DataSourceEnum.IFM.getValue().equals(dataSource)) {
            qFilter.and("creditortype", "!=", CreditorTypeEnum.SETTLECENTER.getValue());
        } else {
            qFilter.and("creditortype", "=", CreditorTypeEnum.SETTLECENTER.getValue());
        }

        String interesttype = (String) this.getModel().getValue("interesttype");

        // Bond contracts are matched by bondtype: floating maps to FLOATRATEBOND and any other
        // type to FIXEDRATEBOND.
        if ("bond".equals(dataSource)) {
            qFilter.and("bondtype", "=",
                InterestTypeEnum.FLOAT.getValue().equals(interesttype) ? BondTypeEnum.FLOATRATEBOND.getValue()
                    : BondTypeEnum.FIXEDRATEBOND.getValue());
        } else {
            // 利率类型保持一致
            qFilter.and("interesttype", "=", interesttype);
        }
        // 执行中的合同
        qFilter.and("contractstatus", "=", LoanContractStatusEnum.EXECUTING.getValue());
        // Limits the list to contracts that are the source of at least one loan bill matching the
        // effective date rule.
        qFilter.and(getLoanBillQFilter());
        return qFilter;
    }

    /**
     *  获取我的有权利率调整组织
     */
    private List<Long> getAuthOrgIds() {
        // Returns an empty list when the parent form id maps to no view info entry. Otherwise it
        // asks for the current user's authorized orgs under the parent entity and the given
        // permission item.
        String appId = this.getView().getFormShowParameter().getAppId();
        String parentFormId = this.getParentFormId();
        BatchRateAdjustViewInfoEnum infoEnumByFormId = BatchRateAdjustViewInfoEnum.getInfoEnumByFormId(parentFormId);
        List<Long> authOrgIds = new ArrayList<>(10);
        if (EmptyUtil.isNoEmpty(infoEnumByFormId)) {
            authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId,
                infoEnumByFormId.getParentEntityId(), "47150e89000000ac");
        }
        return authOrgIds;
    }

    private String getMainOrgFeild() {
        // 签订公司
        String mainOrgField = "org";
        // Investment sources filter contracts by the investing company (creditorg); all others use
        // the signing company (org).
        String datasource = this.getBatchIntViewInfo().getDataSource();
        // 投资:按出资公司过滤
        if(DataSourceEnum.INVEST.getValue().equals(datasource)) {
            mainOrgField = "creditorg";
        }
        return mainOrgField;
    }

    private void setReferenceRateFilter(BeforeF7SelectEvent e) {
        DynamicObject currency = (DynamicObject)this.getModel().getValue("currency");
        // Reference rates are listed per currency, so the F7 is cancelled until a currency is
        // chosen.
        if (EmptyUtil.isEmpty(currency)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择币别。", "RateAdjustBatchNavEdit_1", "tmc-cfm-formplugin", new Object[0]));
            e.setCancel(true);
        } else {
            QFilter qFilter = new QFilter("currency.id", "=", currency.getPkValue());
            ((ListShowParameter)e.getFormShowParameter()).getListFilterParameter().getQFilters().add(qFilter);
        }
    }

    private QFilter getLoanBillQFilter() {
        // Loads every loan bill whose endinstdate is on or before the effective date, or is empty.
        // Their sourcebillid values become the allowed contract ids.
        Date intDate = (Date)this.getModel().getValue("intdate");
        QFilter loanFilter = new QFilter("endinstdate", "<=", intDate);
        loanFilter.or(new QFilter("endinstdate", "is null", null));
        DynamicObject[] loanBills = TmcDataServiceHelper.load("cfm_loanbill", "sourcebillid", new QFilter[]{loanFilter});
        List<Long> sourceBillIds = Arrays.stream(loanBills).map((o) -> {
            return o.getLong("sourcebillid");
        }).collect(Collectors.toList());
        return new QFilter("id", "in", sourceBillIds);
    }

    private QFilter getOrgFilter() {
        // 根据公司分录
        DynamicObjectCollection companys = (DynamicObjectCollection) this.getModel().getValue("company");
        // Each selected company entry holds its org under fbasedataid. With no selection, the
        // filter falls back to every authorized org.
        if (EmptyUtil.isNoEmpty(companys)) {
            Set<Long> ids = companys.stream().map(c -> c.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toSet());
            return new QFilter(this.getMainOrgFeild(), "in", ids);
        } else {
            List<Long> authOrgIds = this.getAuthOrgIds();
            return new QFilter(this.getMainOrgFeild(), "in", authOrgIds.toArray());
        }
    }

    private void setOrgFilter(BeforeF7SelectEvent e) {
        // Limits the company F7 to the orgs getAuthOrgIds returns for the current user.
        List<Long> authOrgIds = this.getAuthOrgIds();
        QFilter qFilter = new QFilter("id", "in", authOrgIds.toArray());
        ((ListShowParameter)e.getFormShowParameter()).getListFilterParameter().getQFilters().add(qFilter);
    }

    /**
     *  返回给父页面的导航值
     */
    protected Map<String, Object> getNavFilterMap() {
        // The company key is added only when orgs are chosen, and intdate is sent as a yyyy-MM-dd
        // string.
        Map<String, Object> valMap = new HashMap<>(16);

        DynamicObjectCollection company = (DynamicObjectCollection) this.getModel().getValue("company");
        if (EmptyUtil.isNoEmpty(company)) {
            valMap.put("company", company);
        }
        // 利率类型
        String interestType = (String) this.getModel().getValue("interesttype");
        valMap.put("interesttype", interestType);
        // 调整日
        Date intDate = (Date) this.getModel().getValue("intdate");
        valMap.put("intdate", DateUtils.formatString(intDate, "yyyy-MM-dd"));
        // 借款合同编号
        valMap.put("contractbill", this.getPageCache().get("contractbill"));
        // 利率
        BigDecimal interestRate = (BigDecimal) this.getModel().getValue("interestrate");
        valMap.put("interestrate", interestRate);
        // 参考利率
        DynamicObject referenceRate = (DynamicObject) this.getModel().getValue("referencerate");
        valMap.put("referencerate", referenceRate);
        // 利率浮动基点
        BigDecimal rateFloatPoint = (BigDecimal) this.getModel().getValue("ratefloatpoint");
        valMap.put("ratefloatpoint", rateFloatPoint);
        // 浮动方向
        String rateSign = (String) this.getModel().getValue("ratesign");
        valMap.put("ratesign", rateSign);
        // 利率调整方式
        String rateAdjustStyle = (String) this.getModel().getValue("rateadjuststyle");
        valMap.put("rateadjuststyle", rateAdjustStyle);
        // 利率调整周期类型
        String rateAdjustCycleType = (String) this.getModel().getValue("rateadjustcycletype");
        valMap.put("rateadjustcycletype", rateAdjustCycleType);
        // 利率调整周期
        Integer rateAdjustCycle = (Integer) this.getModel().getValue("rateadjustcycle");
        valMap.put("rateadjustcycle", rateAdjustCycle);
        // 利率调整日
        Date rateAdjustDate = (Date) this.getModel().getValue("rateadjustdate");
        valMap.put("rateadjustdate", rateAdjustDate);
        // 合同Id
        Long contractId = (Long) this.getView().getFormShowParameter().getCustomParam(("contractId"));
        // 是否调整为浮动利率
        if(EmptyUtil.isEmpty(contractId)) {
            valMap.put("isAdjustToFloat", false);
        } else {
            String dataSource = (String) this.getView().getFormShowParameter().getCustomParam("dataSource");
            if(!DataSourceEnum.isBond(dataSource)) {
                DynamicObject contractBill = this.getContractBill(dataSource, contractId);
                String intType = contractBill.getString("interesttype");
                // Java evaluates this as fixed OR (agreed AND floating): any fixed contract yields
                // true, and an agreed contract yields true only when floating is selected.
                valMap.put("isAdjustToFloat",
                        InterestTypeEnum.isFixed(intType) || (InterestTypeEnum.isAgree(intType)) && InterestTypeEnum.isFloat(interestType));
            }
        }

        return valMap;
    }

    /**
     *  数据来源，去控制合同编号的选单选择
     */
    private List<String> getDataSource() {
        // Maps the parent form id to allowed contract data sources; an unknown or empty id falls
        // back to cfm alone.
        List<String> dataSources = new ArrayList<>();
        String formId = this.getParentFormId();
        if (StringUtils.equals("cim_rateadjustbill", formId)) {
            dataSources.add("invest");
            dataSources.add("cfm");
        } else if (StringUtils.equals("ifm_rateadjustbill", formId)) {
            dataSources.add("ifm");
        } else if(StringUtils.equals("cfm_rateadjustbill_bond", formId)){
            dataSources.add("bond");
        } else {
            dataSources.add("cfm");
        }
        return dataSources;
    }

    /**
     * 通过视图信息获取所需的信息
     */
    protected BatchRateAdjustViewInfoEnum getBatchIntViewInfo() {
        // The parent form id picks the view info entry that supplies the contract form id, parent
        // entity and data source.
        return BatchRateAdjustViewInfoEnum.getInfoEnumByFormId(this.getParentFormId());
    }

    protected String getParentFormId() {
        Map<String, Object> param = this.getView().getFormShowParameter().getCustomParams();
        // Returns an empty string when the formid custom param is missing or empty.
        return EmptyUtil.isNoEmpty(param.get("formid")) ? param.get("formid").toString() : "";
    }

    private DynamicObjectCollection getDynamicObjectCollection(DynamicObject obj) {
        // Builds a one-element collection so a single org can be assigned to the multi-value
        // company field.
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.add(obj);
        return collection;
    }

    // 调整生效日不能小于已审核贷款单的起息日
    private boolean validateDate(Date adjustEffectDate) {
        // Checks only when launched from a contract; in batch mode it always returns false. A true
        // result means an audited loan bill on that contract starts after the effective date, for
        // example a loan starting on day 10 against an effective date on day 5.
        Long contractId = (Long) this.getView().getFormShowParameter().getCustomParam(("contractId"));
        if (EmptyUtil.isEmpty(contractId)) {
            return false;
        }
        QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        qFilter.and(new QFilter("loancontractbill", "=", contractId));
        qFilter.and(new QFilter("startintdate", ">", adjustEffectDate));
        boolean exists = QueryServiceHelper.exists("cfm_loanbill", new QFilter[] { qFilter });
        if (exists) {
            String msg = ResManager.loadKDString("调整生效日不能小于起息日。", "RateAdjustBillEdit_2", "tmc-cfm-formplugin",
                new Object[0]);
            this.getView().showTipNotification(msg);
            return true;
        }
        return false;
    }
}
