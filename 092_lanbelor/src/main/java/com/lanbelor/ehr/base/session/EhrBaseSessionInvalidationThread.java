/*
 * Acts as a monitor listener that expires application sessions whose idle time exceeds their own
 * timeout. Each run copies the application's session map, compares every session's last-touch time
 * with its timeout in seconds, and asks the application to destroy the expired ones.
 * desiredSleepInSec tells the monitor thread how often to schedule it.
 */
package com.lanbelor.ehr.base.session;

import com.lanbelor.ehr.base.monitor.EhrBaseMonitorThreadListener;
import com.lanbelor.translog.soap.STLSoap;

import java.util.HashMap;
import java.util.Iterator;

public class EhrBaseSessionInvalidationThread implements EhrBaseMonitorThreadListener {


    private int desiredSleepInSec = 60;

    public EhrBaseSessionInvalidationThread(int desiredSleepInSec) {
        this.desiredSleepInSec = desiredSleepInSec;
    }

    public void run(STLSoap t) throws Exception {

        HashMap<String,EhrSessionBase> sessions = EhrApplication.getInstance().getEhrSessions();

        t.debug("EhrBaseSessionInvalidationThread.run: " +  this.getName() +", clone sessions and check for invalidation; sessionSize= " +  sessions.size());
        HashMap<String,EhrSessionBase> sessionsClone = null;
        synchronized (sessions) {
            // The copy is taken under the map's lock so destroyEhrSession can change the real map
            // while this loop iterates the copy.
            sessionsClone = (HashMap<String,EhrSessionBase>) sessions.clone();
        }
        EhrSessionBase session = null;

        long now = System.currentTimeMillis();
        String sessionId = null;
        for(Iterator<String> it=sessionsClone.keySet().iterator(); it.hasNext(); ) {

            sessionId ="" +  it.next();
            t.debug("EhrBaseSessionInvalidationThread.run: check session with sessionId= " +  sessionId);

            session = sessionsClone.get(sessionId);
            t.debug("EhrBaseSessionInvalidationThread.run: found EhrSession with sessionId= " +  sessionId + " --> check for invalidation ...");

            long lastTouch = session.getTouchedTime();
            // Idle time in whole seconds. Example: touched 95,500 ms ago gives 95, which exceeds a
            // 90 s timeout.
            long sinceLastTouch = (now-lastTouch)/1000;
            long timeout = session.getTimeout();
            t.debug("EhrBaseSessionInvalidationThread.run: lastTouch= " +  lastTouch + ", sinceLastTouch= " +  sinceLastTouch + ", timeout= " +  timeout + " --> sinceLastTouch > timeout == " + (sinceLastTouch > timeout));

            // Strictly greater: a session idle exactly as long as its timeout survives this run.
            if(sinceLastTouch > timeout) {
                t.debug("EhrBaseSessionInvalidationThread.run: found session for invalidation ( timeout ) ! ");

                EhrApplication.getInstance().destroyEhrSession(sessionId,false);
            }
        }
    }


    @Override
    public String getName() {

        return EhrBaseSessionInvalidationThread.class.getSimpleName();
    }

    public int getDesiredSleepInSec() {
        return desiredSleepInSec;
    }
}
