/*
 * Tests the loan contract forms and the contract lists by running scripted commands against seeded
 * rows. The checks cover defaults, derived terms and dates, pickers, operations, rates, and credit
 * and guarantee bookkeeping. BASE seeds org 100 with base currency 1, bank 200, variety 1001 and
 * reference rate 700. The contract helper adds contract 9001 with a chosen bill status and undrawn
 * amount, and newContract fills a fresh form with creditor 200 and amount 2000. Some tests read
 * cfm_credituse rows from DataStore after a save to check what was booked.
 */
package kd.tmc.cfm.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Loan contract form, its credit limit, guarantee and repayment tab plug-ins, and the contract lists. */
public class ContractJobsTest extends FormTestSupport {

    private static final String BASE = "{'bos_org': [{'id': 100, 'number': 'ORG1', 'basecurrency': 1}],"
            + "'bd_currency': [{'id': 1, 'number': 'CNY'}], 'bos_user': [{'id': 5, 'name': 'Clerk'}],"
            + "'bd_finorginfo': [{'id': 200, 'number': 'BK1'}],"
            + "'cfm_financingvarieties': [{'id': 1001, 'name': 'Bank loan', 'finsource': 'loan', 'enable': true}],"
            + "'md_referrate': [{'id': 700, 'number': 'LPR1Y'}]}";

    /**
     * The status and undrawn amount are spliced into the JSON as raw text, so notDrawn must be a
     * number literal.
     */
    private void contract(String status, String notDrawn) {
        data(BASE);
        data("{'cfm_loancontractbill': [{'id': 9001, 'billno': 'HT001', 'org': 100, 'currency': 1, 'amount': 1000,"
                + " 'loantype': 'loan', 'billstatus': '" + status + "', 'contractstatus': 'executing',"
                + " 'notdrawamount': " + notDrawn + ", 'datasource': 'cfm', 'startdate': '2026-01-01', 'enddate': '2027-01-01'}]}");
    }

    @Test
    public void newContractDefaultsAndDerivesTermAndEndDate() {
        data(BASE);
        data("{'cfm_productfactory': [{'id': 500, 'loanexpireadjustrule': 'following'}],"
                + "'bd_workcalendar': [{'id': 60, 'entryentity': [{'date': '2027-01-11', 'isworkday': false}]}]}");
        // A new contract defaults to loan type loan and creditor type bank.
        run("open cfm_loancontract_bl_l");
        assertEquals("loan", value("loantype"));
        assertEquals("bank", value("creditortype"));
        // 2027-01-10 is a Sunday and the calendar lists 2027-01-11 as a holiday.
        run("set productfactory 500", "set workcalendar 60", "set startdate 2026-01-10", "set term 1y");
        // The product's following rule rolls the one-year end date past both non-working days to
        // the next workday. Setting an end date six months after the start instead derives the
        // term 6M.
        assertEquals("2027-01-12", String.format("%tF", value("enddate")));
        run("set enddate 2026-07-10");
        assertEquals("6M", value("term"));
    }

    @Test
    public void creditorTypesAndClientOrgPickerFollowTheLoanType() {
        data(BASE);
        data("{'bd_finorgtype': [{'id': 11, 'type': 'bank'}, {'id': 12, 'type': 'fincomp'}, {'id': 13, 'type': 'other'}],"
                + "'bd_finorginfo': [{'id': 201, 'finorgtype': 11}, {'id': 202, 'finorgtype': 12}, {'id': 203, 'finorgtype': 13}]}");
        // Only the bank and fincomp org types pass the clientorg filter, so 203, of type other, is
        // left out.
        String out = run("open cfm_loancontract_bl_l", "f7 clientorg");
        assertTrue(out.contains("combo creditortype = [bank, finorg, settlecenter]"));
        assertTrue(out.contains("f7 clientorg: filters=[finorgtype.type in ('bank','fincomp')] ids=[201, 202]"));
    }

