package com.lanbelor.gwt.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gwt.core.server.ServerGwtBridge;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.modulefactory.ModuleFactoryInactive;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.startup.ModuleStartupHandlerBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The module tree of ModuleBase (sub modules, global modules, shared configuration ids, startup
 * handlers), the activation without presenter and the inactive module factory.
 */
class ModuleBaseTest {

	/**
	 * GWT.create outside the browser: the server bridge binds ClientFactory to ClientFactoryImpl
	 * (as the module file does) and creates other classes with new.
	 */
	@BeforeAll
	static void bindClientFactory() {
		ServerGwtBridge.getInstance().register(ClientFactory.class, new ServerGwtBridge.ClassInstantiatorBase() {

			@Override
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				@SuppressWarnings("unchecked")
				T created = (T) tryCreate(ClientFactoryImpl.class);
				return created;
			}
		});
	}

	/** A module with a fixed id and no presenter. */
	static class TestModule<P extends Presenter<P, ?>> extends ModuleBase<P> {

		TestModule(String id) {
			super(id);
		}

		@Override
		public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		}

		@Override
		public String getAuthorizationRule() {
			return null;
		}

		@Override
		protected P createPresenter() {
			return null;
		}
	}

	@Test
	void subModulesAreRegisteredUnderTheirParentAndShareItsConfigurationId() {
		TestModule<?> parent = new TestModule<>("parent");
		TestModule<?> child = new TestModule<>("child");
		TestModule<?> grandChild = new TestModule<>("grandChild");

		parent.addSubModuleToRegiste(child, true);
		child.addSubModuleToRegisteSharedConfiguration(grandChild);

		assertSame(parent, child.getParentModule());
		assertFalse(child.isMainModule());
		assertEquals(1, parent.getSubModulesToRegister().size());
		// Shared ids resolve up the chain to the first module that does not share.
		assertEquals("parent", grandChild.getConfigurationId());

		// A second sub module with the same id is refused, and the module is left unchanged.
		TestModule<?> duplicate = new TestModule<>("child");
		assertThrows(IllegalArgumentException.class, () -> parent.addSubModuleToRegiste(duplicate, false));
		assertNull(duplicate.getParentModule());
		assertTrue(duplicate.isMainModule());

		// Sharing without a parent cannot resolve an id.
		TestModule<?> orphan = new TestModule<>("orphan");
		orphan.setUseConfigurationIdFromParent(true);
		assertThrows(IllegalStateException.class, orphan::getConfigurationId);
	}

	@Test
	void globalModuleOnlyAcceptsRegisteredParents() {
		TestModule<?> application = new TestModule<>("application");
		TestModule<?> other = new TestModule<>("other");
		TestModule<?> global = new TestModule<>("global");

		application.addGlobalModuleToRegister(global);
		assertTrue(global.isGlobalModule());
		assertFalse(global.isMainModule());

		global.setParentModule(application);
		assertSame(application, global.getParentModule());
		// A parent that the global module was not registered with is ignored.
		global.setParentModule(other);
		assertSame(application, global.getParentModule());
		global.setParentModule(null);
		assertNull(global.getParentModule());
	}

	@Test
	void firstStartupHandlerOfAnIdIsKept() {
		TestModule<?> module = new TestModule<>("module");
		ModuleStartupHandlerBase first = new TestStartupHandler("handler", module);
		ModuleStartupHandlerBase second = new TestStartupHandler("handler", module);

		module.registerStartupHandler(first);
		module.registerStartupHandler(second);
		module.registerStartupHandler(null);

		assertEquals(1, module.getStartupHandlers().size());
		assertSame(first, module.getStartupHandlers().get("handler"));
	}

	@Test
	void withoutPresenterActivationIsRefused() {
		TestModule<?> module = new TestModule<>("module");
		List<Boolean> answers = new ArrayList<>();

		module.allowActivation(new AsyncCallback<Boolean>() {

			@Override
			public void onFailure(Throwable caught) {
			}

			@Override
			public void onSuccess(Boolean result) {
				answers.add(result);
			}
		});

		assertEquals(List.of(false), answers);
	}

	@Test
	void inactiveFactoryHasNoModules() {
		assertTrue(new ModuleFactoryInactive().getModules().isEmpty());
	}

	static class TestStartupHandler extends ModuleStartupHandlerBase {

		TestStartupHandler(String id, Module<? extends Presenter<?, ?>> module) {
			super(id, module);
		}

		@Override
		public void execute(AsyncCallback<Boolean> callback) {
			callback.onSuccess(true);
		}
	}
}
