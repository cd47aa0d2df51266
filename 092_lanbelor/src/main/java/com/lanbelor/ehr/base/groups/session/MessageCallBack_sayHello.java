/*
 * Replies to a greeting from another cluster member. receiveMsg deserializes a GroupSessionData
 * and echoes its session id with this member's channel address. The error callbacks only log; one
 * builds an error response and the other returns null.
 */
package com.lanbelor.ehr.base.groups.session;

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
 * Answers a greeting (the test of a destination): the greeting and this member's address.
 */
public class MessageCallBack_sayHello implements MessageCallBack {

    private static final Logger logger = Logger.getLogger(MessageCallBack_sayHello.class.getName());

    public MessageCallBack_sayHello() {
        super();
    }

    public MessageRsp receiveMsg(Group group, MessageHeader header, Message msg) throws Exception {
        logger.info("receiveMsg: from: " + msg.getSrc());
        // Only the session id of the decoded object is used, as the text to echo back.
        GroupSessionData gsd = (GroupSessionData) ObjSerializer.instnace().fromByteArr(msg.getBuffer(), 0);
        // For a session id abc the answer reads hello 'abc' from, followed by the string form of
        // this member's channel address.
        return new MessageRsp(new MessageHeader(header.getAction()),
                "hello '" + gsd.getSessionId() + "' from " + group.getChannel().getAddressAsString());
    }

    public MessageRsp errorReceiveMsg(Group group, Message msg, Throwable th) throws Exception {
        logger.error("errorReceiveMsg: ", th);
        // The error response takes its action from the header read back out of the failed message
        // and carries the throwable.
        return GroupUtil.errorRsp(GroupUtil.headerFromMsg(msg).getAction(), th);
    }

    public RspList errorSendMsg(Vector<Address> dst, Group group, SMessage msg) throws Exception {
        logger.error("errorSendMsg: to " + dst);
        return null;
    }
}
