/*
 * Runs one background scheduler thread per application that periodically hands each registered
 * listener to its own worker thread once that listener's desired interval has passed since its
 * last run finished. Listeners are wrapped in child objects that carry a running flag and a
 * last-finish timestamp; the scheduler sets the flag and the worker clears it. The scheduler
 * sleeps for the shortest remaining wait, which add/remove/stop can cut short by interrupting it
 * while it sleeps. start must be called before listener scheduling happens, and stop ends the loop
 * after its current pass.
 */
package com.lanbelor.ehr.base.session;

import com.lanbelor.ehr.base.monitor.EhrBaseMonitorThreadChild;
import com.lanbelor.ehr.base.monitor.EhrBaseMonitorThreadListener;
import com.lanbelor.ehr.base.tool.EhrLogTool;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;

import java.util.ArrayList;

public class EhrBaseMonitorThread {


    private Thread td = null;
    private boolean _running = false;
    private boolean _isSleeping = false;
    /**
     * Static, so one lock guards the sleep flag for every instance; interrupts are sent only while
     * holding it and only when the loop is in its sleep phase.
     */
    private static Object _isSleepingSync = new Object();
    /**
     * Scheduler period in seconds, seeded from the constructor's mainSleepTime and lowered when a
     * listener wants to run more often.
     */
    private int _leastSecSleep = 30;
    private final EhrLogTool _ehrLog = EhrLogTool.getInstance();
    /**
     * One wrapper per registered listener; the list itself is the lock for every iteration and
     * change.
     */
    private final ArrayList<EhrBaseMonitorThreadChild> _listChildThreads = new ArrayList<EhrBaseMonitorThreadChild>();


    private static EhrBaseMonitorThread _instance = null;

    private String _appName = null;
    private int _mainSleepTime = 1000;

    private boolean _writeDaemonLogs = false;

    public EhrBaseMonitorThread(String deviceName,int mainSleepTime,boolean writeDaemonLogs) {

        _mainSleepTime = mainSleepTime;
        _leastSecSleep = mainSleepTime;
        _appName = deviceName;
        _writeDaemonLogs = writeDaemonLogs;
    }

    /**
     * Returns null until getInstance has created the shared instance.
     */
    public static EhrBaseMonitorThread getNullAbleInstance() {

        return _instance;
    }

    /**
     * Creates the shared instance on the first call only; arguments passed on later calls are
     * ignored.
     */
    public static synchronized EhrBaseMonitorThread getInstance(String deviceName,int mainSleepTime,boolean writeDaemonLogs) {

        if (_instance == null)
            _instance = new EhrBaseMonitorThread(deviceName,mainSleepTime,writeDaemonLogs);
        return _instance;
    }

