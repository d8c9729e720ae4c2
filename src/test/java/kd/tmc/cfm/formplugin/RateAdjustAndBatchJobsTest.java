/*
 * Covers the batch rate adjustment navigation dialog and the batch interest bills with their
 * lists, each test loading records and then opening forms through the shared runner. The dialog
 * can be opened from a contract, through openNav or a script open line, or empty. In the empty
 * case the contract is picked through a list dialog whose result is fed back with closeDialog and
 * rowsOf. Batch interest bills use batchData, which holds two cfm loans and one ifm loan in
 * another currency. Confirm either closes the dialog with return data or leaves it open with a
 * message or a confirmation.
 */
package kd.tmc.cfm.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

/** Batch rate adjustment dialog, batch interest bills and their list. */
public class RateAdjustAndBatchJobsTest extends FormTestSupport {

    /**
     * Audited contract 9001 in state executing, with a fixed interest type, organisation 100 and
     * currency 1.
     */
    private static final String BASE = "{'bos_org': [{'id': 100, 'number': 'ORG1'}], 'bd_currency': [{'id': 1, 'number': 'CNY'}],"
            + "'cfm_loancontractbill': [{'id': 9001, 'billno': 'HT001', 'number': 'HT001', 'org': 100, 'currency': 1,"
            + " 'interesttype': 'fixed', 'billstatus': 'C', 'contractstatus': 'executing'}]}";

    /**
     * Opens the navigation dialog for new rate adjustment bills; with a contract id it also passes
     * the contract and both data source parameters, while a null id opens it with no contract.
     */
    private void openNav(Long contractId, String dataSrc) {
        Map<String, Object> params = new HashMap<>();
        params.put("formid", "cfm_rateadjustbill");
        if (contractId != null) {
            params.put("contractId", contractId);
            params.put("dataSource", "cfm");
            params.put("dataSrc", dataSrc);
        }
        runner.open("cfm_rateadjustbatchnav", null, OperationStatus.ADDNEW, "cfm", params);
    }

    /**
     * Opening from the contract fills the contract number, currency and company. The interest type
     * choices narrow to fixed and float, the contract field is locked and the rate field is
     * hidden. The reference rate picker then lists only rate 700, which is in the contract
     * currency.
     */
    @Test
    public void navigationFromContractPrefillsAndNarrowsInterestType() {
        data(BASE);
        openNav(9001L, "contractBill");
        assertEquals("HT001", value("contractbill"));
        assertEquals(1L, ((DynamicObject) value("currency")).getPkValue());
        assertEquals(100L, ((DynamicObjectCollection) value("company")).get(0).getLong("fbasedataid_id"));
        assertEquals("[fixed, float]", view().getComboItems("interesttype").stream().map(i -> i.getValue()).toList().toString());
        assertTrue(view().isEnabled("interesttype"));
        assertFalse(view().isEnabled("contractbill"));
        assertFalse(view().isVisible("interestrate"));
        data("{'md_referrate': [{'id': 700, 'currency': 1}, {'id': 701, 'currency': 2}]}");
        assertTrue(run("f7 referencerate").contains("currency.id = 1] ids=[700]"));
    }

    /**
     * Confirming a fixed-rate contract is cancelled; switching to float sets ratesign to add and
     * shows the adjust style field, and the dialog is still open after the next confirm.
     */
    @Test
    public void fixedContractConfirmAsksToSwitchToFloat() {
        data(BASE);
        openNav(9001L, "contractBill");
        assertTrue(run("op confirm").contains("op confirm: cancelled"));
        run("set interesttype float");
        assertEquals("add", value("ratesign"));
        assertTrue(view().isVisible("rateadjuststyle"));
        run("set rateadjuststyle cycle", "set rateadjustdate 2026-07-01", "op confirm");
        assertFalse(view().isClosed());
    }

    /**
     * The contract picker filters on billstatus 'C'; the selected row puts the bill number into
     * the field and the id list into the page cache under contractbill.
     */
    @Test
    public void contractPickerListsAuditedExecutingContractsAndKeepsIds() {
        data(BASE);
        openNav(null, null);
        run("set interesttype fixed", "click contractbill");
        String filters = view().getLastShownForm().toString();
        assertTrue(filters.contains("billstatus = 'C'"));
        view().closeDialog("contractbill", rowsOf(9001L, "HT001"));
        assertEquals("HT001", value("contractbill"));
        assertEquals("[9001]", view().getPageCache().get("contractbill"));
    }