    @Test
    public void postBackRefusesEndBeforeStartAndBadTerm() {
        data(BASE);
        run("open cfm_loancontract_bl_l", "set startdate 2026-01-01");
        // An end date before the start and the unparseable term 9x are both cancelled at postback,
        // and enddate stays empty.
        String out = run("set enddate 2025-01-01", "set term 9x");
        assertTrue(out.contains("postback cancelled: enddate"));
        assertTrue(out.contains("postback cancelled: term"));
        assertNull(value("enddate"));
    }

    @Test
    public void repaymentWayAndInterestTypeSetModeAndMustInput() {
        data(BASE);
        // Repayment way debx sets settle mode lsbq and requires a stage plan, while dqhbdqhx sets
        // gdpljx and requires the settled-interest plan. A float interest type requires the
        // reference rate rather than the start rate.
        run("open cfm_loancontract_bl_l", "set repaymentway debx");
        assertEquals("lsbq", value("settleintmode"));
        assertTrue(view().isMustInput("stageplan"));
        run("set repaymentway dqhbdqhx");
        assertEquals("gdpljx", value("settleintmode"));
        assertTrue(view().isMustInput("interestsettledplan"));
        run("set interesttype float");
        assertTrue(view().isMustInput("referencerate"));
        assertFalse(view().isMustInput("startinterestrate"));
        assertTrue(run("close").contains("unsaved changes would be confirmed"));
    }

    @Test
    public void accountPickerFiltersByCompanyAndCurrency() {
        data(BASE);
        // The account picker filters on the chosen org as company and on currency 1.
        String out = run("open cfm_loancontractbill", "set org 100", "set currency 1", "f7 accountbank");
        assertTrue(out.contains("company = 100"));
        assertTrue(out.contains("currency.fbasedataid.id = 1"));
    }

    @Test
    public void drawIsRefusedOnUnauditedOrFullyDrawnContract() {
        // Draw is cancelled on an unaudited contract in status A and on an audited one with
        // nothing left undrawn. Both cases seed id 9001, so the store is reset between them.
        contract("A", "1000");
        assertTrue(run("open cfm_loancontract_bl_l pk=9001", "op draw").contains("op draw: cancelled"));
        resetStore();
        contract("C", "0");
        assertTrue(run("open cfm_loancontract_bl_l pk=9001", "op draw").contains("op draw: cancelled"));
    }

    @Test
    public void drawOnExecutingContractOpensLoanBill() {
        // Drawing on an audited contract with 1000 undrawn opens the cfm_loanbill_b_l form.
        contract("C", "1000");
        run("open cfm_loancontract_bl_l pk=9001", "op draw");
        assertEquals("cfm_loanbill_b_l", view().getLastShownForm().getFormId());
    }

    @Test
    public void extendOpensExtensionUnlessOneIsOpen() {
        contract("C", "1000");
        run("open cfm_loancontract_bl_l pk=9001", "op extend");
        assertEquals("cfm_contractextendbill", view().getLastShownForm().getFormId());
        // Once an extension bill in status A exists for 9001, extend is refused with a message
        // instead of opening another one.
        data("{'cfm_contractextendbill': [{'sourcebillid': 9001, 'billstatus': 'A'}]}");
        assertTrue(run("op extend").contains("存在未审核的展期单"));
    }

    @Test
    public void importedContractGetsCreditorAndRate() {
        data(BASE);
        data("{'bd_finorginfo': [{'id': 201, 'name': 'Bank one'}]}");
        run("open cfm_loancontractbill");
        // The text creditor Bank one is matched by name to institution 201, and the start rate 3.5
        // becomes the interest rate. An unknown creditor name cancels the import.
        view().importData(new com.alibaba.fastjson.JSONObject(java.util.Map.of("billstatus", "A",
                "creditortype", "bank", "textcreditor", "Bank one", "startinterestrate", 3.5)));
        assertEquals(201L, ((DynamicObject) value("creditor")).getPkValue());
        assertEquals(0, new BigDecimal("3.5").compareTo((BigDecimal) value("interestrate")));
        assertTrue(view().importData(new com.alibaba.fastjson.JSONObject(java.util.Map.of("billstatus", "A",
                "creditortype", "bank", "textcreditor", "Nobody"))).isCancel());
    }

