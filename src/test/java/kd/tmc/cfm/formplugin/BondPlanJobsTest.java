/*
 * Tests the rules of the bond issue plan form by running scripted commands, most of which apply
 * only once sync draw is on. BASE seeds an org, currency 1, reference rate 700 with a 3.45 quote
 * and bond limit 90. syncOn opens a new plan with amount 1000, a 3y term and currency 1, and turns
 * sync draw on, so most tests start from that header. Tests then set fields or add entry rows and
 * check values, flags or the output text. Amounts are compared with compareTo, so differences in
 * BigDecimal scale do not fail an assertion.
 */
package kd.tmc.cfm.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;

/** Bond issue plan: its sync-draw rules (through BondLoanBillEdit) and investor credit limits. */
public class BondPlanJobsTest extends FormTestSupport {

    private static final String BASE = "{'bos_org': [{'id': 100}], 'bd_currency': [{'id': 1, 'number': 'CNY'}],"
            + "'md_referrate': [{'id': 700, 'number': 'LPR1Y'}],"
            + "'md_referratequote': [{'number': 'LPR1Y', 'ratedate': '2026-01-01', 'rate': 3.45}],"
            + "'cfm_bondlimit': [{'id': 90}]}";

    /** A new plan with its header filled and sync draw turned on. */
    private String syncOn() {
        data(BASE);
        return run("open cfm_bondplan", "set amount 1000", "set startdate 2026-01-01", "set term 3y",
                "set enddate 2029-01-01", "set currency 1", "set issyncdraw true");
    }

    /**
     * Casts a model value to BigDecimal, so it throws ClassCastException if the field holds
     * another type.
     */
    private BigDecimal decimal(Object value) {
        return (BigDecimal) value;
    }

    @Test
    public void syncDrawCopiesHeaderAndSetsMarksThenClears() {
        syncOn();
        // Turning sync draw on copies the header amount 1000, term 3y and currency 1 into the sync
        // fields and makes syncbizdate required. Turning it off clears the investor rows and
        // syncterm and drops that requirement.
        assertEquals(0, new BigDecimal(1000).compareTo(decimal(value("syncdrawamount"))));
        assertEquals("3y", value("syncterm"));
        assertEquals(1L, ((DynamicObject) value("syncdrawcurrency")).getPkValue());
        assertTrue(view().isMustInput("syncbizdate"));
        run("newrow investor_entry", "set issyncdraw false");
        assertEquals(0, view().getModel().getEntryRowCount("investor_entry"));
        assertEquals("", value("syncterm"));
        assertFalse(view().isMustInput("syncbizdate"));
    }

    @Test
    public void rulesAreIdleWhileSyncDrawIsOff() {
        data(BASE);
        // Sync draw is off, so the org change leaves bond limit 90 in place, unlike
        // orgChangeClearsBondLimitAndInvestorsSumSelfSubscription, where the same change clears
        // it.
        run("open cfm_bondplan", "set org 100", "set syncoccupybondlimit 90", "set currency 1");
        assertEquals(90L, ((DynamicObject) value("syncoccupybondlimit")).getPkValue());
    }

    @Test
    public void termAndExpiryDeriveFromEachOther() {
        syncOn();
        // A 2y term from the start date puts the expiry two years on. Moving the business date two
        // months later recomputes the term back from that expiry as 1Y10M.
        run("set syncterm 2y");
        assertEquals("2028-01-01", String.format("%tF", value("expiredate")));
        run("set syncbizdate 2026-03-01");
        assertEquals("1Y10M", value("syncterm"));
    }

    @Test
    public void conditionFlagsAndRemainingAmounts() {
        syncOn();
        // Row 0 takes 300 of the 1000 issue amount, which leaves 700 remaining. A row 1 of 900
        // would bring the total to 1200, above the issue amount, so it is refused with a tip and
        // reset to zero.
        run("set issetcond_s true", "newrow condition_entry_s", "set recamt_es#0 300");
        assertEquals(0, new BigDecimal(700).compareTo(decimal(value("remaitamt_es", 0))));
        String out = run("newrow condition_entry_s", "set recamt_es#1 900");
        assertTrue(out.contains("tip: 金额合计不能大于发行金额"));
        assertEquals(0, BigDecimal.ZERO.compareTo(decimal(value("recamt_es", 1))));
        // Turning the condition flag off removes every row and locks the entry.
        run("set issetcond_s false");
        assertEquals(0, view().getModel().getEntryRowCount("condition_entry_s"));
        assertFalse(view().isEnabled("condition_entry_s"));
    }

