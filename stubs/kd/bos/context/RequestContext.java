// Stand-in for the host platform's kd.bos.context.RequestContext: the signed-in user. The user id comes from the
// setting (system property) kd.user.id, default 1.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return Long.getLong("kd.user.id", 1L);
    }
}
