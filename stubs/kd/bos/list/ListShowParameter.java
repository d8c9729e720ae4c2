// Stand-in of the platform API (kd.bos): parameters a list (or F7 list) is shown with
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    // Display options of the list window: the runner shows no window, so they change nothing.
    public void setMultiSelect(boolean multiSelect) {
    }

    public void setIsolationOrg(boolean isolationOrg) {
    }

    public void setShowFilter(boolean showFilter) {
    }

    public void setShowQuickFilter(boolean showQuickFilter) {
    }

    @Override
    public String toString() {
        return super.toString() + " billFormId=" + billFormId + " filters=" + listFilterParameter;
    }
}
