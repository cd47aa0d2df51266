package com.lanbelor.groups.cluster.group;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jgroups.ChannelException;

/**
 * The groups of this VM, one per cluster group and channel name. A registration with the same group and
 * channel name joins the existing group as a further listener (see Group.isFirstListenerInGroup);
 * otherwise a new group (channel) is created, the creation listener told, and the channel connected if
 * the configuration says so.
 */
public class GroupRegistry {

	private static GroupRegistry instance = new GroupRegistry();

	private static Logger sysLog = LogManager.getLogger(GroupRegistry.class.getName());

	private HashMap<String, Group> groups = new HashMap<String, Group>();

	private GroupRegistry() {
	}

	public static GroupRegistry instance() {
		return instance;
	}

	private static String key(GroupCfg cfg) {
		return cfg.getGroupName() + "/" + cfg.getChannelName();
	}

	public Group registerGroup(GroupCfg cfg, GroupListener listener) throws ChannelException, Exception {
		return registerGroup(cfg, listener, null);
	}

	public synchronized Group registerGroup(GroupCfg cfg, GroupListener listener, GroupCreationListener creationListener)
			throws ChannelException, Exception {
		String key = key(cfg);
		Group group = groups.get(key);
		if (group != null) {
			sysLog.info("registerGroup '" + key + "' exists, add listener '" + ((listener != null) ? listener.getGroupListenerName() : null) + "'");
			group.addListener(listener);
			return group;
		}
		sysLog.info("registerGroup '" + key + "' create group for listener '" + ((listener != null) ? listener.getGroupListenerName() : null) + "'");
		group = new Group(cfg);
		if (creationListener != null)
			creationListener.groupInstanceCreated(group);
		group.addListener(listener);
		if (cfg.isConnectOnInit()) {
			try {
				group.connect();
			} catch (ChannelException e) {
				group.close();
				throw e;
			}
		}
		groups.put(key, group);
		return group;
	}

	/**
	 * Closes the group's channel and removes it; all its listeners leave with it.
	 * 
	 * @return the removed group
	 */
	public synchronized Group removeGroup(Group group) {
		sysLog.info("removeGroup '" + key(group.getCfg()) + "'");
		groups.remove(key(group.getCfg()));
		group.close();
		return group;
	}

}
