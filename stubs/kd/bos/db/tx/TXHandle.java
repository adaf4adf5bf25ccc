// Stand-in for the host platform's kd.bos.db.tx.TXHandle: a transaction scope (the in-memory store has none).
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    @Override
    public void close() {
    }
}
