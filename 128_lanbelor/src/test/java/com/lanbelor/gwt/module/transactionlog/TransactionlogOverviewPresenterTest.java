/*
 * Runs the overview presenter on the JVM by registering ServerGwtBridge instantiators, so that
 * GWT.create of the client factories, images, RPC interface and scheduler yields plain objects.
 * start deploys the configuration and opens an EHR session. It finds the RPC servlet through
 * web.xml and routes the async interface synchronously through it, so every callback has run
 * before its call returns. View and notifications are proxies that write into the static maps
 * shown and viewValues: a test sets viewValues, calls the presenter, then reads shown. No test
 * resets these maps, so each test overwrites or removes the keys it depends on.
 */
package com.lanbelor.gwt.module.transactionlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gwt.core.client.impl.SchedulerImpl;
import com.google.gwt.core.server.ServerGwtBridge;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLConfigRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TransactionlogConfig;
import com.lanbelor.ehr.base.plugin.transactionlog.gwt.remoting.client.EhrRS_Transactionlog;
import com.lanbelor.ehr.base.plugin.transactionlog.gwt.remoting.client.EhrRS_TransactionlogAsync;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.FakeServlet;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.application.SpiritGwtApplicationMockImpl;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.transactionlog.clientfactory.ClientFactoryTransactionlog;
import com.lanbelor.gwt.module.transactionlog.clientfactory.ClientFactoryTransactionlogImpl;
import com.lanbelor.gwt.module.transactionlog.module.resources.images.ResourceImagesTransactionlogModule;
import com.lanbelor.gwt.module.transactionlog.module.stl.buffersloadedcallback.BuffersLoadedCallback;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.context.STLContext;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.context.STLContextEntry;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.TransactionlogOverviewModule;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.presenter.TransactionlogOverviewPresenterImpl;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.TransactionlogOverviewView;
import com.lanbelor.gwt.notification.Notification;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.translog.query.obj.STLBuffer;
import com.lanbelor.translog.query.obj.STLDto;
import com.lanbelor.translog.query.obj.STLIndexSplit;
import com.lanbelor.translog.query.obj.STLSegmentInfo;
import com.lanbelor.translog.query.standin.STLQueryServerStandIn;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The transaction-log overview screen's presenter outside the browser: its RPC calls go through the
 * client factory of the module to the servlet that web.xml maps at the service's path, which asks 052's
 * transaction-log plug-in (configured by cs/EhrBase.xml, its STL endpoint pointed at the STL query service
 * stand-in holding two logs). The view records what the presenter shows.
 */
class TransactionlogOverviewPresenterTest {

	/**
	 * Two logs for the STL query server. host1_0001 has the two-valued tag LV and one buffer,
	 * host1_0001_rq, which BREF references. host1_0002 has a later creation date and no buffers.
	 */
	static final String STORE = "["
			+ "{\"tags\":{\"ID\":[\"host1_0001\"],\"CD\":[\"20250101120000000\"],\"LN\":[\"INFO\"],\"DEV\":[\"SpiritPIXManager\"],"
			+ "\"ACT\":[\"APP\"],\"ACI\":[\"PIX\"],\"ACTI\":[\"PIXQueryRequest\"],\"DUR\":[\"11\"],\"LV\":[\"6\",\"7\"],"
			+ "\"BREF\":[\"host1_0001_rq|*|7|*|Content|*|SOAP|*|HL7V3 PIX QUERY Request\"]},\"buffers\":{\"host1_0001_rq\":\"<PRPA_IN201309UV02/>\"}},"
			+ "{\"tags\":{\"ID\":[\"host1_0002\"],\"CD\":[\"20250101120500000\"],\"LN\":[\"ERROR\"],\"DEV\":[\"SpiritACS\"],"
			+ "\"ACT\":[\"STS\"],\"ACI\":[\"ZGF\"],\"ACTI\":[\"RSTIssue\"],\"DUR\":[\"48\"]},\"buffers\":{}}]";

	/**
	 * Set once in start and shared by every test; cfg.close in stop ends the deployment.
	 */
	static EhrApplication app;
	static STLQueryServerStandIn stl;
	static EhrBaseTestCfg cfg;
	static SpiritRemoteServiceServlet servlet;

