// Replacement of the treasury base library (kd.tmc.fbp): bill link (push/track) helpers
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class TmcBotpHelper {

    /** The link table id of an entity, the same for every call with the key. */
    public static Long getTableIdByEntityKey(String entityKey) {
        return (long) Math.abs(entityKey.hashCode());
    }

    /**
     * Opens, in view status, the targetEntity bill pushed from the srcEntity bill billId (its
     * sourcebillid), or tips that there is none.
     */
    public static void showBillParamter(String srcEntity, Long billId, IFormView view, String targetEntity) {
        List<DynamicObject> targets = DataStore.find(targetEntity, new QFilter("sourcebillid", "=", billId));
        if (targets.isEmpty()) {
            view.showTipNotification("No " + targetEntity + " bill is linked to the " + srcEntity + " bill.");
            return;
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(targetEntity);
        parameter.setPkId(targets.get(0).getPkValue());
        parameter.setStatus(OperationStatus.VIEW);
        view.showForm(parameter);
    }
}
