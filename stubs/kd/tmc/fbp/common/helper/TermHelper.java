// Replacement of the treasury base library (kd.tmc.fbp): term strings such as 1Y6M or 90D
package kd.tmc.fbp.common.helper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.entity.datamodel.IDataModel;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;

/** A term is [nY][nM][nD], at least one part, letters in either case. */
public class TermHelper {

    private static final Pattern TERM = Pattern.compile("^(?:(\\d+)[yY])?(?:(\\d+)[mM])?(?:(\\d+)[dD])?$");

    /** True for a well-formed term; otherwise a tip is shown on the view. */
    public static boolean isRightFormat(IDataModel model, IFormView view, String term) {
        if (term != null && !term.isEmpty() && TERM.matcher(term).matches()) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("期限格式不正确，请按 nYnMnD 格式输入，如 1Y2M3D。",
                "TermHelper_0", "tmc-fbp-common"));
        return false;
    }

    /** The base date moved on by the term's years, months and days; null for a bad term or date. */
    public static Date getDateByBaseDate4ymd(String term, Date baseDate) {
        if (term == null || baseDate == null) {
            return null;
        }
        Matcher m = TERM.matcher(term.trim());
        if (term.trim().isEmpty() || !m.matches()) {
            return null;
        }
        LocalDate d = baseDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()
                .plusYears(part(m, 1)).plusMonths(part(m, 2)).plusDays(part(m, 3));
        return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static long part(Matcher m, int group) {
        return m.group(group) == null ? 0L : Long.parseLong(m.group(group));
    }

    /** Moves a date that is no working day of the calendars by the adjustment method. */
    public static Date callAdjustSettleDate(DynamicObjectCollection workCalendars, Date date, AdjustMethodEnum method) {
        if (date == null || method == null || method == AdjustMethodEnum.no_adjust
                || WorkCalendarHelper.isWorkDay(workCalendars, date)) {
            return date;
        }
        switch (method) {
            case following:
                return nextWorkDay(workCalendars, date, 1);
            case preceding:
                return nextWorkDay(workCalendars, date, -1);
            case modified_following: {
                Date d = nextWorkDay(workCalendars, date, 1);
                return sameMonth(d, date) ? d : nextWorkDay(workCalendars, date, -1);
            }
            default: {
                Date d = nextWorkDay(workCalendars, date, -1);
                return sameMonth(d, date) ? d : nextWorkDay(workCalendars, date, 1);
            }
        }
    }

    private static Date nextWorkDay(DynamicObjectCollection workCalendars, Date date, int step) {
        LocalDate d = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        Date result;
        do {
            d = d.plusDays(step);
            result = Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
        } while (!WorkCalendarHelper.isWorkDay(workCalendars, result));
        return result;
    }

    private static boolean sameMonth(Date a, Date b) {
        LocalDate x = a.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate y = b.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return x.getYear() == y.getYear() && x.getMonthValue() == y.getMonthValue();
    }
}
