/*
 * Tests the financing-variety form, its tree list and the product-factory form by running scripted
 * commands against seeded rows. Each test seeds entity rows as JSON through data and drives a form
 * through run commands such as open, set and op. It then reads field values, enabled and
 * must-input flags, or the text that run returns. The varieties helper supplies a shared variety
 * tree that some tests extend with more rows. Product-factory tests depend on the order of their
 * set commands, because each property change switches other fields on or off.
 */
package kd.tmc.cfm.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;

/** Financing varieties, their tree list and the product factory. */
public class BaseDataJobsTest extends FormTestSupport {

    /**
     * Seeds one credit type and five varieties: 1001 is a parent carrying credit type 3001, 1002
     * (bond) and 1003 (loan) are enabled leaves under it, 1004 is a disabled bond leaf and 1005 an
     * enabled top-level loan leaf; the ifm_ldproduct rows give 1005 service category A and 1003
     * category B.
     */
    private void varieties() {
        data("{'bd_credittype': [{'id': 3001, 'name': 'Credit'}],"
                + "'cfm_financingvarieties': ["
                + " {'id': 1001, 'number': 'FV01', 'name': 'Bank loan', 'finsource': 'loan', 'credittype': 3001, 'enable': true},"
                + " {'id': 1002, 'number': 'FV02', 'name': 'Bond', 'finsource': 'bond', 'parent': 1001, 'enable': true, 'isleaf': true},"
                + " {'id': 1003, 'number': 'FV03', 'name': 'Short loan', 'finsource': 'loan', 'parent': 1001, 'enable': true, 'isleaf': true},"
                + " {'id': 1004, 'number': 'FV04', 'name': 'Old bond', 'finsource': 'bond', 'enable': false, 'isleaf': true},"
                + " {'id': 1005, 'number': 'FV05', 'name': 'Product loan', 'finsource': 'loan', 'enable': true, 'isleaf': true}],"
                + "'ifm_ldproduct': [{'id': 1005, 'servicecategory': 'A'}, {'id': 1003, 'servicecategory': 'B'}]}");
    }

    @Test
    public void financingVarietyTakesParentCreditTypeAndRefusesStoredName() {
        varieties();
        // Choosing parent 1001 copies its credit type 3001 into the still empty credit-type field.
        run("open cfm_financingvarieties", "set parent 1001");
        assertEquals(3001L, ((DynamicObject) value("credittype")).getPkValue());
        // Bank loan is already the stored name of 1001, so the change is refused with a message
        // and the name is left empty, while a name not yet stored is accepted.
        String out = run("set name Bank loan");
        assertTrue(out.contains("该名称已存在"));
        assertEquals("", value("name"));
        run("set name Trade loan");
        assertEquals("Trade loan", value("name"));
    }

    @Test
    public void creditTypeStaysWhenAlreadyChosen() {
        varieties();
        data("{'bd_credittype': [{'id': 3002, 'name': 'Secured'}]}");
        // Credit type 3002 is chosen before the parent, so the parent's 3001 must not overwrite
        // it.
        run("open cfm_financingvarieties", "set credittype 3002", "set parent 1001");
        assertEquals(3002L, ((DynamicObject) value("credittype")).getPkValue());
    }

    @Test
    public void usedVarietyLocksCreditTypeAndCloseChecksChanges() {
        varieties();
        data("{'cfm_loanbill': [{'id': 9101, 'finproduct': 1001}]}");
        // A loan bill uses 1001 as its finproduct, which locks the credit type; 1003 has no such
        // reference and stays editable.
        run("open cfm_financingvarieties pk=1001");
        assertFalse(view().isEnabled("credittype"));
        run("open cfm_financingvarieties pk=1003");
        assertTrue(view().isEnabled("credittype"));
        assertTrue(run("set name Other", "close").contains("unsaved changes would be confirmed"));
    }

