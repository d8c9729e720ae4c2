// Replacement of the treasury base library (kd.tmc.fbp): field names of the guarantee-use mapping per form
package kd.tmc.fbp.common.helper;

public class GuaranteeUseHelper {

    /**
     * The form's field for a mapping key: the entry credit limit is the syndicate row's
     * e_bankcreditlimit on a loan bill and e_creditlimit on a contract; other keys are the field.
     */
    public static String getBizPropName(String entity, String key) {
        if ("entry_creditlimit".equals(key)) {
            return "cfm_loanbill".equals(entity) ? "e_bankcreditlimit" : "e_creditlimit";
        }
        return key;
    }
}
