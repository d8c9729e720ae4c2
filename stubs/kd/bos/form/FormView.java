// Stand-in of the platform API (kd.bos): an open form: view state, its plug-ins and the events fired on user actions
package kd.bos.form;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.FormMetadata;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.ParentBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.dataentity.entity.LocaleString;

/**
 * Keeps everything a user would see (visible / enabled / must-input per key, combo options,
 * notifications, confirms, shown forms, returned data, page cache) and fires plug-in events for
 * user actions. Every notification is also appended to a log that the runner drains after a step.
 */
public class FormView implements IFormView {

    /** A confirm box shown by a plug-in. */
    public record Confirm(String message, MessageBoxOptions options, ConfirmTypes type, String callBackId,
                          Object plugin, String customValue) {
    }

    /** The outcome of an F7: the list parameter after the listeners, and the records it would list. */
    public record F7Result(ListShowParameter parameter, boolean cancelled, List<DynamicObject> candidates) {
    }

    private final FormShowParameter showParameter;
    private final AbstractFormDataModel model;
    private final FormMetadata metadata;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final Map<String, Boolean> mustInput = new LinkedHashMap<>();
    private final Map<String, List<ComboItem>> comboItems = new LinkedHashMap<>();
    private final List<Confirm> pendingConfirms = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final PageCache pageCache = new PageCache();
    private Object returnData;
    private boolean closed;
    private F7Result lastF7;

    public FormView(FormShowParameter showParameter, AbstractFormDataModel model, FormMetadata metadata) {
        this.showParameter = showParameter;
        this.model = model;
        this.metadata = metadata;
    }

