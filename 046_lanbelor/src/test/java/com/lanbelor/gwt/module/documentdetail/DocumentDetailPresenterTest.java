/*
 * Drives the document detail presenter on a plain JVM through GWT's server bridge, with the view,
 * the module and the XDS source service replaced by dynamic proxies that log every call into
 * calls. A document selection event on the bus must reach the view, and deleteDocument must send
 * one delete request for the patient selected before. The service proxy never answers, so the test
 * sees only the state while the call is pending.
 */
package com.lanbelor.gwt.module.documentdetail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gwt.core.server.ServerGwtBridge;
import com.google.gwt.event.shared.SimpleEventBus;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeleteRq;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSourceAsync;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.application.SpiritGwtApplicationMockImpl;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentdetail.client.mvp.presenter.DocumentDetailPresenterImpl;
import com.lanbelor.gwt.module.documentdetail.client.mvp.view.DocumentDetailView;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentSelectionEvent.DocumentSelectionEventMode;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The document detail screen outside the browser: it shows the document selected on the bus, and
 * deletes a document for the selected patient through the XDS source RPC service, which does not answer here.
 */
class DocumentDetailPresenterTest {

	/** Calls to the view and the RPC service: method name, then its arguments. */
	static final List<Object[]> calls = new ArrayList<>();

	/**
	 * Util keeps the created service in a static field; setting it to null makes the next lookup
	 * use the instantiator registered below instead of an object another test left.
	 */
	@BeforeAll
	static void bindClientFactory() throws Exception {
		// The service proxy is created once per JVM: another test may have made it already.
		java.lang.reflect.Field cached = EhrRS_XdsSource.Util.class.getDeclaredField("instance");
		cached.setAccessible(true);
		cached.set(null, null);
		// GWT.create of ClientFactory is answered on the server with a ClientFactoryImpl.
		ServerGwtBridge.getInstance().register(ClientFactory.class, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				return (T) tryCreate(ClientFactoryImpl.class);
			}
		});
		// The service interface is mapped to a recorder of its Async twin, whose callbacks are
		// never called.
		ServerGwtBridge.getInstance().register(EhrRS_XdsSource.class, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				return (T) recorder(EhrRS_XdsSourceAsync.class);
			}
		});
		// Constructed only for its effect; the instance is not kept.
		new SpiritGwtApplicationAccess(new SpiritGwtApplicationMockImpl());
	}

	/**
	 * Logs method name and argument array (null for a method without arguments). Primitive boolean
	 * methods get false because a null there would fail on unboxing; every other call gets null.
	 */
	@SuppressWarnings("unchecked")
	static <T> T recorder(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			calls.add(new Object[] { method.getName(), args });
			return method.getReturnType() == boolean.class ? false : null;
		});
	}

	/**
	 * The argument arrays of every logged call with that name, in call order; calls is never
	 * cleared.
	 */
	static List<Object[]> argsOf(String methodName) {
		List<Object[]> found = new ArrayList<>();
		for (Object[] call : calls) {
			if (call[0].equals(methodName)) {
				found.add((Object[]) call[1]);
			}
		}
		return found;
	}

	@Test
	void showsTheSelectedDocumentAndDeletesItForTheSelectedPatient() throws Exception {
		SimpleEventBus eventBus = new SimpleEventBus();
		// Module and view are recorders too, so their calls land in the same log.
		DocumentDetailPresenterImpl presenter = new DocumentDetailPresenterImpl(eventBus, recorder(Module.class), null,
				recorder(DocumentDetailView.class));
		EhrPatientClientDto patient = new EhrPatientClientDto();
		// The patient is selected before the document so the delete request can carry it.
		eventBus.fireEvent(new PatientSelectionEvent(patient, null));
		DocumentClientDto document = new DocumentClientDto();
		document.setSubmissionSet(new SubmissionSetClientDto());

		// The mode travels with the document to the view's setDocument.
		eventBus.fireEvent(new DocumentSelectionEvent(document, DocumentSelectionEventMode.DetailDelete, null));
		assertSame(document, argsOf("setDocument").get(0)[0]);
		assertEquals(DocumentSelectionEventMode.DetailDelete, argsOf("setDocument").get(0)[1]);

		// The request must hold the selected patient, exactly this document, and removal switched
		// on.
		presenter.deleteDocument(document, null);
		XdsSrcDeleteRq request = (XdsSrcDeleteRq) argsOf("delete").get(0)[0];
		assertSame(patient, request.getPatient());
		assertEquals(List.of(document), request.getDocuments());
		assertTrue(request.isRemoveDocuments());
		// The view is locked while the call runs.
		assertEquals(List.of(false), argsOf("setEnabled").stream().map(a -> a[0]).toList());
	}
}
