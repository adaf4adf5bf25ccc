// Stand-in for the host platform's kd.bos.threads.ThreadPool.
package kd.bos.threads;

import kd.bos.context.RequestContext;

public interface ThreadPool {

    void execute(Runnable task);

    void execute(Runnable task, RequestContext context);
}
