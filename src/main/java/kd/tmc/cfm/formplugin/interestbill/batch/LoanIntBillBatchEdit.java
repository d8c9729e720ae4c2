/*
 * Batch interest bill of the loan bills (cfm_intbill_batch_* and ifm_intbill_batch_loan): a new
 * bill lists, in its "entry", every audited loan bill of its org, loan type and data source with
 * principal not yet repaid, and the simple interest on it from the interest start date to the
 * business date, the days counted by the loan bill's basis.
 */
package kd.tmc.cfm.formplugin.interestbill.batch;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanIntBillBatchEdit extends AbstractIntBillBatchEdit {

    /**
     * Both org and business date are required; if either is empty, the method returns before the
     * entry is touched, so existing rows stay.
     */
    @Override
    protected void loadIntDetail() {
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        Date endIntDate = (Date) this.getModel().getValue("bizdate");
        if (org == null || endIntDate == null) {
            return;
        }
        // The interest start must be strictly before the business date; a bill starting on that
        // date would give zero days.
        QFilter filter = new QFilter("org", "=", org.getPkValue())
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("notrepayamount", ">", BigDecimal.ZERO)
                .and("startintdate", "<", endIntDate)
                .and("datasource", "=", this.getModel().getValue("datasource"));
        // An empty loan type adds no condition, so bills of every loan type match.
        String loanType = (String) this.getModel().getValue("loantype");
        if (EmptyUtil.isNoEmpty(loanType)) {
            filter.and("loantype", "=", loanType);
        }
        // The rows come back sorted by billno, so the entry rows follow bill number order.
        DynamicObjectCollection loanBills = QueryServiceHelper.query(getEntityName(),
                "id,billno,currency,notrepayamount,startloanrate,startintdate,basis", filter.toArray(), "billno");
        // The entry is cleared only after the query has run, so each load rebuilds it from
        // scratch.
        this.getModel().deleteEntryData("entry");
        for (DynamicObject loanBill : loanBills) {
            Date startIntDate = loanBill.getDate("startintdate");
            LocalDate start = toLocalDate(startIntDate);
            LocalDate end = toLocalDate(endIntDate);
            String basis = loanBill.getString("basis");
            // 30/360 counts each month as 30 days and caps both days of the month at 30. For
            // example, 2024-01-31 to 2024-03-15 gives 0 + 30×2 + 15 − 30 = 45. Every other basis
            // counts actual calendar days.
            long days = BasisEnum.Thirty_360.getValue().equals(basis)
                    ? 360L * (end.getYear() - start.getYear()) + 30L * (end.getMonthValue() - start.getMonthValue())
                            + Math.min(end.getDayOfMonth(), 30) - Math.min(start.getDayOfMonth(), 30)
                    : ChronoUnit.DAYS.between(start, end);
            BigDecimal principal = loanBill.getBigDecimal("notrepayamount");
            // A missing start rate counts as zero, which gives zero interest rather than an error.
            BigDecimal rate = loanBill.getBigDecimal("startloanrate") == null ? BigDecimal.ZERO : loanBill.getBigDecimal("startloanrate");
            // The rate is a percentage, so interest = principal × rate × year fraction / 100,
            // rounded half up to 2 places. For example, 1,000,000 at 3.6 over 45/360 gives
            // 1,000,000 × 3.6 × 0.125 / 100 = 4,500.00.
            BigDecimal interest = principal.multiply(rate).multiply(yearFraction(basis, start, end, days))
                    .divide(Constants.ONE_HUNDRED, 2, RoundingMode.HALF_UP);
            // This JSON keeps the figures behind the row's interest and is stored as text in
            // intdetail_tag.
            JSONObject detail = new JSONObject();
            detail.put("startdate", startIntDate);
            detail.put("enddate", endIntDate);
            detail.put("principal", principal);
            detail.put("rate", rate);
            detail.put("days", days);
            detail.put("interest", interest);
            int row = this.getModel().createNewEntryRow("entry");
            this.getModel().setValue("loanbillid", loanBill.get("id"), row);
            this.getModel().setValue("loannum", loanBill.get("billno"), row);
            // The bill's currency fills both the currency and the loancurrency of the row.
            this.getModel().setValue("currency", loanBill.get("currency"), row);
            this.getModel().setValue("loancurrency", loanBill.get("currency"), row);
            this.getModel().setValue("interestamt", interest, row);
            this.getModel().setValue("intdetail_tag", detail.toJSONString(), row);
        }
    }

    /**
     * Part of a year the days make: over 365 days for Actual/365, over the days of each year they
     * fall in for Actual/Actual, else (Actual/360, 30/360 or no basis) over 360 days.
     */
    private static BigDecimal yearFraction(String basis, LocalDate start, LocalDate end, long days) {
        // Fractions keep 12 places, so rounding happens only at the final 2-place step.
        if (BasisEnum.Actual_365.getValue().equals(basis)) {
            return BigDecimal.valueOf(days).divide(BigDecimal.valueOf(365), 12, RoundingMode.HALF_UP);
        }
        if (!BasisEnum.Actual_Actual.getValue().equals(basis)) {
            return BigDecimal.valueOf(days).divide(BigDecimal.valueOf(360), 12, RoundingMode.HALF_UP);
        }
        BigDecimal fraction = BigDecimal.ZERO;
        // Actual/Actual cuts the span at each 1 January and divides each piece by that year's
        // length. For example, 2023-12-01 to 2024-03-01 gives 31/365 + 60/366.
        for (LocalDate from = start; from.isBefore(end); from = from.withDayOfYear(1).plusYears(1)) {
            LocalDate yearEnd = from.withDayOfYear(1).plusYears(1);
            LocalDate to = end.isBefore(yearEnd) ? end : yearEnd;
            fraction = fraction.add(BigDecimal.valueOf(ChronoUnit.DAYS.between(from, to))
                    .divide(BigDecimal.valueOf(from.lengthOfYear()), 12, RoundingMode.HALF_UP));
        }
        return fraction;
    }

    /**
     * The calendar date is taken in the JVM default time zone.
     */
    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * This is also the entity that loadIntDetail queries for loan bills.
     */
    @Override
    protected String getEntityName() {
        return "cfm_loanbill";
    }
}
