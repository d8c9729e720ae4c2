package kd.tmc.cfm.common.helper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.WorkCalendarHelper;

/**
 * 合同/提款单共用：打开前处理、字段显示名、确认状态、工作日历推算、科目 F7 和计划按钮。
 */
public class CfmBillCommonHelper {

    /** Confirm status (confirmstatus) of a bill the counterparty has confirmed. */
    public static final String CONFIRMSTATUS_CONFIRMED = "confirmed";

    /**
     * Before a bill form opens on a stored bill: when no record with that id exists (any more) the
     * opening is cancelled with a message. List forms (isList) and new bills are not checked.
     */
    public static void PreOpenPageDeal(PreOpenFormEventArgs e, boolean isList) {
        FormShowParameter parameter = e.getFormShowParameter();
        if (isList || !(parameter instanceof BillShowParameter)) {
            return;
        }
        Object pkId = ((BillShowParameter) parameter).getPkId();
        if (pkId == null || "0".equals(pkId.toString()) || pkId.toString().trim().isEmpty()) {
            return;
        }
        String entity = EntityMetadataCache.getDataEntityType(parameter.getFormId()).getName();
        if (!QueryServiceHelper.exists(entity, new QFilter("id", "=", pkId).toArray())) {
            e.setCancel(true);
            e.setCancelMessage(ResManager.loadKDString("数据已不存在，请检查。", "CfmBillCommonHelper_0", "tmc-cfm-common"));
        }
    }

    /** Display name of a field of the view's model, or the key itself for an unknown field. */
    public static String getPropLocalDisplayName(IFormView view, String key) {
        IDataEntityProperty property = view.getModel().getProperty(key);
        return property == null || property.getDisplayName() == null ? key : property.getDisplayName().toString();
    }

    /**
     * Whether a follow-up operation (draw, repay) may be pushed from the bill: enterprise and
     * entrusted loans need the counterparty's confirmation (confirmstatus confirmed); other loan
     * types need none.
     */
    public static boolean pushOpConfirmStatusValid(DynamicObject bill) {
        String loanType = bill.getString("loantype");
        if (!BizTypeEnum.isEC(loanType) && !BizTypeEnum.isEntrust(loanType)) {
            return true;
        }
        return CONFIRMSTATUS_CONFIRMED.equals(bill.getString("confirmstatus"));
    }

    /**
     * The day reached by counting days working days on the calendar away from startDate: before
     * it for a positive direction, after it otherwise; startDate itself for 0 days. The day
     * reached is a working day; the working days between it (included) and startDate (excluded)
     * number days.
     */
    public static Date getLastDayByWorkCalendar(DynamicObjectCollection workCalendar, int days, Date startDate, int direction) {
        int step = direction > 0 ? -1 : 1;
        Calendar cal = dayOf(startDate);
        int counted = 0;
        while (counted < days) {
            cal.add(Calendar.DAY_OF_MONTH, step);
            if (WorkCalendarHelper.isWorkDay(workCalendar, cal.getTime())) {
                counted++;
            }
        }
        return cal.getTime();
    }

    /**
     * Working days, on the calendars with these ids, from fromDate (included) to toDate (excluded);
     * 0 when fromDate is not before toDate. The inverse of getLastDayByWorkCalendar.
     */
    public static int getWorkDayCount(Long[] workCalendarIds, Date fromDate, Date toDate) {
        DynamicObject holder = new DynamicObject(EntityMetadataCache.getDataEntityType("cfm_loancontractbill"));
        holder.set("workcalendar", Arrays.asList(workCalendarIds));
        DynamicObjectCollection workCalendar = holder.getDynamicObjectCollection("workcalendar");
        Calendar cal = dayOf(fromDate);
        Date end = dayOf(toDate).getTime();
        int count = 0;
        while (cal.getTime().before(end)) {
            if (WorkCalendarHelper.isWorkDay(workCalendar, cal.getTime())) {
                count++;
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return count;
    }

    /** Accounting subject F7s (lend/loan debit and credit accounts) list leaf accounts only. */
    public static void setAccountF7Evt(BeforeF7SelectEvent evt, IDataModel model, IFormView view) {
        ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters()
                .add(new QFilter("isleaf", "=", Boolean.TRUE));
    }

    /**
     * The update-interest-plan and repayment-schedule buttons are shown for audited bills only:
     * before audit there is no plan in force to change.
     */
    public static void setRepayIntPlanBotnVisable(IFormView view) {
        boolean audited = BillStatusEnum.AUDIT.getValue().equals(view.getModel().getValue("billstatus"));
        view.setVisible(audited, "bar_updateinstplan", "bar_repaymentsc");
    }

    private static Calendar dayOf(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
