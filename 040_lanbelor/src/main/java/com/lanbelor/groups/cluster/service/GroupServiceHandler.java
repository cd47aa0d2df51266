package com.lanbelor.groups.cluster.service;

import com.lanbelor.groups.cluster.group.BaseServiceMember;
import com.lanbelor.groups.cluster.group.Group;
import com.lanbelor.groups.cluster.group.GroupListener;
import com.lanbelor.groups.cluster.handler.HandlerBase;
import com.lanbelor.groups.cluster.handler.HandlerRegistry;
import com.lanbelor.groups.cluster.msg.MessageAction;
import com.lanbelor.groups.cluster.msg.MessageCallBack;
import com.lanbelor.groups.cluster.msg.MessageCast;
import com.lanbelor.groups.cluster.msg.MessageHeader;
import com.lanbelor.groups.cluster.msg.MessageRsp;
import com.lanbelor.groups.cluster.msg.SMessage;
import com.lanbelor.groups.util.GroupUtil;

import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.util.RspList;

/**
 * Handler of type 'GroupServiceHandler': broadcasts service start, stop and notifications of a service
 * member to the group and delivers them to the ServiceListeners registered for the group on each member.
 * The message header carries the sender's service info as value and its "type#instance" as filter; the
 * message buffer carries the optional service data. Start and stop reach every service listener of the
 * group (the sender's own too), a notification only those of the sender's type and instance.
 */
public class GroupServiceHandler extends HandlerBase {

	public static final String HANDLER_TYPE_SERVICE = "GroupServiceHandler";

	private static Logger sysLog = LogManager.getLogger(GroupServiceHandler.class.getName());

	/**
	 * Wait for all members, 5 seconds.
	 */
	private MessageCast serviceCast = new MessageCast(2, 5000);

	private static final int SERVICE_START = 0;
	private static final int SERVICE_STOP = 1;
	private static final int SERVICE_NOTIFY = 2;

	private MessageAction serviceStartAction = new MessageAction(this, "serviceStart", 3, new ServiceCallBack(SERVICE_START));
	private MessageAction serviceStopAction = new MessageAction(this, "serviceStop", 3, new ServiceCallBack(SERVICE_STOP));
	private MessageAction serviceNotifyAction = new MessageAction(this, "serviceNotify", 3, new ServiceCallBack(SERVICE_NOTIFY));

	/**
	 * Registers the handler once per VM.
	 */
	public static synchronized void init() {
		if (HandlerRegistry.getInstance().getHandler(HANDLER_TYPE_SERVICE) == null) {
			try {
				HandlerRegistry.getInstance().registerHandler(new GroupServiceHandler());
			} catch (Exception e) {
				sysLog.error("unable to register " + HANDLER_TYPE_SERVICE, e);
			}
		}
	}

	private GroupServiceHandler() {
		super(HANDLER_TYPE_SERVICE);
		this.addAction(serviceStartAction);
		this.addAction(serviceStopAction);
		this.addAction(serviceNotifyAction);
	}

	public RspList broadcastStart(BaseServiceMember member, HashMap<String, String> serviceInfo, byte[] startBV) throws Exception {
		return send(null, serviceStartAction, member, serviceInfo, startBV, serviceCast);
	}

	public RspList broadcastStop(BaseServiceMember member, HashMap<String, String> serviceInfo, byte[] stopBV) throws Exception {
		return send(null, serviceStopAction, member, serviceInfo, stopBV, serviceCast);
	}

	public RspList broadcastNotify(BaseServiceMember member, HashMap<String, String> serviceInfo, byte[] serviceBV) throws Exception {
		return send(null, serviceNotifyAction, member, serviceInfo, serviceBV, serviceCast);
	}

	/**
	 * Notification to the given members (null: all), waiting for all of them up to the timeout.
	 */
	public RspList broadcastNotify(Vector<Address> dstAddrList, BaseServiceMember member, HashMap<String, String> serviceInfo,
			byte[] serviceBV, int timeout) throws Exception {
		return send(dstAddrList, serviceNotifyAction, member, serviceInfo, serviceBV, new MessageCast(2, timeout));
	}

	/**
	 * Sends a message of any action from the service member to the given members (null: all), waiting for
	 * all of them up to the timeout; the action's own callback answers it.
	 */
	public RspList processMessage(Vector<Address> dstAddrList, MessageAction msgAction, BaseServiceMember member,
			Object optionalHeaderObj, byte[] msgBuf, int timeout) throws Exception {
		return send(dstAddrList, msgAction, member, optionalHeaderObj, msgBuf, new MessageCast(2, timeout));
	}

	private RspList send(Vector<Address> dst, MessageAction action, BaseServiceMember member, Object headerValue, byte[] buf,
			MessageCast cast) throws Exception {
		SMessage msg = GroupUtil.emptyMsg(action);
		msg.getHeaderRef().setValue(headerValue);
		msg.getHeaderRef().setFilter(member.getTypeInstanceFilter());
		msg.setBuffer(buf);
		sysLog.debug("send " + action + " of service '" + member.getServiceTypeInstanceStr() + "'");
		return member.getGroup().sendMsg(dst, msg, cast);
	}

	/**
	 * Delivers one kind of service event to the group's service listeners.
	 */
	private class ServiceCallBack implements MessageCallBack {

		private int event;

		ServiceCallBack(int event) {
			this.event = event;
		}

		public MessageRsp receiveMsg(Group group, MessageHeader header, Message msg) throws Exception {
			String filter = header.getFilter();
			int sep = (filter != null) ? filter.indexOf('#') : -1;
			String serviceType = (sep >= 0) ? filter.substring(0, sep) : filter;
			String serviceInstance = (sep >= 0) ? filter.substring(sep + 1) : null;
			int notified = 0;
			for (GroupListener l : group.getListeners()) {
				if (!(l instanceof ServiceListener))
					continue;
				ServiceListener sl = (ServiceListener) l;
				switch (event) {
				case SERVICE_START:
					sl.serviceStart(group, msg.getSrc(), serviceType, serviceInstance, header, msg);
					break;
				case SERVICE_STOP:
					sl.serviceStop(group, msg.getSrc(), group.getPhysicalAddress(msg.getSrc()), serviceType, serviceInstance, header, msg);
					break;
				default:
					if (filter == null || !filter.equals(sl.getTypeInstanceFilter()))
						continue;
					sl.serviceNotification(group, msg.getSrc(), group.getPhysicalAddress(msg.getSrc()), serviceType, serviceInstance,
							header, msg);
				}
				notified++;
			}
			return GroupUtil.successRsp(header.getAction(), null, Integer.valueOf(notified));
		}

		public MessageRsp errorReceiveMsg(Group group, Message msg, Throwable th) throws Exception {
			return GroupUtil.errorRsp(GroupUtil.headerFromMsg(msg).getAction(), th);
		}

		public RspList errorSendMsg(Vector<Address> dst, Group group, SMessage msg) throws Exception {
			return null;
		}
	}

}
