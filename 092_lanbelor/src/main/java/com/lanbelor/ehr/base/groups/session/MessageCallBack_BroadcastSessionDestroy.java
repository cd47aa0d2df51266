/*
 * Removes a session on this member when another member broadcasts its destruction. The message
 * buffer is deserialized into a GroupSessionData, and _process destroys the local session with
 * that id. The reply is a two-string list whose first entry names this member's channel address.
 * The error callbacks log, and receive errors are turned into an error response.
 */
package com.lanbelor.ehr.base.groups.session;

import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.groups.cluster.group.Group;
import com.lanbelor.groups.cluster.msg.MessageCallBack;
import com.lanbelor.groups.cluster.msg.MessageHeader;
import com.lanbelor.groups.cluster.msg.MessageRsp;
import com.lanbelor.groups.cluster.msg.SMessage;
import com.lanbelor.groups.util.GroupUtil;
import com.lanbelor.groups.util.ObjSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.util.RspList;

public class MessageCallBack_BroadcastSessionDestroy implements MessageCallBack {

    //    Logger
    private static final Logger logger = 
        Logger.getLogger(MessageCallBack_BroadcastSessionDestroy.class.getName());


    public MessageCallBack_BroadcastSessionDestroy() {
        super();
    }


    public MessageRsp receiveMsg(Group group, MessageHeader header, Message msg) throws Exception {
        logger.info("receiveMsg: from: " + msg.getSrc());
        logger.info("receiveMsg: header: " + header);
        
        // Same decoding as the session broadcast: the whole buffer from offset 0 must hold a
        // serialized GroupSessionData.
        GroupSessionData gsd = (GroupSessionData) ObjSerializer.instnace().fromByteArr(msg.getBuffer(), 0);
        logger.info("receiveMsg: groupSessionData= " + gsd);

        _process(gsd);

        // The reply contents are fixed apart from the channel address, so the sender can tell
        // which member answered.
        ArrayList<String> someRspObj = new ArrayList<String>();
        someRspObj.add("rspVal1 from " + group.getChannel().getAddressAsString());
        someRspObj.add("rspVal2");
        return new MessageRsp(new MessageHeader(header.getAction()), someRspObj);
    }
    
    public MessageRsp errorReceiveMsg(Group group, Message msg, Throwable th) throws Exception {
        logger.error("errorReceiveMsg: !!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        return GroupUtil.errorRsp(GroupUtil.headerFromMsg(msg).getAction(), th);
    }

    public RspList errorSendMsg(Vector<Address> dst, Group group, SMessage msg) throws Exception {
        logger.error("errorSendMsg: !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        return null;
    }

    private void _process(GroupSessionData gsd) throws IOException, ClassNotFoundException, EhrException {
        logger.info("_process: gsd= " + gsd);

        // The session table is dumped before and after the removal so the log shows its effect.
        EhrBaseGroupHandler_Session.dumpSessions("before");
        
        // Of the deserialized data, only the session id is read; the user, locale and property
        // fields are ignored here.
        EhrApplication.getInstance().destroyEhrSession(gsd.getSessionId(), false, false);

        EhrBaseGroupHandler_Session.dumpSessions("after");
    }

}
