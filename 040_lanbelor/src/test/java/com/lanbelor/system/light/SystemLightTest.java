/*
 * Runs a light system, registered for the JVM, and a second group joined over its own JGroups file
 * on another port. Once both sit in the same local group, the test sends requests to the other
 * member. It uses a built-in hello call and an echo action added to the SystemHandler, whose
 * callback can succeed or throw on request. Finally it unregisters the system, checks that the
 * listeners were told in order, and checks that the channel is closed.
 */
package com.lanbelor.system.light;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.groups.ClusterTestSupport;
import com.lanbelor.groups.cluster.group.Group;
import com.lanbelor.groups.cluster.group.GroupCfg;
import com.lanbelor.groups.cluster.group.GroupRegistry;
import com.lanbelor.groups.cluster.msg.MessageAction;
import com.lanbelor.groups.cluster.msg.MessageCallBack;
import com.lanbelor.groups.cluster.msg.MessageCast;
import com.lanbelor.groups.cluster.msg.MessageHeader;
import com.lanbelor.groups.cluster.msg.MessageRsp;
import com.lanbelor.groups.cluster.msg.SMessage;
import com.lanbelor.groups.util.GroupUtil;
import com.lanbelor.groups.util.ObjSerializer;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.resource.cluster.SusiClusterResource;

import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.PhysicalAddress;
import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The VM's SystemLight registers its local group; a second channel joins it, and requests go to it
 * through the SystemHandler's actions.
 */
class SystemLightTest {

	/**
	 * Records each callback as "<name> before", "<name> after" or "<name> view <size>" into a list
	 * shared by all listeners. Both listeners report the same local group name, so they attach to
	 * one system.
	 */
	static class Listener implements SystemLightListener {
		final String name;
		final List<String> events;

		Listener(String name, List<String> events) {
			this.name = name;
			this.events = events;
		}

		public String getLocalGroupName() {
			return "j040LightGroup";
		}

		public String getGroupListenerName() {
			return name;
		}

		public void beforeUnRegisterLocalSystem(SystemLight sys) {
			events.add(name + " before");
		}

		public void afterUnRegisterLocalSystem(SystemLight sys) {
			events.add(name + " after");
		}

		public void groupViewChanged(Group group) {
			events.add(name + " view " + group.viewSize());
		}

		public void newMemeber(Group group, Address addr) {
		}

		public void lostMemeber(Group group, Address addr, PhysicalAddress phAddr) {
		}

		public void coordinatorChange(Group group, Address oldCoordinator, Address newCoordinator) {
		}
	}

