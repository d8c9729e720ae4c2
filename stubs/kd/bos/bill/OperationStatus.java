// Stand-in of the platform API (kd.bos): status a form is opened in
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
