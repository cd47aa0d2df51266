/*
 * Runs a GP data section presenter outside the browser against a recording proxy of its view. The
 * client factory is served through the server-side GWT bridge. The test fires a patient selection
 * on the factory's event bus, activates the presenter and then fires a reset. It then reads the
 * recorded view calls: the first search must carry the selected patient, and the last call must be
 * the reset.
 */
package com.lanbelor.gwt.module.gpdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gwt.core.server.ServerGwtBridge;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.presenter.GPDataPresenterImpl;
import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEvent;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A GP data section presenter outside the browser: it follows the patient selection of the module
 * bus, loads the selected patient into its view on activation and clears the view on a reset.
 */
class GPDataPresenterTest {

	/** Calls to the view: method name, then its first argument. */
	final List<Object[]> calls = new ArrayList<>();

	/**
	 * Records each view call as its method name and first argument, or null for no arguments. A
	 * call whose last argument is an AsyncCallback is completed at once with true, so the
	 * presenter's chain runs to its end within the same call.
	 */
	@SuppressWarnings("unchecked")
	GPDataView view() {
		return (GPDataView) Proxy.newProxyInstance(GPDataView.class.getClassLoader(), new Class<?>[] { GPDataView.class }, (proxy, method, args) -> {
			calls.add(new Object[] { method.getName(), (args == null) ? null : args[0] });
			if (args != null && args[args.length - 1] instanceof AsyncCallback) {
				((AsyncCallback<Boolean>) args[args.length - 1]).onSuccess(true);
			}
			return null;
		});
	}

	@Test
	void activationSearchesTheSelectedPatientAndAResetClearsTheView() throws Exception {
		// Registered before the presenter is built, so that creating a ClientFactory outside the
		// browser yields a ClientFactoryImpl.
		ServerGwtBridge.getInstance().register(ClientFactory.class, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				return (T) new ClientFactoryImpl();
			}
		});
		GPDataPresenterImpl presenter = new GPDataPresenterImpl(new ModuleContext<>(null, null), view());
		// Any failure during initialization becomes an AssertionError, which fails the test.
		presenter.initialize(new AsyncCallback<Boolean>() {
			public void onFailure(Throwable caught) {
				throw new AssertionError(caught);
			}

			public void onSuccess(Boolean result) {
			}
		});
		// The events only reach the presenter if this bus is the one it listens on, so the test
		// relies on factory instances handing out the same bus.
		EventBus eventBus = new ClientFactoryImpl().getEventBus();
		EhrPatientClientDto patient = new EhrPatientClientDto();
		// Fired before activation, so the presenter must keep the selection until onActivate.
		eventBus.fireEvent(new PatientSelectionEvent(patient, null));

		presenter.onActivate();
		eventBus.fireEvent(new PatientSelectionResetEvent());

		// orElseThrow fails the test when the view never received a search.
		Object[] search = calls.stream().filter(c -> c[0].equals("search")).findFirst().orElseThrow();
		assertSame(patient, search[1]);
		// The reset must be the last thing done to the view, after the search.
		assertEquals("reset", calls.get(calls.size() - 1)[0]);
	}
}
