/*
 * Narrows the financing variety tree list by the calling app. For the app id "bdim" it shows only
 * enabled leaf varieties whose finsource is "bond", plus their direct parents; for any other app
 * it shows the non-bond ones. Each refresh first runs the base refresh, then adds an id-in filter
 * from getFinVarIDs and an id-not-in filter built from ifm_ldproduct keys.
 */
package kd.tmc.cfm.formplugin.financingvarieties;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.plugin.TemplateTreePlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class FinancingVarTreeList extends TemplateTreePlugin {
    @Override
    public void refreshNode(RefreshNodeEvent e) {
        super.refreshNode(e);
        ITreeModel treeModel = this.getTreeListView().getTreeModel();

        String appId = this.getView().getFormShowParameter().getAppId();

        if ("bdim".equals(appId)) {
            treeModel.getTreeFilter().add(new QFilter("id", "in", getFinVarIDs(true)));
        } else {
            treeModel.getTreeFilter().add(new QFilter("id", "in", getFinVarIDs(false)));
        }
        addFilter(treeModel);
    }

    private void addFilter(ITreeModel treeModel) {
        QFilter prdFilter = new QFilter("servicecategory", "!=", "B");
        List<Object> ifmIds = QueryServiceHelper.queryPrimaryKeys("ifm_ldproduct", new QFilter[]{prdFilter}, "", -1);
        if (EmptyUtil.isNoEmpty(ifmIds)) {
            // The not-in filter is added only when the query returns keys, so an empty result adds
            // no filter.
            treeModel.getTreeFilter().add(new QFilter("id", "not in", ifmIds));
        }
    }

    /**
     * @param isBond isBond=true 查询债券类品种集合
     */
    private Set<Long> getFinVarIDs(boolean isBond) {
        String condition = isBond ? "=" : "!=";
        DynamicObjectCollection fininvestvarieties = QueryServiceHelper.query("cfm_financingvarieties", "id,parent.id", new QFilter[]{
               new QFilter("finsource", condition, "bond"),
               new QFilter("enable", "=", "1"),
               new QFilter("isleaf", "=", "1")});
        Set<Long> fininvestvarietiesIds = new HashSet<>();

        fininvestvarieties.stream().forEach(item -> {
            fininvestvarietiesIds.add(item.getLong("id"));
            // Parent ids are added so the tree keeps the branch above each matching leaf; only the
            // direct parent is taken, not higher ancestors.
            fininvestvarietiesIds.add(item.getLong("parent.id"));
        });
        // Drops 0 from the set so it never appears in the id-in filter.
        fininvestvarietiesIds.remove(0L);
        return fininvestvarietiesIds;
    }

}
