/*
 * List plugin for the batch interest-entry bill lists. It cancels "new" and opens a navigation
 * dialog instead; the data that dialog returns opens a new bill in a new tab, and the list
 * refreshes when that bill closes. It limits submit, unsubmit, audit and unaudit to one selected
 * row. It replaces track up and track down with its own lookup of the interest objects or interest
 * bills linked to each selected batch bill. For ifm-sourced lists it adds data-source,
 * business-type and interest-source filters. Form and entity ids come from the billlistap list
 * control, and BatchIntViewInfoEnum is resolved from that form id.
 */
package kd.tmc.cfm.formplugin.interestbill.batch;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.BatchIntViewInfoEnum;
import kd.tmc.cfm.common.enums.BillTypeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;

import org.apache.commons.lang3.tuple.Pair;

public class IntBankBillBatchList extends AbstractTmcListPlugin {
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        ListView source = (ListView)e.getSource();
        BillShowParameter billShowParameter = e.getParameter();
        String billFormId = source.getBillFormId();

        // On the pre-interest list, edit and view keep the form id the parameter already carries;
        // every other list forces the list's bill form id.
        if (StringUtils.equals(billFormId, "ifm_intbill_batch_pre")){
            if (OperationStatus.EDIT == e.getParameter().getStatus() || OperationStatus.VIEW == e.getParameter().getStatus()) {
                e.getParameter().setFormId(billShowParameter.getFormId());
            }
        }else {
            billShowParameter.setFormId(billFormId);
        }
    }

    public void setFilter(SetFilterEvent e) {
        //区分各个批量利息入账页面的智能筛选功能
        String datasource = BatchIntBillHelper.getDatasource(getBatchIntViewInfo());
        if (StringUtils.equals(datasource, "ifm")) {
            //数据来源为ifm时追加列表过滤
            addIfmListFilter(e);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        List<String> singleOps = Arrays.asList(new String[] {"submit", "unsubmit", "audit", "unaudit"});
        // Primary keys are collected into a set, so the one-row check counts distinct bills.
        Set<Object> selectedPks = args.getListSelectedData().stream().map((v) -> {
            return v.getPrimaryKeyValue();
        }).collect(Collectors.toSet());
        // For example, selecting two rows and pressing audit cancels the operation with a tip,
        // while a single row passes through to the normal operation.
        if (singleOps.contains(operateKey) && selectedPks.size() > 1) {
            //对于审核、反审核、提交、撤销只允许单条操作
            this.getView().showTipNotification(ResManager.loadKDString("不支持批量操作。", "IntBankBillBatchList_1", "tmc-cfm-formplugin"));
            args.setCancel(true);
        } else if (StringUtils.equals(operateKey, "new")) {
            //拦截新增
            args.setCancel(true);
            // The dialog's close is handled in closedCallBack under CLOSE_BAKE_KEY_FILTER.
            openAddNewNavigateForm();
        } else if (StringUtils.equals("trackup", operateKey) || StringUtils.equals("trackdown", operateKey)) {
            //上查/下查关联单据
            args.setCancel(true);
            // Standard tracking is cancelled; track loads each selected bill and may open one view
            // per bill.
            this.track(args.getListSelectedData(), operateKey);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        Map<?, ?> navParam = (Map)evt.getReturnData();
        // The dialog's return data is treated as a map; closing the dialog without returning data
        // opens nothing.
        if (StringUtils.equals("CLOSE_BAKE_KEY_FILTER", evt.getActionId()) && null != evt.getReturnData()) {
            BillShowParameter parameter = new BillShowParameter();
            parameter.setStatus(OperationStatus.ADDNEW);
            initShowParameter(parameter, navParam);
            // The same returned map becomes navparam, which the edit plugin reads for
            // settlecenter, endintdate and formid.
            parameter.setCustomParam("navparam", evt.getReturnData());
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // Closing the new bill triggers the CLOSE_BAKE_KEY_EXIST branch, which refreshes the
            // list so the saved bill appears.
            parameter.setCloseCallBack(new CloseCallBack(this, "CLOSE_BAKE_KEY_EXIST"));
            this.getView().showForm(parameter);
        } else if (StringUtils.equals("CLOSE_BAKE_KEY_EXIST", evt.getActionId())) {
            BillList billList = this.getControl("billlistap");
            billList.refresh();
        }
    }

    /**
     * 初始化form参数
     * @param parameter
     * @param navParam
     */
    private void initShowParameter(BillShowParameter parameter, Map<?, ?> navParam) {
        String formid = this.getFormId();
        // The pre-interest list serves both loan and deposit pre-interest, and viewparam picks the
        // edit form: "ifm#loanpreint" gives the loan form, while any other value, including none,
        // gives the deposit form.
        if ("ifm_intbill_batch_pre".equals(formid)) {

            String viewparam = (String)this.getView().getFormShowParameter().getCustomParams().get("viewparam");
            if (StringUtils.equals("ifm#loanpreint", viewparam)) {
                //如果是贷款预计提息
                parameter.setFormId("ifm_preintbill_batch_l");
            } else {
                //如果是存款预计提息
                parameter.setFormId("ifm_preintbill_batch_c");
            }
        } else {
            parameter.setFormId(this.getFormId());
        }
    }

    /**
     * 打开新增导航页面
     */
    private void openAddNewNavigateForm() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("ifm_naviacctbank_addnew");
        showParameter.getCustomParams().put("entity", this.getEntityId());
        showParameter.getCustomParams().put("formid", this.getFormId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, "CLOSE_BAKE_KEY_FILTER"));
        this.getView().showForm(showParameter);
    }

    /**
     * 跟踪关联的计息对象或利息入账单
     */
    private void track(ListSelectedRowCollection selectedData, String trackType) {
        Object[] batchBillIds = selectedData.getPrimaryKeyValues();
        String entityId = this.getEntityId();
        // Each selected bill is loaded in full so its entry rows can be read.
        DynamicObject[] batchBills = TmcDataServiceHelper.load(batchBillIds, EntityMetadataCache.getDataEntityType(entityId));
        Pair<String, List<Long>> trackPair = null;

        for(DynamicObject batchBill : batchBills) {
            if (StringUtils.equals(trackType, "trackup")) {
                //上查计息对象
                trackPair = genTrackUpPair(batchBill);
            } else {
                //下查利息入账单
                trackPair = genTrackDownPair(batchBill);
            }

            // A null pair skips that bill without a tip; the "no linked data" tip comes only from
            // showTrackView.
            if (trackPair != null) {
                trackPair = StringUtils.equals(trackType, "trackdown") ? removeUnExistData(trackPair) : trackPair;
                showTrackView(trackPair);
            }
        }

    }

    private void showTrackView(Pair<String, List<Long>> trackPair) {
        IFormView view = this.getView();
        // One linked id opens that bill in a new tab with its toolbar hidden; several ids open a
        // list filtered to them, with org isolation and filter panels turned off. For example, ids
        // [5] open a bill view, and ids [5,7] open a list with id in (5,7).
        if (null != trackPair && !EmptyUtil.isEmpty(trackPair.getLeft()) && !EmptyUtil.isEmpty(trackPair.getRight())) {
            List<Long> pkIds = trackPair.getRight();
            String formId = trackPair.getLeft();
            if (pkIds.size() == 1) {
                BillShowParameter showParameter = new BillShowParameter();
                showParameter.setPkId(pkIds.get(0));
                showParameter.setFormId(formId);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setCustomParam("isshowtoolbarap", "no");
                view.showForm(showParameter);
            } else {
                ListShowParameter showParameter = new ListShowParameter();
                showParameter.setIsolationOrg(false);
                showParameter.setBillFormId(formId);
                List<QFilter> qFilters = new ArrayList(16);
                qFilters.add(new QFilter("id", "in", pkIds));
                showParameter.getListFilterParameter().setQFilters(qFilters);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setCustomParam("isshowtoolbarap", "yes");
                showParameter.setShowFilter(false);
                showParameter.setShowQuickFilter(false);
                view.showForm(showParameter);
            }
        } else {
            view.showTipNotification(ResManager.loadKDString("没有关联数据。", "IntBankBillBatchList_0", "tmc-cfm-formplugin"));
        }
    }

    private Pair<String, List<Long>> genTrackUpPair(DynamicObject batchBill) {
        DynamicObjectCollection entrys = batchBill.getDynamicObjectCollection("entry");
        String trackObjName = "";
        List<Long> trackObjIds = new ArrayList();
        String entityName = this.getFormId();
        // Only ifm_intbill_batch_bank traces up, to the bank account interest object of each entry
        // row; on any other list the id list stays empty and null is returned.
        if (StringUtils.equals("ifm_intbill_batch_bank", entityName)) {
            //银行账户批量利息入账单
            trackObjIds = entrys.stream().map((v) -> {
                return v.getDynamicObject("intobject").getLong("id");
            }).collect(Collectors.toList());
            trackObjName = "ifm_bankacctintobject";
        }

        if (EmptyUtil.isNoEmpty(trackObjIds)) {
            return Pair.of(trackObjName, trackObjIds);
        } else {
            return null;
        }
    }

    private Pair<String, List<Long>> genTrackDownPair(DynamicObject batchBill) {
        DynamicObjectCollection entrys = batchBill.getDynamicObjectCollection("entry");
        List<Long> trackObjIds = entrys.stream().map((v) -> {
            return v.getLong("intbillid");
        }).filter(EmptyUtil::isNoEmpty).collect(Collectors.toList());
        if (EmptyUtil.isEmpty(trackObjIds)) {
            return null;
        } else {
            String trackObjName;
            // The pre-interest list picks the loan or current-deposit pre-interest bill form by
            // viewparam; other lists take the interest bill form id from the view info.
            if (StringUtils.equals("ifm_intbill_batch_pre", this.getFormId())) {
                //预计提息
                if (StringUtils.equals((String)this.getView().getFormShowParameter().getCustomParams().get("viewparam"), "ifm#loanpreint")) {
                    trackObjName = "ifm_preinterestbill";
                } else {
                    trackObjName = "ifm_currentintbill_p";
                }
            } else {
                trackObjName = this.getBatchIntViewInfo().getIntBillFormId();
            }

            return Pair.of(trackObjName, trackObjIds);
        }
    }

    /**
     * 剔除不存在的关联单据
     * @param trackPair
     */
    private Pair<String, List<Long>> removeUnExistData(Pair<String, List<Long>> trackPair) {
        if (null != trackPair && !EmptyUtil.isEmpty(trackPair.getLeft()) && !EmptyUtil.isEmpty(trackPair.getRight())) {
            // Existence is checked in cfm_preinterestbill when the operate type is preint, and in
            // cfm_interestbill otherwise.
            String intBillFormId = StringUtils.equals(this.getBatchIntViewInfo().getOperateType(), "preint") ? "cfm_preinterestbill" : "cfm_interestbill";
            // Only the id field is loaded, with one in-filter over the tracked ids; ids with no
            // matching record are absent from the result.
            DynamicObject[] trackBills = TmcDataServiceHelper.load(intBillFormId, "id", (new QFilter("id", "in", trackPair.getRight())).toArray());
            List<Long> trackBillIds = Arrays.stream(trackBills).map((v) -> {
                return v.getLong("id");
            }).collect(Collectors.toList());
            return Pair.of(trackPair.getLeft(), trackBillIds);
        } else {
            return trackPair;
        }
    }

    protected BatchIntViewInfoEnum getBatchIntViewInfo() {
        return BatchIntViewInfoEnum.getInfoEnumByFormId(this.getFormId());
    }

    private void addIfmListFilter(SetFilterEvent e) {
        String formId = this.getFormId();
        // The list is limited to rows whose datasource is ifm or hand.
        e.getQFilters().add(new QFilter("datasource", "in", new String[]{"ifm", "hand"}));
        String bizType = "";
        // The business type is chosen by form id. ifm_depositprebatch also uses preint but adds
        // loantype = deposit. Any other form id leaves bizType empty, and the biztype filter then
        // compares against that empty value.
        switch (formId){
            case "ifm_intbill_batch_loan":
                bizType = BillTypeEnum.LOAN.getValue();
                break;
            case "ifm_intbill_batch_bank":
                bizType = BillTypeEnum.CURRENTINT.getValue();
                break;
            case "ifm_intbill_batch_pre":
                bizType = BillTypeEnum.PREINT.getValue();
                break;
            case "ifm_depositprebatch":
                bizType = BillTypeEnum.PREINT.getValue();
                e.getQFilters().add(new QFilter("loantype", "=", LoanTypeEnum.DEPOSIT.getValue()));
                break;
        }
        e.getQFilters().add(new QFilter("biztype", "=", bizType));
        // The interest source is limited to bankjournal or bei.
        e.getQFilters().add(new QFilter("intsource", "in", Sets.newHashSet(new String[]{"bankjournal", "bei"})));
    }

    private String getFormId() {
        // Form and entity ids are read from the billlistap control rather than the page, so one
        // plugin serves several lists.
        BillList billList = this.getControl("billlistap");
        return billList.getBillFormId();
    }

    private String getEntityId() {
        BillList billList = this.getControl("billlistap");
        return billList.getEntityId();
    }
}
