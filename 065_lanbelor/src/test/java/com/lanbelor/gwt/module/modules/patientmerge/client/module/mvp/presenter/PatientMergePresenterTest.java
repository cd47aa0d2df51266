/*
 * Runs PatientMergePresenterImpl on the JVM by registering factories with GWT's ServerGwtBridge,
 * so that a GWT.create call for the client factory or the merge RPC service, made outside a
 * browser, returns an object built here. A JDK dynamic proxy from recorder serves as both the view
 * and the async service: every call is appended to calls, a trailing AsyncCallback is answered at
 * once from answers, and the return value comes from viewValues. Each test first calls
 * presenter(), which clears these static collections and builds and initializes a fresh presenter.
 * The handlers the presenter hands to the view's setOnSearch and setOnMerge are then read back
 * from calls and fired by hand.
 */
package com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.presenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gwt.core.server.ServerGwtBridge;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.gwt.remoting.client.EhrRS_PatientMergeGwtModule;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.gwt.remoting.client.EhrRS_PatientMergeGwtModuleAsync;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.view.PatientMergeView;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The patient merge presenter outside the browser: the search through the merge RPC service, which
 * answers from {@link #answers}, and the merge that needs both patients.
 */
class PatientMergePresenterTest {

	/** Calls to the view and the RPC service: method name, then the arguments. */
	static final List<Object[]> calls = new ArrayList<>();
	/**
	 * Results passed to onSuccess of a recorded call's callback, keyed by method name; a name with
	 * no entry makes onSuccess receive null.
	 */
	static final Map<String, Object> answers = new HashMap<>();
	/**
	 * Return values of recorded calls, keyed by method name, which is how the view's getters are
	 * fed; a name with no entry makes the proxy return null.
	 */
	static final Map<String, Object> viewValues = new HashMap<>();

	/**
	 * Factories are registered once for the class, before any presenter exists. The synchronous
	 * service interface is answered with a recorder of its Async interface, because GWT.create on
	 * a RemoteService interface yields the async counterpart.
	 */
	@BeforeAll
	static void bind() {
		register(ClientFactory.class, () -> new ClientFactoryImpl());
		register(ClientFactoryImpl.class, () -> new ClientFactoryImpl());
		register(EhrRS_PatientMergeGwtModule.class, () -> recorder(EhrRS_PatientMergeGwtModuleAsync.class));
	}

	/**
	 * Each create call runs factory again, so separate GWT.create calls get separate instances.
	 */
	static void register(Class<?> type, java.util.function.Supplier<Object> factory) {
		ServerGwtBridge.getInstance().register(type, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				return (T) factory.get();
			}
		});
	}

	@SuppressWarnings("unchecked")
	static <T> T recorder(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			calls.add(new Object[] { method.getName(), args });
			// Only a call whose last argument is an AsyncCallback is answered, and it is answered
			// before the call returns, so the presenter's success path runs inside the call
			// itself. A call with no arguments has args null, which the null check covers.
			if (args != null && args[args.length - 1] instanceof AsyncCallback) {
				((AsyncCallback<Object>) args[args.length - 1]).onSuccess(answers.get(method.getName()));
			}
			return viewValues.get(method.getName());
		});
	}

	/**
	 * Collects the argument arrays of each call to the named method, in call order; overloads are
	 * not told apart, because only the name is compared.
	 */
	static List<Object[]> argsOf(String method) {
		List<Object[]> found = new ArrayList<>();
		for (Object[] call : calls) {
			if (call[0].equals(method)) {
				found.add((Object[]) call[1]);
			}
		}
		return found;
	}

	PatientMergePresenterImpl presenter() throws Exception {
		// Clearing first matters because the collections are static and shared by both tests; the
		// calls made while the presenter is built and initialized, including the handler
		// registrations the tests read back, then land in an empty list.
		calls.clear();
		answers.clear();
		viewValues.clear();
		PatientMergePresenterImpl presenter = new PatientMergePresenterImpl(new ModuleContext<>(null, null), recorder(PatientMergeView.class));
		presenter.afterInitialized(new AsyncCallback<Boolean>() {
			public void onSuccess(Boolean result) {
			}

			public void onFailure(Throwable caught) {
			}
		});
		return presenter;
	}

	/**
	 * The view offers two destinations. The request must carry only the first one's pdqConsumer
	 * and pixClient, and the first two setEnabled calls must be false and then true, the second
	 * made after the synchronous answer.
	 */
	@Test
	void searchQueriesTheFirstDestinationAndListsTheFoundPatients() throws Exception {
		presenter();
		EhrPatientClientDto parameter = new EhrPatientClientDto();
		PatientSearchDestination first = new PatientSearchDestination();
		first.setAttribute("pdqConsumer", "pdqLocal");
		first.setAttribute("pixClient", "pixLocal");
		first.setAttribute("label", "Local");
		viewValues.put("getSearchParameter", parameter);
		viewValues.put("getSelectedPdqDestinations", List.of(first, new PatientSearchDestination()));
		EhrPatientClientDto found = new EhrPatientClientDto();
		answers.put("queryForPatients", new EhrPatientRsp(new ArrayList<>(List.of(found))));

		((ActionHandlerSimple) argsOf("setOnSearch").get(0)[0]).onAction();

		EhrPatientRq request = (EhrPatientRq) argsOf("queryForPatients").get(0)[0];
		assertSame(parameter, request.getRequestData());
		assertEquals("pdqLocal", request.getPdqConsumer());
		assertEquals("pixLocal", request.getPixClient());
		// List equality compares elements, so the presenter may pass on a list other than the
		// answer's ArrayList as long as it holds the same patient.
		assertEquals(List.of(found), argsOf("setPatientData").get(0)[0]);
		List<Object[]> enabled = argsOf("setEnabled");
		assertFalse((Boolean) enabled.get(0)[0]);
		assertTrue((Boolean) enabled.get(1)[0], "the view is enabled again after the answer");
	}

	/**
	 * Only a survivor is set, so getPatientDonor returns null from viewValues; the merge action
	 * must stop without calling mergePatient and without showing the loading indicator.
	 */
	@Test
	void mergeNeedsSurvivorAndDonor() throws Exception {
		presenter();
		viewValues.put("getPatientSurvivor", new EhrPatientClientDto());

		((ActionHandlerSimple) argsOf("setOnMerge").get(0)[0]).onAction();

		assertTrue(argsOf("mergePatient").isEmpty());
		assertTrue(argsOf("showLoading").isEmpty());
	}
}
