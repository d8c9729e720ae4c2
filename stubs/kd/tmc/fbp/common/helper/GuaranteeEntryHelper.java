// Replacement of the treasury base library (kd.tmc.fbp): guarantee contract entry (entry_gcontract) summary
package kd.tmc.fbp.common.helper;

import kd.bos.entity.datamodel.IDataModel;

public class GuaranteeEntryHelper {

    /** Marks the bill guaranteed (isguarantee) when the guarantee contract entry has rows. */
    public static void setCreditGuarantee(IDataModel model) {
        model.setValue("isguarantee", model.getEntryRowCount("entry_gcontract") > 0);
    }
}
