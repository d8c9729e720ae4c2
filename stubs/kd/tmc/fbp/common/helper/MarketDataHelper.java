// Replacement of the treasury base library (kd.tmc.fbp): reference rate quotes of several rate numbers
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class MarketDataHelper {

    static final String QUOTE_ENTITY = "md_referratequote";

    /**
     * Per rate number, the quote in force at endDate (the latest on or before it) followed by the
     * older quotes back to startDate, newest first. Numbers without quotes are left out.
     */
    public static Map<String, Map<Date, BigDecimal>> batchReferRate(Set<String> numbers, Date startDate, Date endDate) {
        Map<String, Map<Date, BigDecimal>> result = new HashMap<>();
        for (String number : numbers) {
            List<DynamicObject> quotes = DataStore.find(QUOTE_ENTITY, new QFilter("number", "=", number),
                    new QFilter("ratedate", "<=", endDate));
            quotes.sort(Comparator.comparing((DynamicObject q) -> q.getDate("ratedate")).reversed());
            Map<Date, BigDecimal> rates = new LinkedHashMap<>();
            for (DynamicObject q : quotes) {
                if (rates.isEmpty() || startDate == null || !q.getDate("ratedate").before(startDate)) {
                    rates.put(q.getDate("ratedate"), q.getBigDecimal("rate"));
                }
            }
            if (!rates.isEmpty()) {
                result.put(number, rates);
            }
        }
        return result;
    }
}
