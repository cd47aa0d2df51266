/*
 * Checks how a GroupCfg is built from a deployed cluster resource. The resource's JGroups file is
 * copied to a "_running" file beside it, with links to resource attributes filled in. The channel
 * name is the configured channel name joined to the local host name with "_", or the host name
 * alone when no channel name is set. A JGroups file that does not end in ".jgxml" is rejected.
 */
package com.lanbelor.groups.util;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.groups.ClusterTestSupport;
import com.lanbelor.groups.cluster.group.GroupCfg;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.resource.cluster.SusiClusterResource;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GroupCfgUtilTest {

	@Test
	void groupCfgIsReadFromTheResourceWithAMappedJGroupsFile(@TempDir File dir) throws Exception {
		// ${bindPort} names an attribute of the resource, while ${tcp.recv:20M} is a JGroups
		// property with a default, so only the first is replaced in the running copy.
		File jg = ClusterTestSupport.write(dir, "cluster.jgxml", "<TCP bind_port=\"${bindPort}\" recv_buf_size=\"${tcp.recv:20M}\"/>");
		File xml = ClusterTestSupport.write(dir, "cluster.xml", "<TCP/>");
		// Three resources share one group: "Node" with every attribute, "NoName" without
		// channelName, and "Bad" pointing at a file with the wrong extension.
		ClusterTestSupport.deployCfg("j040CfgUtil", dir,
				"<ClusterResource key=\"Node\" channelName=\"chan\" clusterGroup=\"grp\" connectOnInit=\"false\" bindPort=\"7911\" jGroupsCfgFile=\""
						+ jg.getAbsolutePath() + "\"/>\n"
						+ "<ClusterResource key=\"NoName\" clusterGroup=\"grp\" jGroupsCfgFile=\"" + jg.getAbsolutePath() + "\"/>\n"
						+ "<ClusterResource key=\"Bad\" clusterGroup=\"grp\" jGroupsCfgFile=\"" + xml.getAbsolutePath() + "\"/>\n");

		GroupCfg cfg = GroupCfgUtil.getGroupCfgForMap((SusiClusterResource) SUSICfgAccess.accessResource("j040CfgUtil", "Node"));
		String host = InetAddress.getLocalHost().getHostName();
		// With channelName "chan", the name becomes "chan_" followed by the local host name.
		assertEquals("chan_" + host, cfg.getChannelName());
		assertEquals("grp", cfg.getGroupName());
		assertFalse(cfg.isConnectOnInit());
		// "cluster.jgxml" yields "cluster_running.jgxml" in the same directory, and the GroupCfg
		// points at that copy, not at the source file.
		File running = new File(dir, "cluster_running.jgxml");
		assertEquals(running.getAbsolutePath(), cfg.getClusterCfgFile());
		// links to the resource's attributes are filled, others left to JGroups
		assertEquals("<TCP bind_port=\"7911\" recv_buf_size=\"${tcp.recv:20M}\"/>", new String(Files.readAllBytes(running.toPath())));

		// Without a channelName, the channel name is just the host name, with no prefix or
		// underscore.
		assertEquals(host, GroupCfgUtil.getGroupCfgForMap((SusiClusterResource) SUSICfgAccess.accessResource("j040CfgUtil/NoName")).getChannelName());

		// "cluster.xml" lacks the ".jgxml" extension, and the error message quotes the extension
		// it expects.
		Exception e = assertThrows(Exception.class,
				() -> GroupCfgUtil.getGroupCfgForMap((SusiClusterResource) SUSICfgAccess.accessResource("j040CfgUtil", "Bad")));
		assertTrue(e.getMessage().contains("'.jgxml'"), e.getMessage());
	}
}