    @Test
    public void creditLimitIsClearedWhenAmountChanges() {
        data(BASE);
        data("{'cfm_creditlimit': [{'id': 800, 'number': 'CL1'}]}");
        run("open cfm_loancontract_bl_l", "set creditlimit 800");
        assertEquals(800L, ((DynamicObject) value("creditlimit")).getPkValue());
        // Changing the amount drops the chosen credit limit.
        run("set amount 500");
        assertNull(value("creditlimit"));
    }

    private void newContract() {
        run("open cfm_loancontract_bl_l", "set finproduct 1001", "set org 100", "set creditor 200", "set textcreditor BK1",
                "set currency 1", "set amount 2000");
    }

    @Test
    public void limitComesFromLoanApplicationAndSyncDrawLimitIsUsedOnSave() {
        data(BASE);
        // Shared fields for the seeded limits: all are open and belong to org 100 and currency 1,
        // with 800 and 801 on creditor 200 and 802 on 201.
        String limit = "'org': 100, 'currency': 1, 'isclose': '0', 'finorg': ";
        data("{'bd_finorginfo': [{'id': 201}], 'cfm_creditlimit': [{'id': 800, 'number': 'CL1', " + limit + "200},"
                + " {'id': 801, 'number': 'CL2', " + limit + "200}, {'id': 802, " + limit + "201}],"
                + "'cfm_loan_apply': [{'id': 40, 'billno': 'SQ1', 'creditlimit': 800}],"
                + "'cfm_credituse': [{'sourcebillid': 40, 'sourcebilltype': 'cfm_loan_apply', 'isrelease': '0',"
                + " 'creditlimit': 800, 'creditratio': 60, 'realamt': 600, 'currency': 1}]}");
        newContract();
        // Loan application 40 supplies its limit 800, which is then locked, and the 600 it used at
        // ratio 60 rather than the 2500 amount. Save books a credit-use row for the contract with
        // the same 600 and ratio 60.
        run("set loanapply 40", "set creditortype finorg", "set amount 2500", "op save");
        assertEquals(800L, ((DynamicObject) value("creditlimit")).getPkValue());
        assertFalse(view().isEnabled("creditlimit"));
        assertEquals(0, new BigDecimal(600).compareTo((BigDecimal) value("creditamt")));
        DynamicObject use = kd.bos.orm.DataStore.find("cfm_credituse", new kd.bos.orm.query.QFilter("sourcebillid", "=", value("id"))).get(0);
        assertEquals(0, new BigDecimal(600).compareTo(use.getBigDecimal("realamt")));
        assertEquals(0, new BigDecimal(60).compareTo(use.getBigDecimal("creditratio")));
        newContract();
        // With sync draw on, the sync-limit picker offers only 800 and 801, the limits whose
        // finorg matches creditor 200.
        run("set issyncdraw true", "set syncdrawamount 300");
        assertTrue(run("f7 synccreditlimit").contains("ids=[800, 801]"));
        // Save then books the 300 sync amount on 801, using the sync draw date and expiry as the
        // use period.
        run("set synccreditlimit 801", "set syncdrawdate 2026-02-01", "set expiredate 2026-08-01", "op save");
        use = kd.bos.orm.DataStore.find("cfm_credituse", new kd.bos.orm.query.QFilter("sourcebillid", "=", value("id"))).get(0);
        assertEquals(801L, ((DynamicObject) use.get("creditlimit")).getPkValue());
        assertEquals(0, new BigDecimal(300).compareTo(use.getBigDecimal("realamt")));
        assertEquals("2026-02-01", String.format("%tF", use.getDate("startdate")));
        assertEquals("2026-08-01", String.format("%tF", use.getDate("enddate")));
    }

