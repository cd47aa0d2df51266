package com.lanbelor.gwt.ehr.portal;

import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.manager.ConfigurationManager2;
import com.lanbelor.ehr.base.plugin.user.UserLdapTestServer;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.sts.standin.STSStandIn;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The EHR portal as ./start serves it, for the tests: the web app of the test JVM (092's WebAppTestServer: its
 * web.xml and the gwt profile's output, with the portal under EllaLin/), the LDAP directory its configuration is
 * stored in (051's in-memory test directory, loaded with 149's LDIF) and the STS stand-in (localhost:8097) its
 * log-in asks. The portal's GWT modules answer at /EllaLin/EllaLin/ and /EllaLin/EhrConfiguration/.
 */
public final class EllaLinApp implements AutoCloseable {

	public static final String PORTAL = "/EllaLin/EllaLin/";
	public static final String CONFIGURATION = "/EllaLin/EhrConfiguration/";

	private final UserLdapTestServer ldap;
	private final STSStandIn sts;
	private final WebAppTestServer web;
	private final File gwtOutput;

	public EllaLinApp() throws Exception {
		this(false);
	}

	/**
	 * @param licensed the page tests' portal behind the licence check (001's test module EhrPortalLicensed, served in
	 *            place of the shipped one by 092's WebAppTestServer.licensedEhrPortal()) where the gwt profile compiled it
	 */
	public EllaLinApp(boolean licensed) throws Exception {
		ldap = new UserLdapTestServer();
		StsKeyStore.ensure();
		sts = sts();
		gwtOutput = licensed ? WebAppTestServer.LICENSED_EHR_PORTAL.toFile() : gwtOutput();
		web = licensed ? WebAppTestServer.licensedEhrPortal() : WebAppTestServer.start();
	}

	/**
	 * The STS stand-in on its port of cs/EhrBase.xml; other builds on the machine may hold the port for a while.
	 */
	private static STSStandIn sts() throws Exception {
		for (int i = 0;; i++) {
			try {
				return new STSStandIn(8097);
			} catch (java.net.BindException e) {
				if (i == 60) throw e;
				Thread.sleep(5000);
			}
		}
	}

	/**
	 * The folder the gwt profile compiled the portal into (target/&lt;finalName&gt;), or null when it did not.
	 */
	public static File gwtOutput() throws Exception {
		File apps = WebAppTestServer.gwtOutput();
		return apps == null || !new File(apps, "EllaLin/EllaLin/EllaLin.nocache.js").isFile() ? null : apps;
	}

	public String url(String path) {
		return web.url(path);
	}

	/**
	 * Logs the client's HTTP session in as the portal's log-in widget does: posts user name, password, the
	 * organisation's OID (Sample Hospital) and the role to the login service of the module base, then opens the page
	 * (the session filter logs the EHR session in); the login service's status (302 back to the page, or 401 refused).
	 */
	public int logIn(HttpClient client, String moduleBase, String user, String password, String role) throws Exception {
		int status = client.send(HttpRequest.newBuilder(URI.create(url(moduleBase + "LoginService"))).header("Content-Type", "application/x-www-form-urlencoded")
				.header("Referer", url("/EllaLin/EllaLin.html"))
				.POST(HttpRequest.BodyPublishers.ofString("uid=" + user + "&password=" + password + "&organisation=1.2.3.4.5.6&role=" + role)).build(),
				HttpResponse.BodyHandlers.ofString()).statusCode();
		client.send(HttpRequest.newBuilder(URI.create(url("/EllaLin/EllaLin.html"))).build(), HttpResponse.BodyHandlers.ofString());
		return status;
	}

	/**
	 * Types user name, password, the organisation's OID (Sample Hospital) and the role into the page's log-in widget
	 * and presses Login, once the widget shows.
	 */
	public static void typeLogIn(HeadlessChromium cdp, String user, String password, String role) throws Exception {
		if (!"yes".equals(cdp.await("document.querySelector('input[name=uid]') && document.querySelector('input[name=role]') ? 'yes' : ''", "yes")))
			throw new AssertionError("no log-in widget: " + cdp.eval("document.body.innerText"));
		cdp.eval("document.querySelector('input[name=uid]').value = '" + user + "'; document.querySelector('input[name=password]').value = '" + password + "';"
				+ "document.querySelector('input[name=organisation]').value = '1.2.3.4.5.6'; document.querySelector('input[name=role]').value = '" + role + "';"
				+ "Array.from(document.querySelectorAll('button')).filter(b => b.textContent == 'Login')[0].click(); ''");
	}

	/**
	 * Calls an RPC method with String parameters (null: a null String) at the module base, as the compiled portal does:
	 * with the serialization policy of the compiled module's proxy of the service (without a compiled portal, none);
	 * the answer ("//OK[...]" or "//EX[...]").
	 */
	public String rpc(HttpClient client, String moduleBase, Class<?> service, String method, String... args) throws Exception {
		List<String> strings = new ArrayList<String>(List.of(url(moduleBase), policy(moduleBase, service.getName()), service.getName(), method));
		StringBuilder tail = new StringBuilder("1|2|3|4|" + args.length + "|");
		if (args.length > 0) strings.add("java.lang.String/2004016611");
		for (int i = 0; i < args.length; i++)
			tail.append("5|");
		for (String arg : args) {
			if (arg == null) {
				tail.append("0|");
			} else {
				strings.add(arg);
				tail.append(strings.size()).append("|");
			}
		}
		StringBuilder payload = new StringBuilder("7|0|" + strings.size() + "|");
		for (String s : strings)
			payload.append(s.replace("\\", "\\\\").replace("|", "\\!")).append("|");
		payload.append(tail);
		return client.send(HttpRequest.newBuilder(URI.create(url(moduleBase + service.getSimpleName()))).header("Content-Type", "text/x-gwt-rpc; charset=utf-8")
				.header("X-GWT-Permutation", "0").POST(HttpRequest.BodyPublishers.ofString(payload.toString())).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	private String policy(String moduleBase, String service) throws Exception {
		if (gwtOutput == null) return "0";
		File[] policies = new File(gwtOutput, moduleBase).listFiles(f -> f.getName().endsWith(".gwt.rpc"));
		if (policies != null)
			for (File policy : policies)
				if (Files.readString(policy.toPath(), StandardCharsets.UTF_8).contains("\n" + service + ", false, false, false, false, _,"))
					return policy.getName().substring(0, policy.getName().length() - ".gwt.rpc".length());
		return "0";
	}

	/**
	 * The configuration tool's edit of the portal's stored configuration, at the server's level (the log-in page) and
	 * the client's (the screens): each field of a key given takes its value.
	 */
	public static void configure(Map<String, String> values) throws Exception {
		ConfigurationManager2 cm = new ConfigurationManager2();
		String[] portal = { "EHR2_EllaLin_PRODUCT_APPLICATION_TEMPLATE", "EllaLin_PRODUCT_APPLICATION", "EllaLin", "0" };
		for (ConfigurationData cd : new ConfigurationData[] { cm.getServerConfiguration(new ConfigurationData(portal[0], portal[1], portal[2], portal[3]), null, null),
				cm.getClientConfiguration(new ConfigurationData(portal[0], portal[1], portal[2], portal[3])) }) {
			NodeList fields = cd.getSpiritConfigurationData().getDocument().getElementsByTagName("*");
			for (int i = 0; i < fields.getLength(); i++) {
				Element field = (Element) fields.item(i);
				if (values.containsKey(field.getAttribute("key"))) field.setAttribute("value", values.get(field.getAttribute("key")));
			}
			cm.writeConfiguration(cd, "EllaLin");
		}
	}

	@Override
	public void close() throws Exception {
		sts.close();
		ldap.stop();
	}
}
