/*
 * Writes the files the cluster tests need and waits on their asynchronous outcomes. A test first
 * takes free loopback ports with freePort, writes the stack with jgxml (usually with
 * placeholders), then passes resources whose attributes name the ports and hosts(...) to
 * deployCfg. waitFor polls conditions that other threads make true.
 */
package com.lanbelor.groups;

import static org.junit.jupiter.api.Assertions.fail;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.susi.core.COBClassModelSusi;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Writes the test's cluster configuration: a JGroups TCP stack bound to 127.0.0.1 with TCPPING discovery
 * (no UDP, no multicast, no diagnostics), on free ports, and a susi configuration with cluster resources.
 */
public class ClusterTestSupport {

	static {
		// Runs when the class is first initialized, so on the first call to any helper here, which
		// in these tests comes before a channel is opened on the IPv4 loopback address.
		System.setProperty("java.net.preferIPv4Stack", "true");
	}

	/**
	 * The JGroups stack; bind port and initial hosts are links filled from the resource (or given).
	 */
	public static String jgxml(String bindPort, String initialHosts) {
		// port_range 0 in both TCP and TCPPING keeps each node to the exact port given, so every
		// bind port must appear in initial_hosts; num_initial_members 2 matches the two nodes of
		// the tests.
		return "<config xmlns=\"urn:org:jgroups\">\n"
				+ "  <TCP bind_addr=\"127.0.0.1\" bind_port=\"" + bindPort + "\" port_range=\"0\" loopback=\"true\"\n"
				+ "       enable_bundling=\"false\" enable_diagnostics=\"false\" sock_conn_timeout=\"300\"\n"
				+ "       thread_pool.min_threads=\"1\" thread_pool.max_threads=\"8\" thread_pool.queue_enabled=\"false\"\n"
				+ "       oob_thread_pool.min_threads=\"1\" oob_thread_pool.max_threads=\"8\" oob_thread_pool.queue_enabled=\"false\"/>\n"
				+ "  <TCPPING timeout=\"1000\" initial_hosts=\"" + initialHosts + "\" port_range=\"0\" num_initial_members=\"2\"/>\n"
				+ "  <VERIFY_SUSPECT timeout=\"500\"/>\n"
				+ "  <pbcast.NAKACK use_mcast_xmit=\"false\" retransmit_timeout=\"300,600,1200\" discard_delivered_msgs=\"true\"/>\n"
				+ "  <UNICAST timeout=\"300,600,1200\"/>\n"
				+ "  <pbcast.STABLE stability_delay=\"500\" desired_avg_gossip=\"5000\" max_bytes=\"1M\"/>\n"
				+ "  <pbcast.GMS print_local_addr=\"false\" join_timeout=\"2000\" leave_timeout=\"2000\" view_bundling=\"false\"/>\n"
				+ "  <FRAG2 frag_size=\"60K\"/>\n"
				+ "</config>\n";
	}

	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	public static String hosts(int... ports) {
		StringBuilder sb = new StringBuilder();
		for (int p : ports) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append("127.0.0.1[").append(p).append(']');
		}
		return sb.toString();
	}

	public static File write(File dir, String name, String content) throws IOException {
		File f = new File(dir, name);
		// Replaces any earlier content of the file.
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f;
	}

	/**
	 * Deploys a susi configuration (root element "SusiCfg") under the given name.
	 */
	public static void deployCfg(String csName, File dir, String resources) throws Exception {
		COBClassModelSusi.init();
		// Example: csName "j040Members" writes j040Members.xml whose root key is "j040Members",
		// the name tests later pass to accessResource.
		File f = write(dir, csName + ".xml", "<SusiCfg key=\"" + csName + "\">\n" + resources + "</SusiCfg>\n");
		CSAccess.deploy(csName, f, null);
	}

	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms for at most 15 seconds; fail throws, which ends the loop with a test
		// failure.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}
}
