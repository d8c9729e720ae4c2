/*
 * Fills list columns for loan bills as each page is fetched and packaged. A custom data provider
 * wraps the standard page fetch. After a page loads, it runs two queries over the same bill ids:
 * one for bills not closed out (rate entries effective by today) and one for closed-out bills
 * (rate entries effective by the clearing date). It writes the latest yearly rate into the
 * latestrate column, or zero when neither query has a rate. For the unified-return form it adds
 * four properties to the page's row type, which packageData fills per row as shares of the linked
 * loan bill's amounts, and on the bond list perpetual bonds get term and expiry date blanked.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

public class LoanBillRateList extends AbstractListPlugin {
    private static final Log logger = LogFactory.getLog(LoanBillRateList.class);

    @Override
    public void packageData(PackageDataEvent e) {
        // Each packaged row goes through packageUnifyData, which returns at once unless the list
        // is the unified-return form and the row carries the used-amount field.
        packageUnifyData(e.getRowData());
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);

        // The source is cast to BillList so the provider can read its bill form id when deciding
        // whether to add the unified-return columns.
        BillList billList = (BillList) args.getSource();
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                long t1 = System.currentTimeMillis();
                DynamicObjectCollection dataList = super.getData(start, limit);
                // An empty page returns before any query, so no IN filter is built from an empty
                // id list.
                if (dataList.isEmpty()) {
                    return dataList;
                }

                // 最新利率查询：取生效日期<=当天，最大的生效日期数据。若早于清算日，向前取生效日期最大的数据
                QFilter qfilter = new QFilter("id", "in", dataList.stream().map(o -> o.getLong("id")).toArray())
                        .and("drawtype", "!=", DrawTypeEnum.CLOSEOUT.getValue())
                        .and("rateadjust_entry.ra_effectdate", "<=", DateUtils.getCurrentDate());

                // The query flattens rate-adjustment entries, so one bill id comes back once per
                // entry whose effective date is on or before today.
                DynamicObjectCollection queryDatas = QueryServiceHelper.query("cfm_loanbill", "id,rateadjust_entry.ra_effectdate" +
                        ",rateadjust_entry.ra_yearrate", qfilter.toArray());
                // Duplicate ids are merged by keeping the row with the later effective date, and a
                // tie keeps the first; e.g. entries for one bill effective on day 10 and day 40,
                // both before today, leave the day-40 rate.
                Map<Long, DynamicObject> idObjMap = queryDatas.stream().collect(Collectors.toMap(o -> o.getLong("id"),
                        Function.identity(), (a, b) -> a.getDate("rateadjust_entry.ra_effectdate").compareTo(b.getDate("rateadjust_entry" +
                                ".ra_effectdate")) >= 0 ? a : b));

                // Closed-out bills are excluded from the query above, so only this map can give
                // them a rate.
                Map<Long, DynamicObject> closeoutIdObjMap = getCloseoutLatestRate(dataList);

                // Runs before any row is set, so the added unified-return properties already exist
                // on the shared row type.
                addUnifyListProps(billList, dataList);
                String entityName = getEntityType().getName();
                for (DynamicObject v : dataList) {
                    DataEntityPropertyCollection properties = v.getDynamicObjectType().getProperties();
                    // Rows whose type has no latestrate column are skipped entirely, which also
                    // skips the perpetual-bond blanking below.
                    if (!properties.containsKey("latestrate")) {
                        continue;
                    }
                    DynamicObject rateObj = idObjMap.get(v.getLong("id"));
                    DynamicObject closeoutRateObj = closeoutIdObjMap.get(v.getLong("id"));
                    // The today-based rate wins; the clearing-date rate is used only when no
                    // today-based entry exists.
                    if (EmptyUtil.isNoEmpty(rateObj)) {
                        v.set("latestrate", rateObj.getBigDecimal("rateadjust_entry.ra_yearrate"));
                    } else if (EmptyUtil.isNoEmpty(closeoutRateObj)) {
                        v.set("latestrate", closeoutRateObj.getBigDecimal("rateadjust_entry.ra_yearrate"));
                    } else {
                        v.set("latestrate", BigDecimal.ZERO);
                    }
                    // 永续债-列表-最新利率页面隐藏期限与到期日
                    hideExpireDateWhenPerpBond(entityName, v, properties);
                }

                // Elapsed time covers the page fetch, both rate queries and the per-row updates.
                long t2 = System.currentTimeMillis();
                logger.info("最新利率查询用时： {} ms", (t2 - t1));
                return dataList;
            }
        });

    }

    /**
     * Acts only on the bond list entity; a bill with no financial product counts as not perpetual.
     */
    private static void hideExpireDateWhenPerpBond(String entityName, DynamicObject v, DataEntityPropertyCollection properties) {
        if (!StringUtils.equals("cfm_loanbill_bond", entityName)) {
            return;
        }

        Boolean isPerpetual = Optional.ofNullable(v.getDynamicObject("finproduct"))
                .map(r -> r.getBoolean("perpetualbond")).orElse(Boolean.FALSE);
        if (!isPerpetual) {
            return;
        }

        // Each field is checked against the row type before it is cleared, as with latestrate.
        if (properties.containsKey("term")) {
            v.set("term", null);
        }
        if (properties.containsKey("expiredate")) {
            v.set("expiredate", null);
        }
    }

    /**
     * Builds a plain property whose display name is the key itself and appends it to the
     * collection's type, so every row of the page gains it.
     */
    private static void addListProps(DynamicObjectCollection dataList, String prop) {
        DynamicSimpleProperty addProp = new DynamicSimpleProperty();
        addProp.setName(prop);
        addProp.setDisplayName(new LocaleString(prop));

        dataList.getDynamicObjectType().getProperties().add(addProp);
    }

    private static void addUnifyListProps(BillList billList, DynamicObjectCollection dataList) {
        if (StringUtils.equals("cfm_loanbill_unifyreturn", billList.getBillFormId())) {
            addListProps(dataList, "unifyloanuse_entry.u_payamt");
            addListProps(dataList, "unifyloanuse_entry.u_useloanamt");
            addListProps(dataList, "unifyloanuse_entry.u_payint");
            addListProps(dataList, "unifyloanuse_entry.u_notpayint");
        }
    }

    /**
     * Computes each share as loan-bill amount times used amount divided by draw amount, rounded
     * half-up to the currency's amount precision, or to 10 places when the row has no currency.
     * E.g. repay 300, used 400, draw 1000 and precision 2 give u_payamt 120.00 and u_useloanamt
     * 280.00.
     */
    private void packageUnifyData(DynamicObject rowData) {
        String formId = ((ListView) getView()).getBillFormId();
        if (!StringUtils.equals("cfm_loanbill_unifyreturn", formId)) {
            return;
        }

        DataEntityPropertyCollection properties = rowData.getDynamicObjectType().getProperties();
        if (!properties.containsKey("unifyloanuse_entry.u_useamt")) {
            return;
        }

        BigDecimal useAmt = rowData.getBigDecimal("unifyloanuse_entry.u_useamt");
        // The linked loan bill supplies the draw, repaid, paid-interest and calculated-interest
        // amounts; all three shares use the same ratio of used to drawn.
        DynamicObject loanBill = rowData.getDynamicObject("unifyloanuse_entry.u_loanbillid");
        BigDecimal drawAmt = loanBill.getBigDecimal("drawamount");
        int scale = Optional.ofNullable(rowData.getDynamicObject("currency")).map(r -> r.getInt("amtprecision")).orElse(10);
        // 预计还款金额(占比)
        BigDecimal repayPart = loanBill.getBigDecimal("repayamount").multiply(useAmt).divide(drawAmt, scale, RoundingMode.HALF_UP);
        rowData.set("unifyloanuse_entry.u_payamt", repayPart);
        // 预计贷款使用量预算
        rowData.set("unifyloanuse_entry.u_useloanamt", useAmt.subtract(repayPart));

        // 已付利息(占比)
        BigDecimal intPart = loanBill.getBigDecimal("payinterestamount").multiply(useAmt).divide(drawAmt, scale, RoundingMode.HALF_UP);
        rowData.set("unifyloanuse_entry.u_payint", intPart);
        // 预计未来利息
        BigDecimal futureIntPart = loanBill.getBigDecimal("calculaterateamount").multiply(useAmt).divide(drawAmt, scale, RoundingMode.HALF_UP);
        rowData.set("unifyloanuse_entry.u_notpayint", futureIntPart);
    }

    // 清算日前的最新利率：取生效日期<=清算日，最大日期的数据
    private Map<Long, DynamicObject> getCloseoutLatestRate(DynamicObjectCollection dataList) {
        // Only the page's closed-out bills are queried, the complement of the drawtype filter in
        // getData.
        QFilter closeoutfilter = new QFilter("id", "in", dataList.stream().map(o -> o.getLong("id")).toArray())
                .and("drawtype", "=", DrawTypeEnum.CLOSEOUT.getValue());

        DynamicObjectCollection closeoutQueryDatas = QueryServiceHelper.query("cfm_loanbill",
                "id,rateadjust_entry.ra_effectdate,rateadjust_entry.ra_yearrate,drawtype,cleardate", closeoutfilter.toArray());

        // Entries with a missing effective or clearing date are dropped, and of the rest the
        // latest effective date on or before the clearing date is kept per bill; e.g. effective
        // days 10 and 40 with clearing on day 30 keep day 10.
        Map<Long, DynamicObject> closeoutRateData = closeoutQueryDatas.stream()
                .filter(o -> o.getDate("rateadjust_entry.ra_effectdate") != null
                        && o.getDate("cleardate") != null
                        && o.getDate("rateadjust_entry.ra_effectdate").compareTo(o.getDate("cleardate")) <= 0)
                .collect(Collectors.toMap(o -> o.getLong("id"),
                        Function.identity(),
                        (a, b) -> a.getDate("rateadjust_entry.ra_effectdate").compareTo(b.getDate("rateadjust_entry.ra_effectdate")) >= 0 ?
                                a : b
                ));
        return closeoutRateData;
    }
}
