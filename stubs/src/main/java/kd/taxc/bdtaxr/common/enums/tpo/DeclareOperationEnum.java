/* Replacement of the tax base library's DeclareOperationEnum (called members only). */
package kd.taxc.bdtaxr.common.enums.tpo;

public enum DeclareOperationEnum {
    SAVE
}
