/*
 * Fills in a computed latest interest rate for each loan contract row of a list page before the
 * page is shown. A custom list data provider first loads the page as usual. It then finds, for the
 * page's contract ids, the newest extension bill and contract rate adjustment bill that are
 * already in effect. It also fetches today's market rates in one batch for the reference rates
 * used by floating-rate contracts. A second pass over the rows writes latestrate from these
 * lookups, changing the returned rows in memory only.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.AdjustEleEnum;
import kd.tmc.cfm.common.enums.ContractStatusEnum;
import kd.tmc.cfm.common.enums.RateSignEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.MarketDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 贷款合同-新利率生成
 */
public class ContractRateList extends AbstractListPlugin {
    private static final Log logger = LogFactory.getLog(ContractRateList.class);

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // The anonymous provider replaces the default one, so every page load of this list goes
        // through getData below.
        args.setListDataProvider(new ListDataProvider() {
            /**
             * 关联展期单或利率调整单，获取新利率
             */
            private Map<Long, BigDecimal> getRateByExtendAndAdjust(DynamicObjectCollection collection) {
                // Maps contract id to the rate from its newest effective extension or adjustment
                // bill; contracts with neither bill get no key.
                Map<Long, BigDecimal> idRateMap = new HashMap<>();
                // 从展期单取数代码
                QFilter extentBillFilter = new QFilter("sourcebillid", "in", collection.stream().map(o -> o.getLong("id")).toArray())
                        .and("prevrenewalexpiredate", "<=", DateUtils.getCurrentDate());
                // Reads only extension bills of contracts on this page whose previous expiry date
                // is on or before today.
                DynamicObjectCollection extendBillDatas = QueryServiceHelper.query("cfm_contractextendbill",
                        "id,sourcebillid,prevrenewalexpiredate,renewalinterestrate", extentBillFilter.toArray());
                // A contract may have several extension bills; the merge keeps the later
                // prevrenewalexpiredate, and on equal dates the first one met, so toMap does not
                // throw on duplicate keys.
                Map<Long, DynamicObject> extendBillMap = extendBillDatas.stream().collect(Collectors.toMap(o -> o.getLong("sourcebillid"), Function.identity(),
                        (a, b) -> a.getDate("prevrenewalexpiredate").compareTo(b.getDate("prevrenewalexpiredate")) >= 0 ? a : b));
                // 从利率变更单取数代码
                QFilter rateAdjustFilter = new QFilter("loancontractbill", "in", collection.stream().map(o -> o.getLong("id")).toArray())
                        .and("adjusteffectdate", "<=", DateUtils.getCurrentDate())
                        .and("adjustele", "=", AdjustEleEnum.ADJUSTCONTRACT.getValue());
                // Reads only contract-level adjustment bills already effective today, keeping the
                // latest effective date per contract by the same merge rule.
                DynamicObjectCollection rateAdjustDatas = QueryServiceHelper.query("cfm_rateadjustbill",
                        "id,loancontractbill,adjusteffectdate,afterinterestrate", rateAdjustFilter.toArray());
                Map<Long, DynamicObject> rateAdjustMap = rateAdjustDatas.stream().collect(Collectors.toMap(o -> o.getLong("loancontractbill"), Function.identity(),
                        (a, b) -> a.getDate("adjusteffectdate").compareTo(b.getDate("adjusteffectdate")) >= 0 ? a : b));
                // With both bills, the adjustment rate wins only when both rates are non-empty and
                // the extension date is strictly before the adjustment date. An extension followed
                // by a later adjustment to 4.2 yields 4.2, while equal dates or a missing
                // adjustment rate yield the renewal rate.
                extendBillMap.forEach((k, v) -> {
                    boolean hasRenewalinterestrate = EmptyUtil.isNoEmpty(v) && EmptyUtil.isNoEmpty(v.getBigDecimal("renewalinterestrate"));
                    boolean hasAfterinterestrate = EmptyUtil.isNoEmpty(rateAdjustMap.get(k)) && EmptyUtil.isNoEmpty(rateAdjustMap.get(k).getBigDecimal("afterinterestrate"));
                    idRateMap.put(k, hasRenewalinterestrate && hasAfterinterestrate && v.getDate("prevrenewalexpiredate")
                            .before(rateAdjustMap.get(k).getDate("adjusteffectdate")) ? rateAdjustMap.get(k).getBigDecimal("afterinterestrate") : v.getBigDecimal("renewalinterestrate"));
                    // Removing the handled contract leaves only contracts without an extension
                    // bill for the next loop, so it cannot overwrite this choice.
                    rateAdjustMap.remove(k);
                });
                // Contracts with only an adjustment bill take its rate, and only when that rate is
                // non-empty.
                rateAdjustMap.forEach((k, v) -> {
                    if (EmptyUtil.isNoEmpty(v.getBigDecimal("afterinterestrate"))) {
                        idRateMap.put(k, v.getBigDecimal("afterinterestrate"));
                    }
                });
                return idRateMap;
            }

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                long t1 = System.currentTimeMillis();
                DynamicObjectCollection collection = super.getData(start, limit);
                // The same instant is both start and end of the market rate lookup, so only
                // today's quotes are requested.
                Date now = new Date();

                Map<Long, BigDecimal> idRateMap = getRateByExtendAndAdjust(collection);

                // The first pass gathers the distinct reference rate numbers of open floating-rate
                // rows, so market data is fetched in one batch rather than per row.
                Set<String> referNum = new HashSet<>();
                collection.forEach(v -> {
                    DataEntityPropertyCollection properties = v.getDynamicObjectType().getProperties();
                    if (!properties.containsKey("latestrate") || !properties.containsKey("interesttype")) return;
                    if (properties.containsKey("contractstatus")) {
                        if (ContractStatusEnum.DONE.getValue().equals(v.get("contractstatus"))) return;
                    }
                    if (!InterestTypeEnum.FLOAT.getValue().equals(v.get("interesttype"))) return;
                    if (!properties.containsKey("referencerate")) return;
                    DynamicObject referenceRate = v.getDynamicObject("referencerate");
                    if (EmptyUtil.isEmpty(referenceRate)) return;
                    referNum.add(referenceRate.getString("number"));
                });
                // Stays empty when no floating row has a reference rate, and the batch call is
                // then skipped.
                Map<String, Map<Date, BigDecimal>> referRateMap = new HashMap<>();
                if (EmptyUtil.isNoEmpty(referNum)) {
                    referRateMap = MarketDataHelper.batchReferRate(referNum, now, now);
                }
                // The lambda below needs an effectively final variable, and referRateMap is
                // reassigned above.
                Map<String, Map<Date, BigDecimal>> referRateMapTmp = referRateMap;
                // The second pass repeats the first pass's guards, so the rows read here are the
                // ones whose numbers were fetched.
                collection.forEach(v -> {
                    DataEntityPropertyCollection properties = v.getDynamicObjectType().getProperties();
                    if (!properties.containsKey("latestrate") || !properties.containsKey("interesttype")) return;
                    if (properties.containsKey("contractstatus")) {
                        if (ContractStatusEnum.DONE.getValue().equals(v.get("contractstatus"))) {
                            v.set("latestrate", null);
                            return;
                        }
                    }
                    // A non-floating row with a renewal expiry date and a looked-up rate takes
                    // that rate; otherwise the contract's own interestrate is shown.
                    if (!InterestTypeEnum.FLOAT.getValue().equals(v.get("interesttype"))) {
                        // 固定利率
                        if (v.containsProperty("renewalexpiredate") && EmptyUtil.isNoEmpty(v.getDate("renewalexpiredate"))
                                && EmptyUtil.isNoEmpty(idRateMap.get(v.getLong("id")))) {
                            v.set("latestrate", idRateMap.get(v.getLong("id")));
                        } else {
                            v.set("latestrate", v.get("interestrate"));
                        }
                        return;
                    }
                    if (!properties.containsKey("referencerate")) return;
                    DynamicObject referenceRate = v.getDynamicObject("referencerate");
                    if (EmptyUtil.isEmpty(referenceRate)) {
                        v.set("latestrate", null);
                        return;
                    }
                    BigDecimal rate;
                    try {
                        // The first entry of the date-to-rate map is taken as the market rate. A
                        // number with no quotes makes refermap null or the stream empty, which
                        // throws and lands in the catch block.
                        Map<Date, BigDecimal> refermap = referRateMapTmp.get(referenceRate.getString("number"));
                        rate = refermap.entrySet().stream().findFirst().get().getValue();
                        logger.info("获取的浮动利率：{}", rate);
                    } catch (Exception e) {
                        logger.error(e);
                        // 浮动利率未获取到市场利率业务系统不提示,异常时直接将起始利率赋值到最新利率
                        v.set("latestrate", v.get("startinterestrate"));
                        return;
                    }
                    if (EmptyUtil.isEmpty(rate)) {
                        // 浮动利率未获取到市场利率业务系统不提示
                        v.set("latestrate", null);
                        return;
                    }
                    // A missing ratefloatpoint counts as zero, and a missing ratesign counts as
                    // add.
                    BigDecimal rateFloatPoint = properties.containsKey("ratefloatpoint") ? v.getBigDecimal("ratefloatpoint") : BigDecimal.ZERO;
                    String rateSign = properties.containsKey("ratesign") ? v.getString("ratesign") : RateSignEnum.ADD.getValue();

                    BigDecimal rateFloat = BigDecimal.ZERO;
                    if (EmptyUtil.isNoEmpty(rateFloatPoint) && EmptyUtil.isNoEmpty(rateSign)) {
                        // Market rate 3.45 with ratefloatpoint 50 gives 3.45 + 0.5 = 3.95 with
                        // add, and 2.95 with subtract. Either part empty leaves the spread at
                        // zero.
                        rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 20, RoundingMode.HALF_UP);
                        if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
                            rateFloat = rateFloat.negate();
                        }
                    }
                    v.set("latestrate", rate.add(rateFloat));
                });
                long t2 = System.currentTimeMillis();
                logger.info("最新利率查询用时： {} ms", (t2 - t1));
                return collection;
            }
        });
    }
}
