/*
 * Runs three BaseServiceMembers: one on NodeA's channel and two of different types sharing NodeB's
 * channel. The service on A broadcasts a start with an info map, a notification with a byte
 * buffer, and a stop. Each event is checked against the strings every Service records. Each
 * broadcast waits for the responses of all members before returning, so the events can be asserted
 * right after the call without polling.
 */
package com.lanbelor.groups.cluster.group;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.groups.ClusterTestSupport;
import com.lanbelor.groups.cluster.msg.MessageHeader;
import com.lanbelor.groups.util.GroupUtil;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.resource.cluster.SusiClusterResource;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.PhysicalAddress;
import org.jgroups.util.RspList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Service members on two channels announce start and stop across the group and notify the services of
 * their own type and instance.
 */
class BaseServiceMemberTest {

	/**
	 * Each callback turns its arguments into one string, so the order and content of deliveries
	 * can be compared exactly.
	 */
	static class Service extends BaseServiceMember {
		final List<String> events = new CopyOnWriteArrayList<String>();

		Service(String resource, String type, String instance) throws Exception {
			super((SusiClusterResource) SUSICfgAccess.accessResource("j040Services", resource), type, instance);
		}

		public void serviceStart(Group group, Address senderAddr, String serviceType, String serviceInstance,
				MessageHeader header, Message msg) {
			events.add("start " + serviceType + "/" + serviceInstance + " from " + senderAddr + " info " + header.getValue());
		}

		public void serviceStop(Group group, Address senderAddr, PhysicalAddress ph, String serviceType, String serviceInstance,
				MessageHeader header, Message msg) {
			events.add("stop " + serviceType + "/" + serviceInstance + " from " + senderAddr + (ph != null ? " (physical)" : ""));
		}

		public void serviceNotification(Group group, Address senderAddr, PhysicalAddress ph, String serviceType,
				String serviceInstance, MessageHeader header, Message msg) {
			events.add("notify " + serviceType + "/" + serviceInstance + " " + header.getValue() + " " + new String(msg.getBuffer()));
		}

		public void groupViewChanged(Group group) {
		}

		public void newMemeber(Group group, Address addr) {
		}

		public void lostMemeber(Group group, Address addr, PhysicalAddress phAddr) {
		}

		public void coordinatorChange(Group group, Address oldCoordinator, Address newCoordinator) {
		}
	}

	@Test
	void serviceStartNotifyAndStopReachTheGroup(@TempDir File dir) throws Exception {
		int pA = ClusterTestSupport.freePort(), pB = ClusterTestSupport.freePort();
		File jg = ClusterTestSupport.write(dir, "services.jgxml", ClusterTestSupport.jgxml("${bindPort}", "${initialHosts}"));
		String res = " clusterGroup=\"j040ServiceGroup\" jGroupsCfgFile=\"" + jg.getAbsolutePath() + "\" initialHosts=\""
				+ ClusterTestSupport.hosts(pA, pB) + "\"";
		ClusterTestSupport.deployCfg("j040Services", dir, "<ClusterResource key=\"NodeA\" channelName=\"svcA\" bindPort=\"" + pA + "\""
				+ res + "/>\n<ClusterResource key=\"NodeB\" channelName=\"svcB\" bindPort=\"" + pB + "\"" + res + "/>\n");

		// The two EhrBase services share a type and instance, while the Portal service has a
		// different type-instance filter.
		Service ehrA = new Service("NodeA", "EhrBase", "EllaLin");
		Service ehrB = new Service("NodeB", "EhrBase", "EllaLin");
		Service portalB = new Service("NodeB", "Portal", "Web");
		// The filter is the type and instance joined by '#'.
		assertEquals("EhrBase#EllaLin", ehrA.getTypeInstanceFilter());
		// B's services initialize before A starts, so B's channel is already in the group when the
		// start goes out.
		ehrB.init();
		portalB.init();
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("url", "http://localhost:8080/ehr");
		// serviceStart first initializes ehrA, which joins the group
		assertFalse(ehrA.isInitDone());
		// There are two responses, one per channel rather than one per listener; none of them is
		// an error.
		RspList rsps = ehrA.serviceStart(info, null);
		Address addrA = ehrA.getGroup().getLocalAddress();
		assertEquals(2, rsps.size());
		assertTrue(GroupUtil.splitRspList(rsps, false).isEmpty(), rsps.toString());
		// The header value is the info map itself, printed through HashMap's toString.
		String start = "start EhrBase/EllaLin from " + addrA + " info " + info;
		// The sender's own listener receives the start as well.
		assertEquals(List.of(start), ehrA.events);
		assertEquals(List.of(start), ehrB.events);
		assertEquals(List.of(start), portalB.events);

		// a notification reaches only the services of the sender's type and instance
		ehrA.notifyService(null, "reload".getBytes());
		// Index 1 because the start event came first.
		assertEquals("notify EhrBase/EllaLin null reload", ehrB.events.get(1));
		assertEquals(1, portalB.events.size());

		ehrA.serviceStop();
		// The handler resolves the sender's physical address for stops, so a non-null address
		// yields " (physical)".
		assertEquals("stop EhrBase/EllaLin from " + addrA + " (physical)", ehrB.events.get(2));
		assertEquals("stop EhrBase/EllaLin from " + addrA + " (physical)", portalB.events.get(1));

		// The Portal service shares ehrB's group, so removing these two groups closes both
		// channels.
		GroupRegistry.instance().removeGroup(ehrA.getGroup());
		GroupRegistry.instance().removeGroup(ehrB.getGroup());
	}
}
