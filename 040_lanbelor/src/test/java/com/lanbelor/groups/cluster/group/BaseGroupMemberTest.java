/*
 * Starts two BaseGroupMembers on resources NodeA and NodeB, which share the cluster group and
 * stack file but differ in channel name and bind port. The test follows the membership through the
 * callbacks each Member records: B's join as seen by A, then a third member added to A's channel,
 * then B's group removal as seen by both members on A's channel. The asserted order depends on A
 * initializing first, so it becomes coordinator.
 */
package com.lanbelor.groups.cluster.group;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.groups.ClusterTestSupport;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.resource.cluster.SusiClusterResource;

import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jgroups.Address;
import org.jgroups.PhysicalAddress;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two members on two channels (nodeA, nodeB) join one group on 127.0.0.1 and see each other join and
 * leave; a third member registered with nodeA's resource shares nodeA's channel.
 */
class BaseGroupMemberTest {

	/**
	 * Records callbacks in copy-on-write lists, so waitFor can read them while other threads add
	 * to them.
	 */
	static class Member extends BaseGroupMember {
		final List<String> events = new CopyOnWriteArrayList<String>();
		final List<Address> joined = new CopyOnWriteArrayList<Address>();
		final List<Address> lost = new CopyOnWriteArrayList<Address>();
		final List<PhysicalAddress> lostPh = new CopyOnWriteArrayList<PhysicalAddress>();

		Member(String resource, String name) throws Exception {
			super((SusiClusterResource) SUSICfgAccess.accessResource("j040Members", resource), name);
		}

		public void groupViewChanged(Group group) {
			events.add("view " + group.viewSize());
		}

		public void newMemeber(Group group, Address addr) {
			joined.add(addr);
		}

		public void lostMemeber(Group group, Address addr, PhysicalAddress phAddr) {
			lost.add(addr);
			lostPh.add(phAddr);
		}

		public void coordinatorChange(Group group, Address oldCoordinator, Address newCoordinator) {
			events.add("coordinator " + oldCoordinator + " -> " + newCoordinator);
		}
	}

	@Test
	void membersSeeEachOtherJoinAndLeave(@TempDir File dir) throws Exception {
		int pA = ClusterTestSupport.freePort(), pB = ClusterTestSupport.freePort();
		// The placeholders stay in the file; each ClusterResource supplies its own bindPort and
		// the common initialHosts.
		File jg = ClusterTestSupport.write(dir, "members.jgxml", ClusterTestSupport.jgxml("${bindPort}", "${initialHosts}"));
		// Both ports appear as initial hosts so each node can discover the other.
		String res = " clusterGroup=\"j040MemberGroup\" jGroupsCfgFile=\"" + jg.getAbsolutePath() + "\" initialHosts=\""
				+ ClusterTestSupport.hosts(pA, pB) + "\"";
		ClusterTestSupport.deployCfg("j040Members", dir, "<ClusterResource key=\"NodeA\" channelName=\"nodeA\" bindPort=\"" + pA + "\""
				+ res + "/>\n<ClusterResource key=\"NodeB\" channelName=\"nodeB\" bindPort=\"" + pB + "\"" + res + "/>\n");

		Member a = new Member("NodeA", "memberA");
		Member b = new Member("NodeB", "memberB");
		assertTrue(a.isClusterUsed());
		// each is the first listener of its own channel: no simulated events
		assertFalse(a.init());
		// A initialized first and alone, so it is its own group's coordinator.
		assertTrue(a.getGroup().isCoordinator());
		assertFalse(b.init());
		Group gA = a.getGroup(), gB = b.getGroup();
		assertNotSame(gA, gB);

		Address addrB = gB.getLocalAddress();
		// Joining completes asynchronously, so the test polls before checking the view.
		ClusterTestSupport.waitFor("A sees B join", () -> a.joined.contains(addrB));
		assertEquals(2, gA.viewSize());
		// B's group names A's address as coordinator, proving both channels share one view.
		assertEquals(gA.getLocalAddress(), gB.getCoordinator());
		assertFalse(gB.isCoordinator());
		Vector<Address> foreign = gA.getForeignMembers();
		assertEquals(1, foreign.size());
		assertEquals(addrB, foreign.get(0));

		// a further member on nodeA's resource joins nodeA's channel and gets the view and coordinator once
		Member c = new Member("NodeA", "memberC");
		// init returns true here because C is not the first listener on A's channel.
		assertTrue(c.init());
		assertSame(gA, c.getGroup());
		assertFalse(gA.isFirstListenerInGroup(c));
		// C receives the current view and a coordinator change from null to A once, at
		// registration.
		assertEquals(List.of("view 2", "coordinator null -> " + gA.getLocalAddress()), c.events);

		// Removing B's group makes it leave; both listeners on A's channel get lostMemeber with a
		// physical address.
		GroupRegistry.instance().removeGroup(gB);
		ClusterTestSupport.waitFor("A sees B leave", () -> a.lost.contains(addrB));
		assertNotNull(a.lostPh.get(0));
		ClusterTestSupport.waitFor("C sees B leave", () -> c.lost.contains(addrB));
		assertEquals(1, gA.viewSize());

		// Closes A's group so the ports and channel do not outlive the test.
		GroupRegistry.instance().removeGroup(gA);
	}
}
