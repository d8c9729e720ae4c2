// Stand-in of the host platform: opens forms with their registered plug-ins and replays a user's actions
package kd.bos.runner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FormMetadata;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;

/**
 * Usage: FormRunner [--data data.json] [--org ORGID] [--user USERID] script.txt (--org and --user
 * set the signed-in org and user of RequestContext). Script lines (# starts a comment):
 * <pre>
 * open FORMID [pk=ID] [status=addnew|edit|view] [app=APPID] [KEY=VALUE]... (custom parameters:
 *                             digits become a Long, [..] a JSON array, else text)
 * set FIELD[#ROW] VALUE|[ID,..] newrow ENTRY       delrow ENTRY ROW      row ENTRY ROW
 * click KEY                   op KEY [KEY=VALUE]...                    f7 FIELD[#ROW]
 * confirm CALLBACKID|- yes|no|ok|cancel       hyperlink CONTROL FIELD ROW
 * closedlg ACTIONID JSON      (an array of {"primaryKeyValue":ID,"billNo":NO} returns the rows a list
 *                             picker selected)
 * select ROW[,ROW]... [LIST]  rowclick ROW [LIST]  (the list form's list, or a bill list control LIST)
 * showbill ROW (list)         tree (tree list)
 * tab TABCONTROL TAB          import JSON        close                 print FIELD[#ROW]
 * </pre>
 * After each step it prints what the view logged and every field, row and view mark that changed.
 */
public class FormRunner {

