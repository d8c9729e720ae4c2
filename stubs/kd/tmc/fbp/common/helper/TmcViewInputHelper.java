// Replacement of the treasury base library (kd.tmc.fbp): quiet value setting, must-input marks and combo options on a form
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboItem;
import kd.tmc.fbp.common.util.EmptyUtil;

public class TmcViewInputHelper {

    /** Sets the value without firing propertyChanged, then repaints the field. */
    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String key, Object value) {
        setValWithoutPropChgEvt(view, model, key, value, -1);
    }

    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String key, Object value, int row) {
        model.beginInit();
        if (row < 0) {
            model.setValue(key, value);
        } else {
            model.setValue(key, value, row);
        }
        model.endInit();
        view.updateView(key);
    }

    public static void clearValWithoutPropChgEvt(IFormView view, IDataModel model, String... keys) {
        for (String key : keys) {
            setValWithoutPropChgEvt(view, model, key, null);
        }
    }

    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, Map<String, Object> values) {
        values.forEach((key, value) -> setValWithoutPropChgEvt(view, model, key, value));
    }

    public static void setValWithoutDataChanged(IDataModel model, Map<String, Object> values) {
        values.forEach((key, value) -> setValWithoutDataChanged(model, key, value));
    }

    /** Sets the value (propertyChanged fires) but leaves the bill's changed flag as it was. */
    public static void setValWithoutDataChanged(IDataModel model, String key, Object value) {
        setValWithoutDataChanged(model, key, value, -1);
    }

    public static void setValWithoutDataChanged(IDataModel model, String key, Object value, int row) {
        boolean changed = model.getDataChanged();
        if (row < 0) {
            model.setValue(key, value);
        } else {
            model.setValue(key, value, row);
        }
        model.setDataChanged(changed);
    }

    public static void registerMustInput(IFormView view, boolean mustInput, String... keys) {
        for (String key : keys) {
            ((FormView) view).setMustInput(key, mustInput);
        }
    }

    /** False, with a tip naming the empty fields when showTip, if any of the fields is empty. */
    public static boolean checkMustInput(IFormView view, IDataModel model, boolean showTip, String... keys) {
        List<String> empty = new ArrayList<>();
        for (String key : keys) {
            if (EmptyUtil.isEmpty(model.getValue(key))) {
                DynamicProperty p = (DynamicProperty) model.getProperty(key);
                LocaleString caption = p == null ? null : p.getDisplayName();
                empty.add(caption == null || EmptyUtil.isEmpty(caption.toString()) ? key : caption.toString());
            }
        }
        if (!empty.isEmpty() && showTip) {
            view.showTipNotification("请填写" + String.join("、", empty));
        }
        return empty.isEmpty();
    }

    /** The stand-in view keeps no field error tips, so there is none to hide. */
    public static void hideErrTip(IFormView view, String key) {
    }

    /** Keeps only the combo options whose values are given, in the metadata's order. */
    public static void resetComboItems(List<String> values, String key, IFormView view) {
        DynamicProperty p = (DynamicProperty) view.getModel().getProperty(key);
        List<ComboItem> items = new ArrayList<>();
        for (int i = 0; i < p.getComboItems().size(); i++) {
            if (values.contains(p.getComboItems().get(i))) {
                items.add(new ComboItem(new LocaleString(p.getComboCaptions().get(i)), p.getComboItems().get(i)));
            }
        }
        ((FormView) view).setComboItems(key, items);
    }
}
