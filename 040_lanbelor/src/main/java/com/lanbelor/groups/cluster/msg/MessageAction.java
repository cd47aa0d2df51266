package com.lanbelor.groups.cluster.msg;

import com.lanbelor.groups.cluster.handler.HandlerBase;

/**
 * One action of a handler: messages built on it (GroupUtil.emptyMsg) carry the handler type and the action
 * name, and the receiving member passes them to this action's callback. msgFlags are the JGroups message
 * flags the messages are sent with (e.g. 3 = OOB | DONT_BUNDLE, 0 = none).
 */
public class MessageAction {

	private HandlerBase handler;
	private String actionName;
	private int msgFlags;
	private MessageCallBack callBack;

	public MessageAction(HandlerBase handler, String actionName, int msgFlags, MessageCallBack callBack) {
		this.handler = handler;
		this.actionName = actionName;
		this.msgFlags = msgFlags;
		this.callBack = callBack;
	}

	public HandlerBase getHandler() {
		return handler;
	}

	public String getActionName() {
		return actionName;
	}

	public int getMsgFlags() {
		return msgFlags;
	}

	public MessageCallBack getCallBack() {
		return callBack;
	}

	public String toString() {
		return handler.getHandlerType() + "/" + actionName;
	}

}
