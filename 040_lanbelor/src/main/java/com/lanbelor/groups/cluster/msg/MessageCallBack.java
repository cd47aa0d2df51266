package com.lanbelor.groups.cluster.msg;

import com.lanbelor.groups.cluster.group.Group;

import java.util.Vector;

import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.util.RspList;

/**
 * The listener of one MessageAction: answers the requests received for the action and handles the errors
 * of sending or receiving them.
 */
public interface MessageCallBack {

	/**
	 * Called on the receiving member; the returned response is sent back to the sender.
	 */
	public MessageRsp receiveMsg(Group group, MessageHeader header, Message msg) throws Exception;

	/**
	 * Called on the receiving member when receiveMsg failed; a null result makes the group answer with an
	 * error response (GroupUtil.errorRsp).
	 */
	public MessageRsp errorReceiveMsg(Group group, Message msg, Throwable th) throws Exception;

	/**
	 * Called on the sending member when the message could not be sent; a null result makes the send
	 * throw the original exception.
	 */
	public RspList errorSendMsg(Vector<Address> dst, Group group, SMessage msg) throws Exception;

}
