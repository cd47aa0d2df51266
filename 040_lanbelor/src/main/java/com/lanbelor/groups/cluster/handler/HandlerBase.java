package com.lanbelor.groups.cluster.handler;

import com.lanbelor.groups.cluster.msg.MessageAction;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of a messaging handler: a handler type (the key it is registered under in the HandlerRegistry) and
 * its actions by name. A message received by a group is passed to the action its header names.
 */
public abstract class HandlerBase {

	private String handlerType;
	private ConcurrentHashMap<String, MessageAction> actions = new ConcurrentHashMap<String, MessageAction>();

	public HandlerBase(String handlerType) {
		this.handlerType = handlerType;
	}

	public String getHandlerType() {
		return handlerType;
	}

	/**
	 * Adds an action; an action of the same name is replaced.
	 */
	public void addAction(MessageAction action) {
		actions.put(action.getActionName(), action);
	}

	/**
	 * The action of this name, or null.
	 */
	public MessageAction getAction(String actionName) {
		return (actionName == null) ? null : actions.get(actionName);
	}

}
