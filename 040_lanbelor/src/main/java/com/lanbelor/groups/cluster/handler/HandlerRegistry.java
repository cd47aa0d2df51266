package com.lanbelor.groups.cluster.handler;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The handlers of this VM by handler type. Every group of the VM dispatches the messages it receives to the
 * handler registered under the type their header names.
 */
public class HandlerRegistry {

	private static HandlerRegistry instance = new HandlerRegistry();

	private static Logger sysLog = LogManager.getLogger(HandlerRegistry.class.getName());

	private ConcurrentHashMap<String, HandlerBase> handlers = new ConcurrentHashMap<String, HandlerBase>();

	private HandlerRegistry() {
	}

	public static HandlerRegistry getInstance() {
		return instance;
	}

	/**
	 * Registers a handler under its type; a type can be registered only once.
	 */
	public void registerHandler(HandlerBase handler) throws Exception {
		if (handler.getHandlerType() == null)
			throw new Exception("HandlerRegistry - handler " + handler.getClass().getName() + " has no handler type");
		HandlerBase old = handlers.putIfAbsent(handler.getHandlerType(), handler);
		if (old != null)
			throw new Exception("HandlerRegistry - a handler of type '" + handler.getHandlerType() + "' is already registered");
		sysLog.debug("registerHandler '" + handler.getHandlerType() + "' :" + handler.getClass().getName());
	}

	/**
	 * The handler registered under this type, or null.
	 */
	public HandlerBase getHandler(String handlerType) {
		return handlers.get(handlerType);
	}

}