    public boolean isWriteDaemonLogs() {
        return _writeDaemonLogs;
    }
    public void setWriteDaemonLogs(boolean writeDaemonLogs) {
        _writeDaemonLogs = writeDaemonLogs;
    }
    public synchronized void start() {

        _ehrLog.info("EhrBaseMonitorThread", "start", "for application :" + _appName + ", mainMonitorThreadSleepSec :" + _leastSecSleep+".sec");
        // A second start while the loop runs, or before stop has cleared td, is only logged.
        if (_running || td != null) {
            _ehrLog.warn("EhrBaseMonitorThread", "start", "already running for application :" + _appName + ", running:" + _running + ", td :" + td);
            return;
        }
        _running = true;
        td = new Thread() {
            public void run() {

                // Checking td == this lets stop (which nulls td) or a later restart end this loop
                // after its current pass.
                while (_running && td == this) {

                    STL trans = EhrApplication.newSTLDaemon(EhrActInst.MonitorThread,"run");
                    // Each pass starts from the full period; listeners not yet due can only
                    // shorten it.
                    long usedSleep = _leastSecSleep;
                    try {
                        if(trans.shouldLog().trace())
                            trans.trace("run for EhrApp '" + _appName + "', listeners.size :" + _listChildThreads.size());
                        synchronized (_listChildThreads) {

                            int size = _listChildThreads.size();

                            long secRunAgo = 0;
                            int desSecSleep = 0;
                            for (int i = 0; i < size; i++) {
                                try {
                                    // Whole seconds since the listener's last run finished,
                                    // truncated by integer division.
                                    secRunAgo = (System.currentTimeMillis() - _listChildThreads.get(i).getLastSearchTime()) / 1000;
                                    desSecSleep = _listChildThreads.get(i).getMonitorThreadListner().getDesiredSleepInSec();
                                    if (!_listChildThreads.get(i).isRunning()) {
                                        // Example: last finish 75 s ago with a desired sleep of 60
                                        // means the listener is dispatched now.
                                        if (secRunAgo >= desSecSleep) {
                                            if(trans.shouldLog().trace())
                                                trans.trace("RUN listener (" + i + ") :" + _listChildThreads.get(i).getMonitorThreadListner().getName() + ", lastRunAgo :" + secRunAgo + ", desiredSleep :" + desSecSleep);
                                            // Marked running before the worker starts, so later
                                            // passes skip it until the worker's finally clears the
                                            // flag.
                                            _listChildThreads.get(i).setRunning(true);
                                            new RunThread(_listChildThreads.get(i));
                                        } else {
                                            // Example: desired 60, last run 45 s ago gives 15, so
                                            // with a 30 s period the loop sleeps only 15 s.
                                            long newUsedSleep = desSecSleep - secRunAgo;
                                            if (newUsedSleep < usedSleep)
                                                usedSleep = newUsedSleep;
                                            if(trans.shouldLog().trace())
                                                trans.trace("DO NOT RUN listener (" + i + ") (desiredSleep NOT reached) :" + _listChildThreads.get(i).getMonitorThreadListner().getName() + ", lastRunAgo :" + secRunAgo + ", desiredSleep :" + desSecSleep + ", ActUsed-SLEEP :" + usedSleep);
                                        }
                                    } else {
                                        // A listener whose previous run has not finished is
                                        // skipped and reported at notice level on every pass.
                                        trans.notice("DO NOT RUN listener (" + i + ") (still running) :" + _listChildThreads.get(i).getMonitorThreadListner().getName() + ", lastRunAgo :" + secRunAgo + ", desiredSleep :" + desSecSleep + ", ActUsed-SLEEP :" + usedSleep);
                                    }
                                } catch (Exception e) {
                                    // A failure with one listener is logged and the loop goes on
                                    // with the next.
                                    trans.error("EhrBaseMonitorThread error running listener :" +
                                        _listChildThreads.get(i).getMonitorThreadListner().getName() + " msg ( " + e.getMessage() + " )", e);
                                }
                            }
                        }
                    } finally {
                        if(trans.shouldLog().trace())
                            trans.trace("set NEW sleep to '" + usedSleep + ".sec', listeners.size :" + _listChildThreads.size() + ", mainThread is running :" + _running);
                        // Committed in finally so the pass's log is written even if the dispatch
                        // block throws.
                        trans.commitCatched();
                    }

                    try {
                        synchronized (_isSleepingSync) {
                            // Set under the shared lock so stop, addListener and removeListener
                            // can tell whether an interrupt would land in the sleep.
                            setIsSleeping(true);
                        }
                        // If stop ran during dispatch, the sleep is skipped and the loop condition
                        // ends the thread.
                        if(_running)
                            sleep(usedSleep * 1000);
                    } catch (InterruptedException e) {
                        // An interrupt only shortens the wait; the loop re-checks _running and
                        // recomputes the next sleep.
                        _ehrLog.info("EhrBaseMonitorThread", "sleep-interrupted", " sleep end ....... ");
                    }
                    synchronized (_isSleepingSync) {
                        setIsSleeping(false);
                    }
                }
            }
        };
        td.setPriority(java.lang.Thread.NORM_PRIORITY);
        td.start();
        _ehrLog.info("EhrBaseMonitorThread", "start", "started for application :" + _appName);
    }

    private void setIsSleeping(boolean b) {
        _isSleeping = b;
    }

    private boolean isSleeping() {
        return _isSleeping;
    }

    public synchronized void stop(STL log) {

        log.info("#EhrBaseMonitorThread# try to stop monitor thread");
        _running = false;
        synchronized (_isSleepingSync) {
            if (td != null && isSleeping())
                td.interrupt();
        }
        // Clearing td makes the loop's td == this test fail, so the old thread exits even if it
        // was not sleeping, and start can create a new one.
        td = null;
        log.info("#EhrBaseMonitorThread# stopped, running:" + _running + ", td :" + td);
    }

