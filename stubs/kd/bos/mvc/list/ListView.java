// Stand-in of the platform API (kd.bos): view of a list form (main bill list, selection, tree of a tree list)
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.FormMetadata;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.TemplateTreePlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Builds the main bill list from the show parameter's filters and runs list actions against the
 * in-memory DataStore. refreshTree clears the tree filters, lets tree plug-ins add to them, then
 * loads the matching nodes. showBill opens the row's record, or a new bill when the row index is
 * out of range, unless a list plug-in cancels. delete removes the selected records and reloads the
 * list; keys other than refresh only report the selected ids as succeeded.
 */
public class ListView extends FormView {

    private final List<QFilter> treeFilter = new ArrayList<>();
    private final ITreeModel treeModel = () -> treeFilter;
    private List<DynamicObject> treeNodes = new ArrayList<>();

    public ListView(ListShowParameter showParameter, AbstractFormDataModel model, FormMetadata metadata) {
        super(showParameter, model, metadata);
    }

    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    @Override
    protected Control createControl(String key) {
        if ("billlistap".equals(key)) {
            BillList list = new BillList(getEntityId(), getBillFormId());
            list.setMainList(true);
            list.getBaseFilters().addAll(((ListShowParameter) getFormShowParameter()).getListFilterParameter().getAllFilters());
            return list;
        }
        return super.createControl(key);
    }

    public BillList getBillList() {
        return (BillList) getControl("billlistap");
    }

    public ITreeModel getTreeModel() {
        return treeModel;
    }

    /** Reloads the tree: refreshNode on tree plug-ins (they add tree filters), then the nodes from the store. */
    public List<DynamicObject> refreshTree() {
        treeFilter.clear();
        RefreshNodeEvent evt = new RefreshNodeEvent(this, null);
        firePlugins(p -> {
            if (p instanceof TemplateTreePlugin) {
                ((TemplateTreePlugin) p).refreshNode(evt);
            }
        });
        treeNodes = DataStore.find(getEntityId(), treeFilter.toArray(new QFilter[0]));
        List<Object> ids = new ArrayList<>();
        treeNodes.forEach(n -> ids.add(n.getPkValue()));
        log("tree: nodes=" + ids + " filters=" + treeFilter);
        return treeNodes;
    }

    /** Opens the bill of a list row: beforeShowBill on the list plug-ins, then showForm unless cancelled. */
    public void showBill(int row, OperationStatus status) {
        BillList list = getBillList();
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(getBillFormId());
        parameter.setPkId(row >= 0 && row < list.getData().size() ? list.getData().get(row).getPkValue() : null);
        parameter.setStatus(parameter.getPkId() == null ? OperationStatus.ADDNEW : status);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        BeforeShowBillFormEvent evt = new BeforeShowBillFormEvent(this, parameter);
        firePlugins(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).beforeShowBill(evt);
            }
        });
        if (evt.isCancel()) {
            log("showBill cancelled");
            return;
        }
        showForm(parameter);
    }

    @Override
    protected ListSelectedRowCollection getSelectedRowsForOperation() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.addAll(getBillList().getSelectedRows());
        return rows;
    }

    /** List operations work on the selected rows: delete removes them from the store; refresh reloads. */
    @Override
    protected void execute(String key, BeforeDoOperationEventArgs args, OperationResult result) {
        result.setSuccess(true);
        switch (key) {
            case "delete":
                for (ListSelectedRow row : args.getListSelectedData()) {
                    DataStore.delete(getEntityId(), row.getPrimaryKeyValue());
                    result.getSuccessPkIds().add(row.getPrimaryKeyValue());
                }
                getBillList().refresh();
                break;
            case "refresh":
                getBillList().refresh();
                break;
            default:
                for (ListSelectedRow row : args.getListSelectedData()) {
                    result.getSuccessPkIds().add(row.getPrimaryKeyValue());
                }
                break;
        }
    }

    /** Fires the bind events of a list form (used after open). */
    public void bind() {
        firePlugins(p -> p.beforeBindData(new EventObject(this)));
        getBillList().refresh();
        firePlugins(p -> p.afterBindData(new EventObject(this)));
    }
}
