// Replacement of the treasury base library (kd.tmc.fbp): base edit plug-in of bills that use a credit limit
package kd.tmc.fbp.formplugin.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditFinTypeEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.CreditLimitUseBean;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Keeps a bill's credit limit fields (the limit, the credit-use amount and currency) in step with
 * the bill and uses the chosen limits on save and submit.
 * <p>
 * The credit limit fields are the keys of {@link #getCreditlimiFieldMap()}; a value names the entry
 * that holds the field, an empty value means a head field. Logical bill fields (org, finorg,
 * amount or drawamount, currency, startDate, endDate) are resolved through {@link #getBizPropertys()}.
 * A limit picked through its F7 list is remembered under the page cache key CREDITCHOOSE.
 */
public abstract class AbstractCreditLimitEditPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    /** Page cache key set when a credit limit is chosen by hand through its F7 list. */
    protected static final String CREDIT_CHOOSE = "CREDITCHOOSE";

    /** Credit use records (额度使用单). */
    protected static final String CREDIT_USE_ENTITY = "cfm_credituse";

    /** Logical field key to this bill's field key. */
    protected abstract Map<String, String> getBizPropertys();

    /** 授信类别 */
    protected abstract Long getCreditTypeId();

    /** 额度占用比例（百分数） */
    protected abstract BigDecimal setCreditRatio();

    /** 授信品种 */
    protected abstract String getCreditVariety();

    /** 本次业务金额 */
    protected abstract BigDecimal getAmount();

    /** 提交后能否重新调用授信 */
    public abstract boolean isSubmitReCreate();

    /** The head credit limit field. */
    protected String getCreditLimitField() {
        return "creditlimit";
    }

    /** Credit limit field to the entry holding it ("" for a head field). */
    protected Map<String, String> getCreditlimiFieldMap() {
        Map<String, String> fieldMap = new HashMap<>(8);
        fieldMap.put(getCreditLimitField(), "");
        return fieldMap;
    }

    /** Entry fields whose change clears the credit limits of their row. */
    protected Set<String> getEntryFields() {
        return new HashSet<>();
    }

    /** Field receiving the credit-use amount, or null when the bill shows none. */
    protected String getCreditUseAmtField() {
        return null;
    }

    /** Field receiving the credit-use currency, or null when the bill shows none. */
    protected String getCreditUseCurrencyField() {
        return null;
    }

    /** Bill whose credit use records fill the credit-use fields; null means this bill. */
    protected Long getCreditUseSrcBillId() {
        return null;
    }

    /** Credit object type of the limit, a CreditFinTypeEnum value. */
    protected String creditType() {
        return CreditFinTypeEnum.FINORG.getValue();
    }

    /** Whether the use is a pre-occupation; by default the limit is really used. */
    public boolean isPreOccupy() {
        return false;
    }

    /** Org, financial org, currency and amount must be filled before a limit can be used. */
    public boolean checkCreditlimitParams() {
        Map<String, String> props = getBizPropertys();
        String amountField = props.containsKey("amount") ? props.get("amount") : props.get("drawamount");
        String[] keys = new String[]{props.get("org"), props.get("finorg"), props.get("currency"), amountField};
        return TmcViewInputHelper.checkMustInput(getView(), getModel(), false,
                java.util.Arrays.stream(keys).filter(EmptyUtil::isNoEmpty).toArray(String[]::new));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        for (String field : getCreditlimiFieldMap().keySet()) {
            Control control = getControl(field);
            if (control instanceof BasedataEdit) {
                ((BasedataEdit) control).addBeforeF7SelectListener(this);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String key = ((Control) event.getSource()).getKey();
        if (!getCreditlimiFieldMap().containsKey(key)) {
            return;
        }
        if (!checkCreditlimitParams()) {
            event.setCancel(true);
            return;
        }
        // 只能选择未关闭的、本单组织、金融机构及币别的授信额度
        if (event.getFormShowParameter() instanceof ListShowParameter) {
            List<QFilter> filters = ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getQFilters();
            filters.add(new QFilter("isclose", "=", "0"));
            for (String prop : new String[]{"org", "finorg", "currency"}) {
                Long id = idOf(getBizPropertys().get(prop));
                if (id != null) {
                    filters.add(new QFilter(prop, "=", id));
                }
            }
        }
        getPageCache().put(CREDIT_CHOOSE, key);
    }

    /**
     * Fills the credit-use fields from the stored credit use records and sets the credit fields'
     * enabling, without marking the bill changed.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        boolean isDataChange = getModel().getDataChanged();
        setCreditUseFields();
        getModel().setDataChanged(isDataChange);
        enableCredit(-1);
        Set<String> entries = new HashSet<>(getCreditlimiFieldMap().values());
        for (String entry : entries) {
            if (EmptyUtil.isNoEmpty(entry)) {
                for (int i = 0; i < getModel().getEntryRowCount(entry); i++) {
                    enableCredit(i);
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        Map<String, String> fieldMap = getCreditlimiFieldMap();
        Map<String, String> props = getBizPropertys();
        if (fieldMap.containsKey(key)) {
            // 额度变化：重算额度使用金额及币别
            refreshCreditUse(key, fieldMap.get(key), rowIndex);
        } else if (getEntryFields().contains(key) && rowIndex >= 0) {
            // 分录行的业务字段变化后该行原额度不再适用
            for (Map.Entry<String, String> field : fieldMap.entrySet()) {
                if (EmptyUtil.isNoEmpty(field.getValue()) && rowIndex < getModel().getEntryRowCount(field.getValue())) {
                    getModel().setValue(field.getKey(), null, rowIndex);
                }
            }
        } else if (key.equals(props.get("amount")) || key.equals(props.get("drawamount")) || key.equals(props.get("currency"))) {
            for (Map.Entry<String, String> field : fieldMap.entrySet()) {
                String entry = field.getValue();
                if (EmptyUtil.isEmpty(entry)) {
                    // 未选额度的表头字段不影响共用的额度使用金额
                    if (getModel().getValue(field.getKey()) != null) {
                        refreshCreditUse(field.getKey(), "", -1);
                    }
                } else if (rowIndex >= 0) {
                    refreshCreditUse(field.getKey(), entry, rowIndex);
                } else {
                    for (int i = 0; i < getModel().getEntryRowCount(entry); i++) {
                        refreshCreditUse(field.getKey(), entry, i);
                    }
                }
            }
        }
    }

    /**
     * On save and submit, every chosen limit of the head and the rows is checked and used once: a
     * limit that already has a credit use record for this bill is used again only when
     * isSubmitReCreate says so.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if (!"save".equals(operateKey) && !"submit".equals(operateKey)) {
            return;
        }
        for (Map.Entry<String, String> field : getCreditlimiFieldMap().entrySet()) {
            String entry = field.getValue();
            if (EmptyUtil.isEmpty(entry)) {
                if (!useCreditLimit(args, field.getKey(), null, -1)) {
                    return;
                }
                continue;
            }
            for (int i = 0; i < getModel().getEntryRowCount(entry); i++) {
                if (!useCreditLimit(args, field.getKey(), entry, i)) {
                    return;
                }
            }
        }
    }

    /** Returns false when the operation was cancelled. */
    private boolean useCreditLimit(BeforeDoOperationEventArgs args, String field, String entry, int rowIndex) {
        IDataModel model = getModel();
        DynamicObject creditLimit = (DynamicObject) (rowIndex < 0 ? model.getValue(field) : model.getValue(field, rowIndex));
        if (creditLimit == null) {
            return true;
        }
        int oldRow = rowIndex < 0 ? -1 : model.getEntryCurrentRowIndex(entry);
        if (rowIndex >= 0) {
            model.setEntryCurrentRowIndex(entry, rowIndex);
        }
        try {
            if (!checkCreditlimitParams()) {
                args.setCancel(true);
                return false;
            }
            if (EmptyUtil.isEmpty(model.getValue("id"))) {
                model.setValue("id", DBServiceHelper.genGlobalLongId());
            }
            DynamicObject row = rowIndex < 0 ? null : model.getEntryRowEntity(entry, rowIndex);
            if (row != null && EmptyUtil.isEmpty(row.getPkValue())) {
                row.set("id", DBServiceHelper.genGlobalLongId());
            }
            QFilter filter = new QFilter("creditlimit", "=", creditLimit.getPkValue())
                    .and(new QFilter("sourcebillid", "=", model.getValue("id")))
                    .and(new QFilter("isrelease", "=", "0"));
            if (QueryServiceHelper.exists(CREDIT_USE_ENTITY, filter.toArray()) && !isSubmitReCreate()) {
                return true;
            }
            CreditLimitUseBean useBean = getCreditLimitUseInfo(field);
            CreditLimitServiceHelper.autoUseCreditLimit(useBean);
            return true;
        } finally {
            if (rowIndex >= 0 && oldRow >= 0) {
                model.setEntryCurrentRowIndex(entry, oldRow);
            }
        }
    }

    /**
     * The use request for the limit in fieldF7 (an entry field is read at its entry's current
     * row, whose id is the source entry id). Business and maximum amounts are getAmount(); a filled
     * credit-use amount caps the maximum.
     */
    protected CreditLimitUseBean getCreditLimitUseInfo(String fieldF7) {
        IDataModel model = getModel();
        Map<String, String> props = getBizPropertys();
        CreditLimitUseBean useBean = new CreditLimitUseBean();
        DynamicObject creditLimit = (DynamicObject) model.getValue(fieldF7);
        if (creditLimit != null) {
            useBean.setCreditLimitId(toLong(creditLimit.getPkValue()));
            if (creditLimit.containsProperty("number")) {
                useBean.setCreditLimitNo(creditLimit.getString("number"));
            }
        }
        useBean.setSourceEntity(model.getDataEntityType().getName());
        useBean.setSourceBillId(toLong(model.getValue("id")));
        String entry = getCreditlimiFieldMap().get(fieldF7);
        if (EmptyUtil.isNoEmpty(entry)) {
            useBean.setSourceBillEntryId(toLong(model.getEntryRowEntity(entry, model.getEntryCurrentRowIndex(entry)).getPkValue()));
        }
        if (model.getDataEntity().containsProperty("billno")) {
            useBean.setSourceBillNo((String) model.getValue("billno"));
        }
        useBean.setOrgId(idOf(props.get("org")));
        useBean.setFinOrgId(idOf(props.get("finorg")));
        useBean.setCreditFinType(creditType());
        useBean.setCreditTypeId(getCreditTypeId());
        useBean.setCreditVariety(getCreditVariety());
        useBean.setCurrencyId(idOf(props.get("currency")));
        BigDecimal amount = getAmount();
        useBean.setBizAmt(amount);
        useBean.setMaxAmt(amount);
        String amtField = getCreditUseAmtField();
        if (EmptyUtil.isNoEmpty(amtField) && model.getValue(amtField) instanceof BigDecimal) {
            useBean.setMaxAmt((BigDecimal) model.getValue(amtField));
        }
        useBean.setCreditRatio(setCreditRatio());
        useBean.setStartDate((Date) valueOf(props.get("startDate")));
        useBean.setEndDate((Date) valueOf(props.get("endDate")));
        useBean.setPreOccupy(isPreOccupy());
        return useBean;
    }

    /**
     * Copies the real amount and currency of the open credit use records (of getCreditUseSrcBillId,
     * or of this bill) into the credit-use fields of the head or rows holding the same limit.
     */
    protected void setCreditUseFields() {
        String amtField = getCreditUseAmtField();
        if (EmptyUtil.isEmpty(amtField)) {
            return;
        }
        Object srcBillId = getCreditUseSrcBillId() != null ? getCreditUseSrcBillId() : getModel().getValue("id");
        if (EmptyUtil.isEmpty(srcBillId)) {
            return;
        }
        DynamicObjectCollection creditUses = queryCreditUses(srcBillId);
        if (creditUses == null || creditUses.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> field : getCreditlimiFieldMap().entrySet()) {
            String entry = field.getValue();
            if (EmptyUtil.isEmpty(entry)) {
                DynamicObject use = findCreditUse(creditUses, (DynamicObject) getModel().getValue(field.getKey()), null);
                if (use != null) {
                    setCreditUseValues(use.getBigDecimal("realamt"), use.get("currency"), -1);
                }
                continue;
            }
            DynamicObjectCollection rows = getModel().getEntryEntity(entry);
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject row = rows.get(i);
                DynamicObject use = findCreditUse(creditUses, row.getDynamicObject(field.getKey()), row.getPkValue());
                if (use != null) {
                    setCreditUseValues(use.getBigDecimal("realamt"), use.get("currency"), i);
                }
            }
        }
    }

    private DynamicObjectCollection queryCreditUses(Object srcBillId) {
        QFilter filter = new QFilter("sourcebillid", "=", srcBillId).and(new QFilter("isrelease", "=", "0"));
        return QueryServiceHelper.query(CREDIT_USE_ENTITY, "sourcebillentryid,currency,realamt,creditlimit", filter.toArray());
    }

    /** The record for the limit, preferring one tied to the entry row. */
    private DynamicObject findCreditUse(DynamicObjectCollection creditUses, DynamicObject creditLimit, Object entryId) {
        if (creditLimit == null) {
            return null;
        }
        DynamicObject found = null;
        for (DynamicObject use : creditUses) {
            if (!creditLimit.getPkValue().equals(use.get("creditlimit"))
                    && toLong(creditLimit.getPkValue()) != use.getLong("creditlimit")) {
                continue;
            }
            if (EmptyUtil.isNoEmpty(entryId) && toLong(entryId) == use.getLong("sourcebillentryid")) {
                return use;
            }
            if (found == null) {
                found = use;
            }
        }
        return found;
    }

    /**
     * Enables the credit limit fields of the head (rowIndex -1) or their cells in a row while the
     * bill is new or saved; the credit-use amount and currency are always derived.
     */
    protected void enableCredit(int rowIndex) {
        String billStatus = getModel().getDataEntity().containsProperty("billstatus") ? (String) getModel().getValue("billstatus") : null;
        boolean editable = EmptyUtil.isEmpty(billStatus) || BillStatusEnum.SAVE.getValue().equals(billStatus);
        for (Map.Entry<String, String> field : getCreditlimiFieldMap().entrySet()) {
            boolean isEntryField = EmptyUtil.isNoEmpty(field.getValue());
            if (!isEntryField && rowIndex < 0) {
                getView().setEnable(editable, field.getKey());
            } else if (isEntryField && rowIndex >= 0) {
                getView().setEnable(editable, rowIndex, field.getKey());
            }
        }
        String amtField = getCreditUseAmtField();
        String currencyField = getCreditUseCurrencyField();
        if (EmptyUtil.isNoEmpty(amtField)) {
            getView().setEnable(Boolean.FALSE, amtField);
        }
        if (EmptyUtil.isNoEmpty(currencyField)) {
            getView().setEnable(Boolean.FALSE, currencyField);
        }
    }

    /**
     * Credit-use amount = amount x ratio / 100 in the bill currency while a limit is set, cleared
     * otherwise; when getCreditUseSrcBillId names a bill, its open use of the limit gives the amount
     * and currency. An entry row is made current while getAmount reads it.
     */
    private void refreshCreditUse(String field, String entry, int rowIndex) {
        if (EmptyUtil.isEmpty(getCreditUseAmtField())) {
            return;
        }
        IDataModel model = getModel();
        boolean isEntry = EmptyUtil.isNoEmpty(entry);
        if (isEntry && rowIndex < 0) {
            return;
        }
        Object creditLimit = isEntry ? model.getValue(field, rowIndex) : model.getValue(field);
        if (creditLimit == null) {
            setCreditUseValues(null, null, isEntry ? rowIndex : -1);
            return;
        }
        Long srcBillId = getCreditUseSrcBillId();
        if (srcBillId != null) {
            DynamicObject use = findCreditUse(queryCreditUses(srcBillId), (DynamicObject) creditLimit,
                    isEntry ? model.getEntryRowEntity(entry, rowIndex).getPkValue() : null);
            if (use != null) {
                setCreditUseValues(use.getBigDecimal("realamt"), use.get("currency"), isEntry ? rowIndex : -1);
                return;
            }
        }
        int oldRow = isEntry ? model.getEntryCurrentRowIndex(entry) : -1;
        if (isEntry) {
            model.setEntryCurrentRowIndex(entry, rowIndex);
        }
        BigDecimal amount = getAmount();
        BigDecimal ratio = setCreditRatio();
        if (isEntry && oldRow >= 0) {
            model.setEntryCurrentRowIndex(entry, oldRow);
        }
        BigDecimal useAmt = amount == null ? null
                : amount.multiply(ratio == null ? Constants.ONE_HUNDRED : ratio).divide(Constants.ONE_HUNDRED, 10, RoundingMode.HALF_UP).stripTrailingZeros();
        DynamicObject currency = (DynamicObject) valueOf(getBizPropertys().get("currency"));
        setCreditUseValues(useAmt, currency == null ? null : currency.getPkValue(), isEntry ? rowIndex : -1);
    }

    private void setCreditUseValues(BigDecimal amount, Object currency, int rowIndex) {
        String amtField = getCreditUseAmtField();
        String currencyField = getCreditUseCurrencyField();
        if (rowIndex < 0) {
            if (EmptyUtil.isNoEmpty(amtField)) {
                TmcViewInputHelper.setValWithoutDataChanged(getModel(), amtField, amount);
            }
            if (EmptyUtil.isNoEmpty(currencyField)) {
                TmcViewInputHelper.setValWithoutDataChanged(getModel(), currencyField, currency);
            }
        } else {
            if (EmptyUtil.isNoEmpty(amtField)) {
                TmcViewInputHelper.setValWithoutDataChanged(getModel(), amtField, amount, rowIndex);
            }
            if (EmptyUtil.isNoEmpty(currencyField)) {
                TmcViewInputHelper.setValWithoutDataChanged(getModel(), currencyField, currency, rowIndex);
            }
        }
    }

    private Object valueOf(String field) {
        return EmptyUtil.isEmpty(field) ? null : getModel().getValue(field);
    }

    private Long idOf(String field) {
        Object value = valueOf(field);
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        return toLong(value);
    }

    private static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && !((String) value).isEmpty()) {
            return Long.valueOf((String) value);
        }
        return null;
    }
}
