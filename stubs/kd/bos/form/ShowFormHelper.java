// Stand-in of the platform API (kd.bos): builds show parameters for standard forms
package kd.bos.form;

import kd.bos.bill.OperationStatus;
import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    /** A lookup list of the bill form: shown modal in VIEW status. The f7Style and showApproved flags are not modelled. */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style, boolean showApproved) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(formId);
        parameter.setMultiSelect(isMultiSelect);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
