package kd.tmc.cfm.common.helper;

import kd.tmc.cfm.common.enums.BatchIntViewInfoEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;

/**
 * 批量利息入账单的页面信息：数据来源、说明模板和对应的利息单表单。
 */
public class BatchIntBillHelper {

    /** 融资（提款/借款）数据来源 */
    private static final String DATASOURCE_CFM = "cfm";

    /**
     * Data source of the batch bill: ifm for the internal-finance pages, invest for the investment
     * page, bond for the bond page and cfm for the other financing pages (also for no page info).
     */
    public static String getDatasource(BatchIntViewInfoEnum viewInfo) {
        if (viewInfo == null) {
            return DATASOURCE_CFM;
        }
        switch (viewInfo) {
            case IFM_LOAN:
            case IFM_BANK:
            case IFM_PREINT:
            case IFM_DEPOSITPREINT:
                return DataSourceEnum.IFM.getValue();
            case CFM_INVEST:
                return DataSourceEnum.INVEST.getValue();
            case CFM_BOND:
                return DataSourceEnum.BOND.getValue();
            default:
                return DATASOURCE_CFM;
        }
    }

    /** Default description of a new batch bill: the caption of its page, or "" without page info. */
    public static String genCommentTemplate(BatchIntViewInfoEnum viewInfo) {
        return viewInfo == null ? "" : viewInfo.getName();
    }

    /**
     * Interest bill form of a batch bill form id; for an id that is not a batch page the id itself
     * (the caller's list already shows interest bills).
     */
    public static String getIntBillFormId(String batchFormId) {
        BatchIntViewInfoEnum viewInfo = BatchIntViewInfoEnum.getInfoEnumByFormId(batchFormId);
        return viewInfo == null ? batchFormId : viewInfo.getIntBillFormId();
    }
}
