/* Replacement of the tax base library's DeclareMQType (called members only). */
package kd.taxc.bdtaxr.common.mq;

public enum DeclareMQType {
    DECLARE
}
