// Replacement of the treasury base library (kd.tmc.fbp): base currency and exchange rates
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class TmcBusinessBaseHelper {

    /** The base currency (basecurrency) of the org, or null. */
    public static DynamicObject getCasBaseCurrency(Long orgId) {
        DynamicObject org = DataStore.get("bos_org", orgId);
        return org == null ? null : org.getDynamicObject("basecurrency");
    }

    /**
     * The rate from srcCurrencyId to tgtCurrencyId in force at date (bd_exrate, latest effdate on
     * or before it): 1 for one currency, null when none is stored.
     */
    public static BigDecimal getExchangeRateNew(Long srcCurrencyId, Long tgtCurrencyId, Long companyId, Date date) {
        if (srcCurrencyId.equals(tgtCurrencyId)) {
            return BigDecimal.ONE;
        }
        DynamicObject latest = null;
        for (DynamicObject rate : DataStore.find("bd_exrate", new QFilter("sourcecurrency", "=", srcCurrencyId),
                new QFilter("targetcurrency", "=", tgtCurrencyId), new QFilter("effdate", "<=", date))) {
            if (latest == null || rate.getDate("effdate").after(latest.getDate("effdate"))) {
                latest = rate;
            }
        }
        return latest == null ? null : latest.getBigDecimal("rate");
    }
}