	@Test
	void localSystemAnswersRequestsOverTheCluster(@TempDir File dir) throws Exception {
		// Two free ports, with each channel's configuration listing both hosts, let the two
		// channels find each other.
		int pL = ClusterTestSupport.freePort(), pO = ClusterTestSupport.freePort();
		String hosts = ClusterTestSupport.hosts(pL, pO);
		// the light system reads its JGroups file from the configuration's directory, unmapped
		ClusterTestSupport.write(dir, "light.jgxml", ClusterTestSupport.jgxml(String.valueOf(pL), hosts));
		File other = ClusterTestSupport.write(dir, "other.jgxml", ClusterTestSupport.jgxml(String.valueOf(pO), hosts));
		ClusterTestSupport.deployCfg("j040Light", dir, "<ClusterResource key=\"LocalSys\" clusterGroup=\"unused\" jGroupsCfgFile=\"light.jgxml\"/>\n");
		// The resource is read through the configuration's filter by its key "LocalSys".
		SusiClusterResource res = (SusiClusterResource) new SUSICfgAccess("j040Light").cfg().filter().resource("LocalSys");

		List<String> events = new CopyOnWriteArrayList<String>();
		Listener first = new Listener("mySystem", events);
		Listener second = new Listener("second", events);
		// getInstance returns the one system for this resource whichever listener is passed. The
		// first listener's name stays the group listener name.
		SystemLight sys = SystemLight.getInstance(res, first);
		assertSame(sys, SystemLight.getInstance(res, second));
		assertSame(sys, SystemLight.getInstance(res, first));
		assertEquals("mySystem", sys.getGroupListenerName());

		// A separate group on the other port joins the same local group name, so that the light
		// system sees a second member.
		Group otherGroup = GroupRegistry.instance().registerGroup(new GroupCfg("otherSys", "j040LightGroup", other.getAbsolutePath(), null, true, 10000), null);
		Address otherAddr = otherGroup.getLocalAddress();
		// Polls until the pattern ".*" matches two systems. The checked exception is wrapped
		// because the condition lambda cannot throw it.
		ClusterTestSupport.waitFor("both systems in the local group", () -> {
			try {
				return sys.querySystem(".*").size() == 2;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Every registered listener hears of the view, not just the first, and "view 2" reflects
		// the two members.
		ClusterTestSupport.waitFor("listeners told of the view", () -> events.containsAll(List.of("mySystem view 2", "second view 2")));
		assertEquals(List.of(otherAddr), sys.querySystem("otherSys"));

		Group local = sys.getLocalGroup();
		assertEquals("return hello :)", SystemLightHandler.instance().sayHelloToOne("hello 123", otherAddr, local));

		// an own action of the SystemHandler, with an object buffer; failing on request
		MessageAction echo = new MessageAction(SystemLightHandler.instance(), "echo", 0, new MessageCallBack() {
			// Reads the String array back with the serializer recorded in the header. The header
			// value "fail" makes the callback throw, and the sender then receives an error
			// response instead of an exception.
			public MessageRsp receiveMsg(Group group, MessageHeader header, Message msg) throws Exception {
				String[] words = (String[]) ObjSerializer.instnace().fromByteArr(msg.getBuffer(), header.getUsedSerializer());
				if ("fail".equals(header.getValue()))
					throw new IllegalArgumentException("echo refused " + words.length + " words");
				// The reply carries the joined words and the receiver's address, so the test can
				// tell that the other member answered.
				return GroupUtil.successRsp(header.getAction(), String.join(" ", words) + " from " + group.getLocalAddress(), null);
			}

			public MessageRsp errorReceiveMsg(Group group, Message msg, Throwable th) throws Exception {
				return null;
			}

			public RspList errorSendMsg(Vector<Address> dst, Group group, SMessage msg) throws Exception {
				return null;
			}
		});
		SystemLightHandler.instance().addAction(echo);
		// The message is built for the echo action and sent only to the other address, with the
		// two words as a serialized object buffer.
		SMessage msg = GroupUtil.emptyMsg(echo);
		msg.setDest(otherAddr);
		msg.setObjBuffer(ObjSerializer.instnace().toByteContainer(new String[] { "hello1", "hello2" }));
		// checkRspForDst picks out the response of the given address from the list. Here it is a
		// success carrying the echo text.
		Rsp rsp = GroupUtil.checkRspForDst(local.sendMsg(null, msg, new MessageCast(1, 5000, false)), otherAddr);
		assertEquals("hello1 hello2 from " + otherAddr, ((MessageRsp) rsp.getValue()).getHeader().getValue());

		// The same message is reused, so only the header value changes, switching the callback to
		// its failing branch.
		msg.getHeaderRef().setValue("fail");
		RspList failed = local.sendMsg(null, msg, new MessageCast(1, 5000, false));
		assertTrue(GroupUtil.isErrorRsp(failed.get(otherAddr)));
		// With false passed, an address whose response is an error is still listed.
		assertEquals(List.of(otherAddr), GroupUtil.listRspAddresses(failed, false));
		// For an error response checkRspForDst throws, and its message carries the remote text:
		// two words give "echo refused 2 words".
		Exception e = assertThrows(Exception.class, () -> GroupUtil.checkRspForDst(failed, otherAddr));
		assertTrue(e.getMessage().contains("echo refused 2 words"), e.getMessage());

		events.clear();
		// Unregistering calls every listener's before hook and only then the after hooks, each in
		// registration order, and it closes the local channel.
		sys.unRegisterLocalSystem();
		assertEquals(List.of("mySystem before", "second before", "mySystem after", "second after"), events);
		assertFalse(local.getChannel().isOpen());
		// The other group is removed from the registry here, since unRegisterLocalSystem only
		// closes the local one.
		GroupRegistry.instance().removeGroup(otherGroup);
	}
}
