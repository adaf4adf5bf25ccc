// Stand-in for the host platform's kd.bos.threads.ThreadPools: pools of real threads; the platform (the example's
// runner) waits for every task with awaitAll() when an operation ends.
package kd.bos.threads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

public class ThreadPools {

    private static final List<Future<?>> TASKS = new ArrayList<>();

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new Pool(Executors.newFixedThreadPool(size, daemon()));
    }

    public static ThreadPool newCachedThreadPool(String name, int core, int max) {
        return new Pool(Executors.newCachedThreadPool(daemon()));
    }

    public static ThreadPool newCachedThreadPool(String name, int core, int max, String appId) {
        return newCachedThreadPool(name, core, max);
    }

    /** Waits for every task handed to any pool; returns the failures. */
    public static List<Throwable> awaitAll() {
        List<Throwable> failures = new ArrayList<>();
        while (true) {
            List<Future<?>> pending;
            synchronized (TASKS) {
                if (TASKS.isEmpty()) {
                    return failures;
                }
                pending = new ArrayList<>(TASKS);
                TASKS.clear();
            }
            for (Future<?> task : pending) {
                try {
                    task.get();
                } catch (ExecutionException e) {
                    failures.add(e.getCause());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    failures.add(e);
                }
            }
        }
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        };
    }

    private static final class Pool implements ThreadPool {

        private final ExecutorService executor;

        private Pool(ExecutorService executor) {
            this.executor = executor;
        }

        @Override
        public void execute(Runnable task) {
            synchronized (TASKS) {
                TASKS.add(executor.submit(task));
            }
        }

        @Override
        public void execute(Runnable task, RequestContext context) {
            // Drops the context here, whereas the platform's pool runs the task under the given
            // request context.
            execute(task);
        }
    }
}
