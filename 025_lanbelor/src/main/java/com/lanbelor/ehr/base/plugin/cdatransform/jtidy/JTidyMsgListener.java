/*
 * Receives each JTidy parser message and writes its text and then its column number as two
 * separate debug entries to the logger named JTidyMsgListener.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.jtidy;

import org.apache.log4j.Logger;
import org.w3c.tidy.TidyMessage;
import org.w3c.tidy.TidyMessageListener;

public class JTidyMsgListener implements TidyMessageListener
{
    private final static Logger sysLog = Logger.getLogger("JTidyMsgListener");
   
    // : public Services -----------------------------------------------
    public void messageReceived(TidyMessage msg)
    {
        JTidyMsgListener.sysLog.debug(msg.getMessage());

        JTidyMsgListener.sysLog.debug(msg.getColumn());
    }

}
