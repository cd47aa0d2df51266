/*
 * Drives PatientDetailPresenterImpl outside the browser. The view is a dynamic proxy that records
 * every call's method name and arguments, and tests read those records back with argsOf. Before
 * all tests, ServerGwtBridge gets a creator that answers ClientFactory requests with a
 * ClientFactoryImpl. One test fires selection and reset events on a SimpleEventBus; the other asks
 * allowActivation with and without a patient in the view.
 */
package com.lanbelor.gwt.module.patientdetail.client.mvp.presenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gwt.core.server.ServerGwtBridge;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEvent;
import com.lanbelor.gwt.module.patientdetail.client.mvp.view.PatientDetailView;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The patient detail presenter outside the browser: it keeps its view on the patient the other
 * modules select, and lets the module open only with a patient.
 */
class PatientDetailPresenterTest {

	/** The view's calls: method name and arguments. */
	final List<Object[]> calls = new ArrayList<>();
	/**
	 * What the proxy's getPatient returns; null until a test sets it.
	 */
	EhrPatientClientDto shownPatient;

	@BeforeAll
	static void bindClientFactory() {
		// ServerGwtBridge is a single instance, so one registration before all tests serves both
		// of them.
		ServerGwtBridge.getInstance().register(ClientFactory.class, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				// Every request is answered with a ClientFactoryImpl, whatever baseClass asks for.
				return (T) tryCreate(ClientFactoryImpl.class);
			}
		});
	}

	PatientDetailView view() {
		// Each call is recorded before it is answered; only getPatient returns a value and every
		// other method returns null.
		return (PatientDetailView) Proxy.newProxyInstance(PatientDetailView.class.getClassLoader(), new Class<?>[] { PatientDetailView.class },
				(proxy, method, args) -> {
					calls.add(new Object[] { method.getName(), args });
					if (method.getName().equals("getPatient")) {
						return shownPatient;
					}
					return null;
				});
	}

	/**
	 * Collects, in call order, the argument arrays of every recorded call to the named method; the
	 * array is null for calls without arguments.
	 */
	List<Object[]> argsOf(String method) {
		List<Object[]> found = new ArrayList<>();
		for (Object[] call : calls) {
			if (call[0].equals(method)) {
				found.add((Object[]) call[1]);
			}
		}
		return found;
	}

	@Test
	void viewFollowsSelectionAndReset() throws Exception {
		EventBus eventBus = new SimpleEventBus();
		// Null for the two middle constructor arguments is enough for these calls.
		PatientDetailPresenterImpl presenter = new PatientDetailPresenterImpl(eventBus, null, null, view());
		// The constructor hands itself to the view through setPresenter.
		assertSame(presenter, argsOf("setPresenter").get(0)[0]);

		EhrPatientClientDto patient = new EhrPatientClientDto();
		PatientSearchDestination destination = new PatientSearchDestination();
		eventBus.fireEvent(new PatientSelectionEvent(patient, destination));
		eventBus.fireEvent(new PatientSelectionResetEvent());

		List<Object[]> shown = argsOf("setPatient");
		// Two setPatient calls: the first with the patient and its destination, the second with
		// null after the reset.
		assertEquals(2, shown.size());
		assertSame(patient, shown.get(0)[0]);
		assertSame(destination, shown.get(0)[1]);
		assertNull(shown.get(1)[0]);
	}

	@Test
	void moduleOpensOnlyWithAPatient() throws Exception {
		PatientDetailPresenterImpl presenter = new PatientDetailPresenterImpl(new SimpleEventBus(), null, null, view());
		List<Boolean> answers = new ArrayList<>();
		AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
			public void onSuccess(Boolean result) {
				answers.add(result);
			}

			public void onFailure(Throwable caught) {
			}
		};

		// The first call sees shownPatient still null and answers false; after a patient is set,
		// the second call answers true.
		presenter.allowActivation(callback);
		shownPatient = new EhrPatientClientDto();
		presenter.allowActivation(callback);

		assertFalse(answers.get(0));
		assertTrue(answers.get(1));
		// The notification is recorded once, only for the call made without a patient.
		assertEquals(1, argsOf("notifyNoPatientSelected").size());
	}
}
