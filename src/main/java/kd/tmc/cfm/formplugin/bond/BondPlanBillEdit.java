/*
 * Drives the bond issue plan form's "issyncdraw" section, which mirrors the plan header into
 * sync-draw fields and keeps their required flags, visibility and derived values consistent.
 * propertyChanged routes each field change: toggling the flag fills or clears the whole section,
 * and every other handled change is ignored while the flag is off. afterBindData replays the same
 * fill and rules when a saved bill is loaded. beforeDoOperation checks entry add and delete
 * operations. Derived values such as term, expiry date and start rate are recomputed from each
 * other and written through setValWithoutPropChgEvt.
 */
package kd.tmc.cfm.formplugin.bond;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.tmc.cfm.formplugin.loanbill.BondLoanBillEdit;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BondPlanBillEdit extends BondLoanBillEdit{

	/**
	 * The getters below give the parent class the keys of this form's sync-draw fields in place of
	 * its own.
	 */
	@Override
	public String getOccupybondlimitCtrlName() {
		return "syncoccupybondlimit";
	}
	
	@Override
	public String getDrawAmountCtrlName() {
		return "syncdrawamount";
	}

	@Override
	public String showDrawAmountEmptyTip() {
		return ResManager.loadKDString("发行总额不能为空。", "BondPlanBillEdit_1", "tmc-cfm-formplugin", new Object[] {});
	}

	@Override
	public String getSelfSubscribeAmtCtrlName() {
		return "syncselfsubscribeamt";
	}

	@Override
	public String getLoanRateCtrlName() {
		return "syncstartloanrate";
	}

	/**
	 * Fields that are required only when the interest type is float; they are also emptied when
	 * syncing is turned off.
	 */
	private static String[] FLOAT_RATE_TYPE_MUST_INPUT_FIELD = new String[] {"referencerate","rateadjuststyle", "rateadjustdate", "rateadjustcycletype", "rateadjustcycle", "basis"};

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Only the first entry of the change set is read; rowIndex matters only for entry-row
		// fields.
		int rowIndex = e.getChangeSet()[0].getRowIndex();
		Object newVal = e.getChangeSet()[0].getNewValue();
		String propName = e.getProperty().getName();
		// Fill or clear runs first, setting copies and required flags; the first-fill step then
		// copies header amount, dates and term only when the flag was turned on.
		if("issyncdraw".equals(propName)){
			fillorClearSyncDrawInfo((Boolean)getModel().getValue("issyncdraw"),false);
			firstFillSyncDrawField((Boolean)newVal);
			return;
		}
		Boolean isSyncDraw = (Boolean)getModel().getValue("issyncdraw");
		// Every case below, including header fields such as amount and repaymentway, does nothing
		// while syncing is off.
		if(!isSyncDraw){
			return;
		}
		switch(propName){
		case "syncdrawamount":
			clearEntryData("condition_entry_s", "condition_entry_b");
			break;
		// Term and expiry are derived from each other: a new term recomputes the expiry date, and
		// a new start or expiry date recomputes the term.
		case "syncterm":
			termChgEvt();
			break;
		case "syncbizdate":
		case "expiredate":
			endDateChgEvt();
			break;
		case "issetcond_s":
		case "issetcond_b":
		case "issetcond_t":
			delEntryDataAndSetEnableByCond((Boolean) newVal, propName, true);
			break;
		case "isspark_s":
		case "isspark_b":
		case "isspark_t":
			delEntryDataAndSetEnableByCond((Boolean) newVal, propName, false);
			break;
		case "recamt_es":
			calAndSetRemaitAmt("condition_entry_s", propName, "remaitamt_es");
			break;
		case "recamt_eb":
			calAndSetRemaitAmt("condition_entry_b", propName, "remaitamt_eb");
			break;
		case "loanrate":
			clearEntryData("condition_entry_t");
			break;
		case "afteradjustinterdate_et":
			validDeaLAdjustInterDate((Date) newVal, rowIndex);
			break;
		case "exercisedate_es":
		case "exercisedate_eb":
			String entryName = e.getChangeSet()[0].getDataEntity().getDynamicObjectType().getName();
			validAndDealExerciseDate((Date) newVal, rowIndex, entryName, propName);
			break;
		case "exercisedate_et":
			validAndDealExerciseDateET((Date) newVal, rowIndex);
			break;
		case "adjustdir_et":
		case "adjustpoint_et":
		case "afteradjustrate_et":
			calAndSetAfterAdjustRate(rowIndex, propName);
			break;
		// Changing org, currency or product clears the occupied bond limit chosen for the old
		// values.
		case "org":
		case "currency":
		case "finproduct":
			getModel().setValue(getOccupybondlimitCtrlName(), null);
			break;
		case "issetpluspoint":
			setResetConditionFlex();
			break;
		case "e_investamount":
		case "e_isselfsubscribe":
			calSelfSubscribeAmount();
			break;
		// Re-running the fill keeps the copied amount, draw way and required flags in step with
		// the header; it does not copy the dates.
		case "amount":
		case "startdate":
		case "enddate":
			fillorClearSyncDrawInfo(isSyncDraw,false);
			break;
		// The fill runs before the enable rule so that setSyncDrawMustInput reads the new
		// repayment way.
		case "repaymentway":
			fillorClearSyncDrawInfo(isSyncDraw,false);
			repayModeChgEvt((String)newVal);
			break;
		case "settleintmode":
			settleIntModeChgEvt((String)newVal);
			break;
		case "interesttype":
			interestTypeChgEvt((String)newVal);
			break;
		case "bondtype":
			setInterestType();
			break;
		// Each input of the float contract rate triggers a recompute of syncstartloanrate.
		case "ratefloatpoint":
		case "startintdate":
		case "referencerate":
		case "ratesign":
			setContractInterestRate();
			break;
		default:
		    break;
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		// Parent checks run first; the operation's "entryId" parameter names the entry being added
		// to or deleted from.
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate)args.getSource();
		String operateKey = formOperate.getOperateKey();
		String entryName = (String)formOperate.getParameter().get("entryId");
		switch(operateKey) {
		case "newentrys":
		case "newentryb":
		case "newentryt":
			validLastRowMustInput(entryName,args);
			break;
		case "deleteentrys":
		case "deleteentryb":
		case "deleteentryt":
			validOnlyDelLastRow(entryName,args);
			break;
		case "quickbuilder":
			validateForQuickBuild(args);
			break;
		case "deleteentryer":
			validatePlusEntryFirstRow(args);
			break;
		default:
		    break;
		}
	}
	
	/**
	 * With syncing on, copies header values and marks the sync fields required; with it off,
	 * empties the sync fields, deletes the investor and three condition entries and drops every
	 * required flag, float fields included. isBindData is true only from afterBindData.
	 */
	public void fillorClearSyncDrawInfo(boolean issyncdraw, boolean isBindData) {
		IDataModel model = this.getModel();
		if (issyncdraw) {
			OperationStatus operationStatus = getView().getFormShowParameter().getStatus();
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "syncdrawway", model.getValue("drawway"));
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "syncamount", model.getValue("amount"));
			// The not-yet-drawn amount starts out equal to the full amount.
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "syncnotdrawamount",model.getValue("amount"));

			// 新增时或编辑且非绑定数据时同步发行币种
			if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW
					|| (operationStatus == OperationStatus.EDIT && !isBindData)) {
				TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "syncdrawcurrency",model.getValue("currency"));
			}

			TmcViewInputHelper.registerMustInput(getView(),true,"syncpublishprice","syncticketamt","interesttype","accountbank");
			TmcViewInputHelper.registerMustInput(getView(),true,"repaymentway","settleintmode","basis");
			TmcViewInputHelper.registerMustInput(getView(),true,"syncdrawamount","syncbizdate","startintdate","syncterm","expiredate");
			// Plan-table required flags and fixed amount visibility then follow the current
			// repayment way.
			setSyncDrawMustInput();
		} else {
			TmcViewInputHelper.clearValWithoutPropChgEvt(getView(), model, new String[] {
				"syncdrawway", "syncdrawcurrency", "syncamount", "syncbizdate", "startintdate",
					"syncterm", "expiredate", "fixedrepayamount"
			});
			model.deleteEntryData("investor_entry");
			model.deleteEntryData("condition_entry_s");
			model.deleteEntryData("condition_entry_b");
			model.deleteEntryData("condition_entry_t");
			TmcViewInputHelper.registerMustInput(getView(),false,"syncpublishprice","syncticketamt","interesttype","accountbank");
			TmcViewInputHelper.registerMustInput(getView(),false,"interestsettledplan","stageplan","repaymentway","settleintmode","basis");
			// Float-rate fields are un-required and emptied whatever the interest type is.
			TmcViewInputHelper.registerMustInput(getView(),false,FLOAT_RATE_TYPE_MUST_INPUT_FIELD);
			TmcViewInputHelper.clearValWithoutPropChgEvt(getView(), model,FLOAT_RATE_TYPE_MUST_INPUT_FIELD);//清空
			TmcViewInputHelper.registerMustInput(getView(),false,"syncdrawamount","syncbizdate","startintdate","syncterm","expiredate");
		}
	}

	/** 首次走填充逻辑,不触发事件 */
	private void firstFillSyncDrawField(boolean issyncdraw) {
		// 同步发行信息
		IDataModel model = this.getModel();
		// Mapping: amount to syncdrawamount, startdate to both syncbizdate and startintdate, term
		// to syncterm, enddate to expiredate.
		if (!issyncdraw) {
			return;
		}
		
		TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "syncdrawamount",model.getValue("amount"));
		TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "syncbizdate",model.getValue("startdate"));
		TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "startintdate",model.getValue("startdate"));
		TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "syncterm",model.getValue("term"));
		TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "expiredate",model.getValue("enddate"));		
	}
	
	/** 设置还款计划行为、固定应还金额的显隐、必录性等的控制 */
	private void setSyncDrawMustInput() {
		// Example: repayment way dqhbdqhx makes both interestsettledplan and stageplan required
		// and shows fixedrepayamount; zdyhk requires interestsettledplan only when the settle mode
		// is gdpljx, and never requires stageplan.
		String repaymentWay = (String) getModel().getValue("repaymentway");
		RepaymentWayEnum repaywayEnum = RepaymentWayEnum.getByValue(repaymentWay);
		String settleIntMode = (String) getModel().getValue("settleintmode");
		// 结息计划表
		boolean interestsettledplanMustInput = repaywayEnum == RepaymentWayEnum.bqhbdqhx
				|| repaywayEnum == RepaymentWayEnum.dqhbdqhx
				|| (repaywayEnum == RepaymentWayEnum.zdyhk && SettleIntModeEnum.gdpljx.getValue().equals(settleIntMode));
		// 还款计划表
		boolean stageplanMustInput = repaywayEnum == RepaymentWayEnum.dqhblsbq
				|| repaywayEnum == RepaymentWayEnum.dqhbdqhx || repaywayEnum == RepaymentWayEnum.debx
				|| repaywayEnum == RepaymentWayEnum.debj || repaywayEnum == RepaymentWayEnum.dbdx;
		// 固定应还金额
		boolean fixedRepayAmountShow = repaywayEnum == RepaymentWayEnum.dqhblsbq
				|| repaywayEnum == RepaymentWayEnum.dqhbdqhx;
		// 设置必录性
		TmcViewInputHelper.registerMustInput(getView(),interestsettledplanMustInput,"interestsettledplan");
		TmcViewInputHelper.registerMustInput(getView(),stageplanMustInput,"stageplan");
		// 设置显隐性
		getView().setVisible(fixedRepayAmountShow, "fixedrepayamount");
	}

	@Override
	public void afterBindData(EventObject e) {
		// Order on load: fill without overwriting the saved currency, apply the float-rate rules,
		// run the parent's row enabling, then recompute the term from the dates. The rate is
		// recomputed only when none was stored, so a saved rate is kept.
		Boolean isSyncDraw = (Boolean)getModel().getValue("issyncdraw");
		if(isSyncDraw) {
			fillorClearSyncDrawInfo(isSyncDraw,true);
			String interestType = (String)getModel().getValue("interesttype");
			interestTypeChgEvt(interestType);
			setNoLastRowAmtFiledEnable();
			endDateChgEvt();
			BigDecimal bindStartLoanRate = (BigDecimal)getModel().getValue("syncstartloanrate");
			if(EmptyUtil.isEmpty(bindStartLoanRate)) {
				setContractInterestRate();
			}
		}
		// Runs whether or not syncing is on; it rebuilds the interest type options and sets the
		// value to FLOAT or FIXED, keeping a saved AGREE on a non-float bond.
		setInterestType();
	}

	private void repayModeChgEvt(String repayModeValue) {
		// Settle mode is editable only for repayment way zdyhk.
		if(RepaymentWayEnum.zdyhk.getValue().equals(repayModeValue)){
			getView().setEnable(true, "settleintmode");
		}else{
			getView().setEnable(false, "settleintmode");
		}
	}

	private void settleIntModeChgEvt(String settleIntModeValue) {
		// Any other mode, null included, hides the interest settle plan and makes it optional.
		if(SettleIntModeEnum.gdpljx.getValue().equals(settleIntModeValue)){
			getView().setVisible(true, "interestsettledplan");
			TmcViewInputHelper.registerMustInput(getView(),true,"interestsettledplan");
		}else{
			getView().setVisible(false, "interestsettledplan");
			TmcViewInputHelper.registerMustInput(getView(),false,"interestsettledplan");
		}
	}

	private void interestTypeChgEvt(String interestType) {
		// A null or non-float type makes the float fields optional.
		if(InterestTypeEnum.FLOAT.getValue().equals(interestType)){
			TmcViewInputHelper.registerMustInput(getView(),true,FLOAT_RATE_TYPE_MUST_INPUT_FIELD);
		}else{
			TmcViewInputHelper.registerMustInput(getView(),false,FLOAT_RATE_TYPE_MUST_INPUT_FIELD);
		}
	}

	private void endDateChgEvt() {
		Date startDate = (Date) getModel().getValue("syncbizdate");
		Date endDate = (Date) getModel().getValue("expiredate");
		// Term is the year-month-day difference from syncbizdate to expiredate, and is emptied
		// when either date is missing.
		if(startDate != null && endDate != null){
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "syncterm",DateUtils.getDiff_ymd(startDate, endDate));
		}else{
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "syncterm",null);
		}
	}

	private void termChgEvt() {
		String term = (String)getModel().getValue("syncterm");

		// A term in the wrong format empties the expiry date; a valid term with no start date
		// leaves expiry unchanged.
		if (!TermHelper.isRightFormat(getModel(), getView(), term)) {
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "expiredate",null);
		} else {
			Date startDate = (Date) getModel().getValue("syncbizdate");
			if (term != null && startDate != null) {
				DynamicObject productFactory = (DynamicObject) getModel().getValue("productfactory");
				Date endDate = TermHelper.getDateByBaseDate4ymd(term, startDate);
				// Without a product factory the expiry date is not moved; otherwise its
				// loanexpireadjustrule shifts it against workcalendar. Enum valueOf needs the
				// stored rule to match a constant name exactly, or it throws.
				String loanExpireRule = AdjustMethodEnum.no_adjust.getValue();
				if(EmptyUtil.isNoEmpty(productFactory)){
					loanExpireRule = productFactory.getString("loanexpireadjustrule");
				}
				endDate = TermHelper.callAdjustSettleDate(
						(DynamicObjectCollection) getModel().getValue("workcalendar"), endDate,
						AdjustMethodEnum.valueOf(loanExpireRule));
				TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "expiredate",endDate);
			}
		}
	}
	
	private void setInterestType() {
		String bondtype = (String)getModel().getValue("bondtype");
		ComboEdit intType = this.getControl("interesttype");
		List<ComboItem> comboItems=new ArrayList<>();
		// A float-rate bond offers only FLOAT; any other type, null included, offers FIXED and
		// AGREE.
		if(StringUtils.equals("floatratebond",bondtype)) {
			ComboItem comboItem0 = new ComboItem();
			comboItem0.setCaption(new LocaleString(InterestTypeEnum.getName(InterestTypeEnum.FLOAT.getValue())));
			comboItem0.setValue(InterestTypeEnum.FLOAT.getValue());
			comboItems.add(comboItem0);
		}else {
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
		if(StringUtils.equals("floatratebond",bondtype)) {
			getModel().setValue("interesttype", InterestTypeEnum.FLOAT.getValue());
		}else if(!InterestTypeEnum.AGREE.getValue().equals(getModel().getValue("interesttype"))) {
			getModel().setValue("interesttype", InterestTypeEnum.FIXED.getValue());
		}
	}
	
	/**
     * 浮动利率时按参考利率及浮动点数计算合约利率
     */
    private void setContractInterestRate() {
    	// Example: reference rate 3.45 on startintdate, ratefloatpoint 50 and sign SUBTRACT give
    	// 50/100 = 0.500000, negated to -0.5, so the start rate is 2.95. The float part is applied
    	// only when both points and sign are set.
    	String interestType = (String) getModel().getValue("interesttype");
		if(!InterestTypeEnum.FLOAT.getValue().equals(interestType)){
			return;
		}

        DynamicObject referenceRate = (DynamicObject)getModel().getValue("referencerate");
        Date startDate = (Date)getModel().getValue("startintdate");
        BigDecimal rateFloatPoint = (BigDecimal) getModel().getValue("ratefloatpoint");
        String rateSign = (String) getModel().getValue("ratesign");
        if (EmptyUtil.isNoEmpty(referenceRate) && EmptyUtil.isNoEmpty(startDate)) {
        	BigDecimal rate = MarketDataServiceHelper.referRate(referenceRate.getString("number"), startDate, false);
        	// No market rate for that date yields zero.
        	if(EmptyUtil.isEmpty(rate)){
        		getModel().setValue("syncstartloanrate", BigDecimal.ZERO);
        		return;
			}
			BigDecimal rateFloat = BigDecimal.ZERO;
			if (EmptyUtil.isNoEmpty(rateFloatPoint) && EmptyUtil.isNoEmpty(rateSign)) {
				rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
				if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
					rateFloat = rateFloat.negate();
				}
			}
			TmcViewInputHelper.setValWithoutPropChgEvt(getView(),getModel(), "syncstartloanrate", rate.add(rateFloat));
        } else {
        	// A missing reference rate or start interest date also yields zero.
        	TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(),"syncstartloanrate", BigDecimal.ZERO);
        }
    }
}