    /**
     * A script open line passes the same parameters as openNav, and closedlg takes the picked rows
     * as JSON with primaryKeyValue and billNo.
     */
    @Test
    public void scriptParametersAndPickedRowsComeTyped() {
        data(BASE);
        run("open cfm_rateadjustbatchnav formid=cfm_rateadjustbill contractId=9001 dataSource=cfm dataSrc=contractBill app=cfm");
        assertEquals("HT001", value("contractbill"));
        run("open cfm_rateadjustbatchnav formid=cfm_rateadjustbill app=cfm", "set interesttype fixed", "click contractbill",
                "closedlg contractbill [{\"primaryKeyValue\": 9001, \"billNo\": \"HT001\"}]");
        assertEquals("HT001", value("contractbill"));
        assertEquals("[9001]", view().getPageCache().get("contractbill"));
    }

    /**
     * Switching from fixed to float zeroes the typed rate and moves the mandatory flag from
     * interestrate to referencerate.
     */
    @Test
    public void interestTypeChangeClearsRatesAndReregistersMustInput() {
        data(BASE);
        openNav(null, null);
        run("set interesttype fixed", "set interestrate 3", "set interesttype float");
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) value("interestrate")));
        assertTrue(view().isMustInput("referencerate"));
        assertFalse(view().isMustInput("interestrate"));
    }

    /**
     * Confirm with nothing filled is cancelled; once type, rate, date and contract are set it
     * closes the dialog and returns the date as a yyyy-MM-dd string under intdate.
     */
    @Test
    public void confirmReturnsNavigationParametersOrIsRefused() {
        data(BASE);
        openNav(null, null);
        assertTrue(run("op confirm").contains("op confirm: cancelled"));
        run("set interesttype fixed", "set interestrate 3", "set intdate 2026-06-01");
        run("click contractbill");
        view().closeDialog("contractbill", rowsOf(9001L, "HT001"));
        run("op confirm");
        assertTrue(view().isClosed());
        assertEquals("2026-06-01", ((Map<?, ?>) view().getReturnData()).get("intdate"));
    }

    /**
     * An unaudited rate adjustment bill on the picked contract makes confirm print a warning and
     * keep the dialog open.
     */
    @Test
    public void confirmWarnsOnOpenRateAdjustAndZeroAgreedRate() {
        data(BASE);
        data("{'cfm_rateadjustbill': [{'loancontractbill': 9001, 'billstatus': 'A'}]}");
        openNav(null, null);
        run("set interesttype agree", "set interestrate 2", "set intdate 2026-06-01");
        run("click contractbill");
        view().closeDialog("contractbill", rowsOf(9001L, "HT001"));
        assertTrue(run("op confirm").contains("未审核的利率调整单"));
        assertFalse(view().isClosed());
        // Starts over with an empty store and a new runner, so the second case runs without the
        // open rate adjustment bill.
        resetStore();
        data(BASE);
        openNav(null, null);
        run("set interesttype agree", "set intdate 2026-06-01");
        run("click contractbill");
        view().closeDialog("contractbill", rowsOf(9001L, "HT001"));
        // An agreed rate of 0 asks for confirmation first, and only answering yes to
        // CONFIRM_RATEADJUST_CALLBACK closes the dialog.
        run("set interestrate 0", "op confirm");
        assertFalse(view().isClosed());
        run("confirm CONFIRM_RATEADJUST_CALLBACK yes");
        assertTrue(view().isClosed());
    }

    /**
     * The loan on the contract starts interest on 2026-03-01, so an effective date of 2026-01-01
     * is refused with a message and the previous 2026-05-01 stays in the field.
     */
    @Test
    public void effectiveDateBeforeLoanStartIsRefused() {
        data(BASE);
        data("{'cfm_loanbill': [{'id': 9101, 'billstatus': 'C', 'loancontractbill': 9001, 'startintdate': '2026-03-01'}]}");
        openNav(9001L, "other");
        run("set intdate 2026-05-01");
        assertTrue(run("set intdate 2026-01-01").contains("调整生效日不能小于起息日"));
        assertEquals("2026-05-01", String.format("%tF", value("intdate")));
    }

    /**
     * Builds the selection a list dialog returns: one row with the given key and bill number at
     * row index 0.
     */
    private static ListSelectedRowCollection rowsOf(Long id, String billNo) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(id, billNo, 0));
        return rows;
    }

    /**
     * Bill 9101 is an audited cfm loan in currency 1, bill 9102 is the same but unaudited, and
     * bill 9201 is an audited ifm loan in currency 2 on an Actual_Actual basis.
     */
    private void batchData() {
        data("{'bos_org': [{'id': 100, 'number': 'ORG1'}], 'bd_currency': [{'id': 1, 'number': 'CNY'}, {'id': 2, 'number': 'USD'}],"
                + "'cfm_loanbill': [{'id': 9101, 'billno': 'JJ1', 'org': 100, 'currency': 1, 'loantype': 'loan', 'datasource': 'cfm',"
                + " 'billstatus': 'C', 'notrepayamount': 360000, 'startloanrate': 3, 'startintdate': '2026-01-01'},"
                + " {'id': 9102, 'billno': 'JJ2', 'org': 100, 'currency': 1, 'loantype': 'loan', 'billstatus': 'A', 'datasource': 'cfm',"
                + " 'notrepayamount': 100, 'startintdate': '2026-01-01'},"
                + " {'id': 9201, 'billno': 'NB1', 'org': 100, 'currency': 2, 'loantype': 'loan', 'datasource': 'ifm', 'basis': 'Actual_Actual',"
                + " 'billstatus': 'C', 'notrepayamount': 100000, 'startloanrate': 3.65, 'startintdate': '2025-12-01'}]}");
        // Moves the request organisation from the reset value to 100, the organisation of all
        // three bills.
        RequestContext.get().setOrgId(100L);
    }

    @Test
    public void newBatchBillTakesNavigationAndLoadsInterest() {
        batchData();
        Map<String, Object> params = new HashMap<>();
        // The navigation parameter is JSON text; the quote swap turns single quotes into double
        // quotes, as data does.
        params.put("navparam", "{'endintdate': '2026-01-31', 'formid': 'cfm_intbill_batch_b'}".replace('\'', '"'));
        runner.open("cfm_intbill_batch_b", null, OperationStatus.ADDNEW, "cfm", params);
        assertEquals(100L, ((DynamicObject) value("org")).getPkValue());
        assertEquals("2026-01-31", String.format("%tF", value("bizdate")));
        assertEquals("loan", value("loantype"));
        assertEquals("loan", value("biztype"));
        assertEquals("cfm", value("datasource"));
        assertEquals("银行借款批量利息入账", value("description"));
        // Only bill 9101 qualifies, because 9102 is not audited and 9201 is an ifm loan; its
        // 900.00 equals 360000 × 3% × 30/360.
        assertEquals(1, view().getModel().getEntryRowCount("entry"));
        assertEquals(0, new BigDecimal("900.00").compareTo((BigDecimal) value("interestamt", 0)));
        // The e variant of the batch form starts with loan type ec, still with the cfm data
        // source.
        run("open cfm_intbill_batch_e");
        assertEquals("ec", value("loantype"));
        assertEquals("cfm", value("datasource"));
    }

    @Test
    public void newIfmBatchBillListsIfmLoansByTheirBasisInTheirCurrency() {
        batchData();
        run("open ifm_intbill_batch_loan navparam={'endintdate':'2026-01-31','formid':'ifm_intbill_batch_loan'}".replace('\'', '"'),
                "hyperlink entry interestamt 0");
        assertEquals(1, view().getModel().getEntryRowCount("entry"));
        assertEquals(9201L, value("loanbillid", 0));
        // Actual/Actual: 100000 * 3.65% * (31/365 + 30/365)
        assertEquals(0, new BigDecimal("610.00").compareTo((BigDecimal) value("interestamt", 0)));
        assertEquals(2L, view().getLastShownForm().getCustomParam("currency"));
    }

    @Test
    public void batchBillHyperlinksOpenDetailBillOrTip() {
        batchData();
        data("{'cfm_intbill_batch_b': [{'id': 50, 'org': 100, 'entry': [{'loanbillid': 9101, 'intbillid': 70,"
                + " 'intdetail_tag': 'x', 'currency': 1, 'loancurrency': 1}]}]}");
        // The interest amount link opens the detail form with currency 1, and the interest bill
        // number link opens the cfm interest bill form. The loan number link shows the
        // missing-data tip until a fixed-type deposit 9101 exists, after which it opens that
        // deposit.
        run("open cfm_intbill_batch_b pk=50", "hyperlink entry interestamt 0");
        assertEquals("ifm_intbill_detail", view().getLastShownForm().getFormId());
        assertEquals(1L, view().getLastShownForm().getCustomParam("currency"));
        run("hyperlink entry intdetailnum 0");
        assertEquals("cfm_interestbill_b_l", view().getLastShownForm().getFormId());
        assertTrue(run("hyperlink entry loannum 0").contains("数据已不存在"));
        data("{'cim_investvarieties': [{'id': 3, 'investtype': 'fixed'}], 'cim_deposit': [{'id': 9101, 'investvarieties': 3}]}");
        run("hyperlink entry loannum 0");
        assertEquals("cim_deposit", view().getLastShownForm().getFormId());
    }

    @Test
    public void batchListNewOpensNavigationThenTheBill() {
        // The list's new operation first opens the account navigation form; closing it with a form
        // id opens that batch bill with a navparam parameter.
        run("open ifm_intbill_batch_loan_list", "op new");
        assertEquals("ifm_naviacctbank_addnew", view().getLastShownForm().getFormId());
        view().closeDialog("CLOSE_BAKE_KEY_FILTER", new HashMap<>(Map.of("formid", "ifm_intbill_batch_loan")));
        assertEquals("ifm_intbill_batch_loan", view().getLastShownForm().getFormId());
        assertTrue(view().getLastShownForm().getCustomParams().containsKey("navparam"));
    }

    @Test
    public void batchListOperationsNeedOneRowAndTrackInterestBills() {
        data("{'cfm_interestbill': [{'id': 70}],"
                + "'ifm_intbill_batch_loan': [{'id': 1, 'datasource': 'ifm', 'biztype': 'loan', 'intsource': 'bei', 'entry': [{'intbillid': 70}]},"
                + " {'id': 2, 'datasource': 'ifm', 'biztype': 'loan', 'intsource': 'bei', 'entry': [{'intbillid': 71}]}]}");
        // Submit on two selected rows is cancelled. Track-down on row 0 opens the interest bill
        // 70; row 1 points at bill 71, which is not in the store, so it prints the no-related-data
        // message.
        String out = run("open ifm_intbill_batch_loan_list", "select 0,1", "op submit");
        assertTrue(out.contains("op submit: cancelled"));
        run("select 0", "op trackdown");
        assertEquals("ifm_interestbill", view().getLastShownForm().getFormId());
        assertTrue(run("select 1", "op trackdown").contains("没有关联数据"));
    }

    @Test
    public void bankBatchListTracksUpToItsInterestObjects() {
        data("{'ifm_bankacctintobject': [{'id': 801}, {'id': 802}],"
                + "'ifm_intbill_batch_bank': [{'id': 1, 'datasource': 'ifm', 'biztype': 'currentint', 'intsource': 'bei',"
                + " 'entry': [{'intobject': 801, 'intbillid': 70}, {'intobject': 802}]}]}");
        // Track-up gathers the interest objects of every entry row into one id filter, 801 and
        // 802.
        assertTrue(run("open ifm_intbill_batch_bank_list", "select 0", "op trackup").contains("billFormId=ifm_bankacctintobject filters=[id in (801,802)]"));
    }

    @Test
    public void ifmListAddsSourceTypeAndInterestFilters() {
        data("{'ifm_depositprebatch': [{'id': 1, 'datasource': 'ifm', 'biztype': 'preint', 'intsource': 'bei', 'loantype': 'deposit'},"
                + " {'id': 2, 'datasource': 'ifm', 'biztype': 'preint', 'intsource': 'other', 'loantype': 'deposit'},"
                + " {'id': 3, 'datasource': 'cfm', 'biztype': 'preint', 'intsource': 'bei', 'loantype': 'deposit'}]}");
        // Only row 1 has both the ifm data source and the bei interest source, and the list filter
        // also carries the deposit loan type.
        String out = run("open ifm_depositprebatch_list");
        assertTrue(out.contains("1 rows"));
        assertTrue(out.contains("loantype = 'deposit'"));
    }
}