    @Test
    public void exerciseAndAdjustDatesAreChecked() {
        syncOn();
        // Row 1's exercise date falls before row 0's, so it is cleared.
        run("set issetcond_b true", "newrow condition_entry_b", "set exercisedate_eb#0 2027-01-01",
                "newrow condition_entry_b", "set exercisedate_eb#1 2026-06-01");
        assertNull(value("exercisedate_eb", 1));
        // An exercise date on the adjust entry fills the after-adjust interest date with the same
        // day, and an adjust date set before the exercise date is cleared.
        run("newrow condition_entry_t", "set exercisedate_et#0 2027-01-01");
        assertEquals("2027-01-01", String.format("%tF", value("afteradjustinterdate_et", 0)));
        run("set afteradjustinterdate_et#0 2026-12-01");
        assertNull(value("afteradjustinterdate_et", 0));
    }

    @Test
    public void afterAdjustRatesFollowPointsAndTypedRates() {
        syncOn();
        // Each row's after-adjust rate builds on the previous row's, and the first on
        // syncstartloanrate, with points read as hundredths of a percent. Row 0 is 3 + 0.50 = 3.5,
        // and row 1 is recomputed from it as 3.5 - 0.20 = 3.3.
        run("set syncstartloanrate 3", "newrow condition_entry_t", "newrow condition_entry_t",
                "set adjustdir_et#1 subtract", "set adjustpoint_et#1 20",
                "set adjustdir_et#0 add", "set adjustpoint_et#0 50");
        assertEquals(0, new BigDecimal("3.5").compareTo(decimal(value("afteradjustrate_et", 0))));
        assertEquals(0, new BigDecimal("3.3").compareTo(decimal(value("afteradjustrate_et", 1))));
        // A typed rate works backwards: 2.8 against the start rate 3 gives direction subtract and
        // 20 points, and row 1 then becomes 2.8 - 0.20 = 2.6.
        run("set afteradjustrate_et#0 2.8");
        assertEquals("subtract", value("adjustdir_et", 0));
        assertEquals(0, new BigDecimal(20).compareTo(decimal(value("adjustpoint_et", 0))));
        assertEquals(0, new BigDecimal("2.6").compareTo(decimal(value("afteradjustrate_et", 1))));
    }

    @Test
    public void orgChangeClearsBondLimitAndInvestorsSumSelfSubscription() {
        syncOn();
        // With sync draw on, changing the org clears the chosen bond limit.
        run("set syncoccupybondlimit 90", "set org 100");
        assertNull(value("syncoccupybondlimit"));
        // Only row 0 is self-subscribed, so the total is its 100 and row 1's 40 is left out.
        run("newrow investor_entry", "set e_investamount#0 100", "set e_isselfsubscribe#0 true",
                "newrow investor_entry", "set e_investamount#1 40");
        assertEquals(0, new BigDecimal(100).compareTo(decimal(value("syncselfsubscribeamt"))));
    }

    @Test
    public void repaymentSettleModeAndBondTypeRules() {
        syncOn();
        // Repayment way zdyhk enables the settle mode, and gdpljx then shows and requires the
        // settled-interest plan. Way debx locks the settle mode and requires a stage plan.
        run("set repaymentway zdyhk");
        assertTrue(view().isEnabled("settleintmode"));
        run("set settleintmode gdpljx");
        assertTrue(view().isVisible("interestsettledplan"));
        assertTrue(view().isMustInput("interestsettledplan"));
        run("set repaymentway debx");
        assertFalse(view().isEnabled("settleintmode"));
        assertTrue(view().isMustInput("stageplan"));
        // Bond type floatratebond switches the interest type to float and makes the reference rate
        // required.
        run("set bondtype floatratebond");
        assertEquals("float", value("interesttype"));
        assertTrue(view().isMustInput("referencerate"));
    }

    @Test
    public void floatRateStartsFromQuoteLessPoints() {
        syncOn();
        // The 3.45 quote of rate 700 less 50 points gives 3.45 - 0.50 = 2.95 as the start rate.
        run("set bondtype floatratebond", "set referencerate 700", "set startintdate 2026-03-01",
                "set ratesign subtract", "set ratefloatpoint 50");
        assertEquals(0, new BigDecimal("2.95").compareTo(decimal(value("syncstartloanrate"))));
    }