    @Test
    public void clearedApplicationNumberLeavesAHandPickedLimitToTheAmountRules() {
        data(BASE);
        data("{'cfm_creditlimit': [{'id': 800, 'number': 'CL1'}, {'id': 801, 'number': 'CL2'}],"
                + "'cfm_loan_apply': [{'id': 40, 'billno': 'SQ1', 'creditlimit': 800}],"
                + "'cfm_credituse': [{'sourcebillid': 40, 'sourcebilltype': 'cfm_loan_apply', 'isrelease': '0',"
                + " 'creditlimit': 800, 'creditratio': 60, 'realamt': 600, 'currency': 1}]}");
        newContract();
        // Application number SQ1 keeps limit 800 from application 40.
        run("set loanapply 40", "set lenderapplyno SQ1");
        assertEquals(800L, ((DynamicObject) value("creditlimit")).getPkValue());
        // After the number is cleared, a hand-picked limit 801 uses the full 2000 amount, and a
        // later amount change clears it as it clears any limit.
        run("set lenderapplyno", "set creditlimit 801");
        assertEquals(0, new BigDecimal(2000).compareTo((BigDecimal) value("creditamt")));
        run("set amount 2500");
        assertNull(value("creditlimit"));
    }

    @Test
    public void syndicateCreditLimitAddsAndRemovesGuaranteeRows() {
        data(BASE);
        data("{'cfm_creditlimit': [{'id': 800}, {'id': 801}],"
                + "'gm_guaranteecontract': [{'id': 60, 'number': 'GC1', 'amount': 5000, 'currency': 1}, {'id': 63, 'amount': 900}],"
                + "'gm_guaranteeuse': [{'id': 62, 'gsrcbillid': 800, 'gcontract': 63, 'gratio': 30},"
                + " {'id': 61, 'gsrcbillid': 800, 'gcontract': 60, 'gratio': 50, 'gamount': 100}]}");
        // Limit 800 has guarantee uses on contracts 60 (ratio 50) and 63 (ratio 30), so two
        // guarantee rows appear. Contract 60's row gets 50% of the 1000 amount, 500, not the 100
        // stored on its use.
        run("open cfm_loancontractbill", "set loantype sl", "set amount 1000",
                "newrow banksyndicate_entry", "newrow banksyndicate_entry", "set e_creditlimit#0 800");
        assertEquals(2, view().getModel().getEntryRowCount("entry_gcontract"));
        assertEquals(60L, ((DynamicObject) value("gcontract", 0)).getPkValue());
        assertEquals(0, new BigDecimal(500).compareTo((BigDecimal) value("gamount", 0)));
        // A second syndicate row on 800 adds no duplicate rows. Moving one row to 801 keeps the
        // rows, because the other still uses 800; once neither row refers to 800 the rows go,
        // since 801 has no guarantee uses.
        run("set e_creditlimit#1 800");
        assertEquals(2, view().getModel().getEntryRowCount("entry_gcontract"));
        run("set e_creditlimit#0 801");
        assertEquals(2, view().getModel().getEntryRowCount("entry_gcontract"));
        run("set e_creditlimit#1 801");
        assertEquals(0, view().getModel().getEntryRowCount("entry_gcontract"));
    }

