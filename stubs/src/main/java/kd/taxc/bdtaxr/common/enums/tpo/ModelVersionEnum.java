/* Replacement of the tax base library's ModelVersionEnum (called members only). */
package kd.taxc.bdtaxr.common.enums.tpo;

public enum ModelVersionEnum {
    MODEL2
}
