/* Replacement of the tax base library's engine model: only the type is used here. */
package kd.taxc.bdtaxr.common.taxdeclare.engine;

public class EngineModel {
}
