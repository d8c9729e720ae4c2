// Stand-in of the platform API (kd.bos): one selected list row (primary key, bill number, row)
package kd.bos.entity.datamodel;

public class ListSelectedRow {

    private final Object primaryKeyValue;
    private final String billNo;
    private final int rowKey;

    public ListSelectedRow(Object primaryKeyValue, String billNo, int rowKey) {
        this.primaryKeyValue = primaryKeyValue;
        this.billNo = billNo;
        this.rowKey = rowKey;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getBillNo() {
        return billNo;
    }

    public int getRowKey() {
        return rowKey;
    }

    @Override
    public String toString() {
        return billNo == null ? String.valueOf(primaryKeyValue) : primaryKeyValue + "/" + billNo;
    }
}
