/*
 * Handles an identity-provider unlock message on the receiving member. It deserializes the
 * GroupSessionData from the message buffer and finds or creates the local session with that id. It
 * then rebuilds the session's user from the serialized user DTO, copies application name, locale
 * and theme onto it, and releases the waiter keyed by inResponseTo in IdentityAssertionWaitQueue.
 * A successful receipt answers with a MessageRsp carrying Boolean true; errorReceiveMsg builds an
 * error response from the message's action and the throwable.
 */
package com.lanbelor.ehr.base.groups.session;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.IdentityAssertionWaitQueue;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.groups.cluster.group.Group;
import com.lanbelor.groups.cluster.msg.MessageCallBack;
import com.lanbelor.groups.cluster.msg.MessageHeader;
import com.lanbelor.groups.cluster.msg.MessageRsp;
import com.lanbelor.groups.cluster.msg.SMessage;
import com.lanbelor.groups.util.GroupUtil;
import com.lanbelor.groups.util.ObjSerializer;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.util.RspList;

public class MessageCallBack_BroadcastIdpUnlock implements MessageCallBack {

    private static final Logger logger = Logger.getLogger(MessageCallBack_BroadcastIdpUnlock.class.getName());
    
    public MessageRsp receiveMsg(Group group, MessageHeader header, Message msg) throws Exception {
        logger.info("receive Message from: " + msg.getSrc());
        logger.info("receive Message Header: " + header);
        
        // Reads the whole buffer from offset 0; the sender must have packed a GroupSessionData, as
        // broadcastIdpUnlock does.
        GroupSessionData gsd = (GroupSessionData)ObjSerializer.instnace().fromByteArr(msg.getBuffer(), 0);
        logger.info("receive Message: groupSessionData=" + gsd);
        
        _process(gsd);
        
        
        /**
         * Returnwert vom Service
         */
        Boolean  rsp = new Boolean(true);

        // Boolean true is the payload the sender's response loop gets back; any exception from
        // _process propagates before this response is built.
        MessageRsp msgRsp = new MessageRsp(new MessageHeader(header.getAction()), rsp);
        logger.debug("receive Message: Message Response="+new MessageRsp(new MessageHeader(header.getAction()), rsp));
        return msgRsp;
    }

    public MessageRsp errorReceiveMsg(Group group, Message msg, Throwable th) throws Exception {
        // es gibt einen Fehler auf unserer Seite
        logger.error("errorReceiveMessage: !!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        return GroupUtil.errorRsp(GroupUtil.headerFromMsg(msg).getAction(), th);
    }

    public RspList errorSendMsg(Vector<Address> dst, Group group, SMessage msg) throws Exception {
        // hier passiert nix
        logger.error("errorSendMessage: !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // Returns null, giving no response list for a failed send.
        return null;
    }

    private void _process (GroupSessionData gsd) throws Exception {
        logger.info("_process: gsd= "+gsd);
        /*
         * get correct session
         */
        EhrBaseGroupHandler_Session.dumpSessions("before");
        EhrSessionBase session = EhrApplication.getInstance().getEhrSession(gsd.getSessionId());
        // A session unknown here is created as an EhrPlainSession with the sender's id and
        // registered with the application before the user is attached.
        if (session == null) {
            logger.debug("_process: session == null -> will create it now");
            session = new EhrPlainSession(gsd.getSessionId());
            EhrApplication.getInstance().addEhrSession(session);
        } else {
            logger.debug("_process: session found");
        }
        
        /*
         * create EhrBaseUser-Object and set it to session
         */
        logger.debug("_process: setting EhrBaseUser to session");
        // setUserToSession returns the user it built from the DTO and attached; the next three
        // calls then overwrite its attributes from the message.
        EhrBaseUser usr = EhrApplication.getInstance().setUserToSession(gsd.getUsrDto(), session);
        
        usr.setApplicationName(gsd.getApplicationName());
        usr.setLocale(gsd.getLocale());
        usr.setTheme(gsd.getTheme());
        EhrBaseGroupHandler_Session.dumpSessions("after");
        
        // Unlock comes last, so whoever is released sees the user with application name, locale
        // and theme already set.
        IdentityAssertionWaitQueue.getInstance().unlock(gsd.getInResponseTo(), usr);
        
        
    }
}
