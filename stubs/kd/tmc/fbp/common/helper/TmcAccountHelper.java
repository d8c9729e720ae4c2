// Replacement of the treasury base library (kd.tmc.fbp): bank account filters
package kd.tmc.fbp.common.helper;

import kd.bos.orm.query.QFilter;

public class TmcAccountHelper {

    /** Bank accounts (am_accountbank) opened by the org; no org gives a filter that matches none. */
    public static QFilter getAccountBankFilterByOrg(long orgId) {
        return new QFilter("company", "=", orgId);
    }
}