    @Test
    public void auditedSyndicatedContractShowsGuaranteeRowsOfItsSubmittedLoanBills() {
        contract("C", "1000");
        data("{'cfm_loancontractbill': [{'id': 9001, 'number': 'HT001', 'loantype': 'sl', 'amount': 1000, 'billstatus': 'C'}],"
                + "'cfm_creditlimit': [{'id': 800}], 'gm_guaranteecontract': [{'id': 60}, {'id': 61}],"
                + "'cfm_loanbill': [{'id': 9101, 'billstatus': 'A', 'loantype': 'sl', 'loancontractbill': 9001, 'org': 100, 'currency': 1,"
                + " 'finproduct': 1001, 'startloanrate': 3, 'banksyndicate_entry': [{'e_bank': 200, 'e_shareamount': 300, 'e_bankcreditlimit': 800}]}],"
                + "'gm_guaranteeuse': [{'gsrcbillid': 800, 'gcontract': 60}, {'gsrcbillid': 800, 'gcontract': 61},"
                + " {'gsrcbillid': 9101, 'gcontract': 61, 'gratio': 40, 'gdebtbalance': 120, 'createtime': '2026-02-02'},"
                + " {'gsrcbillid': 9101, 'gcontract': 60, 'gratio': 60, 'createtime': '2026-02-01'}]}");
        // A loan bill that is only saved adds no guarantee rows to its contract. After submit, the
        // uses keyed to bill 9101 appear: contract 60's row gets 60% of 1000, which is 600, and
        // the second row has status guaranteeing.
        run("open cfm_loanbill pk=9101", "op save", "open cfm_loancontractbill pk=9001");
        assertEquals(0, view().getModel().getEntryRowCount("entry_gcontract"));
        assertTrue(run("open cfm_loanbill pk=9101", "op submit", "open cfm_loancontractbill pk=9001").contains("op submit: success"));
        assertEquals(2, view().getModel().getEntryRowCount("entry_gcontract"));
        assertEquals(60L, ((DynamicObject) value("gcontract", 0)).getPkValue());
        assertEquals(0, new BigDecimal(600).compareTo((BigDecimal) value("gamount", 0)));
        assertEquals("guaranteeing", value("gstatus", 1));
    }

    @Test
    public void repaymentTabListsLoanBillsAndFillsTheirPlan() {
        contract("C", "500");
        data("{'cfm_loanbill': [{'id': 9101, 'billno': 'JJ1', 'billstatus': 'C', 'currency': 1, 'sourcebillid': 9001,"
                + " 'repayplan_entry': [{'exrepaymentdate': '2026-06-01', 'exdrawamount': 200, 'erepayamount': 50, 'repaymentmodifier': 5},"
                + " {'exrepaymentdate': '2026-12-01', 'exdrawamount': 300}]},"
                + " {'id': 9102, 'billno': 'JJ2', 'billstatus': 'A', 'sourcebillid': 9001}],"
                + "'cfm_repaymentbill': [{'id': 9201, 'billno': 'HK1', 'billstatus': 'C', 'loancontractbill': 9001}],"
                + "'cas_paybill': [{'id': 9301, 'sourcebillid': 9201}]}");
        // The tab lists one of the two loan bills sourced from 9001 and the audited repayment
        // 9201. The paybill link opens paybill 9301, whose source is that repayment.
        String out = run("open cfm_loancontract_bl_l pk=9001");
        assertTrue(out.contains("list rp_loanbilllistap: 1 rows"));
        assertTrue(out.contains("list repaymentbilllistap: 1 rows"));
        assertTrue(run("hyperlink repaymentbilllistap paybill_number 0").contains("form=cas_paybill status=VIEW show=Default pk=9301"));
        // Clicking the loan bill row copies its two plan rows into the tab. The second row has no
        // modifier, so rpl_modifier stays null, and the fill does not mark the model changed.
        run("rowclick 0 rp_loanbilllistap");
        DynamicObjectCollection plan = view().getModel().getEntryEntity("rp_repayplanentry");
        assertEquals(2, plan.size());
        assertNull(plan.get(1).get("rpl_modifier"));
        assertFalse(view().getModel().getDataChanged());
    }

    @Test
    public void copiedContractStartsTodayWithProductSettingsAndStartRate() {
        data(BASE);
        data("{'cfm_productfactory': [{'id': 500, 'iscallint': true, 'ratetype': 'fixed', 'basis': 'Actual_365'}],"
                + "'cfm_loancontractbill': [{'id': 9001, 'billno': 'HT001', 'productfactory': 500, 'interesttype': 'fixed',"
                + " 'startinterestrate': 3.2, 'interestrate': 3.6}]}");
        // Copy gives an unsaved bill with no number in status A and takes its basis from product
        // factory 500. It also resets the interest rate from 3.6 to the start rate 3.2 and sets
        // the start date to today.
        run("open cfm_loancontract_bl_l pk=9001", "op copy");
        assertEquals(0L, view().getModel().getDataEntity().getPkValue());
        assertEquals("", value("billno"));
        assertEquals("A", value("billstatus"));
        assertEquals("Actual_365", value("basis"));
        assertEquals(0, new BigDecimal("3.2").compareTo((BigDecimal) value("interestrate")));
        assertEquals(String.format("%tF", new java.util.Date()), String.format("%tF", value("startdate")));
    }

