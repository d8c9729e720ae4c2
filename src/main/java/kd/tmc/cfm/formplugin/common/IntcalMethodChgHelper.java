/*
 * Offers the basis dropdown choices allowed for an interest calculation method value. Total and
 * compound methods get only Actual_360 and Actual_365, one-time and periodic methods get every
 * BasisEnum constant in declaration order, and any other value gets an empty list.
 * getBasisComboItem picks the case, getComboItems fills the list and createComboItem turns each
 * enum constant into one option.
 */
package kd.tmc.cfm.formplugin.common;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;

public class IntcalMethodChgHelper {

    public static List<ComboItem> getBasisComboItem(String value) {
        List<ComboItem> comboItems = new ArrayList<>(16);
        if (IntCalMethodEnum.isTotalcallint(value) || IntCalMethodEnum.isCompcallint(value)) {
        	comboItems = getComboItems(comboItems, false);
        } else {
        	if (IntCalMethodEnum.isOnecallint(value) || IntCalMethodEnum.isPeriodcallint(value)) {
        		comboItems = getComboItems(comboItems, true);
        	}
        }
        return comboItems;
    }

    /**
     * Appends to the list passed in and returns that same list, so entries already in it are kept
     * ahead of the new ones.
     */
    public static List<ComboItem> getComboItems(List<ComboItem> comboItems, boolean option) {
    	 if (option) {
			// 基准-ALL
			for (BasisEnum basic : BasisEnum.values()) {
				comboItems.add(createComboItem(basic));
			}
		} else {
		    comboItems.add(createComboItem(BasisEnum.Actual_360));
		    comboItems.add(createComboItem(BasisEnum.Actual_365));
		}
    	return comboItems;
    }

    public static ComboItem createComboItem(BasisEnum basisEnum) {
        ComboItem comboItem = new ComboItem();
        // The option stores the enum's value and shows its name as the caption.
        comboItem.setValue(basisEnum.getValue());
        comboItem.setCaption(new LocaleString(basisEnum.getName()));
        return comboItem;
    }
}
