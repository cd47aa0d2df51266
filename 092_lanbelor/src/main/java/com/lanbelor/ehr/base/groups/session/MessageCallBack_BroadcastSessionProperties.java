/*
 * Handles a cluster message that carries a session's properties. receiveMsg deserializes the
 * message buffer into a GroupSessionData, looks up the local EHR session by its id and, if one
 * exists, gives it the sent properties. The response tells the sender whether they were applied.
 * The two error callbacks only log: one answers with an error response, the other returns null.
 */
package com.lanbelor.ehr.base.groups.session;

import com.lanbelor.ehr.base.config.SessionPropHolder;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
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

/**
 * Receives the session properties another member broadcast and sets them to the session of that id.
 */
public class MessageCallBack_BroadcastSessionProperties implements MessageCallBack {

    private static final Logger logger = Logger.getLogger(MessageCallBack_BroadcastSessionProperties.class.getName());

    public MessageCallBack_BroadcastSessionProperties() {
        super();
    }

    public MessageRsp receiveMsg(Group group, MessageHeader header, Message msg) throws Exception {
        logger.info("receiveMsg: from: " + msg.getSrc());
        // The buffer is read from offset 0 and must hold a serialized GroupSessionData; any other
        // object makes this cast throw, and the exception leaves receiveMsg.
        GroupSessionData gsd = (GroupSessionData) ObjSerializer.instnace().fromByteArr(msg.getBuffer(), 0);
        EhrSessionBase session = EhrApplication.getInstance().getEhrSession(gsd.getSessionId());
        if (session == null) {
            logger.info("receiveMsg: no session " + gsd.getSessionId() + " -> properties ignored");
        } else {
            // The session gets a new SessionPropHolder built from the received holder, not the
            // deserialized object itself.
            session.setSessionPropHolder(new SessionPropHolder(gsd.getSessionPropHolder()));
        }
        // The header keeps the incoming action. The value is true only when a local session was
        // found and updated; on a member that does not know the session id, it is false.
        return new MessageRsp(new MessageHeader(header.getAction()), Boolean.valueOf(session != null));
    }

    public MessageRsp errorReceiveMsg(Group group, Message msg, Throwable th) throws Exception {
        logger.error("errorReceiveMsg: ", th);
        return GroupUtil.errorRsp(GroupUtil.headerFromMsg(msg).getAction(), th);
    }

    public RspList errorSendMsg(Vector<Address> dst, Group group, SMessage msg) throws Exception {
        logger.error("errorSendMsg: to " + dst);
        return null;
    }
}
