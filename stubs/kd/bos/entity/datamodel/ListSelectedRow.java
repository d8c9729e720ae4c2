// Stand-in of the platform API (kd.bos): one selected list row (primary key, bill number)
package kd.bos.entity.datamodel;

public class ListSelectedRow {

    private final Object primaryKeyValue;
    private final String billNo;

    public ListSelectedRow(Object primaryKeyValue, String billNo, int rowKey) {
        this.primaryKeyValue = primaryKeyValue;
        this.billNo = billNo;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getBillNo() {
        return billNo;
    }

    @Override
    public String toString() {
        return billNo == null ? String.valueOf(primaryKeyValue) : primaryKeyValue + "/" + billNo;
    }
}
