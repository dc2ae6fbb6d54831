/* Stand-in of the host platform's OperationStatus: the state a bill is opened in. */
package kd.bos.bill;

public enum OperationStatus {
    EDIT
}
