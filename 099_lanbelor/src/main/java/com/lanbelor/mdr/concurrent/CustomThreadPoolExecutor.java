/*
 * Runs tasks on a fixed-size pool whose threads come from a factory given the pool name, and logs
 * the pool's counters after each task. The short constructor adds a queue and a handler that, when
 * the queue is full, holds the submitter a second and resubmits.
 */
package com.lanbelor.mdr.concurrent;

import com.lanbelor.generalpurpose.utils.thread.pool.SThreadFactory;
import com.lanbelor.hl7v3.util.CommandUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class CustomThreadPoolExecutor extends ThreadPoolExecutor {
    private static Logger logger = Logger.getLogger(CustomThreadPoolExecutor.class);
    private String name = null;

    public CustomThreadPoolExecutor(String name, int threadNumber, BlockingQueue<Runnable> blockingQueue,
            RejectedExecutionHandler rejectedExecutionHandler) {
        // Core and maximum size are both threadNumber, so the zero keep-alive never retires
        // threads.
        super(threadNumber, threadNumber, 0L, TimeUnit.MILLISECONDS, blockingQueue, new SThreadFactory(name),
                rejectedExecutionHandler);
        this.name = name;
    }

    public CustomThreadPoolExecutor(String name, int threadNumber, int queueSize) {
        // A queueSize of 0 or below gives capacity Integer.MAX_VALUE, so the queue in practice
        // never fills.
        this(name, threadNumber, new LinkedBlockingQueue<Runnable>(queueSize > 0 ? queueSize : Integer.MAX_VALUE),
                new RepeatRejectedExecutionHandler(name));
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // Runs on the worker thread after each task, also when it threw; t itself is not logged.
        logger.info(CommandUtils.currentTime() + "-" + name + ": " + getStatus());
    }

    public int getScheduledTasksSize() {
        // getActiveCount is an estimate, so this total is approximate.
        return getActiveCount() + getQueue().size();
    }

    public String getStatus() {
        return ": ActiveCount: " + this.getActiveCount() + ", CompletedTaskCount: " + this.getCompletedTaskCount()
                + ", TaskCount: " + this.getTaskCount() + ", Queue.size(): " + this.getQueue().size();
    }
}
