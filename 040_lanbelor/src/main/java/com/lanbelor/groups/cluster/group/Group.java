package com.lanbelor.groups.cluster.group;

import com.lanbelor.groups.cluster.msg.MessageAction;
import com.lanbelor.groups.cluster.msg.MessageCast;
import com.lanbelor.groups.cluster.msg.MessageHeader;
import com.lanbelor.groups.cluster.msg.MessageRsp;
import com.lanbelor.groups.cluster.msg.SMessage;
import com.lanbelor.groups.util.GroupUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jgroups.Address;
import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelException;
import org.jgroups.ChannelNotConnectedException;
import org.jgroups.Event;
import org.jgroups.JChannel;
import org.jgroups.MembershipListener;
import org.jgroups.Message;
import org.jgroups.PhysicalAddress;
import org.jgroups.View;
import org.jgroups.blocks.MessageDispatcher;
import org.jgroups.blocks.RequestHandler;
import org.jgroups.blocks.RequestOptions;
import org.jgroups.conf.ClassConfigurator;
import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;

/**
 * One cluster group of this VM: a JGroups channel joined to the configured group, with the group listeners
 * registered for it (see GroupRegistry). Messages are sent as requests (MessageDispatcher); a received
 * request is passed to the callback of the action its MessageHeader names, and the callback's MessageRsp
 * is the answer.
 */
public class Group implements MembershipListener, RequestHandler {

	static {
		ClassConfigurator.add(MessageHeader.HEADER_ID, MessageHeader.class);
	}

	private static Logger sysLog = LogManager.getLogger(Group.class.getName());

	private GroupCfg cfg;
	private JChannel channel;
	private MessageDispatcher dispatcher;

	private CopyOnWriteArrayList<GroupListener> listeners = new CopyOnWriteArrayList<GroupListener>();

	private Vector<Address> lastMembers = new Vector<Address>();
	private Address lastCoordinator = null;
	// physical addresses of the members seen, kept so a lost member's can still be reported
	private Map<Address, PhysicalAddress> physAddrs = new ConcurrentHashMap<Address, PhysicalAddress>();

	/**
	 * Creates the channel from the JGroups configuration; it connects with {@link #connect()}.
	 */
	Group(GroupCfg cfg) throws ChannelException {
		this.cfg = cfg;
		sysLog.info("create group :" + cfg);
		channel = new JChannel(cfg.getClusterCfgFile());
		if (cfg.getChannelName() != null)
			channel.setName(cfg.getChannelName());
		dispatcher = new MessageDispatcher(channel, null, this, this);
	}

	void connect() throws ChannelException {
		if (!channel.isConnected()) {
			sysLog.info("connect channel '" + cfg.getChannelName() + "' to group '" + cfg.getGroupName() + "'");
			channel.connect(cfg.getGroupName());
		}
	}

	void close() {
		sysLog.info("close channel '" + cfg.getChannelName() + "' of group '" + cfg.getGroupName() + "'");
		dispatcher.stop();
		channel.close();
	}

	void addListener(GroupListener listener) {
		if (listener != null)
			listeners.addIfAbsent(listener);
	}

	/**
	 * The listeners registered for this group, the first one first.
	 */
	public List<GroupListener> getListeners() {
		return listeners;
	}

	public boolean isFirstListenerInGroup(GroupListener listener) {
		return !listeners.isEmpty() && listeners.get(0) == listener;
	}

	GroupCfg getCfg() {
		return cfg;
	}

	public String getGroupName() {
		return cfg.getGroupName();
	}

	public JChannel getChannel() {
		return channel;
	}

	public Address getLocalAddress() {
		return channel.getAddress();
	}

	/**
	 * The members of the current view (empty while not connected).
	 */
	public Vector<Address> getAllMembers() {
		View v = channel.getView();
		return (v == null) ? new Vector<Address>() : new Vector<Address>(v.getMembers());
	}

	/**
	 * The members of the current view without this member.
	 */
	public Vector<Address> getForeignMembers() {
		Vector<Address> v = getAllMembers();
		v.remove(getLocalAddress());
		return v;
	}

	public int viewSize() {
		return getAllMembers().size();
	}

	/**
	 * The coordinator (the first member of the view), null while not connected.
	 */
	public Address getCoordinator() {
		Vector<Address> v = getAllMembers();
		return v.isEmpty() ? null : v.get(0);
	}

	public boolean isCoordinator() {
		Address local = getLocalAddress();
		return local != null && local.equals(getCoordinator());
	}

	/**
	 * The physical address of a member, null if unknown.
	 */
	public PhysicalAddress getPhysicalAddress(Address addr) {
		if (addr == null)
			return null;
		PhysicalAddress ph = physAddrs.get(addr);
		if (ph == null && channel.isConnected()) {
			Object o = channel.downcall(new Event(Event.GET_PHYSICAL_ADDRESS, addr));
			if (o instanceof PhysicalAddress) {
				ph = (PhysicalAddress) o;
				physAddrs.put(addr, ph);
			}
		}
		return ph;
	}

