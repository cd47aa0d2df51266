package com.lanbelor.ehr.base.test;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;

import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.impl.ServerSerializationStreamReader;
import com.google.gwt.user.server.rpc.impl.ServerSerializationStreamWriter;

import java.io.File;
import java.lang.reflect.Method;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jetty.ee10.servlet.DefaultServlet;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.ee10.webapp.Configuration;
import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.ee10.webapp.WebXmlConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceFactory;

/**
 * The web application as ./start serves it, for the tests: Jetty with the real src/main/webapp/WEB-INF/web.xml (its
 * listeners, filters and servlets) on a free port of localhost, the settings the start's system properties give. It
 * is started once per JVM on the ehr base application of the tests (EhrBaseTestApp: the web app's listener takes it
 * over) and runs until the JVM ends, as the application can't be started again in one JVM. Where the gwt profile
 * compiled the apps (target/&lt;finalName&gt;), their output is served after src/main/webapp, as ./start serves it (host
 * pages and compiled apps through the container's default servlet, the RPC serialization policies for the services).
 * Clients keep their cookies, so each client is one HTTP session (and one EHR session).
 */
public class WebAppTestServer {

	/** Where the gwt profile compiles the page tests' health portal (126's test module LicensedHealthPortal). */
	public static final Path LICENSED_HEALTH_PORTAL = Path.of("target/healthportal-licensed");

	/** Where the gwt profile compiles the page tests' patient portal (105's test module LicensedPatientPortal). */
	public static final Path LICENSED_PATIENT_PORTAL = Path.of("target/patientportal-licensed");

	/** Where the gwt profile compiles the page tests' EHR portal (001's test module EhrPortalLicensed). */
	public static final Path LICENSED_EHR_PORTAL = Path.of("target/ehrportal-licensed");

	private static WebAppTestServer started = null;

	/** The web apps that serve a page tests' portal in place of the shipped one, by its folder. */
	private static final Map<Path, WebAppTestServer> licensed = new HashMap<>();

	private final Server server;
	private final String base;

	/** The web app of this JVM, started on first use. */
	public static synchronized WebAppTestServer start() throws Exception {
		if (started == null) {
			EhrBaseTestApp.start();
			started = new WebAppTestServer(null);
		}
		return started;
	}

	/**
	 * A second web app of this JVM (the same web.xml, on the same ehr base application), started on first use, that
	 * serves the page tests' health portal at /spirit/ in place of the shipped one: 126's test module
	 * LicensedHealthPortal, whose modules pass the licence check (target/healthportal-licensed, compiled by the gwt
	 * profile after the tests' javac). Null where it is not compiled.
	 */
	public static WebAppTestServer licensedHealthPortal() throws Exception {
		return licensed(LICENSED_HEALTH_PORTAL, "spirit/spirit.nocache.js");
	}

	/**
	 * As licensedHealthPortal(), the web app that serves the page tests' patient portal at /patientportal/: 105's test
	 * module LicensedPatientPortal (target/patientportal-licensed). Null where it is not compiled.
	 */
	public static WebAppTestServer licensedPatientPortal() throws Exception {
		return licensed(LICENSED_PATIENT_PORTAL, "patientportal/patientportal.nocache.js");
	}

	/**
	 * As licensedHealthPortal(), the web app that serves the page tests' EHR portal at /EllaLin/EllaLin/: 001's test
	 * module EhrPortalLicensed (target/ehrportal-licensed). Null where it is not compiled.
	 */
	public static WebAppTestServer licensedEhrPortal() throws Exception {
		return licensed(LICENSED_EHR_PORTAL, "EllaLin/EllaLin/EllaLin.nocache.js");
	}

	private static synchronized WebAppTestServer licensed(Path folder, String app) throws Exception {
		if (!licensed.containsKey(folder) && Files.isRegularFile(folder.resolve(app))) {
			start();
			licensed.put(folder, new WebAppTestServer(folder));
		}
		return licensed.get(folder);
	}

