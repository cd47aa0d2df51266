package com.lanbelor.groups.util;

import com.lanbelor.groups.cluster.group.Group;
import com.lanbelor.groups.cluster.msg.MessageAction;
import com.lanbelor.groups.cluster.msg.MessageHeader;
import com.lanbelor.groups.cluster.msg.MessageRsp;
import com.lanbelor.groups.cluster.msg.SMessage;

import java.util.ArrayList;
import java.util.Vector;

import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;

/**
 * Helpers to build group messages and responses and to read response lists. A response is an error if it
 * was not received, its member was suspected, or its value is a Throwable or a MessageRsp whose response
 * object is one (see errorRsp).
 */
public class GroupUtil {

	/**
	 * A new message for the action, with an empty header value and no buffer.
	 */
	public static SMessage emptyMsg(MessageAction action) {
		return new SMessage(action);
	}

	/**
	 * A response whose header carries the given value.
	 */
	public static MessageRsp successRsp(MessageAction action, Object headerValue, Object rspObj) {
		MessageHeader header = new MessageHeader(action);
		header.setValue(headerValue);
		return new MessageRsp(header, rspObj);
	}

	/**
	 * An error response: the Throwable is the response object.
	 */
	public static MessageRsp errorRsp(MessageAction action, Throwable th) {
		return new MessageRsp(new MessageHeader(action), th);
	}

	/**
	 * The MessageHeader of a received JGroups message, null if it has none.
	 */
	public static MessageHeader headerFromMsg(Message msg) {
		return (MessageHeader) msg.getHeader(MessageHeader.HEADER_ID);
	}

	public static boolean isErrorRsp(Rsp rsp) {
		if (rsp == null || !rsp.wasReceived() || rsp.wasSuspected())
			return true;
		Object value = rsp.getValue();
		if (value instanceof Throwable)
			return true;
		return (value instanceof MessageRsp) && (((MessageRsp) value).getRspObj() instanceof Throwable);
	}

	/**
	 * What went wrong with an error response (null for a successful one).
	 */
	public static String getErrorStr(Rsp rsp) {
		if (rsp == null)
			return "no response";
		if (rsp.wasSuspected())
			return "member suspected :" + rsp.getSender();
		if (!rsp.wasReceived())
			return "no response received from :" + rsp.getSender();
		Object value = rsp.getValue();
		if (value instanceof Throwable)
			return value.toString();
		if ((value instanceof MessageRsp) && (((MessageRsp) value).getRspObj() instanceof Throwable))
			return ((MessageRsp) value).getRspObj().toString();
		return null;
	}

	/**
	 * The successful (success true) or the failed responses of the list.
	 */
	public static ArrayList<Rsp> splitRspList(RspList rspList, boolean success) {
		ArrayList<Rsp> list = new ArrayList<Rsp>();
		for (Rsp rsp : rspList.values()) {
			if (isErrorRsp(rsp) != success)
				list.add(rsp);
		}
		return list;
	}

	/**
	 * The senders of the successful (success true) or the failed responses of the list.
	 */
	public static ArrayList<Address> listRspAddresses(RspList rspList, boolean success) {
		ArrayList<Address> list = new ArrayList<Address>();
		for (Address addr : rspList.keySet()) {
			if (isErrorRsp(rspList.get(addr)) != success)
				list.add(addr);
		}
		return list;
	}

	/**
	 * The response of the given member; throws if there is none or it is an error.
	 */
	public static Rsp checkRspForDst(RspList rspList, Address dst) throws Exception {
		Rsp rsp = rspList.get(dst);
		if (rsp == null)
			throw new Exception("no response of " + dst + " in " + rspList);
		if (isErrorRsp(rsp))
			throw new Exception("error response of " + dst + " :" + getErrorStr(rsp));
		return rsp;
	}

	/**
	 * All members of the group except this one.
	 */
	public static Vector<Address> onlyForeignMembers(Group group) {
		return group.getForeignMembers();
	}

}
