/*
 * Batch interest bill of the loan bills (cfm_intbill_batch_* and ifm_intbill_batch_loan): a new
 * bill lists, in its "entry", every audited loan bill of its org and loan type with principal not
 * yet repaid, and the simple interest on it from the interest start date to the business date.
 */
package kd.tmc.cfm.formplugin.interestbill.batch;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanIntBillBatchEdit extends AbstractIntBillBatchEdit {

    /** Days of the interest year. */
    private static final BigDecimal YEAR_DAYS = new BigDecimal(360);

    @Override
    protected void loadIntDetail() {
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        Date endIntDate = (Date) this.getModel().getValue("bizdate");
        if (org == null || endIntDate == null) {
            return;
        }
        QFilter filter = new QFilter("org", "=", org.getPkValue())
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("notrepayamount", ">", BigDecimal.ZERO)
                .and("startintdate", "<", endIntDate);
        String loanType = (String) this.getModel().getValue("loantype");
        if (EmptyUtil.isNoEmpty(loanType)) {
            filter.and("loantype", "=", loanType);
        }
        DynamicObjectCollection loanBills = QueryServiceHelper.query(getEntityName(),
                "id,billno,currency,notrepayamount,startloanrate,startintdate", filter.toArray(), "billno");
        this.getModel().deleteEntryData("entry");
        for (DynamicObject loanBill : loanBills) {
            Date startIntDate = loanBill.getDate("startintdate");
            long days = TimeUnit.MILLISECONDS.toDays(endIntDate.getTime() - startIntDate.getTime());
            BigDecimal principal = loanBill.getBigDecimal("notrepayamount");
            BigDecimal rate = loanBill.getBigDecimal("startloanrate") == null ? BigDecimal.ZERO : loanBill.getBigDecimal("startloanrate");
            BigDecimal interest = principal.multiply(rate).multiply(BigDecimal.valueOf(days))
                    .divide(YEAR_DAYS.multiply(new BigDecimal(100)), 2, RoundingMode.HALF_UP);
            JSONObject detail = new JSONObject();
            detail.put("startdate", startIntDate);
            detail.put("enddate", endIntDate);
            detail.put("principal", principal);
            detail.put("rate", rate);
            detail.put("days", days);
            detail.put("interest", interest);
            int row = this.getModel().createNewEntryRow("entry");
            this.getModel().setValue("loanbillid", loanBill.get("id"), row);
            this.getModel().setValue("loannum", loanBill.get("billno"), row);
            this.getModel().setValue("currency", loanBill.get("currency"), row);
            this.getModel().setValue("loancurrency", loanBill.get("currency"), row);
            this.getModel().setValue("interestamt", interest, row);
            this.getModel().setValue("intdetail_tag", detail.toJSONString(), row);
        }
    }

    @Override
    protected String getEntityName() {
        return "cfm_loanbill";
    }
}
