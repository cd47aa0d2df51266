package com.lanbelor.gwt.module.modules.cpsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gwt.core.server.ServerGwtBridge;
import com.google.gwt.event.shared.SimpleEventBus;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdStringValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.gwt.remoting.client.EhrRS_HpdConsumer;
import com.lanbelor.ehr.base.plugin.hpdconsumer.gwt.remoting.client.EhrRS_HpdConsumerAsync;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.application.SpiritGwtApplicationMockImpl;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.presenter.CareProviderSearchPresenterImpl;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.view.CareProviderSearchView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The care provider search presenter outside the browser: a search sends the HPD request without
 * the Location and Organization filters, which it keeps for the client side, and asks for active
 * entries only. The RPC service records its calls and does not answer.
 */
class CareProviderSearchPresenterTest {

	/** Calls to the view and the RPC service: method name, then its first argument. */
	static final List<Object[]> calls = new ArrayList<>();

	@SuppressWarnings("unchecked")
	static <T> T recorder(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			calls.add(new Object[] { method.getName(), (args == null) ? null : args[0] });
			return (method.getReturnType() == boolean.class) ? false : null;
		});
	}

	static void register(Class<?> type, Object instance) {
		ServerGwtBridge.getInstance().register(type, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				return (T) ((instance instanceof Class) ? tryCreate((Class<?>) instance) : instance);
			}
		});
	}

	@Test
	void searchSendsActiveEntriesOnlyAndKeepsLocationAndOrganizationFiltersForTheClient() throws Exception {
		register(ClientFactory.class, ClientFactoryImpl.class);
		register(EhrRS_HpdConsumer.class, recorder(EhrRS_HpdConsumerAsync.class));
		// The RPC proxy is made once per JVM; another test class may have made it already.
		Field instance = EhrRS_HpdConsumer.Util.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		new SpiritGwtApplicationAccess(new SpiritGwtApplicationMockImpl());
		CareProviderSearchView view = recorder(CareProviderSearchView.class);
		CareProviderSearchPresenterImpl presenter = new CareProviderSearchPresenterImpl(new SimpleEventBus(), null, null, view);

		HpdSearchRequest request = new HpdSearchRequest("HealthcareService");
		request.addParameter("name", new HpdStringValue("Klinik"));
		request.addParameter("location.address-city", new HpdStringValue("Wien"));
		request.addParameter("Organization.name", new HpdStringValue("Ber*"));
		presenter.searchHealthcareService(request, true);

		HpdSearchRequest sent = null;
		for (Object[] call : calls) {
			if (call[0].equals("search")) {
				sent = (HpdSearchRequest) call[1];
			}
			assertTrue(!call[0].equals("reset"), "a refresh leaves the view as it is");
		}
		assertEquals(Set.of("name", "active"), sent.getParameterMap().keySet());
		assertEquals("true", ((HpdStringValue) sent.getParameterMap().get("active").get(0)).getValue());
	}
}
