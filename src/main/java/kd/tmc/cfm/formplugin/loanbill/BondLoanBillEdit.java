/*
 * Rules of the bond bills' option entries, shared by the bond draw bill and the bond issue plan:
 * the sell-back (condition_entry_s), redeem (condition_entry_b) and rate adjust
 * (condition_entry_t) conditions, the investors (investor_entry) and the reset plus-point entry
 * (pluspoint_entry). The draw amount, self-subscribe amount, loan rate and occupied bond limit
 * are read through the control-name getters, so a form with other field keys overrides them.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 债券类单据（发债、发行计划）的行权条件与投资人处理
 */
public class BondLoanBillEdit extends AbstractBillPlugIn {

    protected static final String PLUS_POINT_ENTRY = "pluspoint_entry";

    public String getOccupybondlimitCtrlName() {
        return "occupybondlimit";
    }

    public String getDrawAmountCtrlName() {
        return "drawamount";
    }

    public String showDrawAmountEmptyTip() {
        return ResManager.loadKDString("发债金额不能为空。", "BondLoanBillEdit_0", "tmc-cfm-formplugin", new Object[0]);
    }

    public String getSelfSubscribeAmtCtrlName() {
        return "selfsubscribeamt";
    }

    public String getLoanRateCtrlName() {
        return "loanrate";
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        if (!"save".equals(operateKey) && !"submit".equals(operateKey)) {
            return;
        }
        BigDecimal selfAmt = (BigDecimal) getModel().getValue(getSelfSubscribeAmtCtrlName());
        BigDecimal drawAmt = (BigDecimal) getModel().getValue(getDrawAmountCtrlName());
        if (selfAmt != null && selfAmt.compareTo(drawAmt == null ? BigDecimal.ZERO : drawAmt) > 0) {
            getView().showTipNotification(ResManager.loadKDString("自持金额不能大于发行金额。", "BondLoanBillEdit_1", "tmc-cfm-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }

    /** Deletes every row of the entries. */
    protected void clearEntryData(String... entryNames) {
        for (String entryName : entryNames) {
            getModel().deleteEntryData(entryName);
        }
    }

    /**
     * A condition flag (issetcond_x) or exercise flag (isspark_x) turned off deletes the rows of
     * condition_entry_x; the entry is enabled while the flag is on, and a condition flag also
     * enables its exercise flag.
     */
    protected void delEntryDataAndSetEnableByCond(Boolean newVal, String propName, boolean isCond) {
        String suffix = propName.substring(propName.length() - 1);
        String entryName = "condition_entry_" + suffix;
        boolean on = Boolean.TRUE.equals(newVal);
        if (!on) {
            clearEntryData(entryName);
        }
        getView().setEnable(on, entryName);
        if (isCond) {
            getView().setEnable(on, "isspark_" + suffix);
        }
    }

    /**
     * Remaining amount of each row = draw amount less the row amounts so far. A row that would
     * leave less than nothing has its amount cleared with a tip.
     */
    protected void calAndSetRemaitAmt(String entryName, String amtField, String remainField) {
        BigDecimal remain = (BigDecimal) getModel().getValue(getDrawAmountCtrlName());
        if (EmptyUtil.isEmpty(remain)) {
            getView().showTipNotification(showDrawAmountEmptyTip());
            return;
        }
        DynamicObjectCollection rows = getModel().getEntryEntity(entryName);
        for (int i = 0; i < rows.size(); i++) {
            BigDecimal amt = rows.get(i).getBigDecimal(amtField);
            if (amt != null && amt.compareTo(remain) > 0) {
                getView().showTipNotification(ResManager.loadKDString("金额合计不能大于发行金额。", "BondLoanBillEdit_2", "tmc-cfm-formplugin", new Object[0]));
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), amtField, null, i);
                amt = null;
            }
            remain = amt == null ? remain : remain.subtract(amt);
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), remainField, remain, i);
        }
    }

