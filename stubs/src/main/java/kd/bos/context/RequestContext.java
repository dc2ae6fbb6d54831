/* Stand-in of the host platform's RequestContext: the context of the thread's request. */
package kd.bos.context;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    public static RequestContext getOrCreate() {
        return CURRENT.get();
    }
}