    private FormView view;
    private Map<String, String> snapshot = new LinkedHashMap<>();
    private final List<String> output = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        FormRunner runner = new FormRunner();
        String script = null;
        for (int i = 0; i < args.length; i++) {
            if ("--data".equals(args[i])) {
                DataStore.loadFile(Path.of(args[++i]));
            } else if ("--org".equals(args[i])) {
                RequestContext.get().setOrgId(Long.parseLong(args[++i]));
            } else if ("--user".equals(args[i])) {
                RequestContext.get().setCurrUserId(Long.parseLong(args[++i]));
            } else {
                script = args[i];
            }
        }
        if (script == null) {
            System.err.println("usage: FormRunner [--data data.json] [--org ORGID] [--user USERID] script.txt");
            System.exit(2);
        }
        for (String line : Files.readAllLines(Path.of(script), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.trim().startsWith("#")) {
                continue;
            }
            for (String out : runner.run(line.trim())) {
                System.out.println(out);
            }
        }
    }

    public FormView getView() {
        return view;
    }

    /** Opens a form as the platform does: preOpenForm, listeners, new or loaded data, bind events. */
    public FormView open(String formId, Object pkId, OperationStatus status, String appId, Map<String, Object> params) {
        FormMetadata meta = FormMetadata.load(formId);
        if (meta == null) {
            throw new IllegalArgumentException("no metadata for form " + formId);
        }
        boolean list = "list".equals(meta.getType()) || "treelist".equals(meta.getType());
        String entity = meta.getEntity() == null ? formId : meta.getEntity();
        FormShowParameter parameter = list ? new ListShowParameter() : new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId(appId);
        parameter.setStatus(status != null ? status : pkId == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        params.forEach(parameter::setCustomParam);
        AbstractFormDataModel model = new AbstractFormDataModel(EntityMetadataCache.getDataEntityType(entity));
        if (list) {
            ((ListShowParameter) parameter).setBillFormId(entity);
            view = new ListView((ListShowParameter) parameter, model, meta);
        } else {
            ((BillShowParameter) parameter).setPkId(pkId);
            view = new FormView(parameter, model, meta);
        }
        for (String className : meta.getPlugins()) {
            try {
                view.addPlugin((AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + className, e);
            }
        }
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(parameter);
        view.firePlugins(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            view.log("open cancelled: " + pre.getCancelMessage());
            return view;
        }
        EventObject evt = new EventObject(view);
        view.firePlugins(p -> p.registerListener(evt));
        if (list) {
            ListView listView = (ListView) view;
            if ("treelist".equals(meta.getType())) {
                listView.refreshTree();
            }
            listView.bind();
            return view;
        }
        model.beginInit();
        if (pkId != null) {
            DynamicObject stored = DataStore.get(entity, pkId);
            if (stored == null) {
                throw new IllegalArgumentException("no " + entity + " record " + pkId);
            }
            model.setDataEntity(AbstractFormDataModel.copyOf(stored, model.getDataEntityType()));
            model.endInit();
            view.firePlugins(p -> p.afterLoadData(evt));
        } else {
            // A new bill's main org starts with the signed-in org.
            String mainOrgName = model.getDataEntityType().getMainOrg();
            DynamicProperty mainOrg = mainOrgName == null ? null : (DynamicProperty) model.getProperty(mainOrgName);
            DynamicObject org = mainOrg == null ? null : DataStore.get(mainOrg.getBaseEntityId(), RequestContext.get().getOrgId());
            if (org != null) {
                model.getDataEntity().set(mainOrg.getName(), org);
            }
            model.endInit();
            view.firePlugins(p -> p.afterCreateNewData(evt));
            Object sourceEntity = parameter.getCustomParam("sourceentity");
            if (sourceEntity != null && parameter.getCustomParam("sourcebillid") != null) {
                fillFromSource(model, FormMetadata.load(entity), sourceEntity.toString(), parameter.getCustomParam("sourcebillid"));
            }
        }
        model.setDataChanged(false);
        view.firePlugins(p -> p.beforeBindData(evt));
        view.firePlugins(p -> p.afterBindData(evt));
        view.refreshBillLists();
        return view;
    }

    /**
     * The platform's push: a new bill opened with sourceentity/sourcebillid starts from the source
     * bill. The entity metadata's "push" map, per source entity, names the source field of a target
     * field (null: left empty); other header fields of the same name and type are copied (not
     * number, status or id), a basedata field of the source's entity references it, and
     * sourcebillid holds its id.
     */
    private static void fillFromSource(AbstractFormDataModel model, FormMetadata meta, String sourceEntity, Object sourceBillId) {
        DynamicObject source = DataStore.get(sourceEntity, sourceBillId);
        if (source == null) {
            return;
        }
        JSONObject push = meta.getRaw().getJSONObject("push");
        JSONObject mapping = push == null || push.getJSONObject(sourceEntity) == null ? new JSONObject() : push.getJSONObject(sourceEntity);
        DynamicObject target = model.getDataEntity();
        model.beginInit();
        for (IDataEntityProperty p : target.getDynamicObjectType().getProperties()) {
            String name = p.getName();
            String type = ((DynamicProperty) p).getFieldType();
            IDataEntityProperty sp = source.getDynamicObjectType().getProperty(name);
            if (mapping.containsKey(name)) {
                if (mapping.getString(name) != null) {
                    target.set(name, source.get(mapping.getString(name)));
                }
            } else if ("basedata".equals(type) && sourceEntity.equals(((DynamicProperty) p).getBaseEntityId())) {
                target.set(name, source);
            } else if (sp instanceof DynamicProperty && !"entry".equals(type) && type != null
                    && type.equals(((DynamicProperty) sp).getFieldType())
                    && !List.of("id", "billno", "billstatus", "sourcebillid").contains(name)) {
                target.set(name, source.get(name));
            }
        }
        if (target.containsProperty("sourcebillid")) {
            target.set("sourcebillid", source.getPkValue());
        }
        model.endInit();
    }

    /** Runs one script line; returns the printed lines (the step, the view's log, the changes). */
    public List<String> run(String line) {
        output.clear();
        output.add("> " + line);
        String[] t = line.split("\\s+", 3);
        String verb = t[0];
        String arg = t.length > 1 ? t[1] : null;
        String rest = t.length > 2 ? t[2] : null;
        switch (verb) {
            case "open":
                open(line);
                break;
            case "set":
                view.postValue(field(arg), value(rest), row(arg));
                break;
            case "newrow":
                view.getModel().createNewEntryRow(arg);
                break;
            case "delrow":
                view.getModel().deleteEntryRow(arg, Integer.parseInt(rest));
                break;
            case "row":
                view.getModel().setEntryCurrentRowIndex(arg, Integer.parseInt(rest));
                break;
            case "click":
                view.click(arg);
                break;
            case "op":
                FormOperate operate = new FormOperate(arg, OperateOption.create());
                operate.getParameter().putAll(pairs(rest));
                view.doOperation(operate);
                break;
            case "f7":
                view.f7(field(arg), row(arg));
                break;
            case "confirm":
                view.answerConfirm("-".equals(arg) ? null : arg, answer(rest));
                break;
            case "closedlg":
                view.closeDialog(arg, dialogData(rest));
                break;
            case "hyperlink":
                String[] h = rest.split("\\s+");
                view.hyperLinkClick(arg, h[0], Integer.parseInt(h[1]));
                break;
            case "select":
                String[] rows = arg.split(",");
                int[] indexes = new int[rows.length];
                for (int i = 0; i < rows.length; i++) {
                    indexes[i] = Integer.parseInt(rows[i]);
                }
                billList(rest).setSelectedRows(indexes);
                break;
            case "rowclick":
                billList(rest).selectRows(Integer.parseInt(arg));
                break;
            case "showbill":
                ((ListView) view).showBill(Integer.parseInt(arg), OperationStatus.EDIT);
                break;
            case "tree":
                ((ListView) view).refreshTree();
                break;
            case "tab":
                view.selectTab(arg, rest);
                break;
            case "import":
                view.importData(JSON.parseObject(line.substring(line.indexOf(' ') + 1)));
                break;
            case "close":
                view.requestClose();
                break;
            case "print":
                output.add(field(arg) + " = " + show(view.getModel().getValue(field(arg), row(arg))));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        output.addAll(view.drainLog());
        Map<String, String> now = state();
        now.forEach((k, v) -> {
            if (!v.equals(snapshot.get(k))) {
                output.add("  " + k + " = " + v);
            }
        });
        snapshot.keySet().stream().filter(k -> !now.containsKey(k)).forEach(k -> output.add("  " + k + " removed"));
        snapshot = now;
        return new ArrayList<>(output);
    }

    private void open(String line) {
        String[] t = line.split("\\s+");
        Object pk = null;
        OperationStatus status = null;
        String app = null;
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 2; i < t.length; i++) {
            String[] kv = t[i].split("=", 2);
            switch (kv[0]) {
                case "pk":
                    pk = Long.valueOf(kv[1]);
                    break;
                case "status":
                    status = OperationStatus.valueOf(kv[1].toUpperCase());
                    break;
                case "app":
                    app = kv[1];
                    break;
                default:
                    params.put(kv[0], parameter(kv[1]));
            }
        }
        snapshot = new LinkedHashMap<>();
        open(t[1], pk, status, app, params);
    }

    /** The named bill list of the form, else the list of a list form. */
    private BillList billList(String key) {
        return key == null ? ((ListView) view).getBillList() : (BillList) view.getControl(key);
    }

    /** A custom parameter as the platform types it: digits a Long, [..] a JSON array, else text. */
    private static Object parameter(String text) {
        if (text.matches("\\d+")) {
            return Long.valueOf(text);
        }
        return text.startsWith("[") ? JSON.parseArray(text) : text;
    }

    /** Data a dialog returns: an array of {primaryKeyValue, billNo} is a list picker's selected rows. */
    private static Object dialogData(String text) {
        Object data = text == null ? null : JSON.parse(text);
        if (!(data instanceof JSONArray) || ((JSONArray) data).isEmpty() || !(((JSONArray) data).get(0) instanceof JSONObject)
                || !((JSONArray) data).getJSONObject(0).containsKey("primaryKeyValue")) {
            return data;
        }
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        JSONArray array = (JSONArray) data;
        for (int i = 0; i < array.size(); i++) {
            JSONObject row = array.getJSONObject(i);
            rows.add(new ListSelectedRow(row.getLong("primaryKeyValue"), row.getString("billNo"), i));
        }
        return rows;
    }

    private static String field(String arg) {
        int i = arg.indexOf('#');
        return i < 0 ? arg : arg.substring(0, i);
    }

    private static int row(String arg) {
        int i = arg.indexOf('#');
        return i < 0 ? -1 : Integer.parseInt(arg.substring(i + 1));
    }

    /** A typed value: null, [..] a JSON array (the ids of a multi-select field), else text. */
    private static Object value(String text) {
        return text == null || "null".equals(text) ? null : text.startsWith("[") ? JSON.parseArray(text) : text;
    }

    private static Map<String, Object> pairs(String text) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (text != null) {
            for (String pair : text.split("\\s+")) {
                String[] kv = pair.split("=", 2);
                map.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return map;
    }

    private static MessageBoxResult answer(String text) {
        for (MessageBoxResult r : MessageBoxResult.values()) {
            if (r.name().equalsIgnoreCase(text)) {
                return r;
            }
        }
        throw new IllegalArgumentException("answer is yes, no, ok or cancel: " + text);
    }

    /** Field values (entry rows as entry[i].field) and the view's marks, as printable text. */
    private Map<String, String> state() {
        Map<String, String> s = new LinkedHashMap<>();
        if (!(view instanceof ListView)) {
            putValues(s, "", view.getModel().getDataEntity());
        } else {
            DynamicObjectCollection data = ((ListView) view).getBillList().getData();
            for (int i = 0; i < data.size(); i++) {
                putValues(s, "list[" + i + "].", data.get(i));
            }
        }
        view.getVisibleMap().forEach((k, v) -> s.put("visible " + k, String.valueOf(v)));
        view.getEnableMap().forEach((k, v) -> s.put("enable " + k, String.valueOf(v)));
        view.getMustInputMap().forEach((k, v) -> s.put("mustinput " + k, String.valueOf(v)));
        view.getComboItemsMap().forEach((k, v) -> {
            List<String> items = new ArrayList<>();
            v.forEach(c -> items.add(c.getValue()));
            s.put("combo " + k, items.toString());
        });
        return s;
    }

    private static void putValues(Map<String, String> s, String prefix, DynamicObject obj) {
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            Object v = obj.get(p.getName());
            if (v instanceof DynamicObjectCollection && !p.getName().equals("multilanguagetext")) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                boolean mul = rows.getDynamicObjectType() != null && rows.getDynamicObjectType().getProperty("fbasedataid") != null;
                if (mul) {
                    List<Object> ids = new ArrayList<>();
                    rows.forEach(r -> ids.add(r.get("fbasedataid_id")));
                    s.put(prefix + p.getName(), ids.toString());
                } else {
                    for (int i = 0; i < rows.size(); i++) {
                        putValues(s, prefix + p.getName() + "[" + i + "].", rows.get(i));
                    }
                }
            } else {
                s.put(prefix + p.getName(), show(v));
            }
        }
    }

    private static String show(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) v;
            Object number = d.containsProperty("number") ? d.get("number") : null;
            return "#" + d.getPkValue() + (number == null || "".equals(number) ? "" : " " + number);
        }
        if (v instanceof java.util.Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) v);
        }
        return v instanceof java.math.BigDecimal ? ((java.math.BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v);
    }
}
