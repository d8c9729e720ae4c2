/*
 * Narrows the bill list to rows whose datasource belongs to the module the list was opened from,
 * judged by the bill form id prefix. cim_ lists see only INVEST rows, ifm_ lists only IFM rows,
 * and cfm_ lists every other source.
 */
package kd.tmc.cfm.formplugin.contractapply;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

public class ContractApplyBaseList extends AbstractTmcBillBaseList {

    @Override
    public void setFilter(SetFilterEvent e) {
        String formId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
        // Any other prefix adds no filter, so such a list shows rows from all sources.
        if (formId.startsWith("cim_")) {
            e.getQFilters().add(new QFilter("datasource", "=", DataSourceEnum.INVEST.getValue()));
        } else if (formId.startsWith("ifm_")) {
            e.getQFilters().add(new QFilter("datasource", "=", DataSourceEnum.IFM.getValue()));
        } else if (formId.startsWith("cfm_")) {
            e.getQFilters().add(new QFilter("datasource", "!=", DataSourceEnum.INVEST.getValue()).and("datasource", "!=", DataSourceEnum.IFM.getValue()));
        }
    }
}
