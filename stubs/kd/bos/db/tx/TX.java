// Stand-in for the host platform's kd.bos.db.tx.TX: opens transaction scopes.
package kd.bos.db.tx;

public class TX {

    public static TXHandle notSupported() {
        return new TXHandle();
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
