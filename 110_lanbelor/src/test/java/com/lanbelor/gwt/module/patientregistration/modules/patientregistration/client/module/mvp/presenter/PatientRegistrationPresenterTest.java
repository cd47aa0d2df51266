/*
 * Runs PatientRegistrationPresenterImpl on the JVM by binding GWT.create results through
 * ServerGwtBridge: a real ClientFactoryImpl for the client factory types and recording proxies for
 * the ADT source service and the view. Each proxy logs its calls into calls and answers any
 * trailing AsyncCallback at once from answers, so the whole make-local flow finishes inside
 * fireEvent. makeLocal builds and initializes a presenter, fires a PatientMakeLocalEvent and
 * returns what the event's callback received. A test must fill answers before calling makeLocal;
 * calls is cleared on each makeLocal, answers never is, so entries from an earlier test stay until
 * overwritten.
 */
package com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.presenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gwt.core.server.ServerGwtBridge;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.client.EhrRS_AdtSource;
import com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.client.EhrRS_AdtSourceAsync;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientMakeLocalEvent;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.view.PatientRegistrationView;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The patient registration presenter outside the browser: a patient of another domain is made local
 * on a PatientMakeLocalEvent through the ADT source service, which answers from {@link #answers}.
 */
class PatientRegistrationPresenterTest {

	/**
	 * Method name and argument array of every call on every recorder proxy, view and service
	 * alike, in call order.
	 */
	static final List<Object[]> calls = new ArrayList<>();
	/**
	 * Maps a method name to the value its callback's onSuccess receives; a name with no entry
	 * gives null to onSuccess.
	 */
	static final Map<String, Object> answers = new HashMap<>();
	/** The number of identifiers the patient had when insertPatient was called. */
	static int pidsOnInsert;

	/**
	 * Must run before any presenter is built, because the presenter and the client factory obtain
	 * these objects through GWT.create.
	 */
	@BeforeAll
	static void bind() {
		register(ClientFactory.class, ClientFactoryImpl::new);
		register(ClientFactoryImpl.class, ClientFactoryImpl::new);
		// Registered under the service interface while the proxy implements the async interface,
		// as GWT RPC hands out the async side for the service type.
		register(EhrRS_AdtSource.class, () -> recorder(EhrRS_AdtSourceAsync.class));
	}

	/**
	 * The supplier runs on each create, so every GWT.create of a registered type gets a fresh
	 * object.
	 */
	static void register(Class<?> type, Supplier<Object> factory) {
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
		// Every method returns null; a method with a primitive return type would therefore throw
		// NullPointerException from the proxy.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			calls.add(new Object[] { method.getName(), args });
			if (method.getName().equals("insertPatient")) {
				// Counted when the call arrives rather than read back from calls later, so changes
				// made to the request's list after the call do not alter the check.
				pidsOnInsert = ((EhrPatientRq) args[0]).getRequestData().getPid().size();
			}
			// args is null for a method without parameters; only a trailing AsyncCallback is
			// answered, and synchronously, which chains the next service call before the current
			// one returns.
			if (args != null && args[args.length - 1] instanceof AsyncCallback) {
				((AsyncCallback<Object>) args[args.length - 1]).onSuccess(answers.get(method.getName()));
			}
			return null;
		});
	}

	static EhrPIDClientDto pid(String id) {
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(id);
		return pid;
	}

	/** Fires the event at a presenter set up as the module does, and returns what the event's callback got. */
	static List<Object> makeLocal(EhrPatientClientDto patient) throws Exception {
		// Cleared so the last-call check in the second test sees only this run's calls.
		calls.clear();
		// The view is also a recorder, so the presenter's view calls are logged in calls next to
		// the service calls.
		PatientRegistrationPresenterImpl presenter = new PatientRegistrationPresenterImpl(new ModuleContext<>(null, null),
				recorder(PatientRegistrationView.class));
		List<Object> results = new ArrayList<>();
		// The initialization outcome is ignored; only the handlers it registers matter here.
		presenter.afterInitialized(new AsyncCallback<Boolean>() {
			public void onSuccess(Boolean result) {
			}

			public void onFailure(Throwable caught) {
			}
		});
		// The event is fired on a new ClientFactoryImpl's bus; it reaches the presenter only if
		// that bus is the one the presenter registered with.
		new ClientFactoryImpl().getEventBus().fireEvent(new PatientMakeLocalEvent(patient, new AsyncCallback<EhrPatientClientDto>() {
			public void onSuccess(EhrPatientClientDto result) {
				results.add(result);
			}

			public void onFailure(Throwable caught) {
				results.add(caught);
			}
		}));
		// Filled already, because every callback in the chain is answered synchronously; empty if
		// the event callback was never called.
		return results;
	}

	@Test
	void externalPatientIsInsertedWithANewLocalId() throws Exception {
		EhrPatientClientDto external = new EhrPatientClientDto();
		EhrPatientClientDto inserted = new EhrPatientClientDto();
		// Exactly one local id, so the presenter goes on to insertPatient.
		answers.put("createLocalPID", new EhrPatIdRsp(new ArrayList<>(List.of(pid("L-1")))));
		answers.put("insertPatient", new EhrPatientRsp(new ArrayList<>(List.of(inserted))));

		List<Object> results = makeLocal(external);

		assertEquals(1, pidsOnInsert, "the patient is sent with the local id");
		// The event callback gets the patient from insertPatient's answer, not the patient that
		// was passed in.
		assertEquals(List.of(inserted), results);
		assertTrue(external.getPid().isEmpty(), "the caller's patient ends without the local id");
	}

	@Test
	void noPatientIsInsertedUnlessExactlyOneLocalIdComes() throws Exception {
		// Two local ids in the answer.
		answers.put("createLocalPID", new EhrPatIdRsp(new ArrayList<>(List.of(pid("L-1"), pid("L-2")))));

		List<Object> results = makeLocal(new EhrPatientClientDto());

		// insertPatient would be recorded after createLocalPID, so createLocalPID being last shows
		// no insert was sent.
		assertSame("createLocalPID", calls.get(calls.size() - 1)[0]);
		// Neither onSuccess nor onFailure of the event callback was called.
		assertTrue(results.isEmpty());
	}
}