    @Test
    public void treeListShowsBondLeavesForBdimAndOthersElsewhere() {
        varieties();
        // For app bdim, leaf 1002 and its parent 1001 appear while the disabled bond 1004 does
        // not.
        assertTrue(run("open cfm_financingvarieties_tree app=bdim").contains("nodes=[1001, 1002]"));
        // 1003 is an ifm product of service category B: kept; 1005 of category A: left out.
        assertTrue(run("open cfm_financingvarieties_tree app=cfm").contains("nodes=[1001, 1003]"));
    }

    @Test
    public void productFactoryRulesFollowEachProperty() {
        run("open cfm_productfactory");
        // A new factory starts with intcalmethod totalcallint.
        assertEquals("totalcallint", value("intcalmethod"));
        // Allowing deferral makes the maximum deferral count required and enables iscanoverterm;
        // clearing both flags later lifts the grace-days requirement and locks iscanoverterm
        // again.
        run("set iscandefer true");
        assertTrue(view().isMustInput("defermaxcount"));
        assertTrue(view().isEnabled("iscanoverterm"));
        run("set isgraceperiod true");
        assertTrue(view().isMustInput("capitalgracedays"));
        run("set ratetype float");
        assertTrue(view().isMustInput("rateadjustmethod"));
        run("set isgraceperiod false", "set iscandefer false");
        assertFalse(view().isMustInput("capitalgracedays"));
        assertFalse(view().isEnabled("iscanoverterm"));
        // Only a calcintway value makes rateresetcycle required, and setting it to null lifts
        // that.
        run("set calcintway postposition");
        assertTrue(view().isMustInput("rateresetcycle"));
        run("set calcintway null");
        assertFalse(view().isMustInput("rateresetcycle"));
    }

    @Test
    public void productFactoryCreditorTypesAndProductFollowTheBusinessType() {
        varieties();
        data("{'cfm_financingvarieties': [{'id': 1006, 'name': 'Entrust', 'iswtdk': true}]}");
        // With business type loan the creditor-type combo offers only bank and finorg.
        assertTrue(run("open cfm_productfactory", "set biztype loan").contains("combo creditortype = [bank, finorg]"));
        // Variety 1006 carries iswtdk and survives a switch to entrust, while 1001 lacks it and is
        // cleared when the type moves from sl to entrust.
        run("set finproduct 1006", "set biztype entrust");
        assertEquals(1006L, ((DynamicObject) value("finproduct")).getPkValue());
        run("set finproduct 1001", "set biztype sl");
        run("set biztype entrust");
        assertNull(value("finproduct"));
        // Switching islkbizprop off resets isslinfo to false although it was just set true.
        assertTrue(run("set islkbizprop true", "set isslinfo true", "set islkbizprop false").contains("isslinfo = false"));
    }

    @Test
    public void productFactorySaveNeedsMaximumDeferralCount() {
        // Save is cancelled while deferral is on and defermaxcount is empty, and succeeds once a
        // count of 2 is given.
        String out = run("open cfm_productfactory", "set iscandefer true", "op save");
        assertTrue(out.contains("op save: cancelled"));
        assertTrue(run("set defermaxcount 2", "op save").contains("op save: success"));
    }

    @Test
    public void referencedProductFactoryOpensInViewStatus() {
        data("{'cfm_productfactory': [{'id': 500, 'number': 'PF1', 'name': 'Factory'}, {'id': 501, 'number': 'PF2'}],"
                + "'cfm_loancontractbill': [{'id': 9001, 'productfactory': 500}]}");
        // Factory 500 is referenced by loan contract 9001 and opens in VIEW status, while the
        // unreferenced 501 opens in EDIT.
        run("open cfm_productfactory pk=500");
        assertEquals("VIEW", view().getFormShowParameter().getStatus().name());
        run("open cfm_productfactory pk=501");
        assertEquals("EDIT", view().getFormShowParameter().getStatus().name());
    }
}
