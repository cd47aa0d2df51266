/*
 * Turns a SusiClusterResource into a GroupCfg for this host. getGroupCfgForMap derives the member
 * name and passes the cluster group, lock directory, connect flag and monitor sleep through. It
 * then replaces the configured JGroups file path with that of a rewritten copy produced by
 * createMappedJGroupsCfg.
 */
package com.lanbelor.groups.util;

import com.lanbelor.codesystem.util.MappingUtil;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.groups.cluster.group.GroupCfg;
import com.lanbelor.susi.core.resource.cluster.SusiClusterResource;

import java.io.File;
import java.net.InetAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jgroups.ChannelException;

public class GroupCfgUtil {
	public static String DefaultGroupCfg_XDS="XdsCluster_SpiritGroup";
	public static String DefaultGroupCfg_PIX="PixCluster_SpiritGroup";
	public static String DefaultGroupCfg_Archive="ArchiveCluster_SpiritGroup";
	public static String DefaultGroupCfg_Backend="BackendCluster_SpiritGroup";
	public static String DefaultGroupCfg_FQ="FQCluster_SpiritGroup";
	public static String DefaultGroupWsRemoting_Archive="DefaultGroupWsRemoting_Archive";
	public static String DefaultGroupPortal_Archive="PortalCluster_SpiritGroup";
	
	private static Logger sysLog = LogManager.getLogger(GroupCfgUtil.class.getName());
	
	public static GroupCfg getGroupCfgForMap(SusiClusterResource grCfg)throws ChannelException, Exception{
		File f=null;
		if (grCfg.getMasterLockFsDir() != null)
			f= new File(grCfg.getMasterLockFsDir());
		
		String channelName = grCfg.getChannelName();
		// A channel name gets an underscore separator before the host name, so channel "fq" on
		// host "node1" gives "fq_node1"; with no channel name the member name is just the host
		// name.
		if (channelName == null)
			channelName="";
		else
			channelName+="_";
		File fClusterCfg = new File(grCfg.getJGroupsCfgFile());
		GroupCfg cfg = new GroupCfg(channelName + InetAddress.getLocalHost().getHostName(), grCfg.getClusterGroup(), fClusterCfg.getAbsolutePath(),
				(grCfg.getMasterLockFsDir() != null ? new File(grCfg.getMasterLockFsDir()) : null), grCfg.isConnectOnInit(),
				grCfg.getMonitorThreadSleep());
		// The GroupCfg is first built with the original path and then pointed at the _running
		// copy, so the mapped file is the one it carries.
		cfg.setClusterCfgFile(createMappedJGroupsCfg(fClusterCfg, grCfg));
		return cfg;

	}
	
	private static String createMappedJGroupsCfg(File orgFile,SusiClusterResource grCfg)throws Exception{
		// mapp cfgfile vars :
		if (!orgFile.exists())
			throw new Exception("SpiritGroup - createMappedJGroupsCfg - file not found :" + orgFile.getAbsolutePath());
		if (!orgFile.getName().endsWith(".jgxml"))
			throw new Exception("SpiritGroup - createMappedJGroupsCfg - file needs to end with :'.jgxml'");
		sysLog.debug("createMappedJGroupsCfg for org file :" + orgFile.getAbsolutePath());
		String s = new String(FileSystemUtil.readFromFile(orgFile));
		s = MappingUtil.rplcLinksWithAttributes(s, grCfg);
		// The copy sits beside the original: cluster.jgxml becomes cluster_running.jgxml, which is
		// overwritten on each call; the regex anchors on the extension that the check above
		// requires.
		File f = new File(orgFile.getAbsolutePath().replaceAll("\\.jgxml$", "") + "_running.jgxml");
		sysLog.debug("createMappedJGroupsCfg write changed file :" + f.getAbsolutePath());
		FileSystemUtil.writeBytesToFile(f, s.getBytes());

		return f.getAbsolutePath();
	}
	
}
