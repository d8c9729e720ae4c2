// Replacement of the treasury base library (kd.tmc.fbp): working days of work calendars
package kd.tmc.fbp.common.helper;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * A work calendar (bd_workcalendar) lists in its entry "entryentity" the days ("date") that
 * differ from the rule Monday to Friday, with "isworkday" telling what they are.
 */
public class WorkCalendarHelper {

    /** With no calendar every day is a working day; with several, a day must work on each. */
    public static boolean isWorkDay(DynamicObjectCollection workCalendars, Date date) {
        if (workCalendars == null || workCalendars.isEmpty()) {
            return true;
        }
        for (DynamicObject row : workCalendars) {
            DynamicObject calendar = row.getDynamicObject("fbasedataid");
            if (calendar != null && !isWorkDay(calendar, date)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isWorkDay(DynamicObject calendar, Date date) {
        String day = DateUtils.formatString(date, "yyyy-MM-dd");
        if (calendar.containsProperty("entryentity")) {
            for (DynamicObject d : calendar.getDynamicObjectCollection("entryentity")) {
                if (d.getDate("date") != null && day.equals(DateUtils.formatString(d.getDate("date"), "yyyy-MM-dd"))) {
                    return d.getBoolean("isworkday");
                }
            }
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int weekDay = cal.get(Calendar.DAY_OF_WEEK);
        return weekDay != Calendar.SATURDAY && weekDay != Calendar.SUNDAY;
    }
}
