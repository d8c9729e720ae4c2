/*
 * Fills the interest-accrual detail card with the sub-rows of one interest row of a loan bill. The
 * bill id and interest row id arrive as custom form parameters. The bill is loaded, and the
 * matching interest row's sub-entries are sorted by start date and written as entry rows with the
 * bill's currency. A tip is shown when no rows result.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.util.Comparator;
import java.util.EventObject;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 贷款单利息计提明细展现插件
 *
 */
public class IntcalDetailCardPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // Both parameters must be present. interestEntryId is compared as a string against each
        // interest row's primary key.
        Object pkId = customParams.get("loanBillId");
        Object interestEntryId = customParams.get("interestEntryId");
        DynamicObject loanBillDO = TmcDataServiceHelper.loadSingle(pkId, "cfm_loanbill");
        Object currencyId = loanBillDO.getDynamicObject("currency").getPkValue();
        DynamicObjectCollection interest_entrys = loanBillDO.getDynamicObjectCollection("interest_entry");
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Rows are created between beginInit and endInit, and the view is refreshed only after
        // endInit.
        model.beginInit();
        // Columns are added in the same order as the values in each addRow array below, so
        // changing one means changing the other.
        TableValueSetter vs = new TableValueSetter(new String[0]);
        vs.addField("intereststartdate");
        vs.addField("interestenddate");
        vs.addField("interestdate");
        vs.addField("interestbalance");
        vs.addField("interestrate");
        vs.addField("interestdays");
        vs.addField("interestamount");
        vs.addField("interestway");
        vs.addField("currency");
        for (DynamicObject interest_entry : interest_entrys) {
            if (StringUtils.equals(interest_entry.getPkValue().toString(), interestEntryId.toString())) {
                DynamicObjectCollection interest_subentrys = interest_entry.getDynamicObjectCollection("interest_subentry");
                // Sub-rows are sorted by start date, ascending, into a new collection, so the card
                // lists periods in date order whatever order they are stored in.
                interest_subentrys = interest_subentrys.stream()
                        .sorted(Comparator.comparing(o -> o.getDate("intereststartdate"), Comparator.naturalOrder()))
                        .collect(Collectors.toCollection(DynamicObjectCollection::new));
                for (DynamicObject interest_subentry : interest_subentrys) {
                    // Every row gets the bill's currency id rather than a value of its own.
                    vs.addRow(new Object[]{interest_subentry.get("intereststartdate"), interest_subentry.get("interestenddate"), interest_subentry.get("interestdate"), interest_subentry.get("interestbalance"), interest_subentry.get("interestrate"), interest_subentry.get("interestdays"), interest_subentry.get("interestamount"), interest_subentry.get("interestway"), currencyId});
                }
            }
        }

        model.batchCreateNewEntryRow("entryentity", vs);
        model.endInit();
        this.getView().updateView("entryentity");
        // An empty table means there was no matching interest row or it had no sub-rows. The
        // message comes from the resource chosen by the bill's datasource.
        if (vs.getCount() == 0) {
            BizResourceFactory bizResourceFactory = new BizResourceFactory();
            AbstractBizResource bizResource = bizResourceFactory.getBizResource(loanBillDO.getString("datasource"));
            this.getView().showTipNotification(bizResource.getLbInterestcalCheck());
        }

    }
}
