/*
 * Drives the loan bill forms, the interest detail card and the loan bill lists through the shared
 * runner, one scenario per test. Each test first calls contract, which loads an organisation, a
 * currency, two banks, three product factories and contract 9001 into the cleared store, then
 * opens a form with script lines and checks model values, printed output or the last shown form.
 * Bills pushed from the contract open with PUSH, so their fields start from contract 9001, and
 * bills without it start blank. Some tests call data again to add or overwrite rows before opening
 * a form.
 */
package kd.tmc.cfm.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;

/** Loan bill form and its plug-ins, the interest detail card and the loan bill lists. */
public class LoanBillJobsTest extends FormTestSupport {

    /**
     * Parameters appended to an open line so that the form starts as a bill pushed from contract
     * 9001.
     */
    private static final String PUSH = " sourceentity=cfm_loancontractbill sourcebillid=9001";

    /**
     * Loads the shared reference data plus contract 9001 for the given loan type; extra is spliced
     * inside the contract object and must start with a comma, as in ", 'finproduct': 1001". The
     * contract lasts from 2026-01-01 to 2027-01-01, and its two syndicate rows give banks 201 and
     * 202 shares of 600 and 400 out of 1000.
     */
    private void contract(String loanType, String extra) {
        data("{'bos_org': [{'id': 100, 'number': 'ORG1'}], 'bd_currency': [{'id': 1, 'number': 'CNY'}],"
                + "'bd_finorginfo': [{'id': 201, 'number': 'B1'}, {'id': 202, 'number': 'B2'}],"
                + "'cfm_productfactory': [{'id': 500, 'number': 'PF1', 'loanexpireadjustrule': 'no_adjust', 'repaymentmode': 'dqhbdqhx', 'iscallint': true,"
                + "  'settleintmode': 'gdpljx', 'basis': 'Actual_365', 'rateadjustmethod': 'fixed'},"
                + " {'id': 501, 'number': 'PF2', 'repaymentmode': 'debx', 'iscallint': true, 'settleintmode': 'lsbq',"
                + "  'basis': 'Actual_360', 'rateadjustmethod': 'fixed', 'calcintway': 'postposition'},"
                + " {'id': 502, 'number': 'PF3', 'isloancommit': true}],"
                + "'cfm_loancontractbill': [{'id': 9001, 'billno': 'HT001', 'number': 'HT001', 'org': 100, 'currency': 1,"
                + " 'amount': 1000, 'notdrawamount': 1000, 'loantype': '" + loanType + "', 'billstatus': 'C',"
                + " 'bizdate': '2026-01-01', 'startdate': '2026-01-01', 'enddate': '2027-01-01', 'interesttype': 'fixed',"
                + " 'repaymentway': 'bqhbdqhx', 'settleintmode': 'gdpljx', 'basis': 'Actual_360', 'productfactory': 500,"
                + " 'banksyndicate_entry': [{'e_bank': 201, 'e_shareamount': 600}, {'e_bank': 202, 'e_shareamount': 400}]"
                + extra + "}]}");
    }

    /**
     * The pushed bill takes the contract reference, bill number and undrawn amount of 1000; the
     * expiry is then the start date plus the term, so 2026-02-01 plus 6m gives 2026-08-01.
     */
    @Test
    public void pushedBillStartsFromContractAndDerivesExpiry() {
        contract("loan", "");
        run("open cfm_loanbill_b_l" + PUSH);
        assertEquals(9001L, ((DynamicObject) value("loancontractbill")).getPkValue());
        assertEquals("HT001", value("contractbillno"));
        assertEquals(0, new BigDecimal(1000).compareTo((BigDecimal) value("notdrawamount")));
        run("set startintdate 2026-02-01", "set term 6m");
        assertEquals("2026-08-01", String.format("%tF", value("expiredate")));
    }

    /**
     * An expiry of 2025-01-01 is before the start interest date, and a business date of 2028-01-01
     * is after the contract end of 2027-01-01, so the runner reports both changes as cancelled
     * postbacks and prints the contract-date message.
     */
    @Test
    public void postBackRefusesDatesOutsideTheContract() {
        contract("loan", "");
        String out = run("open cfm_loanbill_b_l" + PUSH, "set startintdate 2026-02-01", "set term 6m",
                "set expiredate 2025-01-01", "set bizdate 2028-01-01");
        assertTrue(out.contains("postback cancelled: expiredate"));
        assertTrue(out.contains("postback cancelled: bizdate"));
        assertTrue(out.contains("提款日期不能晚于借款合同的到期日"));
        // After the business date but before the start interest date.
        assertTrue(run("set expiredate 2026-01-15").contains("起息日不能晚于到期日"));
    }