	/**
	 * Sends the message to the given members (null: all members, this one included, or the message's own
	 * destination if it has one) and waits for the answers as the cast says. If sending fails, the
	 * action's errorSendMsg may give the result; else the failure is thrown.
	 */
	public RspList sendMsg(Vector<Address> dst, SMessage msg, MessageCast cast) throws ChannelNotConnectedException,
			ChannelClosedException, Exception {
		if (dst == null && msg.getDest() != null) {
			dst = new Vector<Address>();
			dst.add(msg.getDest());
		}
		MessageAction action = msg.getHeaderRef().getAction();
		try {
			if (!channel.isOpen())
				throw new ChannelClosedException("group '" + getGroupName() + "' is closed");
			if (!channel.isConnected()) {
				if (cfg.isConnectOnInit())
					throw new ChannelNotConnectedException("group '" + getGroupName() + "' is not connected");
				connect();
			}
			Message jgMsg = new Message(null, null, msg.getBuffer());
			jgMsg.putHeader(MessageHeader.HEADER_ID, msg.getHeaderRef());
			RequestOptions opts = new RequestOptions(cast.getMode(), cast.getTimeout(), cast.isAnycasting(), null,
					(byte) action.getMsgFlags());
			if (sysLog.isDebugEnabled())
				sysLog.debug("sendMsg " + msg.getHeaderRef() + " to " + ((dst == null) ? "all members" : dst.toString()));
			return dispatcher.castMessage(dst, jgMsg, opts);
		} catch (Exception e) {
			sysLog.warn("sendMsg " + msg.getHeaderRef() + " failed :" + e);
			RspList rspList = action.getCallBack().errorSendMsg(dst, this, msg);
			if (rspList != null)
				return rspList;
			throw e;
		}
	}

	/**
	 * Sends the message to one member and returns its answer.
	 */
	public Rsp sendMsgToOne(Address dst, SMessage msg, MessageCast cast) throws ChannelNotConnectedException,
			ChannelClosedException, Exception {
		Vector<Address> v = new Vector<Address>();
		v.add(dst);
		return sendMsg(v, msg, cast).get(dst);
	}

	/**
	 * A request received from a member: handed to the callback of the action its header names.
	 */
	public Object handle(Message msg) {
		MessageHeader header = GroupUtil.headerFromMsg(msg);
		if (header == null)
			return GroupUtil.errorRsp(null, new Exception("message without MessageHeader from " + msg.getSrc()));
		MessageAction action = header.getAction();
		if (action == null)
			return GroupUtil.errorRsp(null, new Exception("no action '" + header.getActionName() + "' of handler '"
					+ header.getHandlerType() + "' registered on member " + getLocalAddress()));
		try {
			return action.getCallBack().receiveMsg(this, header, msg);
		} catch (Throwable th) {
			sysLog.warn("receiveMsg " + header + " from " + msg.getSrc() + " failed :" + th, th);
			MessageRsp rsp = null;
			try {
				rsp = action.getCallBack().errorReceiveMsg(this, msg, th);
			} catch (Throwable th2) {
				sysLog.warn("errorReceiveMsg " + header + " failed :" + th2, th2);
			}
			return (rsp != null) ? rsp : GroupUtil.errorRsp(action, th);
		}
	}

	public void viewAccepted(View view) {
		Vector<Address> members = new Vector<Address>(view.getMembers());
		ArrayList<Address> joined = new ArrayList<Address>(members);
		joined.removeAll(lastMembers);
		ArrayList<Address> left = new ArrayList<Address>(lastMembers);
		left.removeAll(members);
		Address oldCoordinator = lastCoordinator;
		Address newCoordinator = members.isEmpty() ? null : members.get(0);
		lastMembers = members;
		lastCoordinator = newCoordinator;
		sysLog.info("group '" + getGroupName() + "' view " + view + ", joined " + joined + ", left " + left);

		for (Address a : joined)
			getPhysicalAddress(a);

		for (GroupListener l : listeners) {
			try {
				l.groupViewChanged(this);
				for (Address a : joined)
					l.newMemeber(this, a);
				for (Address a : left)
					l.lostMemeber(this, a, physAddrs.get(a));
				if (newCoordinator != null && !newCoordinator.equals(oldCoordinator))
					l.coordinatorChange(this, oldCoordinator, newCoordinator);
			} catch (Throwable th) {
				sysLog.warn("listener '" + l.getGroupListenerName() + "' failed on view " + view + " :" + th, th);
			}
		}
		for (Address a : left)
			physAddrs.remove(a);
	}

	public void suspect(Address suspected) {
		sysLog.info("group '" + getGroupName() + "' suspects " + suspected);
	}

	public void block() {
	}

	public String toString() {
		return "Group[" + getGroupName() + ", local=" + getLocalAddress() + ", members=" + getAllMembers() + "]";
	}

}
