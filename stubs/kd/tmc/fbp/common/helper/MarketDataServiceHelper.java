// Replacement of the treasury base library (kd.tmc.fbp): reference rate quotes read from the store
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/** Quotes are records of md_referratequote: number (rate number), ratedate, rate. */
public class MarketDataServiceHelper {

    /** The latest quote of the rate number on or before the date, or null; isNew is not used here. */
    public static BigDecimal referRate(String number, Date date, boolean isNew) {
        Map<Date, BigDecimal> quotes = MarketDataHelper.batchReferRate(java.util.Collections.singleton(number), null, date)
                .get(number);
        return quotes == null || quotes.isEmpty() ? null : quotes.values().iterator().next();
    }
}