    // ---- plug-ins ----

    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        model.addDataModelChangeListener(plugin);
        plugins.add(plugin);
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    /** Calls the action on each plug-in in registration order. */
    public void firePlugins(Consumer<AbstractFormPlugin> action) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            action.accept(plugin);
        }
    }

    public void log(String line) {
        log.add(line);
    }

    /** Log lines since the last call. */
    public List<String> drainLog() {
        List<String> lines = new ArrayList<>(log);
        log.clear();
        return lines;
    }

    // ---- IFormView ----

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public String getEntityId() {
        return model.getDataEntityType().getName();
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public Control getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            control = createControl(key);
            if (control != null) {
                register(key, control);
            }
        }
        return control;
    }

    /** The control with the key; a plain button control if the form declares none. */
    public Control getOrCreateControl(String key) {
        Control control = getControl(key);
        return control != null ? control : register(key, new Control());
    }

    protected Control register(String key, Control control) {
        control.setKey(key);
        control.setView(this);
        controls.put(key, control);
        return control;
    }

    /**
     * Controls come from the metadata "controls" map (toolbar, tab, billlist, entrygrid, button), from
     * fields and entries by their type, and every bill/base form has the toolbar "tbmain".
     */
    protected Control createControl(String key) {
        JSONObject declared = metadata == null ? null : metadata.getRaw().getJSONObject("controls");
        if (declared != null && declared.containsKey(key)) {
            Object spec = declared.get(key);
            JSONObject o = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
            String type = spec instanceof JSONObject ? o.getString("type") : String.valueOf(spec);
            switch (type) {
                case "toolbar":
                    return new Toolbar();
                case "tab":
                    return new Tab();
                case "entrygrid":
                    return new EntryGrid();
                case "billlist":
                    String entity = o.getString("entity");
                    String billFormId = o.getString("billFormId");
                    return new BillList(entity, billFormId == null ? entity : billFormId);
                default:
                    return new Control();
            }
        }
        DynamicProperty p = (DynamicProperty) model.getProperty(key);
        if (p != null) {
            String type = p.getFieldType() == null ? "" : p.getFieldType();
            switch (type) {
                case "entry":
                    return new EntryGrid();
                case "basedata":
                    return getEntityId().equals(p.getBaseEntityId()) ? new ParentBasedataEdit() : new BasedataEdit();
                case "mulbasedata":
                    return new BasedataEdit();
                case "combo":
                    return new ComboEdit();
                case "date":
                    return new DateEdit();
                case "text":
                case "multilang":
                    return new TextEdit();
                default:
                    return new FieldEdit();
            }
        }
        String formType = metadata == null ? "form" : metadata.getType();
        if ("tbmain".equals(key) && ("bill".equals(formType) || "base".equals(formType))) {
            return new Toolbar();
        }
        return null;
    }

    /** The host loads the bill lists the form declares (after the bind events and after a save). */
    public void refreshBillLists() {
        JSONObject declared = metadata == null ? null : metadata.getRaw().getJSONObject("controls");
        for (String key : declared == null ? List.<String>of() : declared.keySet()) {
            if (getControl(key) instanceof BillList) {
                ((BillList) getControl(key)).refresh();
            }
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enabled.put(key, enable);
        }
    }

    /** Row states are kept under "field#row". */
    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            this.enabled.put(key + "#" + rowIndex, enable);
        }
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    /** Set explicitly, else disabled only in VIEW status. */
    public boolean isEnabled(String key) {
        Boolean e = enabled.get(key);
        return e != null ? e : showParameter.getStatus() != OperationStatus.VIEW;
    }

    public void setMustInput(String key, boolean must) {
        mustInput.put(key, must);
    }

    public boolean isMustInput(String key) {
        return mustInput.getOrDefault(key, Boolean.FALSE);
    }

    public Map<String, Boolean> getVisibleMap() {
        return visible;
    }

    public Map<String, Boolean> getEnableMap() {
        return enabled;
    }

    public Map<String, Boolean> getMustInputMap() {
        return mustInput;
    }

    public void setComboItems(String key, List<ComboItem> items) {
        comboItems.put(key, new ArrayList<>(items));
    }

    /** Items set by a plug-in, else the options of the combo field in the metadata. */
    public List<ComboItem> getComboItems(String key) {
        List<ComboItem> items = comboItems.get(key);
        if (items != null) {
            return items;
        }
        List<ComboItem> fromMeta = new ArrayList<>();
        DynamicProperty p = (DynamicProperty) model.getProperty(key);
        if (p != null) {
            for (int i = 0; i < p.getComboItems().size(); i++) {
                fromMeta.add(new ComboItem(new LocaleString(p.getComboCaptions().get(i)), p.getComboItems().get(i)));
            }
        }
        return fromMeta;
    }

    public Map<String, List<ComboItem>> getComboItemsMap() {
        return comboItems;
    }

    @Override
    public void showTipNotification(String message) {
        // Only appends a log line; the platform shows the tip to the user on the client, but here
        // nothing is displayed.
        log("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        // Only logged, like the tip; no error notification is displayed to a user.
        log("error: " + message);
    }

    @Override
    public void showMessage(String message) {
        log("message: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, "", options, ConfirmTypes.Default, listener, null, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(message, "", options, type, listener, null, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue) {
        Confirm confirm = new Confirm(message, options, type, listener == null ? null : listener.getCallBackId(),
                listener == null ? null : listener.getPlugin(), customValue);
        // The confirm is only queued and logged, and no box appears; confirmCallBack fires only
        // when answerConfirm is called, whereas on the platform the user's button click answers
        // it.
        pendingConfirms.add(confirm);
        log("confirm[" + confirm.callBackId() + "]: " + message + (customValue == null ? "" : " custom=" + customValue));
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // The form is only recorded and logged, not opened; its closedCallBack fires only when
        // closeDialog is called with a matching close action id.
        shownForms.add(parameter);
        log("showForm: " + parameter);
    }

    @Override
    public void returnDataToParent(Object data) {
        // Only stored and logged; in this stub the data does not reach a parent form's
        // closedCallBack.
        returnData = data;
        log("returnData: " + data);
    }

    @Override
    public void close() {
        // Only sets the flag and logs; no client form is actually closed.
        closed = true;
        log("closed");
    }

    // The runner prints the form after each step, so there is nothing to refresh.
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        // Runs this stub's own handling of a few operation keys in execute, without the operation
        // validators and operation plug-ins that the platform applies to each configured
        // operation.
        return doOperation(new FormOperate(operateKey, option));
    }

    public FormShowParameter getLastShownForm() {
        return shownForms.isEmpty() ? null : shownForms.get(shownForms.size() - 1);
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    // ---- user actions ----

    /**
     * A user types a value: beforeFieldPostBack with the posted text (dates as yyyy-MM-dd), then,
     * unless cancelled, setValue (which fires propertyChanged). Returns false if cancelled.
     */
    public boolean postValue(String key, Object value, int row) {
        String entry = model.getEntryKeyOf(key);
        if (entry != null && row >= 0) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        Control control = getOrCreateControl(key);
        Object posted = value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) value) : value;
        BeforeFieldPostBackEvent evt = new BeforeFieldPostBackEvent(control, posted, row);
        firePlugins(p -> p.beforeFieldPostBack(evt));
        if (evt.isCancel()) {
            log("postback cancelled: " + key);
            return false;
        }
        model.setValue(key, value, row);
        return true;
    }

    /** Click on a control with click listeners, else on a toolbar item of that key. */
    public void click(String key) {
        Control control = controls.get(key);
        if (control != null && !control.getClickListeners().isEmpty()) {
            EventObject evt = new EventObject(control);
            for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
                listener.click(evt);
            }
            return;
        }
        boolean handled = false;
        for (Control c : new ArrayList<>(controls.values())) {
            if (c instanceof Toolbar && !((Toolbar) c).getItemClickListeners().isEmpty()) {
                handled = true;
                List<ItemClickListener> listeners = new ArrayList<>(((Toolbar) c).getItemClickListeners());
                BeforeItemClickEvent before = new BeforeItemClickEvent(c, key, key);
                listeners.forEach(l -> l.beforeItemClick(before));
                if (before.isCancel()) {
                    log("itemClick cancelled: " + key);
                    continue;
                }
                ItemClickEvent evt = new ItemClickEvent(c, key, key);
                listeners.forEach(l -> l.itemClick(evt));
            }
        }
        if (!handled) {
            log("click " + key + ": no listener");
        }
    }

    /** Rows an operation works on: none on a form (lists override). */
    protected ListSelectedRowCollection getSelectedRowsForOperation() {
        return new ListSelectedRowCollection();
    }

    /**
     * beforeDoOperation, the operation itself (save, submit and audit store the bill, failing
     * validation on a wrong bill status; delete; refresh; copy), afterDoOperation.
     */
    public OperationResult doOperation(FormOperate operate) {
        String key = operate.getOperateKey();
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, getSelectedRowsForOperation());
        firePlugins(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            result.setMessage("cancelled");
            log("op " + key + ": cancelled");
            return result;
        }
        execute(key, before, result);
        log("op " + key + ": " + result);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, key, result);
        firePlugins(p -> p.afterDoOperation(after));
        return result;
    }

    protected void execute(String key, BeforeDoOperationEventArgs args, OperationResult result) {
        result.setSuccess(true);
        DynamicObject data = model.getDataEntity();
        String entity = getEntityId();
        switch (key) {
            case "submit":
            case "audit":
                if (data.containsProperty("billstatus")) {
                    // The status check of the operation: a bill is submitted once, audited only when submitted.
                    String status = data.getString("billstatus");
                    if ("submit".equals(key) ? "B".equals(status) || "C".equals(status) : !"B".equals(status)) {
                        String error = "billstatus " + status + ": " + ("submit".equals(key)
                                ? "only a saved bill is submitted" : "only a submitted bill is audited");
                        result.getValidateResult().getErrors().add(error);
                        result.setMessage(error);
                        break;
                    }
                    data.set("billstatus", "submit".equals(key) ? "B" : "C");
                }
                // stored like a save
            case "save":
                DynamicObject saved = DataStore.save(AbstractFormDataModel.copyOf(data));
                DataStore.passBillStatus(saved);
                model.setDataEntity(AbstractFormDataModel.copyOf(saved));
                result.getSuccessPkIds().add(saved.getPkValue());
                if (showParameter.getStatus() == OperationStatus.ADDNEW) {
                    showParameter.setStatus(OperationStatus.EDIT);
                }
                refreshBillLists();
                break;
            case "delete":
                if (!isNew(data.getPkValue())) {
                    DataStore.delete(entity, data.getPkValue());
                    result.getSuccessPkIds().add(data.getPkValue());
                }
                break;
            case "refresh":
                DynamicObject stored = isNew(data.getPkValue()) ? null : DataStore.get(entity, data.getPkValue());
                if (stored != null) {
                    model.setDataEntity(AbstractFormDataModel.copyOf(stored, model.getDataEntityType()));
                    firePlugins(p -> p.afterLoadData(new EventObject(this)));
                    firePlugins(p -> p.beforeBindData(new EventObject(this)));
                    firePlugins(p -> p.afterBindData(new EventObject(this)));
                    refreshBillLists();
                }
                break;
            case "copy":
                // A new bill from this one: new ids, the number and status of a new bill.
                DynamicObject copy = AbstractFormDataModel.copyOf(data);
                clearIds(copy);
                DynamicObject fresh = new DynamicObject(model.getDataEntityType());
                for (String name : List.of("billno", "billstatus")) {
                    if (copy.containsProperty(name)) {
                        copy.set(name, fresh.get(name));
                    }
                }
                model.setDataEntity(copy);
                showParameter.setStatus(OperationStatus.ADDNEW);
                firePlugins(p -> p.afterCopyData(new EventObject(this)));
                firePlugins(p -> p.beforeBindData(new EventObject(this)));
                firePlugins(p -> p.afterBindData(new EventObject(this)));
                refreshBillLists();
                break;
            default:
                if (!isNew(data.getPkValue())) {
                    result.getSuccessPkIds().add(data.getPkValue());
                }
                break;
        }
    }

    private static void clearIds(DynamicObject obj) {
        obj.set("id", 0L);
        for (Object v : obj.getValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).forEach(FormView::clearIds);
            }
        }
    }

    protected static boolean isNew(Object pk) {
        return pk == null || "0".equals(pk.toString()) || pk.toString().isEmpty();
    }

    /** Answers the last pending confirm with the callback id: confirmCallBack on its plug-in, or on all. */
    public void answerConfirm(String callBackId, MessageBoxResult answer) {
        Confirm confirm = null;
        for (int i = pendingConfirms.size() - 1; i >= 0; i--) {
            if (callBackId == null || callBackId.equals(pendingConfirms.get(i).callBackId())) {
                confirm = pendingConfirms.remove(i);
                break;
            }
        }
        if (confirm == null) {
            log("no pending confirm " + callBackId);
            return;
        }
        MessageBoxClosedEvent evt = new MessageBoxClosedEvent(this, confirm.callBackId(), answer, confirm.customValue());
        Object target = confirm.plugin();
        firePlugins(p -> {
            if (target == null || target == p) {
                p.confirmCallBack(evt);
            }
        });
    }

    /** A shown form with this close action id closes returning data: closedCallBack on its plug-in, or on all. */
    public void closeDialog(String actionId, Object data) {
        FormShowParameter shown = null;
        for (int i = shownForms.size() - 1; i >= 0; i--) {
            CloseCallBack cb = shownForms.get(i).getCloseCallBack();
            if (cb != null && cb.getActionId().equals(actionId)) {
                shown = shownForms.get(i);
                break;
            }
        }
        if (shown == null) {
            log("no shown form with close callback " + actionId);
            return;
        }
        ClosedCallBackEvent evt = new ClosedCallBackEvent(shown, actionId, data);
        Object target = shown.getCloseCallBack().getPlugin();
        firePlugins(p -> {
            if (target == null || target == p) {
                p.closedCallBack(evt);
            }
        });
    }

    /** Opening the F7 list of a basedata field: BeforeF7SelectEvent on the control's listeners. */
    public F7Result f7(String key, int row) {
        String entry = model.getEntryKeyOf(key);
        if (entry != null && row >= 0) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        Control control = getControl(key);
        DynamicProperty p = (DynamicProperty) model.getProperty(key);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(p == null ? null : p.getBaseEntityId());
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setMultiSelect(p != null && "mulbasedata".equals(p.getFieldType()));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(control, p, row, parameter);
        if (control instanceof BasedataEdit) {
            for (BeforeF7SelectListener listener : new ArrayList<>(((BasedataEdit) control).getBeforeF7SelectListeners())) {
                listener.beforeF7Select(evt);
            }
        }
        List<DynamicObject> candidates = new ArrayList<>();
        if (!evt.isCancel() && parameter.getBillFormId() != null) {
            candidates = DataStore.find(parameter.getBillFormId(),
                    parameter.getListFilterParameter().getAllFilters().toArray(new QFilter[0]));
        }
        lastF7 = new F7Result(parameter, evt.isCancel(), candidates);
        List<Object> ids = new ArrayList<>();
        candidates.forEach(c -> ids.add(c.getPkValue()));
        log("f7 " + key + (evt.isCancel() ? ": cancelled" : ": filters=" + parameter.getListFilterParameter() + " ids=" + ids));
        return lastF7;
    }

    /** Hyperlink click on a cell of an entry grid or bill list. */
    public void hyperLinkClick(String controlKey, String fieldName, int row) {
        Control control = getControl(controlKey);
        int rowCount = control instanceof EntryGrid ? model.getEntryRowCount(controlKey)
                : control instanceof BillList ? ((BillList) control).getData().size() : 0;
        if (row < 0 || row >= rowCount) {
            log("no row " + row + " in " + controlKey);
            return;
        }
        List<HyperLinkClickListener> listeners = new ArrayList<>();
        if (control instanceof EntryGrid) {
            listeners.addAll(((EntryGrid) control).getHyperLinkListeners());
            model.setEntryCurrentRowIndex(controlKey, row);
        } else if (control instanceof BillList) {
            ((BillList) control).setFocusRow(row);
            listeners.addAll(((BillList) control).getHyperLinkListeners());
        }
        HyperLinkClickEvent evt = new HyperLinkClickEvent(control, fieldName, row);
        listeners.forEach(l -> l.hyperLinkClick(evt));
    }

    public void selectTab(String tabControlKey, String tabKey) {
        Control control = getControl(tabControlKey);
        if (control instanceof Tab) {
            ((Tab) control).selectTab(tabKey);
        } else {
            log("no tab " + tabControlKey);
        }
    }

    /** The user closes the form: beforeClosed, then closed unless cancelled. Returns whether it closed. */
    public boolean requestClose() {
        BeforeClosedEvent evt = new BeforeClosedEvent(this);
        firePlugins(p -> p.beforeClosed(evt));
        if (evt.isCancel()) {
            log("close cancelled");
            return false;
        }
        if (evt.isCheckDataChange() && model.getDataChanged()) {
            log("close: unsaved changes would be confirmed");
        }
        close();
        return true;
    }

    /** Imports values into the model (no change events), then afterImportData; returns the event. */
    public ImportDataEventArgs importData(Map<String, Object> values) {
        model.beginInit();
        values.forEach(model::setValue);
        model.endInit();
        ImportDataEventArgs evt = new ImportDataEventArgs(this);
        firePlugins(p -> p.afterImportData(evt));
        log("import" + (evt.isCancel() ? " cancelled: " + evt.getCancelMessages() : ": ok"));
        return evt;
    }

    /** Simple string map behind getPageCache(). */
    private static class PageCache implements IPageCache {

        private final Map<String, String> values = new LinkedHashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    }
}