	/** What the presenter handed to the view and the notifications, by method name (the last call). */
	static final Map<String, Object[]> shown = new HashMap<>();
	/** What the view answers, by method name. */
	static final Map<String, Object> viewValues = new HashMap<>();

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		stl = new STLQueryServerStandIn(0, "test-store", 0, new StringReader(STORE));
		// The configured STL endpoint address is replaced by stl.url(). The first and last tests
		// check this through the manager's endpoint and the module config.
		cfg.standIn(stl::stop, "http://localhost:8181/STLSoapQuery", stl.url());
		app = cfg.deploy();
		app.addEhrSession(new EhrPlainSession("tl-screen"));
		// The servlet's requests carry the HTTP session of the id just added to the application.
		servlet = mappedServlet(EhrRS_Transactionlog.class, "tl-screen");

		bind(ClientFactory.class, ClientFactoryImpl.class);
		bind(ClientFactoryTransactionlog.class, ClientFactoryTransactionlogImpl.class);
		// the images of the log levels: no image outside the browser
		ServerGwtBridge.getInstance().register(ResourceImagesTransactionlogModule.class, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				// Every method of the images bundle answers null.
				return (T) Proxy.newProxyInstance(baseClass.getClassLoader(), new Class<?>[] { baseClass }, (p, m, a) -> null);
			}
		});
		ServerGwtBridge.getInstance().register(EhrRS_Transactionlog.class, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				// Each GWT.create of the RPC interface gets a new proxy over the one servlet built
				// above.
				return (T) rpcThroughServlet(EhrRS_TransactionlogAsync.class, servlet);
			}
		});
		SpiritGwtApplicationMockImpl application = new SpiritGwtApplicationMockImpl();
		// The application's private notification field is swapped by reflection for a recorder, so
		// warnings land in shown under "notification." plus the method name.
		Field notification = SpiritGwtApplicationMockImpl.class.getDeclaredField("notification");
		notification.setAccessible(true);
		notification.set(application, recorder(Notification.class, "notification."));
		new SpiritGwtApplicationAccess(application);
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	static void bind(Class<?> type, Class<?> impl) {
		ServerGwtBridge.getInstance().register(type, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				// A new instance of impl is made by tryCreate each time the type is requested.
				return (T) tryCreate(impl);
			}
		});
	}

	/**
	 * The servlet that web.xml maps at the GWT module base path of the service, initialized, its requests
	 * coming from the HTTP session of the EHR session.
	 */
	static SpiritRemoteServiceServlet mappedServlet(Class<?> service, String sessionId) throws Exception {
		// web.xml is read relative to user.dir, so the test needs the project directory as its
		// working directory.
		String webXml = Files.readString(Path.of(System.getProperty("user.dir"), "src/main/webapp/WEB-INF/web.xml"));
		// If the annotation value were "tl", the path looked up would be "/spirit/tl".
		String path = "/spirit/" + service.getAnnotation(RemoteServiceRelativePath.class).value();
		// Matches a servlet-name directly followed, with only whitespace between, by the
		// url-pattern of that path; Pattern.quote keeps the path's characters literal.
		Matcher mapping = Pattern.compile("<servlet-name>([^<]+)</servlet-name>\\s*<url-pattern>" + Pattern.quote(path) + "</url-pattern>").matcher(webXml);
		assertTrue(mapping.find(), "web.xml maps " + path);
		// Second lookup: the servlet declaration with the mapped name supplies the class to
		// instantiate.
		Matcher servletClass = Pattern.compile("<servlet-name>" + Pattern.quote(mapping.group(1)) + "</servlet-name>\\s*<servlet-class>([^<]+)</servlet-class>")
				.matcher(webXml);
		assertTrue(servletClass.find());
		SpiritRemoteServiceServlet s = (SpiritRemoteServiceServlet) Class.forName(servletClass.group(1)).getDeclaredConstructor().newInstance();
		s.init(FakeServlet.config(Map.of()));
		// The GWT servlet reads the current request from this ThreadLocal, which is normally
		// filled while an HTTP request is served. Setting it here makes the request visible only
		// to calls from this thread, and rpcThroughServlet invokes on the caller's thread.
		Field perThreadRequest = com.google.gwt.user.server.rpc.jakarta.AbstractRemoteServiceServlet.class.getDeclaredField("perThreadRequest");
		perThreadRequest.setAccessible(true);
		ThreadLocal<Object> request = new ThreadLocal<>();
		request.set(FakeServlet.request(FakeServlet.session(sessionId), Map.of("user-agent", "gwt-test")));
		perThreadRequest.set(s, request);
		return s;
	}

	/** The asynchronous RPC interface: each call runs the servlet's method and answers the callback. */
	@SuppressWarnings("unchecked")
	static <T> T rpcThroughServlet(Class<T> async, Object servlet) {
		return (T) Proxy.newProxyInstance(async.getClassLoader(), new Class<?>[] { async }, (proxy, method, args) -> {
			// As in every async interface, the callback is the last argument; the rest are the
			// service method's arguments.
			AsyncCallback<Object> callback = (AsyncCallback<Object>) args[args.length - 1];
			Object[] request = java.util.Arrays.copyOf(args, args.length - 1);
			Method target = null;
			// Matched by name and argument count only; among overloads with the same count, the
			// last one found is used.
			for (Method m : servlet.getClass().getMethods())
				if (m.getName().equals(method.getName()) && m.getParameterCount() == request.length)
					target = m;
			Object answer;
			try {
				answer = target.invoke(servlet, request);
			} catch (java.lang.reflect.InvocationTargetException e) {
				callback.onFailure(e.getCause());
				return null;
			}
			// The callback runs before the proxy returns, which presenter() relies on when it
			// reads config[0] right after loadTLConfig.
			callback.onSuccess(answer);
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	static <T> T recorder(Class<T> type, String prefix) {
		// Stores the arguments of the latest call under prefix plus method name, overwriting
		// earlier calls. Boolean methods answer false because null cannot be unboxed. Other
		// methods answer viewValues by the bare method name, null if unset.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			shown.put(prefix + method.getName(), args);
			if (method.getReturnType() == boolean.class)
				return false;
			return viewValues.get(method.getName());
		});
	}

	/**
	 * The presenter as the module makes it: with the transaction-log configuration that the module loads
	 * through its RPC service, its view showing the first STL endpoint as selected.
	 */
	static TransactionlogOverviewPresenterImpl presenter() throws Exception {
		ClientFactoryTransactionlog factory = new ClientFactoryTransactionlogImpl();
		// A one-element array lets the anonymous callback write the result. It is filled
		// synchronously, before the next statement.
		TransactionlogConfig[] config = new TransactionlogConfig[1];
		factory.getRpcService().loadTLConfig(new AsyncCallback<TLConfigRsp>() {
			@Override
			public void onSuccess(TLConfigRsp result) {
				config[0] = result.getTransactionlogConfig();
			}

			@Override
			public void onFailure(Throwable caught) {
				// Thrown inside the callback, it propagates out of loadTLConfig, because the proxy
				// calls onFailure directly.
				throw new AssertionError(caught);
			}
		});
		viewValues.put("getSelectedEndpointUrl", config[0].getStlEndpoints().get(0));
		TransactionlogOverviewView view = recorder(TransactionlogOverviewView.class, "");
		TransactionlogOverviewPresenterImpl presenter = new TransactionlogOverviewPresenterImpl(new ModuleContext<>(null, null), view,
				factory.getTransactionlogAsync(), config[0]);
		// Tests call onFirstActivate or queryOverview only after bind.
		presenter.bind();
		return presenter;
	}

	@SuppressWarnings("unchecked")
	static List<STLSegmentInfo> segmentsOf(List<STLIndexSplit> splits) {
		List<STLSegmentInfo> segments = new ArrayList<>();
		for (STLIndexSplit split : splits) {
			segments.addAll(split.getChilds().isEmpty() ? split.getSegInfos() : segmentsOf(split.getChilds()));
		}
		return segments;
	}

	@Test
	@SuppressWarnings("unchecked")
	void theOverviewListsTheLogsOfTheSelectedSegmentsAndAnEmptySearchShowsNoLog() throws Exception {
		TransactionlogOverviewPresenterImpl presenter = presenter();
		// With this logic the top level of the segment tree holds date splits, one per creation
		// day in STORE.
		viewValues.put("getIndexSplitLogic", "date,url");
		presenter.onFirstActivate();
		// The manager talks to the STL server started in start, not to the address in the
		// configuration file.
		assertEquals(stl.url(), presenter.getStlDtoManager().getStlSoapEndpoint().url());
		List<STLIndexSplit> splits = (List<STLIndexSplit>) shown.get("setIndexSegmentTreeInput")[0];
		assertEquals(List.of("2025-01-01"), splits.stream().map(STLIndexSplit::getSplitName).toList());
		List<STLSegmentInfo> segments = segmentsOf(splits);
		assertEquals(1, segments.size());

		viewValues.put("getSelectedSegmentInfos", segments);
		viewValues.put("getSelectedDistinctFilterValues", new ArrayList<>());
		viewValues.put("getActiveDistinctFields", new ArrayList<>());
		presenter.queryOverview(false);
		List<STLDto> logs = (List<STLDto>) shown.get("setResultListOverview")[0];
		// Newest first: host1_0002 has the later creation date.
		assertEquals(List.of("host1_0002", "host1_0001"), logs.stream().map(l -> l.getStringTag("ID")).toList());
		assertEquals("PIXQueryRequest", logs.get(1).get("ACTI"));
		// The multi tag keeps both values in their stored order.
		assertEquals(List.of("6", "7"), List.of(logs.get(1).getMultiTag("LV")));

		viewValues.put("getIndexText", "no such text");
		presenter.queryOverview(false);
		assertEquals(List.of(), shown.get("setResultListOverview")[0]);
		// The second argument of setResultListOverview is the result count, here 0.
		assertEquals(0, shown.get("setResultListOverview")[1]);

		// a typed backslash is searched for as itself, not read as the escape of the next character
		viewValues.put("getIndexText", "\\PIXQueryRequest");
		// Removed so the assertion below proves that this query produced an answer, not the
		// previous one.
		shown.remove("setResultListOverview");
		presenter.queryOverview(false);
		assertEquals(List.of(), shown.get("setResultListOverview")[0]);
	}

	@Test
	void aSearchWithoutSelectedSegmentIsRefusedWithTheScreensMessage() throws Exception {
		TransactionlogOverviewPresenterImpl presenter = presenter();
		viewValues.put("getSelectedSegmentInfos", new ArrayList<>());
		viewValues.put("getSelectedDistinctFilterValues", new ArrayList<>());
		viewValues.put("getActiveDistinctFields", new ArrayList<>());
		// Removed so that its absence afterwards shows no result list was shown.
		shown.remove("setResultListOverview");

		presenter.queryOverview(false);

		// The warning text is the second argument of warn.
		assertEquals("At least 1 IndexSegment has to be selected", shown.get("notification.warn")[1]);
		assertTrue(!shown.containsKey("setResultListOverview"));
	}

	/** A buffer load that records what its callback was given, by name. */
	static BuffersLoadedCallback recordingLoad(Map<String, Object> answers, String name, List<String> ids) {
		// Records a two-element list: the contents of the loaded buffers, then the ids not found.
		// A failed load fails the test.
		return new BuffersLoadedCallback(ids) {
			@Override
			public void buffersLoadSuccess(List<STLBuffer> loaded, List<String> notFound) {
				answers.put(name, List.of(loaded.stream().map(STLBuffer::getBuffer).toList(), notFound));
			}

			@Override
			public void buffersLoadFailed(Throwable thrown) {
				throw new AssertionError(thrown);
			}
		};
	}

	@Test
	@SuppressWarnings("unchecked")
	void aBufferMissingOnTheServerIsAnsweredAsNotFoundAndOnlyIt() throws Exception {
		TransactionlogOverviewPresenterImpl presenter = presenter();
		viewValues.put("getIndexSplitLogic", "date,url");
		presenter.onFirstActivate();
		viewValues.put("getSelectedSegmentInfos", segmentsOf((List<STLIndexSplit>) shown.get("setIndexSegmentTreeInput")[0]));
		viewValues.put("getSelectedDistinctFilterValues", new ArrayList<>());
		viewValues.put("getActiveDistinctFields", new ArrayList<>());
		// The first test leaves an index text in viewValues; removing it keeps the query
		// unfiltered by text.
		viewValues.remove("getIndexText");
		presenter.queryOverview(false);
		// host1_0001 is the log with a buffer reference.
		STLDto log = ((List<STLDto>) shown.get("setResultListOverview")[0]).stream().filter(l -> "host1_0001".equals(l.getStringTag("ID"))).findFirst().get();
		Map<String, Object> answers = new HashMap<>();

		// the log's buffers as the log view loads them through the manager
		presenter.getStlDtoManager().loadBuffersStlViewDto(presenter.getStlDtoManager().getCreateStlViewDto(log),
				recordingLoad(answers, "log", List.of("host1_0001_rq", "host1_0001_gone")));
		// The existing buffer is returned with its content, and the unknown id appears only in the
		// not-found list.
		assertEquals(List.of(List.of("<PRPA_IN201309UV02/>"), List.of("host1_0001_gone")), answers.get("log"));

		// the content preview of a buffer the server does not have
		presenter.loadBuffers(log, recordingLoad(answers, "preview", List.of("host1_0001_gone")));
		// A load where nothing exists answers with no buffers and the id as not found.
		assertEquals(List.of(List.of(), List.of("host1_0001_gone")), answers.get("preview"));
	}

	@Test
	void aContextKeepsItsLogsOfTheSameMillisecond() {
		STLContext context = new STLContext("ctx1");
		// Added in descending order of id, with two entries sharing one creation date.
		for (String[] log : new String[][] { { "host1_0005", "20250101120000001" }, { "host1_0004", "20250101120000000" }, { "host1_0003", "20250101120000000" } }) {
			STLDto dto = new STLDto();
			dto.addStringTag("ID", log[0]);
			dto.addStringTag("CD", log[1]);
			context.add(new STLContextEntry(dto));
		}
		// Both entries with the same creation date remain, and they come out as host1_0003 then
		// host1_0004, the reverse of the order they were added.
		assertEquals(List.of("host1_0003", "host1_0004", "host1_0005"), context.stream().map(STLContextEntry::getId).toList());
	}

	@Test
	void theOverviewModuleHasLoadedItsConfigWhenItStartsLoadingItsScreenAndItsDashboard() throws Exception {
		// the code load that follows is left pending: no browser to load it
		ServerGwtBridge.getInstance().register(SchedulerImpl.class, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				// scheduleDeferred drops its command. This registration stays in the bridge for
				// tests that run later.
				return (T) new SchedulerImpl() {
					@Override
					public void scheduleDeferred(ScheduledCommand cmd) {
					}
				};
			}
		});
		TransactionlogOverviewModule module = new TransactionlogOverviewModule();
		List<Object> configsAtLoadStart = new ArrayList<>();
		// Both callbacks record the module config at the moment their load starts.
		module.createAsync(loadStart(() -> configsAtLoadStart.add(module.getModuleConfig())));
		module.createAsyncDashboard(loadStart(() -> configsAtLoadStart.add(module.getModuleConfig())));

		// Both load starts ran during the calls above, before any code load.
		assertEquals(2, configsAtLoadStart.size());
		assertEquals(stl.url(), ((TransactionlogConfig) configsAtLoadStart.get(0)).getStlEndpoints().get(0).url());
		// Screen and dashboard see the same loaded configuration.
		assertEquals(configsAtLoadStart.get(0), configsAtLoadStart.get(1));
	}

	/** A creation callback that runs the action when the code load starts. */
	static <T> CallbackCreateAsync<T> loadStart(Runnable action) {
		// Only onLoadStart acts; a creation failure fails the test.
		return new CallbackCreateAsync<T>() {
			@Override
			public void onLoadStart() {
				action.run();
			}

			@Override
			public void onLoadFinished() {
			}

			@Override
			public void onCreated(T createdInstance) {
			}

			@Override
			public void onCreateFailed(Throwable reason) {
				throw new AssertionError(reason);
			}
		};
	}
}
