/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource.cluster;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * A cluster resource of a susi configuration (element "ClusterResource"): the JGroups cluster group that
 * the service members of the configuration join. Attributes: "clusterGroup" (the group to join),
 * "channelName" (prefix of the member's channel name), "jGroupsCfgFile" (the JGroups configuration, a
 * ".jgxml" file whose ${attribute} links are filled from this resource's attributes), "masterLockFsDir",
 * "connectOnInit" (default true) and "monitorThreadSleep" (ms, default 10000); an inactive resource
 * ("active" false) means no cluster.
 */
public class SusiClusterResource extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	public SusiClusterResource() {
	}

	public String getClusterGroup() throws CodeSystemException {
		return getAttrValNotNull("clusterGroup");
	}

	public String getChannelName() {
		return getAttrVal("channelName");
	}

	public String getJGroupsCfgFile() throws CodeSystemException {
		return getAttrValNotNull("jGroupsCfgFile");
	}

	public String getMasterLockFsDir() {
		return getAttrVal("masterLockFsDir");
	}

	public boolean isConnectOnInit() {
		return getAttrValBool("connectOnInit", true);
	}

	public int getMonitorThreadSleep() throws CodeSystemException {
		return getAttrValInt("monitorThreadSleep", 10000);
	}
}