    /**
     * A listener already present by equals is ignored, so registering twice has no effect.
     */
    public void addListener(EhrBaseMonitorThreadListener listener) {

        synchronized (_listChildThreads) {
            boolean sucess = false;
            for (int i = 0; i < _listChildThreads.size(); i++) {
                if (_listChildThreads.get(i).getMonitorThreadListner().equals(listener)) {
                    sucess = true;
                    break;
                }
            }
            if (!sucess) {
                _listChildThreads.add(new EhrBaseMonitorThreadChild(listener));
                // Example: period 30 and a new listener wanting 10 sets the period to 10 and wakes
                // a sleeping loop so it need not wait out the old 30 s.
                if (_leastSecSleep > listener.getDesiredSleepInSec()) {
                    _leastSecSleep = listener.getDesiredSleepInSec();
                    synchronized (_isSleepingSync) {
                        if (isSleeping())
                            td.interrupt();
                    }
                }
            }
        }
        _ehrLog.info("EhrBaseMonitorThread", "addListener", "addListener '" + listener + "', actSize :" + _listChildThreads.size() + ", new leastSecSleep '" + _leastSecSleep + "' ");
    }

    /**
     * Removes every entry equal to the listener; i-- keeps the index on the element that shifted
     * into the removed slot.
     */
    public void removeListener(EhrBaseMonitorThreadListener listener) {

        synchronized (_listChildThreads) {

            int intNewLeastSleep = Integer.MAX_VALUE;
            for (int i = 0; i < _listChildThreads.size(); i++) {
                if (_listChildThreads.get(i).getMonitorThreadListner().equals(listener)) {
                    EhrBaseMonitorThreadListener listRem = _listChildThreads.remove(i).getMonitorThreadListner();
                    i--;
                    if (intNewLeastSleep > listRem.getDesiredSleepInSec())
                        intNewLeastSleep = listRem.getDesiredSleepInSec();
                }
            }
            // The period changes only when a removed listener's desired sleep is below the current
            // period; with no match the minimum stays Integer.MAX_VALUE and nothing changes.
            if (_leastSecSleep > intNewLeastSleep) {
                _leastSecSleep = intNewLeastSleep;
                synchronized (_isSleepingSync) {
                    if (isSleeping())
                        td.interrupt();
                }
            }
            _ehrLog.info("EhrBaseMonitorThread", "removeListener", "removeListener '" + listener + "', actSize :" + _listChildThreads.size() + ", new leastSecSleep '" + _leastSecSleep + "' ");
        }
    }

    /**
     * Resets the period to the constructor's interval without waking the loop, so a sleep already
     * in progress runs to its end.
     */
    public void removeAllListener() {

        synchronized (_listChildThreads) {
            _listChildThreads.clear();
            _leastSecSleep = _mainSleepTime;
            _ehrLog.info("EhrBaseMonitorThread", "removeAllListener", "', actSize :" + _listChildThreads.size() + ", new leastSecSleep '" + _leastSecSleep + "' ");
        }
    }

    /**
     * Worker for a single listener run; the private constructor starts the thread immediately, so
     * creating it is enough to dispatch.
     */
    final class RunThread extends Thread {

        private EhrBaseMonitorThreadChild childThread = null;

        private RunThread(EhrBaseMonitorThreadChild childThread) {
            this.childThread = childThread;
            super.start();
        }

        public void run() {

            // Each run gets its own daemon transaction log named after the listener.
            STLSoap t = EhrApplication.newSTLDaemon(EhrActInst.MonitorThread,childThread.getMonitorThreadListner().getName());
            try {
                childThread.getMonitorThreadListner().run(t);
            } catch (Exception e) {
                childThread.setRunning(false);
                t.error("Error run EhrBaseMonitorThreadChild " + childThread.getMonitorThreadListner().getName(), e);
            } finally {
                // The finish time is recorded after the run, so the next due time counts from when
                // this run ended, not when it began.
                childThread.setLastSearchTime(System.currentTimeMillis());
                childThread.setRunning(false);
                t.commitCatched();
            }
        }

    }
}
