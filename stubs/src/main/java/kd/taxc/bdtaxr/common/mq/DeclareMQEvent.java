/* Replacement of the tax base library's DeclareMQEvent (called members only). */
package kd.taxc.bdtaxr.common.mq;

public enum DeclareMQEvent {
    SAVE
}
