/*
 * Base form plugin for batch interest-entry bill edit pages. When new data is created, it parses
 * the JSON "navparam" custom parameter, if any, to prefill settlement center, org and business date. It
 * then sets loan type, business type, data source and description from the BatchIntViewInfoEnum
 * that getParentFormId selects, and finally calls the subclass's loadIntDetail. Hyperlink clicks
 * on rows of the "entry" grid open, in view mode, that row's interest detail, its interest bill or
 * its linked deposit bill. Subclasses implement loadIntDetail and getEntityName, and may override
 * getIntDetailFormId and getBatchIntViewInfo.
 */
package kd.tmc.cfm.formplugin.interestbill.batch;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.tmc.cfm.common.enums.BatchIntViewInfoEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.fbp.common.enums.InvestTypeEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 批次利息入账界面	抽象类
 *
 */
public abstract class AbstractIntBillBatchEdit extends AbstractFormPlugin implements HyperLinkClickListener {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The grid must register this plugin as its hyperlink listener here, otherwise
		// hyperLinkClick is never called for entry rows.
		EntryGrid entrysGrid = this.getControl("entry");
		entrysGrid.addHyperClickListener(this);
	}
	
	@Override
	public void hyperLinkClick(HyperLinkClickEvent evt) {
		// The click is dispatched by column key; hyperlink columns other than these three do
		// nothing.
		String fieldName = evt.getFieldName();
		if(fieldName.equals("interestamt")) {
			this.showIntDetailForm(evt.getRowIndex());
		}else if(fieldName.equals("intdetailnum")) {
			this.showIntBillForm(evt.getRowIndex());
		}else if(fieldName.equals("loannum")) {
			this.showLoanBillForm(evt.getRowIndex());
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		Map<String, Object> param = this.getView().getFormShowParameter().getCustomParams();
		Object navParamObj = param.get("navparam");
		// navparam is a JSON string parsed into a map whose keys include settlecenter, endintdate
		// and formid. Without it only the settlement center, org and date are skipped; the
		// defaults below then follow this page's own form id.
		Map<?, ?> navParam = EmptyUtil.isEmpty(navParamObj) ? null : (Map<?, ?>) SerializationUtils.fromJsonString(navParamObj.toString(), Map.class);
		if(EmptyUtil.isNoEmpty(navParam)) {
			Object settleCenterJson = navParam.get("settlecenter");
			if(EmptyUtil.isNoEmpty(settleCenterJson)) {	//付息中心录单带出
				// The settlement center arrives serialized against bd_finorginfo; only the first
				// deserialized object is used, and its own org field also fills org.
				Object[] settleCenters = DynamicObjectSerializeUtil.deserialize((String)settleCenterJson, EntityMetadataCache.getDataEntityType("bd_finorginfo"));
				DynamicObject settleCenter = (DynamicObject) settleCenters[0];
				this.getModel().setValue("settlecenter", settleCenter);
				this.getModel().setValue("org", settleCenter.getDynamicObject("org"));
			}else {	//默认当前用户有权限的组织
				String appId = this.getView().getFormShowParameter().getAppId();
			    long orgId = RequestContext.get().getOrgId();
				// Without a settlement center, org falls back to a permitted org looked up from
				// the app id, this entity and the current request org; if none is found, org stays
				// unset.
				DynamicObject currentPermOrg = TmcOrgDataHelper.getCurrentAuthPermOrg(appId, this.getView().getEntityId(), "47150e89000000ac", orgId);
				if(EmptyUtil.isNoEmpty(currentPermOrg)) {
					this.getModel().setValue("org", currentPermOrg.getPkValue());
				}
			}
			// endintdate must be in yyyy-MM-dd form and becomes the business date in both branches
			// above.
			this.getModel().setValue("bizdate", DateUtils.stringToDate(((String)navParam.get("endintdate")), "yyyy-MM-dd"));
		}
		// The view info is resolved from the parent form id, so these defaults follow the page
		// that launched the navigation.
		BatchIntViewInfoEnum batchIntViewInfo = this.getBatchIntViewInfo();
		this.getModel().setValue("loantype", batchIntViewInfo.getLoanType());
		this.getModel().setValue("biztype", batchIntViewInfo.getOperateType());
		this.getModel().setValue("datasource", BatchIntBillHelper.getDatasource(batchIntViewInfo));
		this.getModel().setValue("description", BatchIntBillHelper.genCommentTemplate(batchIntViewInfo));
		// Called last so that subclasses load interest detail after org, date and types are
		// already set.
		this.loadIntDetail();
	}
	
	/**
	 * 显示利息明细
	 * @param index
	 */
	private void showIntDetailForm(int index) {
		FormShowParameter parameter = new FormShowParameter();
		DynamicObject entry = this.getModel().getEntryRowEntity("entry", index);
		// intdetail_tag holds the row's interest detail string, which is passed unchanged to the
		// modal form.
		String callIntStr = entry.getString("intdetail_tag");
		DynamicObject currency = entry.getDynamicObject("currency");
		parameter.getCustomParams().put("intdetail", callIntStr);
		
		//以下页面显示借据币种
		List<String> list = Arrays.asList("cfm_intbill_batch_b","cfm_intbill_batch_e","cfm_intbill_batch_invest","cfm_intbill_batch_bond");
		// For these four form ids the loan currency replaces the row currency; on
		// cfm_intbill_batch_bond, for example, the loancurrency pk is sent.
		if(list.contains(this.getView().getFormShowParameter().getFormId())) {
			currency = entry.getDynamicObject("loancurrency");
		}
		parameter.getCustomParams().put("currency", currency.getPkValue());
		parameter.setStatus(OperationStatus.VIEW);
		parameter.setFormId(getIntDetailFormId(entry));
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(parameter);
	}

	/**
	 * Default detail form for every row; subclasses override this to choose a form from the row
	 * content.
	 */
	protected String getIntDetailFormId(DynamicObject entry) {
		return "ifm_intbill_detail";
	}

	/**
	 * 显示利息入账单
	 * @param index
	 */
	private void showIntBillForm(int index) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setStatus(OperationStatus.VIEW);
		// The row's intbillid is used as the pk, and the target form id is mapped by the helper
		// from this page's form id.
		parameter.setPkId(this.getModel().getValue("intbillid", index));
		parameter.setFormId(BatchIntBillHelper.getIntBillFormId(this.getView().getFormShowParameter().getFormId()));
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		this.getView().showForm(parameter);
	}
	
	/**
	 * 显示关联的定期/通知存款单
	 */
	private void showLoanBillForm(int index) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setStatus(OperationStatus.VIEW);
		Object pkId = this.getModel().getValue("loanbillid", index);
		// If a row has no linked bill id, or its id matches no cim_deposit record, a "data no
		// longer exists" tip is shown instead of opening a form.
		if(EmptyUtil.isEmpty(pkId)) {
			this.getView().showTipNotification(ResManager.loadKDString("数据已不存在，请检查。", "AbstractIntBillBatchEdit_1", "tmc-cfm-formplugin"));
			return;
		}
		// Only the invest type, read through the investment variety, is fetched; it decides which
		// deposit form opens.
		DynamicObject billDyn = QueryServiceHelper.queryOne("cim_deposit", "investvarieties.investtype investtype", new QFilter[] { new QFilter("id", "=", pkId) });
 		if(EmptyUtil.isEmpty(billDyn)) {
			this.getView().showTipNotification(ResManager.loadKDString("数据已不存在，请检查。", "AbstractIntBillBatchEdit_1", "tmc-cfm-formplugin"));
			return;
		}
		String investType = billDyn.getString("investtype");
		String formId = "";
		// Fixed deposits open as cim_deposit and notice deposits as cim_noticedeposit; any other
		// type leaves formId as the empty string.
		if (InvestTypeEnum.isFixed(investType)) {
			formId = "cim_deposit";
		} else if (InvestTypeEnum.isNotice(investType)) {
			formId = "cim_noticedeposit";
		}
		parameter.setPkId(pkId);
		parameter.setFormId(formId);
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		this.getView().showForm(parameter);
	}
	
	protected BatchIntViewInfoEnum getBatchIntViewInfo() {
		return BatchIntViewInfoEnum.getInfoEnumByFormId(getParentFormId());
	}
	
	/**
	 * 获取父页面formId
	 * @return
	 */
	protected String getParentFormId() {
		Map<String, Object> param = this.getView().getFormShowParameter().getCustomParams();
		Object navParamObj = param.get("navparam");
		if(EmptyUtil.isEmpty(navParamObj)) {
			return this.getView().getFormShowParameter().getFormId();	//无导航参数时以当前页面formid为准
		}
		Map<?, ?> navParam = (Map<?, ?>) SerializationUtils.fromJsonString(navParamObj.toString(), Map.class);
		// If navparam has no formid key, an empty string is returned and passed on to
		// getInfoEnumByFormId.
		return EmptyUtil.isNoEmpty(navParam.get("formid")) ? navParam.get("formid").toString() : "";
	}
	
	/**
	 * 加载利息明细
	 */
	protected abstract void loadIntDetail();
	
	protected abstract String getEntityName();
}