    @Test
    public void newContractStartsWithSignedInOrgWhoseBaseCurrencyTheProductTakes() {
        data(BASE);
        data("{'cfm_productfactory': [{'id': 500, 'currencyrule': 'basecurrency'}]}");
        // The signed-in org 100 becomes the default org, and the product's basecurrency rule then
        // takes that org's base currency 1.
        kd.bos.context.RequestContext.get().setOrgId(100L);
        run("open cfm_loancontract_bl_l", "set productfactory 500");
        assertEquals(100L, ((DynamicObject) value("org")).getPkValue());
        assertEquals(1L, ((DynamicObject) value("currency")).getPkValue());
    }

    @Test
    public void internalContractTakesOrgFromAccountPickedFirst() {
        data(BASE);
        data("{'am_accountbank': [{'id': 801, 'openorg': {'id': 100, 'entity': 'bos_org'}}]}");
        // Before any org is chosen, the account picker filters on company 0. Picking account 801
        // then sets the org from its opening org 100.
        assertTrue(run("open ifm_loancontractbill", "f7 accountbank").contains("company = 0"));
        run("set accountbank 801");
        assertEquals(100L, ((DynamicObject) value("org")).getPkValue());
    }

    @Test
    public void contractListShowsLatestRate() {
        data(BASE);
        data("{'md_referratequote': [{'number': 'LPR1Y', 'ratedate': '2026-01-01', 'rate': 3.45}],"
                + "'cfm_loancontractbill': ["
                + " {'id': 1, 'billno': 'A', 'interesttype': 'fixed', 'interestrate': 4.0},"
                + " {'id': 2, 'billno': 'B', 'interesttype': 'fixed', 'interestrate': 4.0, 'renewalexpiredate': '2026-06-01'},"
                + " {'id': 3, 'billno': 'C', 'interesttype': 'float', 'referencerate': 700, 'ratesign': 'add', 'ratefloatpoint': 50, 'startinterestrate': 3.0},"
                + " {'id': 4, 'billno': 'D', 'interesttype': 'float', 'contractstatus': 'done', 'referencerate': 700}],"
                + "'cfm_rateadjustbill': [{'loancontractbill': 2, 'adjusteffectdate': '2026-03-01', 'adjustele': 'adjustcontract', 'afterinterestrate': 4.5}]}");
        // Fixed row A shows its 4.0 rate and B shows 4.5 from its adjust bill. Float row C shows
        // the 3.45 quote plus 50 points, 3.95, and row D, in status done, shows null.
        String out = run("open cfm_loancontractbill_list");
        assertTrue(out.contains("list[0].latestrate = 4"));
        assertTrue(out.contains("list[1].latestrate = 4.5"));
        assertTrue(out.contains("list[2].latestrate = 3.95"));
        assertTrue(out.contains("list[3].latestrate = null"));
    }

    @Test
    public void applyListsKeepTheirModulesRows() {
        String rows = "[{'id': 1, 'datasource': 'invest'}, {'id': 2, 'datasource': 'ifm'}, {'id': 3, 'datasource': 'cfm'}]";
        data("{'cfm_contract_apply': " + rows + ", 'cim_contract_apply': " + rows + ", 'ifm_contract_apply': " + rows + "}");
        // Each apply list keeps its own module's rows: the cim list shows one row, the ifm list
        // row 2 and the cfm list only row 3.
        assertTrue(run("open cim_contract_apply_list").contains("1 rows"));
        assertTrue(run("open ifm_contract_apply_list").contains("list[0].id = 2"));
        String cfm = run("open cfm_contract_apply_list");
        assertTrue(cfm.contains("1 rows") && cfm.contains("list[0].id = 3"));
    }
}
