/*
 * Runs A2R2PresenterImpl on the JVM without a browser. A @BeforeAll hook registers two
 * instantiators with GWT's ServerGwtBridge: ClientFactory is answered with a ClientFactoryImpl,
 * and EhrRS_ValueSet with a dynamic proxy of its async interface. That proxy stores each call's
 * first argument in the static requests map, keyed by method name. The test fires a
 * LanguageProvideEvent on a SimpleEventBus, then checks the scheme-set request the presenter built
 * and the calls its proxied view received.
 */
package com.lanbelor.gwt.module.a2r2.client.module.mvp.presenter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gwt.core.server.ServerGwtBridge;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.i18n.client.HasDirection;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.gwt.remoting.client.EhrRS_ValueSet;
import com.lanbelor.ehr.base.plugin.codes.gwt.remoting.client.EhrRS_ValueSetAsync;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.module.a2r2.client.module.mvp.view.A2R2View;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The lookup of the healthcare facility type names, run outside the browser: the view records
 * what it is given, the GWT RPC proxy of the code service is created by the server bridge and
 * records the request.
 */
class A2R2PresenterTest {

	/**
	 * Filled only by the async proxy: the key is the invoked method's name and the value its first
	 * argument. The map is static and never cleared, so a second call of the same method replaces
	 * the first entry.
	 */
	static final Map<String, Object> requests = new HashMap<>();

	@BeforeAll
	@SuppressWarnings("unchecked")
	static void bridge() {
		// Registered once for the class, before any presenter exists, so every bridge creation of
		// these classes during the test gets the recording versions.
		ServerGwtBridge.getInstance().register(ClientFactory.class, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				return (T) tryCreate(ClientFactoryImpl.class);
			}
		});
		ServerGwtBridge.getInstance().register(EhrRS_ValueSet.class, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				// The handler returns whatever Map.put returns, which is the previous value or
				// null. Java ignores that result for a void async method.
				return (T) Proxy.newProxyInstance(EhrRS_ValueSetAsync.class.getClassLoader(), new Class<?>[] {EhrRS_ValueSetAsync.class},
						(proxy, method, args) -> requests.put(method.getName(), args[0]));
			}
		});
	}

	@Test
	void aLanguageLoadsTheFacilityTypeNamesInThatLanguageAndReachesTheView() throws Exception {
		Map<String, Object> shown = new HashMap<>();
		// Records the first argument of every view call under the method name, or null for a call
		// without arguments, and returns null to the caller.
		A2R2View view = (A2R2View) Proxy.newProxyInstance(A2R2View.class.getClassLoader(), new Class<?>[] {A2R2View.class}, (proxy, method, args) -> {
			shown.put(method.getName(), args == null ? null : args[0]);
			return null;
		});
		EventBus eventBus = new SimpleEventBus();
		A2R2PresenterImpl presenter = new A2R2PresenterImpl(eventBus, null, null, view);
		LanguageProvideEvent german = new LanguageProvideEvent("de", HasDirection.Direction.LTR, new LanguageProperties());

		// SimpleEventBus dispatches synchronously, so the request and the view calls are already
		// recorded when the assertions below run.
		eventBus.fireEventFromSource(german, presenter);

		SchemeSetRq request = (SchemeSetRq) requests.get("getSchemeSet");
		assertEquals(CSDefinition.XdsCodes, request.getCSDefinition());
		assertArrayEquals(new String[] {"HealthcareFacilityTypeCode"}, request.getSchemeSetKeys());
		assertEquals("de", request.getLang());
		assertSame(german, shown.get("onLanguageChange"));
		assertSame(presenter, shown.get("setPresenter"));
	}
}
