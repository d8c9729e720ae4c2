package kd.tmc.cfm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 基准利率（referencerate）选择。
 */
public class RateHelper {

    /**
     * The reference rate is quoted per currency and looked up on the date in dateKey, so the F7
     * needs both: it is cancelled with a tip while one is missing, and otherwise lists the rates of
     * the bill's currency.
     */
    public static void referenceRateF7Evt(BeforeF7SelectEvent evt, IDataModel model, IFormView view, String dateKey) {
        DynamicObject currency = (DynamicObject) model.getValue("currency");
        if (currency == null) {
            evt.setCancel(true);
            view.showTipNotification(ResManager.loadKDString("请先选择币别。", "RateHelper_0", "tmc-cfm-common"));
            return;
        }
        if (model.getValue(dateKey) == null) {
            evt.setCancel(true);
            view.showTipNotification(String.format(ResManager.loadKDString("请先选择%s。", "RateHelper_1", "tmc-cfm-common"),
                    CfmBillCommonHelper.getPropLocalDisplayName(view, dateKey)));
            return;
        }
        ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters()
                .add(new QFilter("currency.id", "=", currency.getPkValue()));
    }
}
