/*
 * A daemon thread that, while switched on, prints each session's id, in-progress flag and
 * execution counter to standard output at a set interval. on() sets the interval and wakes the
 * thread; off() makes it park in wait() after its current sleep. Because running starts false, the
 * thread dumps once, sleeps 100 ms and then waits until on() is first called.
 */
package com.lanbelor.ehr.base.session;

import java.util.HashMap;
import java.util.Iterator;

class MonitorExecutionCounter extends Thread {

    private int sleepMilliSec = 100;
    private volatile boolean running = false;

    public MonitorExecutionCounter() {
        setDaemon(true);
    }

    /**
     * Each cycle dumps first, then sleeps, then checks the flag. So after off() the cycle in
     * progress still finishes before the thread parks.
     */
    public void run() {
        while (true) {
            _dumpExecutionInfo();

            try {
                sleep(this.sleepMilliSec);
                // The volatile read avoids locking on every cycle. The condition is checked again
                // inside the synchronized loop to guard against spurious wakeups.
                if (!this.running) {
                    synchronized (this) {
                        while (!this.running) { wait(); }
                    }
                }
            } catch (InterruptedException ex) {
                // Interrupts are swallowed, and the loop restarts with another dump.
                continue;
            }
        }
    }

    public synchronized void on(int sleepMilliSec) {
        this.sleepMilliSec = sleepMilliSec;
        this.running = true;
        // Wakes the thread blocked in run()'s synchronized wait(); notify() works here because
        // both sides use this object's monitor.
        this.notify();
    }

    public synchronized void off() {
        this.running = false;
    }

    private void _dumpExecutionInfo() {
        HashMap<String, EhrSessionBase> mapSessions = 
            EhrApplication.getInstance().getEhrSessions();
        HashMap<String, EhrSessionBase> sessionsClone = null;
        
        // The clone is taken under the map's own lock so iteration does not race with sessions
        // being added or removed. The clone is shallow, so the session objects themselves are
        // still shared.
        synchronized (mapSessions) {
            sessionsClone = (HashMap<String, EhrSessionBase>)mapSessions.clone();
        }
        
        Iterator<String> it = sessionsClone.keySet().iterator();
        if (!it.hasNext()) {
            System.out.println("#AY# DEBUG: MonitorExecutionCounter: no sessions found");
        }

        while (it.hasNext()) {
            EhrSessionBase session = sessionsClone.get(it.next());
            String sessionId = session.getSessionId();

            System.out.println("#AY# DEBUG: MonitorExecutionCounter: sessionId: " + sessionId + 
                               " -> execInProgress: " + session.isExecutionInProgress() + 
                               " (" + session.getExecutionCounter() + ")");
        }
    }
}
