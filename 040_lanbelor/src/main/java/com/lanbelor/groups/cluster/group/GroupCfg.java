package com.lanbelor.groups.cluster.group;

import java.io.File;

/**
 * The settings of a group: the channel name (the member's logical name, may be null), the cluster group
 * to join, the JGroups configuration (file, URL or resource name), and whether the channel connects at
 * registration. The master lock directory and the monitor thread sleep are kept with the settings; the
 * group itself uses neither.
 */
public class GroupCfg {

	private String channelName;
	private String groupName;
	private String clusterCfgFile;
	private File masterLockFsDir;
	private boolean connectOnInit;
	private int monitorThreadSleep;

	public GroupCfg(String channelName, String groupName, String clusterCfgFile, File masterLockFsDir, boolean connectOnInit,
			int monitorThreadSleep) {
		this.channelName = channelName;
		this.groupName = groupName;
		this.clusterCfgFile = clusterCfgFile;
		this.masterLockFsDir = masterLockFsDir;
		this.connectOnInit = connectOnInit;
		this.monitorThreadSleep = monitorThreadSleep;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getClusterCfgFile() {
		return clusterCfgFile;
	}

	public void setClusterCfgFile(String clusterCfgFile) {
		this.clusterCfgFile = clusterCfgFile;
	}

	public boolean isConnectOnInit() {
		return connectOnInit;
	}

	public String toString() {
		return "GroupCfg[channel=" + channelName + ", group=" + groupName + ", cfg=" + clusterCfgFile + ", masterLockFsDir="
				+ masterLockFsDir + ", connectOnInit=" + connectOnInit + ", monitorThreadSleep=" + monitorThreadSleep + "]";
	}

}
