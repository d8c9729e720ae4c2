// Stand-in of the platform API (kd.bos): list control showing records of an entity (main list or embedded)
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FormMetadata;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforePackageDataEvent;
import kd.bos.form.events.BeforePackageDataListener;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

/**
 * refresh() collects filters (base filters + setFilter listeners, and for the main list the list
 * plug-ins' setFilter), loads the rows through the list data provider (a list plug-in may supply
 * one), then fires beforePackageData listeners and, for the main list, packageData per row.
 */
public class BillList extends Control {

    private final String entityId;
    private final String billFormId;
    private boolean mainList;
    private final List<QFilter> baseFilters = new ArrayList<>();
    private final List<String> columns = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();
    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();
    private final List<BeforePackageDataListener> packageListeners = new ArrayList<>();
    private final List<ListRowClickListener> rowClickListeners = new ArrayList<>();
    private DynamicObjectCollection data = new DynamicObjectCollection();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private int focusRow = -1;

    public BillList(String entityId, String billFormId) {
        this.entityId = entityId;
        this.billFormId = billFormId;
        FormMetadata meta = FormMetadata.load(billFormId);
        if (meta != null) {
            columns.addAll(meta.getListColumns());
        }
    }

    /** The main list of a list form: its list plug-ins get the list events too. */
    public void setMainList(boolean mainList) {
        this.mainList = mainList;
    }

    public List<QFilter> getBaseFilters() {
        return baseFilters;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperLinkListeners() {
        return hyperLinkListeners;
    }

    public void addSetFilterListener(SetFilterListener listener) {
        setFilterListeners.add(listener);
    }

    public void addBeforePackageDataListener(BeforePackageDataListener listener) {
        packageListeners.add(listener);
    }

    public void addListRowClickListener(ListRowClickListener listener) {
        rowClickListeners.add(listener);
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        if (mainList) {
            getView().getPlugins().forEach(p -> {
                if (p instanceof AbstractListPlugin) {
                    list.add((AbstractListPlugin) p);
                }
            });
        }
        return list;
    }

    public void refresh() {
        List<QFilter> filters = new ArrayList<>(baseFilters);
        SetFilterEvent filterEvent = new SetFilterEvent(this, filters);
        listPlugins().forEach(p -> p.setFilter(filterEvent));
        new ArrayList<>(setFilterListeners).forEach(l -> l.setFilter(filterEvent));
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        listPlugins().forEach(p -> p.beforeCreateListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        provider.setContext(EntityMetadataCache.getDataEntityType(entityId), filters, columns);
        // Every row is loaded in one call, so beforePackageData gets all rows as one page, where
        // the platform list loads and packages its data page by page.
        DynamicObjectCollection rows = provider.getData(0, Integer.MAX_VALUE);
        BeforePackageDataEvent packageEvent = new BeforePackageDataEvent(this, rows);
        new ArrayList<>(packageListeners).forEach(l -> l.beforePackageData(packageEvent));
        for (DynamicObject row : rows) {
            PackageDataEvent rowEvent = new PackageDataEvent(this, row);
            listPlugins().forEach(p -> p.packageData(rowEvent));
        }
        data = rows;
        selectedRows.clear();
        focusRow = -1;
        getView().log("list " + getKey() + ": " + rows.size() + " rows, filters=" + filters);
    }

    /** The rows loaded by the last refresh. */
    public DynamicObjectCollection getData() {
        return data;
    }

    private ListSelectedRow selectedRow(int row) {
        DynamicObject rowData = data.get(row);
        Object billNo = rowData.containsProperty("billno") ? rowData.get("billno") : null;
        return new ListSelectedRow(rowData.getPkValue(), billNo == null ? null : billNo.toString(), row);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** Selects the rows (indexes into the data) without events. */
    public void setSelectedRows(int... rows) {
        selectedRows.clear();
        for (int row : rows) {
            if (row >= 0 && row < data.size()) {
                selectedRows.add(selectedRow(row));
                focusRow = row;
            }
        }
    }

    /** Selects the row and fires listRowClick (listeners, and list plug-ins for the main list). */
    public void selectRows(int row) {
        setSelectedRows(row);
        if (row < 0 || row >= data.size()) {
            return;
        }
        ListRowClickEvent evt = new ListRowClickEvent(this, selectedRow(row));
        listPlugins().forEach(p -> p.listRowClick(evt));
        new ArrayList<>(rowClickListeners).forEach(l -> l.listRowClick(evt));
    }

    public void setFocusRow(int row) {
        focusRow = row;
    }

    public Object getFocusRowPkId() {
        return focusRow >= 0 && focusRow < data.size() ? data.get(focusRow).getPkValue() : null;
    }
}
