package com.lanbelor.mdr.concurrent;

import com.lanbelor.hl7v3.util.CommandUtils;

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
     * rejection re-enters here, so retries repeat until accepted.
     */
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        logger.info(CommandUtils.currentTime() + "-" + name + ": Order Rejected ");
        try {
            logger.info(CommandUtils.currentTime() + "-" + name + ": Waiting for a second !!");
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        logger.info(CommandUtils.currentTime() + "-" + name + ": Lets add another time : " + r.toString());
        executor.execute(r);
    }
}