	/** @param overlay compiled apps served before the others, or null */
	private WebAppTestServer(Path overlay) throws Exception {
		if (System.getProperty("spiritCfgDir") == null)
			System.setProperty("spiritCfgDir", Path.of("target/classes/spiritCfg").toAbsolutePath().toString());
		if (System.getProperty("jboss.server.config.dir") == null)
			System.setProperty("jboss.server.config.dir", Path.of("target/config").toAbsolutePath().toString());
		// the LDAP connection settings that the start copies there: without them the first LDAP use (the document search's
		// author list) opens LdapConfigurationReader's modal dialog on the test's display, and the requests after it wait
		Path ldap = Files.createDirectories(Path.of(System.getProperty("jboss.server.config.dir"))).resolve("ldap.properties");
		if (!Files.exists(ldap))
			Files.copy(Path.of("src/main/config/ldap.properties"), ldap);
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		connector.setPort(0);
		server.addConnector(connector);
		WebAppContext webApp = new WebAppContext();
		webApp.setContextPath("/");
		File gwtOutput = gwtOutput();
		if (gwtOutput == null && overlay == null) {
			webApp.setBaseResourceAsPath(Path.of("src/main/webapp"));
		} else {
			ResourceFactory rf = ResourceFactory.of(webApp);
			List<org.eclipse.jetty.util.resource.Resource> bases = new ArrayList<>(List.of(rf.newResource(Path.of("src/main/webapp"))));
			if (overlay != null)
				bases.add(rf.newResource(overlay));
			if (gwtOutput != null)
				bases.add(rf.newResource(gwtOutput.toPath()));
			webApp.setBaseResource(ResourceFactory.combine(bases));
			webApp.addServlet(new ServletHolder("default", DefaultServlet.class), "/");
		}
		webApp.setDescriptor(Path.of("src/main/webapp/WEB-INF/web.xml").toString());
		webApp.setDefaultsDescriptor(null);
		webApp.setConfigurations(new Configuration[] { new WebXmlConfiguration() });
		webApp.setClassLoader(WebAppTestServer.class.getClassLoader());
		webApp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webApp);
		server.start();
		base = "http://localhost:" + connector.getLocalPort();
	}

	/**
	 * The folder the gwt profile compiled the apps into (target/&lt;finalName&gt;: a folder beside target/classes with an
	 * app's *.nocache.js one or two levels down), or null when it did not.
	 */
	public static File gwtOutput() {
		File[] dirs = new File("target").listFiles(f -> f.isDirectory() && !f.getName().equals("classes") && !f.getName().equals("test-classes")
				&& !f.getName().endsWith("-licensed") && nocache(f, 2));
		return dirs == null || dirs.length != 1 ? null : dirs[0];
	}

	private static boolean nocache(File dir, int depth) {
		File[] files = dir.listFiles();
		if (files == null) return false;
		for (File f : files)
			if (f.getName().endsWith(".nocache.js") || (depth > 0 && f.isDirectory() && nocache(f, depth - 1)))
				return true;
		return false;
	}

	/** The URL of the path (starting with /) in the web app. */
	public String url(String path) {
		return base + path;
	}

	/** A client of its own HTTP session (it keeps its cookies); it does not follow redirects. */
	public static HttpClient client() {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	/** POSTs the body with the content type; the answer as text. */
	public HttpResponse<String> post(HttpClient client, String path, String contentType, String body) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(url(path))).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Calls a method of a GWT RPC service mapped at /spirit/ that takes no parameters; the answer as the RPC
	 * response text ("//OK[...]" or "//EX[...]").
	 */
	public String rpc(HttpClient client, Class<?> service, String method) throws Exception {
		String payload = "7|0|4|" + url("/spirit/") + "|0|" + service.getName() + "|" + method + "|1|2|3|4|0|";
		return client.send(HttpRequest.newBuilder(URI.create(url("/spirit/" + service.getSimpleName()))).header("Content-Type", "text/x-gwt-rpc; charset=utf-8")
				.header("X-GWT-Permutation", "0").POST(HttpRequest.BodyPublishers.ofString(payload)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	/** The GWT compiler's output (one folder per app), or null. */
	private static Path compiledApps() {
		return gwtOutput() == null ? null : gwtOutput().toPath();
	}

	/** A GET of the path (starting with /) in the client's HTTP session; the answer as text. */
	public HttpResponse<String> get(HttpClient client, String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(url(path))).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * The GWT RPC service in the client's HTTP session, each method called as a compiled app calls it (see call); an
	 * exception the service answered is thrown as read from the answer, else as RpcException.
	 */
	@SuppressWarnings("unchecked")
	public <T> T service(HttpClient client, Class<T> service) {
		return (T) java.lang.reflect.Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] { service }, (proxy, method, args) -> {
			try {
				return call(client, service, method.getName(), args == null ? new Object[0] : args);
			} catch (RpcException e) {
				throw e.getCause() != null ? e.getCause() : e;
			}
		});
	}

	/** A GWT RPC call that the service answered with an exception: the answer, the exception where it could be read. */
	public static class RpcException extends Exception {
		private static final long serialVersionUID = 1L;
		public final String response;

		RpcException(String response, Throwable thrown) {
			super(response, thrown);
			this.response = response;
		}
	}

	/**
	 * Calls the method of the GWT RPC service as a compiled app calls it: the payload names the module base and strong
	 * name of the app whose serialization policy (a .gwt.rpc file of the compiled apps) allows the call's types, and goes
	 * to the service's path below that module base; the answer is decoded as the app decodes it.
	 *
	 * @throws RpcException when the service answers with an exception
	 */
	public Object call(HttpClient client, Class<?> service, String methodName, Object... args) throws Exception {
		Method method = Arrays.stream(service.getMethods()).filter(m -> m.getName().equals(methodName) && m.getParameterCount() == args.length)
				.findFirst().orElseThrow(() -> new NoSuchMethodException(service.getName() + "." + methodName));
		// a service without the annotation sets its entry point to the module base + its simple name (e.g. 131's AuthenticationService)
		RemoteServiceRelativePath annotated = service.getAnnotation(RemoteServiceRelativePath.class);
		String relativePath = annotated != null ? annotated.value() : service.getSimpleName();
		Path policy = policyFor(method, args, relativePath);
		String module = module(policy);
		String strongName = policy.getFileName().toString().replace(".gwt.rpc", "");
		ServerSerializationStreamWriter writer = new ServerSerializationStreamWriter(ANY_TYPE);
		writer.prepareToWrite();
		writer.writeString(url("/" + module + "/"));
		writer.writeString(strongName);
		writer.writeString(service.getName());
		writer.writeString(methodName);
		writer.writeInt(args.length);
		for (Class<?> type : method.getParameterTypes())
			writer.writeString(type.getName());
		for (int i = 0; i < args.length; i++) {
			if (method.getParameterTypes()[i] == String.class)
				writer.writeString((String) args[i]);
			else if (method.getParameterTypes()[i] == int.class)
				writer.writeInt((Integer) args[i]);
			else if (method.getParameterTypes()[i] == boolean.class)
				writer.writeBoolean((Boolean) args[i]);
			else
				writer.writeObject(args[i]);
		}
		String path = "/" + module + "/" + relativePath;
		HttpResponse<String> rsp = client.send(HttpRequest.newBuilder(URI.create(url(path))).header("Content-Type", "text/x-gwt-rpc; charset=utf-8")
				.header("X-GWT-Permutation", strongName).header("X-GWT-Module-Base", url("/" + module + "/"))
				.POST(HttpRequest.BodyPublishers.ofString(payload(writer.toString(), false))).build(), HttpResponse.BodyHandlers.ofString());
		String answer = rsp.body();
		if (answer.startsWith("//OK"))
			return method.getReturnType() == void.class ? null : reader(answer).deserializeValue(method.getReturnType());
		Throwable thrown = null;
		try {
			thrown = answer.startsWith("//EX") ? (Throwable) reader(answer).readObject() : null;
		} catch (Exception e) {
			// the servlet replaces the answer's longest string by a general message: the exception may not be readable
		}
		throw new RpcException(rsp.statusCode() + " " + answer, thrown);
	}

	/** Every type, as the policy of a compiled app that sends it allows it. */
	private static final SerializationPolicy ANY_TYPE = new SerializationPolicy() {
		@Override public boolean shouldDeserializeFields(Class<?> clazz) { return clazz != null && clazz != Object.class; }
		@Override public boolean shouldSerializeFields(Class<?> clazz) { return clazz != null && clazz != Object.class; }
		@Override public void validateDeserialize(Class<?> clazz) { }
		@Override public void validateSerialize(Class<?> clazz) { }
	};

	/** The module base of the compiled app of the policy, e.g. spirit or EllaLin/EllaLin (host pages in a folder of their own). */
	private static String module(Path policy) {
		return compiledApps().relativize(policy.getParent()).toString().replace(File.separatorChar, '/');
	}

	/**
	 * The serialization policy of a compiled app that lists the method's parameter and answer types and the arguments'
	 * types, of an app below whose module base web.xml maps the service (the health portal's, module base /spirit/, first).
	 */
	private static Path policyFor(Method method, Object[] args, String relativePath) throws Exception {
		String webXml = Files.readString(Path.of("src/main/webapp/WEB-INF/web.xml"));
		List<String> types = new ArrayList<>();
		Stream.concat(Stream.of(method.getReturnType()), Arrays.stream(method.getParameterTypes())).filter(t -> !t.isPrimitive() && t != String.class)
				.forEach(t -> types.add(t.getName()));
		Arrays.stream(args).filter(a -> a != null && !(a instanceof String)).forEach(a -> types.add(a.getClass().getName()));
		List<Path> policies = new ArrayList<>();
		if (compiledApps() != null)
			try (Stream<Path> files = Files.walk(compiledApps(), 3)) {
				files.filter(f -> f.toString().endsWith(".gwt.rpc")).sorted().forEach(policies::add);
			}
		policies.sort((a, b) -> Boolean.compare(!a.getParent().endsWith("spirit"), !b.getParent().endsWith("spirit")));
		for (Path policy : policies) {
			if (!webXml.contains("<url-pattern>/" + module(policy) + "/" + relativePath + "</url-pattern>"))
				continue;
			List<String> listed = Files.readAllLines(policy).stream().map(l -> l.split(",")[0].trim()).toList();
			if (listed.containsAll(types))
				return policy;
		}
		throw new IllegalStateException("no compiled app's serialization policy (" + compiledApps() + ") allows " + types + " where web.xml maps "
				+ relativePath);
	}

	/** A reader of the answer "//OK[...]" or "//EX[...]", in the form of a call (no module base and strong name). */
	private static ServerSerializationStreamReader reader(String answer) throws SerializationException {
		ServerSerializationStreamReader reader = new ServerSerializationStreamReader(WebAppTestServer.class.getClassLoader(), (base, strongName) -> ANY_TYPE);
		reader.prepareToRead(payload(answer.substring(4), true));
		return reader;
	}

	/**
	 * A stream as the servlet writes it, "[tokens in reverse, [strings], flags, version]", in the form of a call:
	 * "version|flags|n|strings|tokens" (with an empty module base and strong name where the stream holds none).
	 */
	private static String payload(String stream, boolean noPolicyInfo) {
		List<String> tokens = new ArrayList<>();
		List<String> strings = new ArrayList<>();
		String js = stream.replace("].concat([", ",");
		int i = 1;
		while (i < js.length() - 1) {
			char c = js.charAt(i);
			if (c == ',') {
				i++;
			} else if (c == '[') {
				for (i++; js.charAt(i) != ']';) {
					if (js.charAt(i) == ',') {
						i++;
						continue;
					}
					StringBuilder text = new StringBuilder();
					i = unquote(js, i, text);
					strings.add(text.toString());
				}
				i++;
			} else if (c == '"' || c == '\'') {
				StringBuilder text = new StringBuilder();
				i = unquote(js, i, text);
				tokens.add(text.toString());
			} else {
				int end = i;
				while (end < js.length() - 1 && js.charAt(end) != ',')
					end++;
				tokens.add(js.substring(i, end).trim());
				i = end;
			}
		}
		String version = tokens.remove(tokens.size() - 1);
		String flags = tokens.remove(tokens.size() - 1);
		Collections.reverse(tokens);
		StringBuilder call = new StringBuilder(version + "|" + flags + "|" + strings.size() + "|");
		for (String string : strings)
			call.append(string.replace("\\", "\\\\").replace("|", "\\!").replace("\0", "\\0")).append('|');
		if (noPolicyInfo)
			call.append("0|0|");
		for (String token : tokens)
			call.append(token).append('|');
		return call.toString();
	}

	/** Reads the JavaScript string literal at i into text; the index after it. */
	private static int unquote(String js, int i, StringBuilder text) {
		char quote = js.charAt(i++);
		while (js.charAt(i) != quote) {
			char c = js.charAt(i++);
			if (c != '\\') {
				text.append(c);
				continue;
			}
			c = js.charAt(i++);
			switch (c) {
				case 'b' -> text.append('\b');
				case 't' -> text.append('\t');
				case 'n' -> text.append('\n');
				case 'f' -> text.append('\f');
				case 'r' -> text.append('\r');
				case 'v' -> text.append('\u000b');
				case '0' -> text.append('\0');
				case 'x' -> {
					text.append((char) Integer.parseInt(js.substring(i, i + 2), 16));
					i += 2;
				}
				case 'u' -> {
					text.append((char) Integer.parseInt(js.substring(i, i + 4), 16));
					i += 4;
				}
				default -> text.append(c);
			}
		}
		return i + 1;
	}
}
