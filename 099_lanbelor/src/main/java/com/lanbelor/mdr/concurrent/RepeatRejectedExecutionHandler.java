package com.lanbelor.mdr.concurrent;

import com.lanbelor.hl7v3.util.CommandUtils;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.log4j.Logger;

public class RepeatRejectedExecutionHandler implements RejectedExecutionHandler {

    private static Logger logger = Logger.getLogger(RepeatRejectedExecutionHandler.class);

    private String name = null;

    public RepeatRejectedExecutionHandler(String name) {
        this.name = name;
    }

    /**
     * Runs on the submitting thread, blocking it one second before resubmitting; a further
     * rejection re-enters here, so retries repeat until accepted, the executor is shut down
     * or the submitting thread is interrupted.
     */
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        logger.info(CommandUtils.currentTime() + "-" + name + ": Order Rejected ");
        if (executor.isShutdown()) {
            throw new RejectedExecutionException(name + ": executor is shut down");
        }
        try {
            logger.info(CommandUtils.currentTime() + "-" + name + ": Waiting for a second !!");
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            throw new RejectedExecutionException(name + ": interrupted while waiting", e);
        }
        logger.info(CommandUtils.currentTime() + "-" + name + ": Lets add another time : " + r.toString());
        executor.execute(r);
    }
}
