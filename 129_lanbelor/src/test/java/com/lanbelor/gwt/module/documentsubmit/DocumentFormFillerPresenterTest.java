/*
 * Drives DocumentFormFillerPresenterImpl on the JVM, with no browser. The GWT bridge makes
 * GWT.create return ClientFactoryImpl and a recording proxy for the forms RPC service. Every call
 * to the view, the module or the service lands in the shared static calls list. A call ending in
 * an AsyncCallback is answered at once with the static answer, which the test sets before each
 * onActivate. argsOf then picks calls by method name, so the assertions depend on the order in
 * which calls accumulate.
 */
package com.lanbelor.gwt.module.documentsubmit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gwt.core.server.ServerGwtBridge;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRsp;
import com.lanbelor.ehr.base.plugin.forms.gwt.remoting.client.EhrRS_Forms;
import com.lanbelor.ehr.base.plugin.forms.gwt.remoting.client.EhrRS_FormsAsync;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.application.SpiritGwtApplicationMockImpl;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.presenter.DocumentFormFillerPresenter;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.presenter.DocumentFormFillerPresenterImpl;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.view.DocumentFormFillerView;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The form filler screen outside the browser: on activation it asks the forms RPC service for the
 * selected patient's form and shows the answered URL in the application's language.
 */
class DocumentFormFillerPresenterTest {

	/** Calls to the view and the RPC service: method name, then its first argument. */
	static final List<Object[]> calls = new ArrayList<>();
	/**
	 * Handed to every AsyncCallback the proxies receive. It stays null until the test sets it.
	 */
	static Object answer;

	@BeforeAll
	static void bindClientFactory() throws Exception {
		// The service proxy is created once per JVM: another test may have made it already.
		java.lang.reflect.Field cached = EhrRS_Forms.Util.class.getDeclaredField("instance");
		// Nulling the cached field makes the next getInstance create the service anew, through the
		// instantiator registered below.
		cached.setAccessible(true);
		cached.set(null, null);
		ServerGwtBridge.getInstance().register(ClientFactory.class, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				return (T) tryCreate(ClientFactoryImpl.class);
			}
		});
		ServerGwtBridge.getInstance().register(EhrRS_Forms.class, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				// Client code calls the asynchronous interface, so the recorder implements that
				// one.
				return (T) recorder(EhrRS_FormsAsync.class);
			}
		});
		// Constructing the access registers the mock as the running application.
		new SpiritGwtApplicationAccess(new SpiritGwtApplicationMockImpl());
	}

	@SuppressWarnings("unchecked")
	static <T> T recorder(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			// args is null for methods without parameters, so such calls are recorded with a null
			// argument.
			calls.add(new Object[] { method.getName(), (args == null) ? null : args[0] });
			// Only a trailing callback is answered. It is answered synchronously, so the
			// presenter's success path runs before the proxied call returns.
			if (args != null && args[args.length - 1] instanceof AsyncCallback) {
				((AsyncCallback<Object>) args[args.length - 1]).onSuccess(answer);
			}
			// Methods returning primitive boolean cannot take null, so they get false. Every other
			// method gets null.
			return method.getReturnType() == boolean.class ? false : null;
		});
	}

	/**
	 * Returns the first arguments of all recorded calls with that name, in call order, or an empty
	 * list.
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

	@Test
	@SuppressWarnings("unchecked")
	void activationQueriesTheFormOfThePatientAndShowsItInTheApplicationsLanguage() throws Exception {
		SimpleEventBus eventBus = new SimpleEventBus();
		DocumentFormFillerPresenterImpl presenter = new DocumentFormFillerPresenterImpl(eventBus,
				recorder(Module.class), null, recorder(DocumentFormFillerView.class));
		// Fired with the presenter as its source, the way the entry point answers a receiver's
		// language request.
		eventBus.fireEventFromSource(new LanguageProvideEvent("en", null, null), presenter);
		EhrPatientClientDto patient = new EhrPatientClientDto();
		eventBus.fireEvent(new PatientSelectionEvent(patient, null));

		answer = new QueryFormRsp("https://forms.localhost/f?language=de&id=7", null, null);
		presenter.onActivate();
		// The request carries the patient selected on the bus before activation.
		assertSame(patient, ((QueryFormRq) argsOf("queryForm").get(0)).getPatient());
		// The received language=de is replaced by language=en, and id=7 is kept.
		assertEquals(List.of("https://forms.localhost/f?language=en&id=7"), argsOf("display"));

		// A URL without parameters gets the language as its first one.
		answer = new QueryFormRsp("https://forms.localhost/f", null, null);
		presenter.onActivate();
		// Index 1, because calls keeps accumulating across activations.
		assertEquals("https://forms.localhost/f?language=en", argsOf("display").get(1));

		// Before any language has arrived the form is shown with its URL as received.
		SimpleEventBus busWithoutLanguage = new SimpleEventBus();
		DocumentFormFillerPresenterImpl withoutLanguage = new DocumentFormFillerPresenterImpl(busWithoutLanguage,
				recorder(Module.class), null, recorder(DocumentFormFillerView.class));
		busWithoutLanguage.fireEvent(new PatientSelectionEvent(patient, null));
		withoutLanguage.onActivate();
		// Index 2, because the list is shared with the first presenter's two display calls.
		assertEquals("https://forms.localhost/f", argsOf("display").get(2));
	}
}
