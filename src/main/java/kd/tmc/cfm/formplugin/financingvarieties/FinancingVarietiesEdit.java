/*
 * Handles the financing variety edit form. After data binds, it locks the credit type once the
 * saved variety is in use and, for a new record, copies the credit type from the chosen parent.
 * Field changes route through propertyChanged, where picking a parent reapplies that default and
 * entering a name already stored in cfm_financingvarieties clears the name and shows a message.
 * Closing the form asks the framework to check for unsaved changes.
 */
package kd.tmc.cfm.formplugin.financingvarieties;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.ParentBasedataEdit;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.helper.CfmFinVarietyHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class FinancingVarietiesEdit extends AbstractBasePlugIn {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"save"});
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String oldfinsource = getOldFinSource();
        QFilter finsource = new QFilter("finsource", "=", oldfinsource);
        Control control = this.getControl("parent");
        ParentBasedataEdit parentEdit = (ParentBasedataEdit) control;
        // Both helpers read the bound model, so they run here after data binding.
        refreshCreditTypeStatus();
        setCreditTypeDefVal();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        String propName = e.getProperty().getName();
        DynamicObject parent = null;
        switch (propName) {
            case "finsource":
                String finsource = Objects.toString(getModel().getValue("finsource"), null);
                String newFinSource = (String) e.getChangeSet()[0].getNewValue();
                String oldFinSource = (String) e.getChangeSet()[0].getOldValue();
                break;
            case "parent":
                parent = (DynamicObject) getModel().getValue("parent");
                String parentfinsource = "";
                if (EmptyUtil.isNoEmpty(parent)) {
                    parentfinsource = parent.getString("finsource");
                }
                // Reapplying the default lets a newly chosen parent fill in credittype, but only
                // while it is still empty, so a value the user already set stays.
                setCreditTypeDefVal();
                break;
            case "name":
                String newName = Objects.toString(getModel().getValue("name"), null);
                // checkName also clears the name field when a match is found, so the message
                // follows an already emptied field; that change comes back here with no name.
                if (checkName(newName)) {
                    this.getView().showMessage(ResManager.loadKDString("该名称已存在，请重新输入。", "FinancingVarietiesEdit_0", "tmc-cfm-formplugin", new Object[0]));
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Tells the framework to compare the data for changes before the form closes.
        e.setCheckDataChange(true);
    }

    private boolean checkName(String newName) {
        boolean nameExists = false;
        ORM orm = ORM.create();
        // Null or empty names skip the query and return false.
        if (EmptyUtil.isNotEmpty(newName)) {
            QFilter newNameFilter = new QFilter("name", "=", newName);
            QFilter[] filters = new QFilter[]{newNameFilter};
            List<DynamicObject> list = orm.query("cfm_financingvarieties", filters);
            if (list != null && list.size() > 0) {
                this.getModel().setValue("name", null);
                nameExists = true;
            }
        }
        return nameExists;
    }

    private String getOldFinSource() {
        String oldFinSource = "";
        String number = (String) this.getModel().getValue("number");
        ORM orm = ORM.create();
        QFilter numberFilter = new QFilter("number", "=", number);
        QFilter[] filters = new QFilter[]{numberFilter};
        String selectFields = "*";
        // Loads every field of records with the current number; only the first match's finsource
        // is used, and the empty string is returned when none match.
        List<DynamicObject> list = orm.query("cfm_financingvarieties", selectFields, filters);
        if (list != null && list.size() > 0) {
            oldFinSource = (String) list.get(0).get("finsource");
        }
        return oldFinSource;
    }

    /**
     * 发行种类被使用后，【信用类型】不可更改
     */
    private void refreshCreditTypeStatus(){
        Object pkValue = this.getModel().getDataEntity().getPkValue();
        // Only records with a real primary key are checked; a null or 0 key skips the lock, so
        // credittype keeps its enabled state.
        if (pkValue != null && Long.parseLong(pkValue.toString()) != 0L) {
            boolean isUsed = CfmFinVarietyHelper.isFinVarietyUsed((Long)pkValue);
            this.getView().setEnable(!isUsed, new String[]{"credittype"});
        }
    }

    /**
     * 新增时的默认值：【父节点】的信用类型
     */
    private void setCreditTypeDefVal (){
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        DynamicObject parent = (DynamicObject) getModel().getValue("parent");
        // Example: adding a variety under a parent whose credittype is set, with credittype still
        // empty, copies the parent's credittype key; in any other status or with no parent nothing
        // changes.
        if (OperationStatus.ADDNEW.equals(status) && parent !=null && getModel().getValue("credittype") == null){
            DynamicObject parentCreditType = parent.getDynamicObject("credittype");
            if (parentCreditType != null){
                this.getModel().setValue("credittype",parentCreditType.getPkValue());
            }
        }
    }
}
