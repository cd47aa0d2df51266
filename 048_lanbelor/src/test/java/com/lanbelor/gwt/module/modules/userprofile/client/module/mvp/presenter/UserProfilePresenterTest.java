/*
 * Runs the user profile presenter on a plain JVM: GWT's server bridge hands out ClientFactoryImpl
 * and a recording proxy for the user profile service, and the view is a recorder too. The service
 * recorder answers each callback at once with whatever user holds at that moment, so the test
 * swaps user between the first activation and the query event. shownUsers then lists what reached
 * the view's setUserData, in order.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.presenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gwt.core.server.ServerGwtBridge;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.base.plugin.userprofile.gwt.remoting.client.EhrRS_UserProfile;
import com.lanbelor.ehr.base.plugin.userprofile.gwt.remoting.client.EhrRS_UserProfileAsync;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.module.modules.userprofile.client.event.QueryUserProfileDataEvent;
import com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.view.UserProfileView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The user profile presenter outside the browser: it shows the logged-in user that the user profile
 * service answers, on the first activation and again on a QueryUserProfileDataEvent.
 */
class UserProfilePresenterTest {

	/**
	 * calls is shared by every recorder; user is the object each answered callback receives.
	 */
	static final List<Object[]> calls = new ArrayList<>();
	static KeycloakUserResponse user;

	@BeforeAll
	static void bind() {
		// Both the interface and the implementation class are registered, so either creation
		// request gets a new ClientFactoryImpl.
		register(ClientFactory.class, ClientFactoryImpl::new);
		register(ClientFactoryImpl.class, ClientFactoryImpl::new);
		register(EhrRS_UserProfile.class, () -> recorder(EhrRS_UserProfileAsync.class));
	}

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
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			calls.add(new Object[] { method.getName(), args });
			// Only a call whose last argument is an AsyncCallback is answered, synchronously,
			// before the proxied method returns; other calls just return null.
			if (args != null && args[args.length - 1] instanceof AsyncCallback) {
				((AsyncCallback<Object>) args[args.length - 1]).onSuccess(user);
			}
			return null;
		});
	}

	static List<Object> shownUsers() {
		List<Object> shown = new ArrayList<>();
		for (Object[] call : calls) {
			if (call[0].equals("setUserData")) {
				// setUserData's first argument is the user shown.
				shown.add(((Object[]) call[1])[0]);
			}
		}
		return shown;
	}

	@Test
	void loggedInUserIsShownOnFirstActivationAndOnQuery() throws Exception {
		EventBus eventBus = new SimpleEventBus();
		UserProfilePresenterImpl presenter = new UserProfilePresenterImpl(eventBus, null, null, recorder(UserProfileView.class));
		List<Boolean> activated = new ArrayList<>();
		// Distinct instances let assertSame tell which answer each display came from.
		KeycloakUserResponse first = new KeycloakUserResponse();
		user = first;

		presenter.onFirstActivate(new AsyncCallback<Boolean>() {
			public void onSuccess(Boolean result) {
				activated.add(result);
			}

			public void onFailure(Throwable caught) {
			}
		});
		KeycloakUserResponse changed = new KeycloakUserResponse();
		user = changed;
		eventBus.fireEvent(new QueryUserProfileDataEvent());

		// onFirstActivate must report success exactly once.
		assertEquals(List.of(true), activated);
		List<Object> shown = shownUsers();
		assertEquals(2, shown.size());
		assertSame(first, shown.get(0));
		assertSame(changed, shown.get(1));
	}
}