    /** The adjusted interest date may not be before the row's exercise date nor after expiry. */
    protected void validDeaLAdjustInterDate(Date newVal, int rowIndex) {
        Date exerciseDate = (Date) getModel().getValue("exercisedate_et", rowIndex);
        if (newVal != null && (exerciseDate != null && newVal.before(exerciseDate) || isAfterExpireDate(newVal))) {
            getView().showTipNotification(ResManager.loadKDString("调整后计息日不能早于行权日，也不能晚于到期日。", "BondLoanBillEdit_3", "tmc-cfm-formplugin", new Object[0]));
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "afteradjustinterdate_et", null, rowIndex);
        }
    }

    /** Exercise dates rise row by row and stay within the interest start and expiry dates. */
    protected boolean validAndDealExerciseDate(Date newVal, int rowIndex, String entryName, String propName) {
        if (newVal == null) {
            return true;
        }
        Date startIntDate = (Date) getModel().getValue("startintdate");
        Date lastDate = rowIndex > 0 ? (Date) getModel().getValue(propName, rowIndex - 1) : null;
        if (startIntDate != null && !newVal.after(startIntDate) || lastDate != null && !newVal.after(lastDate)
                || isAfterExpireDate(newVal)) {
            getView().showTipNotification(ResManager.loadKDString("行权日须晚于起息日及上一行行权日，且不能晚于到期日。", "BondLoanBillEdit_4", "tmc-cfm-formplugin", new Object[0]));
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), propName, null, rowIndex);
            return false;
        }
        return true;
    }

    /** As validAndDealExerciseDate; a valid date also becomes the adjusted interest date when none is set. */
    protected void validAndDealExerciseDateET(Date newVal, int rowIndex) {
        if (validAndDealExerciseDate(newVal, rowIndex, "condition_entry_t", "exercisedate_et") && newVal != null
                && getModel().getValue("afteradjustinterdate_et", rowIndex) == null) {
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "afteradjustinterdate_et", newVal, rowIndex);
        }
    }

    private boolean isAfterExpireDate(Date date) {
        Date expireDate = (Date) getModel().getValue("expiredate");
        return expireDate != null && date.after(expireDate);
    }

    /**
     * Rate adjust rows: each row's rate is the previous row's (the loan rate for the first) moved
     * by adjustpoint_et basis points in direction adjustdir_et. A rate typed into a row gives its
     * direction and points instead; the rows after it follow.
     */
    protected void calAndSetAfterAdjustRate(int rowIndex, String propName) {
        IDataModel model = getModel();
        BigDecimal base = rowIndex > 0 ? (BigDecimal) model.getValue("afteradjustrate_et", rowIndex - 1)
                : (BigDecimal) model.getValue(getLoanRateCtrlName());
        int rowCount = model.getEntryRowCount("condition_entry_t");
        for (int i = rowIndex; i < rowCount; i++) {
            BigDecimal rate = (BigDecimal) model.getValue("afteradjustrate_et", i);
            if (i == rowIndex && "afteradjustrate_et".equals(propName)) {
                if (rate != null && base != null) {
                    BigDecimal diff = rate.subtract(base);
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), model, "adjustdir_et",
                            diff.signum() < 0 ? RateSignEnum.SUBTRACT.getValue() : RateSignEnum.ADD.getValue(), i);
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), model, "adjustpoint_et", diff.abs().movePointRight(2), i);
                }
            } else {
                BigDecimal point = (BigDecimal) model.getValue("adjustpoint_et", i);
                String dir = (String) model.getValue("adjustdir_et", i);
                if (base != null && point != null && EmptyUtil.isNoEmpty(dir)) {
                    BigDecimal move = point.movePointLeft(2);
                    rate = RateSignEnum.SUBTRACT.getValue().equals(dir) ? base.subtract(move) : base.add(move);
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), model, "afteradjustrate_et", rate, i);
                }
            }
            base = rate;
        }
    }

    /** The reset conditions are shown while issetpluspoint is on; turning it off deletes them. */
    protected void setResetConditionFlex() {
        boolean on = Boolean.TRUE.equals(getModel().getValue("issetpluspoint"));
        if (!on) {
            clearEntryData(PLUS_POINT_ENTRY);
        }
        getView().setVisible(on, "resetconditionflex");
    }

    /** Self-subscribe amount = the investment amounts of the self-subscribing investor rows. */
    protected void calSelfSubscribeAmount() {
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject row : getModel().getEntryEntity("investor_entry")) {
            if (row.getBoolean("e_isselfsubscribe") && row.getBigDecimal("e_investamount") != null) {
                total = total.add(row.getBigDecimal("e_investamount"));
            }
        }
        getModel().setValue(getSelfSubscribeAmtCtrlName(), total);
    }

    /** A new condition row needs the last row's exercise date and amount (rate for rate adjust). */
    protected void validLastRowMustInput(String entryName, BeforeDoOperationEventArgs args) {
        int rowCount = getModel().getEntryRowCount(entryName);
        if (rowCount == 0) {
            return;
        }
        String suffix = entryName.substring(entryName.length() - 1);
        String[] fields = "t".equals(suffix) ? new String[]{"exercisedate_et", "afteradjustrate_et"}
                : new String[]{"exercisedate_e" + suffix, "recamt_e" + suffix};
        for (String field : fields) {
            if (EmptyUtil.isEmpty(getModel().getValue(field, rowCount - 1))) {
                getView().showTipNotification(ResManager.loadKDString("请先录入最后一行的必录项。", "BondLoanBillEdit_5", "tmc-cfm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
        }
    }

    /** Only the last condition row may be deleted. */
    protected void validOnlyDelLastRow(String entryName, BeforeDoOperationEventArgs args) {
        int rowCount = getModel().getEntryRowCount(entryName);
        int current = getModel().getEntryCurrentRowIndex(entryName);
        if (rowCount > 0 && current != rowCount - 1) {
            getView().showTipNotification(ResManager.loadKDString("只能删除最后一行。", "BondLoanBillEdit_6", "tmc-cfm-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }

    /** Quick build of the conditions needs the draw amount, interest start and expiry dates. */
    protected void validateForQuickBuild(BeforeDoOperationEventArgs args) {
        if (EmptyUtil.isEmpty(getModel().getValue(getDrawAmountCtrlName()))) {
            getView().showTipNotification(showDrawAmountEmptyTip());
            args.setCancel(true);
        } else if (!TmcViewInputHelper.checkMustInput(getView(), getModel(), true, "startintdate", "expiredate")) {
            args.setCancel(true);
        }
    }

    /** The first reset plus-point row stays. */
    protected void validatePlusEntryFirstRow(BeforeDoOperationEventArgs args) {
        if (getModel().getEntryCurrentRowIndex(PLUS_POINT_ENTRY) == 0) {
            getView().showTipNotification(ResManager.loadKDString("第一行不能删除。", "BondLoanBillEdit_7", "tmc-cfm-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }

    /** In the sell-back and redeem entries only the last row's amount is editable. */
    protected void setNoLastRowAmtFiledEnable() {
        String[][] entryFields = {{"condition_entry_s", "recamt_es"}, {"condition_entry_b", "recamt_eb"}};
        for (String[] entryField : entryFields) {
            int rowCount = getModel().getEntryRowCount(entryField[0]);
            for (int i = 0; i < rowCount; i++) {
                getView().setEnable(i == rowCount - 1, i, entryField[1]);
            }
        }
    }
}