    /**
     * With no start rate, submit stops and asks through the confirmLoanRateCallback dialog;
     * answering yes finishes the submit and leaves the bill at status B.
     */
    @Test
    public void submitWithoutStartRateAsksAndPassesOnYes() {
        contract("loan", "");
        String out = run("open cfm_loanbill_b_l" + PUSH, "set drawamount 300", "set startintdate 2026-02-01",
                "set term 6m", "op submit");
        assertTrue(out.contains("op submit: cancelled"));
        assertTrue(out.contains("confirm[confirmLoanRateCallback]"));
        assertTrue(run("confirm - yes").contains("op submit: success"));
        assertEquals("B", value("billstatus"));
    }

    /**
     * Without a contract, submit is refused with the choose-a-contract message even when a rate is
     * set.
     */
    @Test
    public void submitNeedsContractAndPickersFilterByOrgCurrencyAndLeafAccount() {
        contract("loan", "");
        data("{'md_referrate': [{'id': 700, 'currency': 1}, {'id': 701, 'currency': 2}],"
                + "'bd_accountview': [{'id': 31, 'isleaf': false}, {'id': 32, 'isleaf': true}]}");
        run("open cfm_loanbill_b_l");
        assertTrue(run("set startloanrate 3", "op submit").contains("请先选择合同单"));
        run("open cfm_loanbill_b_l" + PUSH);
        // The bank account picker is filtered to the contract organisation 100.
        assertTrue(run("f7 accountbank").contains("company = 100"));
        // The reference rate picker is cancelled until a start interest date exists; after that it
        // shows only rate 700, which is in currency 1, the contract currency.
        assertTrue(run("f7 referencerate").contains("f7 referencerate: cancelled"));
        assertTrue(run("set startintdate 2026-02-01", "f7 referencerate").contains("currency.id = 1] ids=[700]"));
        // Only the leaf account 32 passes the filter of this picker.
        assertTrue(run("f7 loancraccount").contains("ids=[32]"));
    }

    @Test
    public void accountFillsPlanAndInterestRowsAndDebtorFillsItsText() {
        contract("loan", "");
        data("{'am_accountbank': [{'id': 801, 'company': 100}], 'bos_org': [{'id': 101, 'name': 'Branch'}]}");
        // The rows are created before the account is set, because the change copies the account
        // into row 0 of the repayment plan and interest entries.
        run("open cfm_loanbill_b_l" + PUSH, "newrow repayplan_entry", "newrow interest_entry", "set accountbank 801");
        assertEquals(801L, ((DynamicObject) value("repayaccount", 0)).getPkValue());
        assertEquals(801L, ((DynamicObject) value("intaccount", 0)).getPkValue());
        run("set debtor 101");
        assertEquals("Branch", value("textdebtor"));
    }

    /**
     * Bill 9101 is still at status A, so the push is cancelled; bill 9103 is an ec bill whose
     * confirm status is not confirmed, so it is refused with a message; only the audited, drawn
     * bill 9102 opens the repayment bill.
     */
    @Test
    public void pushToRepaymentNeedsAnAuditedDrawnBill() {
        contract("loan", "");
        data("{'cfm_loanbill': [{'id': 9101, 'billno': 'JJ1', 'billstatus': 'A', 'notrepayamount': 100, 'loancontractbill': 9001},"
                + " {'id': 9102, 'billno': 'JJ2', 'billstatus': 'C', 'drawtype': 'drawed', 'notrepayamount': 100, 'loancontractbill': 9001},"
                + " {'id': 9103, 'loantype': 'ec', 'confirmstatus': 'registrying', 'billstatus': 'C', 'drawtype': 'drawed', 'notrepayamount': 100}]}");
        assertTrue(run("open cfm_loanbill pk=9101", "op pushtorepaymentbill").contains("op pushtorepaymentbill: cancelled"));
        assertTrue(run("open cfm_loanbill_e_l pk=9103", "op pushtorepaymentbill").contains("单据的确认状态不是已确认"));
        run("open cfm_loanbill pk=9102", "op pushtorepaymentbill");
        assertEquals("cfm_repaymentbill", view().getLastShownForm().getFormId());
    }