    @Test
    public void entryOperationsAreChecked() {
        syncOn();
        run("set issetcond_s true", "newrow condition_entry_s");
        // Adding a row is refused while the only condition row is still blank. After that row is
        // filled and a second row is added, deleting the selected row 0 is refused too.
        assertTrue(run("op newentrys entryId=condition_entry_s").contains("op newentrys: cancelled"));
        run("set exercisedate_es#0 2027-01-01", "set recamt_es#0 100", "newrow condition_entry_s", "row condition_entry_s 0");
        assertTrue(run("op deleteentrys entryId=condition_entry_s").contains("op deleteentrys: cancelled"));
        assertTrue(run("op quickbuilder").contains("op quickbuilder: success"));
        // Selecting a plus-point row shows resetconditionflex, and deleteentryer on that row is
        // cancelled.
        run("set issetpluspoint true", "newrow pluspoint_entry", "row pluspoint_entry 0");
        assertTrue(view().isVisible("resetconditionflex"));
        assertTrue(run("op deleteentryer").contains("op deleteentryer: cancelled"));
    }

    @Test
    public void savedPlanReplaysRulesAndFillsInvestorCreditWithoutChange() {
        data(BASE);
        data("{'cfm_creditlimit': [{'id': 800}],"
                + "'cfm_bondplan': [{'id': 77, 'billstatus': 'A', 'issyncdraw': true, 'amount': 1000, 'currency': 1,"
                + " 'syncbizdate': '2026-01-01', 'expiredate': '2027-07-01', 'interesttype': 'agree',"
                + " 'condition_entry_s': [{'recamt_es': 100}, {'recamt_es': 200}],"
                + " 'investor_entry': [{'id': 5, 'e_creditlimit_inv': 800, 'e_investamount': 300}]}],"
                + "'cfm_credituse': [{'sourcebillid': 77, 'sourcebillentryid': 5, 'isrelease': '0', 'creditlimit': 800, 'realamt': 300, 'currency': 1}]}");
        // Opening saved plan 77 replays the rules: the interest type stays agree, syncterm is
        // derived from business date to expiry as 1Y6M, and the sync draw amount becomes required.
        run("open cfm_bondplan pk=77");
        assertEquals("agree", value("interesttype"));
        assertEquals("1Y6M", value("syncterm"));
        assertTrue(view().isMustInput("syncdrawamount"));
        // Of the two condition rows only row 1 stays editable.
        assertFalse(view().isEnabled("recamt_es#0"));
        assertTrue(view().isEnabled("recamt_es#1"));
        // Investor entry 5 shows 300 from the unreleased credit-use row keyed to bill 77 and entry
        // 5, and filling that value leaves the model unchanged.
        assertEquals(0, new BigDecimal(300).compareTo(decimal(value("e_creditamt_inv", 0))));
        assertFalse(view().getModel().getDataChanged());
    }

    @Test
    public void investorPickerListsItsLimitsAndInvestorOrCurrencyChangesRefreshRows() {
        data(BASE);
        data("{'bd_currency': [{'id': 2}], 'bd_finorginfo': [{'id': 301}, {'id': 302}], 'cfm_creditlimit': ["
                + " {'id': 900, 'org': 100, 'finorg': 301, 'currency': 1, 'isclose': '0'}, {'id': 901, 'org': 100, 'finorg': 302, 'currency': 1, 'isclose': '0'}],"
                + "'cfm_bondplan': [{'id': 77, 'billstatus': 'A', 'org': 100, 'amount': 1000, 'currency': 1, 'investor_entry': ["
                + " {'id': 5, 'e_investorid': 301, 'e_investamount': 300, 'e_creditlimit_inv': 900},"
                + " {'id': 6, 'e_investorid': 302, 'e_investamount': 700, 'e_creditlimit_inv': 901}]}],"
                + "'cfm_credituse': [{'sourcebillid': 77, 'sourcebillentryid': 6, 'isrelease': '0', 'creditlimit': 901, 'realamt': 650, 'currency': 1}]}");
        run("open cfm_bondplan pk=77");
        // Row 1 (entry 6) shows 650 from its credit-use row, not its 700 invest amount.
        assertEquals(0, new BigDecimal(650).compareTo(decimal(value("e_creditamt_inv", 1))));
        // The limit picker for row 1 lists only 901, the open limit for org 100 and currency 1
        // whose finorg is that row's investor 302.
        assertTrue(run("f7 e_creditlimit_inv#1").contains("ids=[901]"));
        // A plan currency change is written into the credit currency of both investor rows.
        run("set currency 2");
        assertEquals(2L, ((DynamicObject) value("e_creditcurrency_inv", 0)).getPkValue());
        assertEquals(2L, ((DynamicObject) value("e_creditcurrency_inv", 1)).getPkValue());
        // Moving row 0 to investor 302 clears that row's limit 900, while row 1 keeps 901.
        run("set e_investorid#0 302");
        assertNull(value("e_creditlimit_inv", 0));
        assertEquals(901L, ((DynamicObject) value("e_creditlimit_inv", 1)).getPkValue());
    }
}
