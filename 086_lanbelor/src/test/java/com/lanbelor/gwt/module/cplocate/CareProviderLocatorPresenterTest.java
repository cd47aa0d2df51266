/*
 * The presenter is built on the JVM: ServerGwtBridge answers GWT.create for the client factory and
 * the HPD consumer service, and a dynamic proxy stands for both the async service and the view.
 * The service proxy adds each request passed to search to searches and never calls back, so only
 * the outgoing requests are checked. A request with a location.* parameter first yields a Location
 * search with the prefix removed, and that parameter leaves the original request. A request
 * without one goes straight out as the Organization search.
 */
package com.lanbelor.gwt.module.cplocate;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
import com.lanbelor.gwt.module.cplocate.client.module.mvp.presenter.CareProviderLocatorPresenterImpl;
import com.lanbelor.gwt.module.cplocate.client.module.mvp.view.CareProviderLocatorView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The care provider locator presenter outside the browser: a search with Location fields first
 * queries the Locations (the organization search waits for their ids), one without them queries
 * the Organizations at once. The RPC service records its calls and does not answer.
 */
class CareProviderLocatorPresenterTest {

	/**
	 * Static, so the proxies can reach it; it holds every search request across both calls of the
	 * test, in order.
	 */
	static final List<HpdSearchRequest> searches = new ArrayList<>();

	/**
	 * Every method returns false when it returns boolean and null otherwise; a call named "search"
	 * also records its first argument.
	 */
	@SuppressWarnings("unchecked")
	static <T> T recorder(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().equals("search")) {
				searches.add((HpdSearchRequest) args[0]);
			}
			return (method.getReturnType() == boolean.class) ? false : null;
		});
	}

	/**
	 * An instance that is a Class is built anew for each GWT.create with tryCreate; any other
	 * object is returned as it is every time.
	 */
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
	void searchRunsTheLocationPreQueryFirstAndOtherwiseTheOrganizationSearch() throws Exception {
		register(ClientFactory.class, ClientFactoryImpl.class);
		// GWT.create of the service interface yields the async recorder, so its searches land in
		// searches.
		register(EhrRS_HpdConsumer.class, recorder(EhrRS_HpdConsumerAsync.class));
		// The RPC proxy is made once per JVM; another test class may have made it already.
		Field instance = EhrRS_HpdConsumer.Util.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the cached proxy makes the next lookup go through GWT.create and so pick up the
		// registration above.
		instance.set(null, null);
		// Only the constructor's effect matters; the object itself is dropped.
		new SpiritGwtApplicationAccess(new SpiritGwtApplicationMockImpl());
		// The view is a recorder as well, so whatever the presenter shows on it is ignored.
		CareProviderLocatorPresenterImpl presenter = new CareProviderLocatorPresenterImpl(new SimpleEventBus(), null, null, recorder(CareProviderLocatorView.class));

		HpdSearchRequest request = new HpdSearchRequest("Organization");
		request.addParameter("name", new HpdStringValue("Klinik"));
		request.addParameter("location.address-city", new HpdStringValue("Wien"));
		// With location.address-city present, only the Location search goes out; the Organization
		// search would wait for its result, which never comes.
		presenter.search(request, true);

		assertEquals(1, searches.size());
		assertEquals("Location", searches.get(0).getResource());
		// The "location." prefix is removed: the Location search carries address-city, and the
		// original request is left with name alone.
		assertEquals(Set.of("address-city"), searches.get(0).getParameterMap().keySet());
		assertEquals(Set.of("name"), request.getParameterMap().keySet());

		HpdSearchRequest plain = new HpdSearchRequest("Organization");
		plain.addParameter("name", new HpdStringValue("Klinik"));
		// No location parameter, so the second recorded request is the Organization search itself,
		// with only name.
		presenter.search(plain, true);

		assertEquals(2, searches.size());
		assertEquals(Set.of("name"), searches.get(1).getParameterMap().keySet());
	}
}