    /**
     * A submitted bill (status B) closes without the unsaved-changes prompt even after a field has
     * been edited.
     */
    @Test
    public void closingSubmittedBillSkipsChangeCheck() {
        contract("loan", "");
        data("{'cfm_loanbill': [{'id': 9101, 'billno': 'JJ1', 'billstatus': 'B', 'loancontractbill': 9001}]}");
        assertFalse(run("open cfm_loanbill pk=9101", "set drawamount 5", "close").contains("unsaved changes"));
    }

    /**
     * The first redeem date is the start interest date plus the first redeem term, so 2026-02-01
     * plus 1y gives 2027-02-01.
     */
    @Test
    public void bondBillDerivesFirstRedeemDate() {
        contract("bond", "");
        run("open cfm_loanbill_bond" + PUSH, "set startintdate 2026-02-01", "set firstredeemterm 1y");
        assertEquals("2027-02-01", String.format("%tF", value("firstredeemdate")));
    }

    /**
     * The contract currency is copied, but the contract's renewal expiry is not; switching the
     * bill to currency 2 takes the 2-to-1 exchange rate of 7 that is effective from 2026-01-01.
     */
    @Test
    public void pushedBillTakesContractCurrencyButNotItsExtension() {
        contract("loan", ", 'renewalexpiredate': '2027-06-01'");
        data("{'bd_currency': [{'id': 2, 'number': 'USD'}],"
                + "'bd_exrate': [{'sourcecurrency': 2, 'targetcurrency': 1, 'effdate': '2026-01-01', 'rate': 7}]}");
        run("open cfm_loanbill_b_l" + PUSH);
        assertEquals(1L, ((DynamicObject) value("contractcny")).getPkValue());
        assertNull(value("renewalexpiredate"));
        run("set currency 2");
        assertEquals(0, new BigDecimal(7).compareTo((BigDecimal) value("convertrate")));
    }

    /**
     * A bill stored under cfm_loanbill_bond still shows its latest rate of 2.8 and can push to a
     * repayment bill.
     */
    @Test
    public void bondBillIsReadWithTheLoanBills() {
        contract("bond", "");
        data("{'cfm_loanbill_bond': [{'id': 9301, 'billstatus': 'C', 'drawtype': 'drawed', 'notrepayamount': 100,"
                + " 'loancontractbill': 9001, 'rateadjust_entry': [{'ra_effectdate': '2026-01-01', 'ra_yearrate': 2.8}]}]}");
        run("open cfm_loanbill_bond pk=9301", "op pushtorepaymentbill");
        assertEquals(0, new BigDecimal("2.8").compareTo((BigDecimal) value("latestrate")));
        assertEquals("cfm_repaymentbill", view().getLastShownForm().getFormId());
    }

    /**
     * Audit of a bill at status A fails, yet the drawn amount typed beforehand stays at 250 and
     * the status stays A.
     */
    @Test
    public void auditOfUnsubmittedBillFailsAndKeepsTypedValues() {
        contract("loan", "");
        data("{'cfm_loanbill': [{'id': 9101, 'billno': 'JJ1', 'billstatus': 'A', 'loancontractbill': 9001}]}");
        assertTrue(run("open cfm_loanbill pk=9101", "set drawamount 250", "op audit").contains("op audit: failed"));
        assertEquals(0, new BigDecimal(250).compareTo((BigDecimal) value("drawamount")));
        assertEquals("A", value("billstatus"));
    }

