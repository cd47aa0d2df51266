/*
 * Runs the forward queue presenters on the JVM by registering ServerGwtBridge instantiators, so
 * GWT.create yields the client factory implementations and, for the forward-queue RPC service, a
 * dynamic proxy. The same recorder proxy implements the views and the async service: it appends
 * each call to calls, answers RPC callbacks from answers or keeps them in held, and returns view
 * getter values from viewValues. These collections are static and shared, so each test clears the
 * ones it uses before building a presenter, then reads recorded arguments with argsOf.
 */
package com.lanbelor.gwt.module.forwardqueue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gwt.core.server.ServerGwtBridge;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueFilterQueryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueFilterQueryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueGetConfigRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueRetryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueRetryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.gwt.remoting.client.EhrRS_ForwardQueue;
import com.lanbelor.ehr.base.plugin.forwardqueue.gwt.remoting.client.EhrRS_ForwardQueueAsync;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.application.SpiritGwtApplicationMockImpl;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.forwardqueue.clientfactory.ClientFactoryForwardQueue;
import com.lanbelor.gwt.module.forwardqueue.clientfactory.ClientFactoryForwardQueueImpl;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.presenter.ForwardQueueGranularPresenterImpl;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.view.ForwardQueueGranularView;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.presenter.ForwardQueueOverviewPresenterImpl;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ForwardQueueOverviewView;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The forward queue screens' presenters outside the browser: the overview groups the queue, the
 * granular screen queries a group and retries entries through the forward-queue RPC service,
 * which answers here from {@link #answers}.
 */
class ForwardQueuePresentersTest {

	/** Calls to the views and the RPC service: method name, then its first argument. */
	static final List<Object[]> calls = new ArrayList<>();
	/** What the RPC service answers, by method name; a Throwable is sent to onFailure. */
	static final Map<String, Object> answers = new HashMap<>();
	/** What the overview view returns from its getters, by method name. */
	static final Map<String, Object> viewValues = new HashMap<>();
	/** An answer that keeps the call's callback in {@link #held}, for the test to answer later. */
	static final Object HOLD = new Object();
	/**
	 * Callbacks kept for HOLD, in the order the calls were made; held.get(1) belongs to the second
	 * such call.
	 */
	static final List<AsyncCallback<Object>> held = new ArrayList<>();

	@BeforeAll
	static void bindClientFactories() {
		// register binds each GWT type to an instantiator that builds the given implementation
		// class on every create.
		register(ClientFactory.class, ClientFactoryImpl.class);
		register(ClientFactoryForwardQueue.class, ClientFactoryForwardQueueImpl.class);
		// The synchronous service type is what gets registered, yet create returns a recorder of
		// the async interface, which is the type the presenters call.
		ServerGwtBridge.getInstance().register(EhrRS_ForwardQueue.class, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				return (T) recorder(EhrRS_ForwardQueueAsync.class);
			}
		});
		// Constructed only for its side effect before any presenter exists; the instance itself is
		// not kept.
		new SpiritGwtApplicationAccess(new SpiritGwtApplicationMockImpl());
	}

	static void register(Class<?> type, Class<?> impl) {
		ServerGwtBridge.getInstance().register(type, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				return (T) tryCreate(impl);
			}
		});
	}

	/** Records each call; an RPC call gets its answer from {@link #answers} through its callback. */
	@SuppressWarnings("unchecked")
	static <T> T recorder(Class<T> type) {
		// A JDK dynamic proxy for one interface; every call on it, view or service, goes through
		// this lambda.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			// Only the first argument is recorded; a call without arguments records null.
			calls.add(new Object[] { method.getName(), (args == null) ? null : args[0] });
			// A call counts as RPC when its last argument is an AsyncCallback, and the answer is
			// delivered synchronously, before the presenter's call returns, so assertions can
			// follow right after it.
			if (args != null && args[args.length - 1] instanceof AsyncCallback) {
				// A method with no entry in answers is neither HOLD nor a Throwable, so it gets
				// onSuccess(null).
				Object answer = answers.get(method.getName());
				if (answer == HOLD) {
					held.add((AsyncCallback<Object>) args[args.length - 1]);
				} else if (answer instanceof Throwable) {
					((AsyncCallback<Object>) args[args.length - 1]).onFailure((Throwable) answer);
				} else {
					((AsyncCallback<Object>) args[args.length - 1]).onSuccess(answer);
				}
			}
			// A proxy may not return null for a primitive boolean, as unboxing would throw
			// NullPointerException, so false is given instead.
			if (method.getReturnType() == boolean.class) {
				return false;
			}
			// Void methods ignore this; getters return what the test put in viewValues, or null.
			return viewValues.get(method.getName());
		});
	}

	/**
	 * Returns the recorded first arguments of one method name in call order, across every
	 * recorder, since calls was last cleared.
	 */
	static List<Object> argsOf(String methodName) {
		List<Object> found = new ArrayList<>();
		for (Object[] call : calls) {
			if (call[0].equals(methodName)) {
				found.add(call[1]);
			}
		}
		return found;
	}

	/**
	 * Fixture row with order status ERROR, active 1 and retry 3; the granular test checks that
	 * retry 3 reaches the query request.
	 */
	static ForwardQueueOverviewClientDto overviewRow(String group, String errorStatus) {
		ForwardQueueOverviewClientDto row = new ForwardQueueOverviewClientDto();
		row.setForwardGroup(group);
		row.setErrorStatus(errorStatus);
		row.setOrderStatus("ERROR");
		row.setActive(1);
		row.setRetry(3);
		return row;
	}

	/**
	 * Only the primary key is set, which is all the retry request check reads.
	 */
	static ForwardClientDto entry(String pk) {
		ForwardClientDto entry = new ForwardClientDto();
		entry.setPk(pk);
		return entry;
	}

	/** The overview's own subclass only reaches the protected setter that its query answer calls. */
	static class OverviewPresenter extends ForwardQueueOverviewPresenterImpl {

		/**
		 * The presenter is built with a ModuleContext of two nulls and an empty config response.
		 */
		OverviewPresenter(ForwardQueueOverviewView view) throws Exception {
			super(new ModuleContext<>(null, null), view, new ForwardQueueGetConfigRsp());
		}

		void answer(List<ForwardQueueOverviewClientDto> rows) {
			// Feeds rows as the overview query's answer would, without going through RPC.
			setForwardQueueOverviewClientDtos(rows);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void overviewGroupsTheQueueByTheChosenFieldAndShowsOneGroupWhenFiltered() throws Exception {
		calls.clear();
		viewValues.clear();
		viewValues.put("getSelectedGroupByValue", "ErrorStatus");
		// getSelectedGroupByValue returns ErrorStatus, so rows are grouped by error status.
		OverviewPresenter presenter = new OverviewPresenter(recorder(ForwardQueueOverviewView.class));
		ForwardQueueOverviewClientDto blocking1 = overviewRow("xds", "BLOCKING");
		ForwardQueueOverviewClientDto unknown = overviewRow("mail", null);
		ForwardQueueOverviewClientDto blocking2 = overviewRow("mail", "BLOCKING");

		// Example: xds/BLOCKING and mail/BLOCKING share the key BLOCKING, and mail with a null
		// error status falls into Has no ErrorStatus, giving two groups.
		presenter.answer(Arrays.asList(blocking1, unknown, blocking2));

		// get(0) is the grouping pushed by answer; the cast expects the presenter to pass a
		// HashMap.
		HashMap<String, List<ForwardQueueOverviewClientDto>> groups = (HashMap<String, List<ForwardQueueOverviewClientDto>>) argsOf("setForwardQueueOverviewItems").get(0);
		assertEquals(Arrays.asList(blocking1, blocking2), groups.get("BLOCKING"));
		assertEquals(Arrays.asList(unknown), groups.get("Has no ErrorStatus"));
		// Compared as a List, so the order of the filter values is checked too.
		assertEquals(Arrays.asList("BLOCKING", "Has no ErrorStatus"), argsOf("setFilterValues").get(0));

		viewValues.put("getSelectedFilterValue", "Has no ErrorStatus");
		// applyFilter reads the selected filter from the view and pushes a map holding only that
		// group, so the last recorded items are the filtered ones.
		presenter.applyFilter();
		List<Object> shown = argsOf("setForwardQueueOverviewItems");
		Map<String, List<ForwardQueueOverviewClientDto>> filtered = (Map<String, List<ForwardQueueOverviewClientDto>>) shown.get(shown.size() - 1);
		// Expected: one group, Has no ErrorStatus, holding just the null-status row.
		assertEquals(new LinkedHashMap<>(Map.of("Has no ErrorStatus", Arrays.asList(unknown))), new LinkedHashMap<>(filtered));
	}

	@Test
	void granularScreenQueriesTheGroupAndReloadsItAfterARetryThatChangedEntries() throws Exception {
		calls.clear();
		answers.clear();
		// Views are new per test, but calls and answers are static, hence the clears above.
		ForwardQueueGranularView view = recorder(ForwardQueueGranularView.class);
		ForwardQueueGranularPresenterImpl presenter = new ForwardQueueGranularPresenterImpl(new ModuleContext<>(null, null), view, new ForwardQueueGetConfigRsp());
		ForwardClientDto entry = entry("pk-1");
		answers.put("queueFilterQuery", new ForwardQueueFilterQueryRsp(new ArrayList<>(List.of(entry))));

		// Setting the row sends queueFilterQuery at once, and since the recorder answers
		// synchronously the view already has the entry afterwards.
		presenter.setForwardQueueOverviewClientDto(overviewRow("xds", "BLOCKING"));

		ForwardQueueFilterQueryRq query = (ForwardQueueFilterQueryRq) argsOf("queueFilterQuery").get(0);
		assertEquals("xds", query.getForwardGroup());
		assertEquals("BLOCKING", query.getErrorStatus());
		// Group, error status and retry of the chosen row all reach the request.
		assertEquals(3, query.getRetry());
		assertEquals(List.of(List.of(entry)), argsOf("setForwardClientDtos"));

		answers.put("retryFq", new ForwardQueueRetryRsp(List.of(entry)));
		presenter.retryForwardClientDtos(List.of(entry));
		assertEquals("pk-1", ((ForwardQueueRetryRq) argsOf("retryFq").get(0)).getListForwardClientDto().get(0).getPk());
		// The retry answer listed a changed entry, so the presenter queried the group again,
		// raising the count from one to two.
		assertEquals(2, argsOf("queueFilterQuery").size());

		// A retry that changed nothing leaves the table as it is.
		answers.put("retryFq", new ForwardQueueRetryRsp(new ArrayList<ForwardClientDto>()));
		presenter.retryForwardClientDtos(List.of(entry));
		// The empty retry answer leaves the count at two: no reload.
		assertEquals(2, argsOf("queueFilterQuery").size());
	}

	@Test
	void granularScreenShowsOnlyTheAnswerOfTheLastChosenGroup() throws Exception {
		calls.clear();
		answers.clear();
		held.clear();
		ForwardQueueGranularView view = recorder(ForwardQueueGranularView.class);
		ForwardQueueGranularPresenterImpl presenter = new ForwardQueueGranularPresenterImpl(new ModuleContext<>(null, null), view, new ForwardQueueGetConfigRsp());
		// HOLD keeps both query callbacks unanswered, so the test picks the order in which the
		// answers arrive.
		answers.put("queueFilterQuery", HOLD);
		presenter.setForwardQueueOverviewClientDto(overviewRow("xds", "BLOCKING"));
		presenter.setForwardQueueOverviewClientDto(overviewRow("mail", "BLOCKING"));
		ForwardClientDto mailEntry = entry("pk-2");

		// the answers come back in the other order
		held.get(1).onSuccess(new ForwardQueueFilterQueryRsp(new ArrayList<>(List.of(mailEntry))));
		held.get(0).onSuccess(new ForwardQueueFilterQueryRsp(new ArrayList<>(List.of(entry("pk-1")))));

		// Only the mail answer reaches the view: the xds answer belongs to an earlier choice and
		// arrives last, yet is not shown.
		assertEquals(List.of(List.of(mailEntry)), argsOf("setForwardClientDtos"));
	}

	@Test
	void granularScreenShowsTheFailedStatusWhenTheQueryFails() throws Exception {
		calls.clear();
		answers.clear();
		ForwardQueueGranularView view = recorder(ForwardQueueGranularView.class);
		ForwardQueueGranularPresenterImpl presenter = new ForwardQueueGranularPresenterImpl(new ModuleContext<>(null, null), view, new ForwardQueueGetConfigRsp());
		// A Throwable answer is delivered through onFailure.
		answers.put("queueFilterQuery", new IllegalStateException("queue database down"));

		presenter.setForwardQueueOverviewClientDto(overviewRow("xds", "BLOCKING"));

		// On failure the table is never set and showDataStatusFailed is called exactly once.
		assertTrue(argsOf("setForwardClientDtos").isEmpty());
		assertEquals(1, argsOf("showDataStatusFailed").size());
	}
}
