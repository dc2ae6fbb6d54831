/* Replacement of the tax base library's factory of declaration handlers: one handler for every template. */
package kd.taxc.bdtaxr.common.declare.handler;

public class QueryOrSaveDeclareServiceFactory {

    public static QueryOrSaveDeclareHandler create(Long templateId) {
        return new QueryOrSaveDeclareHandler();
    }
}
