package com.lanbelor.groups.cluster.service;

import com.lanbelor.groups.cluster.group.Group;
import com.lanbelor.groups.cluster.handler.HandlerBase;
import com.lanbelor.groups.cluster.handler.HandlerRegistry;
import com.lanbelor.groups.cluster.msg.MessageHeader;

import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.PhysicalAddress;

/**
 * Listener of the service events the GroupServiceHandler delivers in a group: service start and stop of any
 * service, and the notifications of services of the same type and instance. The header's value is the
 * sender's optional service info, the message's buffer its optional service data.
 */
public interface ServiceListener {

	/**
	 * "type#instance" of this service; notifications are delivered to the listeners with the sender's.
	 */
	public String getTypeInstanceFilter();

	public void serviceStart(Group group, Address senderAddr, String serviceType, String serviceInstance,
			MessageHeader optionalHeaderObj, Message optionalMsgBuffer);

	public void serviceStop(Group group, Address originalSenderAddr, PhysicalAddress physicalSrcAddr, String serviceType,
			String serviceInstance, MessageHeader optionalHeaderObj, Message optionalMsgBuffer);

	public void serviceNotification(Group group, Address originalSenderAddr, PhysicalAddress physicalSrcAddr,
			String serviceType, String serviceInstance, MessageHeader optionalHeaderObj, Message optionalMsgBuffer);

	/**
	 * Registers a handler of this service in the HandlerRegistry.
	 */
	public default void registerHandler(HandlerBase handler) throws Exception {
		HandlerRegistry.getInstance().registerHandler(handler);
	}

}
