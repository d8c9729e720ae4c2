/*
 * Shows the audited loan bills and audited repayment bills linked to the open loan contract on the
 * contract form, plus the repayment plan of a chosen loan bill. registerListener wires tab,
 * row-click and hyperlink listeners and the list filters, and beforeBindData adds the filters
 * again. Both filters match the current contract's primary key and match nothing while it has
 * none. Clicking a loan bill row refills the rp_repayplanentry grid from that bill's repayment
 * plan. Hyperlinks in the lists open the clicked bill or a related payment or receipt bill.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.container.Tab;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.helper.FormParameterHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description   信贷合同页签关联的还款单据
 *
 */
public class ContractRepaymentTabEdit extends AbstractBasePlugIn implements HyperLinkClickListener {

    /**
     * Fields loaded from the loan bill for the plan grid: the currency plus each repayment plan
     * row's fields. loadRepayPlanList reads only these, so a new grid column needs its source
     * field added here.
     */
    private static final String[] REPAY_PLAN_PROPS = new String[] {
            "currency",
            "repayplan_entry",
            "repayplan_entry.exrepaymentdate",
            "repayplan_entry.exdrawamount",
            "repayplan_entry.repaymentdesc",
            "repayplan_entry.repaymentmodifier",
            "repayplan_entry.repaymentmodifytime",
            "repayplan_entry.erepayamount",
            "repayplan_entry.enotrepayamount",
            "repayplan_entry.repaystate"
    };

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.initControlEvt();
        initTabListFilter();
        BillList repaybillList = this.getControl("repaymentbilllistap");
        // Both lists send hyperlink clicks to hyperLinkClick below, which tells them apart by
        // entity id.
        if (repaybillList != null) repaybillList.addHyperClickListener(this);
        BillList rpLoanBillList = this.getControl("rp_loanbilllistap");
        if (rpLoanBillList != null) rpLoanBillList.addHyperClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initTabListFilter();
    }

    private QFilter getContractQFilter() {
        // Without a primary key the condition 1 = 2 is false for every row, so the list shows
        // nothing instead of unfiltered bills.
        Long contractBillId = (Long) getModel().getDataEntity().getPkValue();
        if (EmptyUtil.isEmpty(contractBillId)){
            return  new QFilter("1", "=", 2);
        }
        return new QFilter( "sourcebillid", "=", contractBillId);
    }

    private void initTabListFilter() {
        if (this.getControl("rp_loanbilllistap") != null) {
            BillList rpLoanBillList = this.getControl("rp_loanbilllistap");
            // The loan bill list shows only audited bills whose source bill is this contract.
            rpLoanBillList.addSetFilterListener(evt -> {
                QFilter loanBillFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
                loanBillFilter.and(getContractQFilter());
                evt.getQFilters().add(loanBillFilter);
            });
            // The change is made on the page data handed to the list, with no save.
            rpLoanBillList.addBeforePackageDataListener(evt -> {
                DynamicObjectCollection pageDatas = evt.getPageData();
                for (DynamicObject rowData : pageDatas
                ) {
                    // 如果存在已审核展期单，则取展期单的到期时间
                    if (rowData.getDate("renewalexpiredate") != null) {
                        rowData.set("expiredate", rowData.getDate("renewalexpiredate"));
                    }

                }
            });
        }
        if (this.getControl("repaymentbilllistap") != null) {
            BillList repaymentbilllist = this.getControl("repaymentbilllistap");
            // 展示
            repaymentbilllist.addSetFilterListener(evt -> {
                Long contractBillId = (Long) getModel().getDataEntity().getPkValue();
                QFilter idFilter;
                if (EmptyUtil.isEmpty(contractBillId)) {
                    idFilter = new QFilter("1", "=", 2);
                } else {
                    idFilter = new QFilter("loancontractbill", "=", contractBillId);
                }
                QFilter repayFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()).and(idFilter);

                evt.getQFilters().add(repayFilter);
            });
        }
    }

    private void initControlEvt(){
        Tab tab = getControl("tab_contractinfo");
        // Opening the repayment plan tab with no loan bill row selected selects the first row of
        // that list.
        tab.addTabSelectListener(evt -> {
            String tabKey = evt.getTabKey();
            if (StringUtils.equals(tabKey,"repayplantab")){
                BillList rpLoanList = getControl("rp_loanbilllistap");
                if (EmptyUtil.isEmpty(rpLoanList.getSelectedRows())) {
                    rpLoanList.selectRows(0);
                }
            }
        });

        if (this.getControl("rp_loanbilllistap") != null){
            BillList rpLoanList = this.getControl("rp_loanbilllistap");
            rpLoanList.addListRowClickListener(new ListRowClickListener() {
                @Override
                public void listRowClick(ListRowClickEvent evt) {
                    ListSelectedRow row = evt.getCurrentListSelectedRow();
                    if (EmptyUtil.isEmpty(row)) {
                        return;
                    }

                    // Filling the grid changes the model, so the data-changed flag is saved and
                    // restored to keep plan viewing from marking the contract modified.
                    boolean isChanged = getModel().getDataChanged();
                    loadRepayPlanList( (Long) row.getPrimaryKeyValue());
                    getModel().setDataChanged(isChanged);
                }
            });

        }

    }

    private void loadRepayPlanList(Long loanBillId){
        if (this.getControl("rp_repayplanentry") != null){
            // Old rows are cleared first, so a loan bill with no repayment plan leaves the grid
            // empty.
            this.getModel().deleteEntryData("rp_repayplanentry");
            DynamicObject loanBill = TmcDataServiceHelper.loadSingle(loanBillId, "cfm_loanbill", String.join(",", REPAY_PLAN_PROPS));
            DynamicObjectCollection repayPlans = loanBill.getDynamicObjectCollection("repayplan_entry");
            if (EmptyUtil.isNoEmpty(repayPlans)){
                TableValueSetter vs = new TableValueSetter();
                // Field order here must match the value order in each addRow below.
                vs.addField("rpl_expectredate")
                        .addField("rpl_loancurrency")
                        .addField("rpl_expectreamount")
                        .addField("rpl_desc")
                        .addField("rpl_modifier")
                        .addField("rpl_modifytime")
                        .addField("rpl_repayamount")
                        .addField("rpl_notrepayamount")
                        .addField("rpl_repaystate");

                for (DynamicObject repayPlan : repayPlans){
                    // Each row stores the primary keys of the loan bill's currency and the plan
                    // row's modifier (none on a row never modified), not the objects themselves.
                    vs.addRow(new Object[]{ repayPlan.get("exrepaymentdate"),
                            loanBill.getDynamicObject("currency").getPkValue(),
                            repayPlan.get("exdrawamount"),
                            repayPlan.get("repaymentdesc"),
                            repayPlan.getDynamicObject("repaymentmodifier") == null ? null : repayPlan.getDynamicObject("repaymentmodifier").getPkValue(),
                            repayPlan.get("repaymentmodifytime"),
                            repayPlan.get("erepayamount"),
                            repayPlan.get("enotrepayamount"),
                            repayPlan.getString("repaystate")
                    });
                }
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                // The rows are created in one batch between beginInit and endInit, and updateView
                // then redraws only this entry.
                model.beginInit();
                model.batchCreateNewEntryRow("rp_repayplanentry", vs);
                model.endInit();
                this.getView().updateView("rp_repayplanentry");
            }

        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        // The source is one of the two bill lists registered above; its entity id and focused row
        // key decide what opens.
        BillList sourceBillList = (BillList) evt.getSource();
        String entityId = sourceBillList.getEntityId();

        Object billId = sourceBillList.getFocusRowPkId();

        if (StringUtils.equals(entityId, "cfm_repaymentbill")|| StringUtils.equals(entityId, "cim_invest_repaybill")) {
            if (StringUtils.equals(fieldName, "billno")) {
                // billno opens the repayment bill in the form FormParameterHelper returns for this
                // view.
                FormParameterHelper.showForm(getView(), FormParameterHelper.getRepayBillFormByBizType(getView()), billId);
            }
            else if(StringUtils.equals(fieldName, "paybill_number")) {
                // The payment link passes the focused key with cfm_repaymentbill and cas_paybill
                // to TmcBotpHelper; the receipt link below does the same with cim_invest_repaybill
                // and cas_recbill.
                TmcBotpHelper.showBillParamter("cfm_repaymentbill",(Long) billId,getView(),"cas_paybill");
                return;
            }else if(StringUtils.equals("recbillno", fieldName)){
                TmcBotpHelper.showBillParamter("cim_invest_repaybill",(Long) billId,getView(),"cas_recbill");
            }
        }
        if( StringUtils.equals(entityId, "cfm_loanbill") || StringUtils.equals(entityId, "cim_invest_loanbill")) {
            // rp_billno opens the focused loan bill in the form FormParameterHelper returns for
            // this view.
            if (StringUtils.equals(fieldName, "rp_billno")) {
                FormParameterHelper.showForm(getView(), FormParameterHelper.getLoanBillFormByBizType(getView()), billId);
            }
        }
    }

}