    /**
     * Without a contract there are no shares to rescale, so the typed amount of 100 is kept as is.
     */
    @Test
    public void syndicatedDrawRescalesShares() {
        contract("sl", "");
        data("{'bd_finorginfo': [{'id': 203}]}");
        run("open cfm_loanbill", "set loantype sl", "set drawamount 100");
        assertEquals(0, new BigDecimal(100).compareTo((BigDecimal) value("drawamount")));
        // Rows 0 and 1 hold the contract banks, row 2 has no bank and row 3 holds bank 203, which
        // is not on the contract. Drawing 500 scales the contract shares 600 and 400 out of 1000
        // to 300 and 200, and row 3 gets 0.
        run("open cfm_loanbill" + PUSH, "newrow banksyndicate_entry", "set e_bank#0 201",
                "newrow banksyndicate_entry", "set e_bank#1 202", "newrow banksyndicate_entry",
                "newrow banksyndicate_entry", "set e_bank#3 203", "set drawamount 500");
        assertEquals(0, new BigDecimal(300).compareTo((BigDecimal) value("e_shareamount", 0)));
        assertEquals(0, new BigDecimal(200).compareTo((BigDecimal) value("e_shareamount", 1)));
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) value("e_shareamount", 3)));
    }

    /**
     * With one contract bank holding all 1000, a draw of 700 gives that bank the whole 700.
     */
    @Test
    public void oneBankTakesTheWholeDraw() {
        contract("sl", "");
        data("{'cfm_loancontractbill': [{'id': 9001, 'amount': 1000, 'loantype': 'sl', 'banksyndicate_entry': [{'e_bank': 201, 'e_shareamount': 1000}]}]}");
        run("open cfm_loanbill" + PUSH, "newrow banksyndicate_entry", "set e_bank#0 201", "set drawamount 700");
        assertEquals(0, new BigDecimal(700).compareTo((BigDecimal) value("e_shareamount", 0)));
    }

    /**
     * Changing the drawn amount empties the row's credit limit and sets its credit amount to zero.
     */
    @Test
    public void lendingChangesClearSyndicateCreditAndBankPickerIsLimited() {
        contract("sl", "");
        data("{'cfm_creditlimit': [{'id': 800}]}");
        run("open cfm_loanbill" + PUSH, "newrow banksyndicate_entry", "set e_bank#0 201",
                "set e_bankcreditlimit#0 800", "set e_bankcreditamt#0 50");
        run("set drawamount 10");
        assertNull(value("e_bankcreditlimit", 0));
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) value("e_bankcreditamt", 0)));
        data("{'bd_finorgtype': [{'id': 11, 'number': 'FI-014'}, {'id': 12, 'number': 'FI-050'}],"
                + "'bd_finorginfo': [{'id': 203, 'finorgtype': 11}, {'id': 204, 'finorgtype': 12}]}");
        // The bank picker filter names the finance organisation types FI-014 and FI-031, so bank
        // 203 (FI-014) is listed and bank 204 (FI-050) is not.
        assertTrue(run("f7 e_bank#0").contains("finorgtype.number in ('FI-014','FI-031')] ids=[203]"));
    }

    @Test
    public void eachSyndicateRowListsItsBankLimitsAndUsesItsOwnOnSave() {
        contract("sl", ", 'finproduct': 1001");
        // Shared fields of an open credit limit; the bank id is appended last by each use.
        String limit = "'org': 100, 'currency': 1, 'isclose': '0', 'finorg': ";
        data("{'cfm_financingvarieties': [{'id': 1001, 'name': 'Bank loan'}], 'cfm_creditlimit': [{'id': 800, " + limit + "201},"
                + " {'id': 801, " + limit + "202}, {'id': 802, 'org': 100, 'currency': 1, 'isclose': '1', 'finorg': 201}]}");
        run("open cfm_loanbill" + PUSH, "set drawamount 1000", "newrow banksyndicate_entry", "newrow banksyndicate_entry",
                "set e_bank#0 201", "set e_shareamount#0 600", "set e_bank#1 202", "set e_shareamount#1 400");
        // Row 0 holds bank 201, so only limit 800 is listed; 801 belongs to bank 202 and 802 is
        // closed.
        assertTrue(run("f7 e_bankcreditlimit#0").contains("ids=[800]"));
        run("set e_bankcreditlimit#0 800", "set e_bankcreditlimit#1 801", "op save");
        // Saving writes one credit use per syndicate row, in row order, and each use carries the
        // row's credit limit, the row id as sourcebillentryid and the row share as realamt.
        java.util.List<DynamicObject> uses = kd.bos.orm.DataStore.find("cfm_credituse");
        assertEquals(2, uses.size());
        for (int i = 0; i < 2; i++) {
            DynamicObject row = view().getModel().getEntryRowEntity("banksyndicate_entry", i);
            DynamicObject use = uses.get(i);
            assertEquals(row.getDynamicObject("e_bankcreditlimit").getPkValue(), use.getDynamicObject("creditlimit").getPkValue());
            assertEquals(row.getPkValue(), use.get("sourcebillentryid"));
            assertEquals(0, row.getBigDecimal("e_shareamount").compareTo(use.getBigDecimal("realamt")));
        }
    }

    /**
     * Product factory 502 is a loan commitment product, so the row's credit amount of 70 comes
     * from the contract's unreleased credit use on limit 800; unlike the plain case, a draw change
     * then keeps the limit.
     */
    @Test
    public void loanCommitmentProductFillsRowsFromContractCreditUse() {
        contract("sl", ", 'productfactory': 502");
        data("{'cfm_creditlimit': [{'id': 800, 'isclose': '0'}],"
                + "'cfm_credituse': [{'sourcebillid': 9001, 'isrelease': '0', 'creditlimit': 800, 'realamt': 70, 'currency': 1}],"
                + "'cfm_loanbill': [{'id': 9101, 'billno': 'JJ1', 'billstatus': 'A', 'loantype': 'sl', 'loancontractbill': 9001,"
                + " 'productfactory': 502, 'banksyndicate_entry': [{'e_bank': 201, 'e_bankcreditlimit': 800}]}]}");
        run("open cfm_loanbill pk=9101");
        assertEquals(0, new BigDecimal(70).compareTo((BigDecimal) value("e_bankcreditamt", 0)));
        run("set drawamount 10");
        assertEquals(800L, ((DynamicObject) value("e_bankcreditlimit", 0)).getPkValue());
    }

    /**
     * Two guarantee uses point at limit 800, so setting it adds two guarantee rows, and row 0
     * holds contract 60 although its use comes second in the data; clearing the limit removes both
     * rows.
     */
    @Test
    public void syndicateLimitOnLoanBillAddsGuaranteeRows() {
        contract("sl", "");
        data("{'cfm_creditlimit': [{'id': 800}], 'gm_guaranteecontract': [{'id': 60, 'amount': 5000}, {'id': 63}],"
                + "'gm_guaranteeuse': [{'id': 62, 'gsrcbillid': 800, 'gcontract': 63}, {'id': 61, 'gsrcbillid': 800, 'gcontract': 60, 'gratio': 100}]}");
        run("open cfm_loanbill" + PUSH, "newrow banksyndicate_entry", "set e_bankcreditlimit#0 800");
        assertEquals(2, view().getModel().getEntryRowCount("entry_gcontract"));
        assertEquals(60L, ((DynamicObject) value("gcontract", 0)).getPkValue());
        run("set e_bankcreditlimit#0 null");
        assertEquals(0, view().getModel().getEntryRowCount("entry_gcontract"));
    }

    /**
     * Picking factory 501 copies its repayment mode debx into repaymentway, sets ratesign to add
     * and locks it. Picking 500, the contract's own factory, brings back the contract values
     * bqhbdqhx and Actual_360 instead of the factory values. On a bill without a contract,
     * clearing the factory keeps debx but unlocks ratesign again.
     */
    @Test
    public void otherProductFactoryCopiesItsSettingsAndOwnRestores() {
        contract("loan", "");
        run("open cfm_loanbill_b_l" + PUSH, "set productfactory 501");
        assertEquals("debx", value("repaymentway"));
        assertEquals("add", value("ratesign"));
        assertFalse(view().isEnabled("ratesign"));
        run("set productfactory 500");
        assertEquals("bqhbdqhx", value("repaymentway"));
        assertEquals("Actual_360", value("basis"));
        run("open cfm_loanbill_b_l", "set productfactory 501", "set productfactory null");
        assertEquals("debx", value("repaymentway"));
        assertTrue(view().isEnabled("ratesign"));
    }

    /**
     * Rows are ordered by interest start date, so the 2026-01-01 row with amount 10 comes first,
     * and each row takes the bill currency 1. Entry 2 has no sub-rows, so opening its card prints
     * a tip.
     */
    @Test
    public void interestCardListsSubRowsByStartDate() {
        contract("loan", "");
        data("{'cfm_loanbill': [{'id': 9101, 'currency': 1, 'datasource': 'cfm', 'interest_entry': [{'id': 1, 'interest_subentry': ["
                + " {'intereststartdate': '2026-02-01', 'interestamount': 20}, {'intereststartdate': '2026-01-01', 'interestamount': 10}]},"
                + " {'id': 2}]}]}");
        run("open cfm_intcaldetailcard loanBillId=9101 interestEntryId=1");
        assertEquals(0, BigDecimal.TEN.compareTo((BigDecimal) value("interestamount", 0)));
        assertEquals(1L, ((DynamicObject) value("currency", 1)).getPkValue());
        assertTrue(run("open cfm_intcaldetailcard loanBillId=9101 interestEntryId=2").contains("tip:"));
    }

    /**
     * Bill A ignores the rate effective in 2099 and shows 3.3. Bill B was closed out on
     * 2026-02-01, so it shows the 3.1 that was in force then. Bill C has no rate rows and shows 0.
     */
    @Test
    public void loanBillListShowsLatestRate() {
        data("{'cfm_loanbill': ["
                + " {'id': 1, 'billno': 'A', 'rateadjust_entry': [{'ra_effectdate': '2026-01-01', 'ra_yearrate': 3.1}, {'ra_effectdate': '2026-03-01', 'ra_yearrate': 3.3}, {'ra_effectdate': '2099-01-01', 'ra_yearrate': 9}]},"
                + " {'id': 2, 'billno': 'B', 'drawtype': 'closeout', 'cleardate': '2026-02-01', 'rateadjust_entry': [{'ra_effectdate': '2026-01-01', 'ra_yearrate': 3.1}, {'ra_effectdate': '2026-03-01', 'ra_yearrate': 3.3}]},"
                + " {'id': 3, 'billno': 'C'}]}");
        String out = run("open cfm_loanbill_list");
        assertTrue(out.contains("list[0].latestrate = 3.3"));
        assertTrue(out.contains("list[1].latestrate = 3.1"));
        assertTrue(out.contains("list[2].latestrate = 0"));
    }

    /**
     * The use of 400 is 40% of the 1000 drawn, so paid principal is 300 × 40% = 120, unpaid use is
     * 400 − 120 = 280, paid interest is 10 × 40% = 4 and unpaid interest is 50 × 40% = 20.
     */
    @Test
    public void unifyReturnListFillsShares() {
        data("{'bd_currency': [{'id': 1, 'amtprecision': 2}],"
                + "'cfm_loanbill': [{'id': 9101, 'drawamount': 1000, 'repayamount': 300, 'payinterestamount': 10, 'calculaterateamount': 50}],"
                + "'cfm_loanbill_unifyreturn': [{'id': 1, 'currency': 1, 'unifyloanuse_entry': [{'u_useamt': 400, 'u_loanbillid': 9101}]}]}");
        String out = run("open cfm_loanbill_unifyreturn_list");
        assertTrue(out.contains("unifyloanuse_entry.u_payamt = 120\n"));
        assertTrue(out.contains("unifyloanuse_entry.u_useloanamt = 280\n"));
        assertTrue(out.contains("unifyloanuse_entry.u_payint = 4\n"));
        assertTrue(out.contains("unifyloanuse_entry.u_notpayint = 20\n"));
    }

    /**
     * Only the two bond bills are listed, not the plain loan bill 3; the term is blank for the
     * perpetual bond product 1 and stays 5y for product 2.
     */
    @Test
    public void bondListBlanksPerpetualBondTerm() {
        data("{'cfm_financingvarieties': [{'id': 1, 'perpetualbond': true}, {'id': 2}],"
                + "'cfm_loanbill_bond': [{'id': 1, 'finproduct': 1, 'term': '5y', 'expiredate': '2031-01-01'},"
                + " {'id': 2, 'finproduct': 2, 'term': '5y', 'expiredate': '2031-01-01'}], 'cfm_loanbill': [{'id': 3, 'term': '1y'}]}");
        String out = run("open cfm_loanbill_bond_list");
        assertTrue(out.contains("list billlistap: 2 rows"));
        assertTrue(out.contains("list[0].term = \n"));
        assertTrue(out.contains("list[1].term = 5y"));
    }
}
