package com.lanbelor.gwt.events.settings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gwt.event.shared.SimpleEventBus;
import com.lanbelor.gwt.settings.client.dataobject.SettingProperties;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Settings over the event bus: a request reaches the settings provider, which answers the
 * requester through the request's callback; a write carries the settings to store.
 */
class SettingsEventsTest {

	@Test
	void requestIsAnsweredToTheRequesterAndWriteCarriesTheSettings() {
		SimpleEventBus eventBus = new SimpleEventBus();
		SettingProperties stored = new SettingProperties();
		List<SettingProperties> loaded = new ArrayList<>();
		List<SettingsWriteEvent> written = new ArrayList<>();
		Object requester = new Object();

		// The provider answers each request with the stored settings.
		eventBus.addHandler(SettingsRequestEvent.TYPE, event -> event.onSettingsLoad(stored));
		eventBus.addHandler(SettingsWriteEvent.TYPE, written::add);

		SettingsRequestEvent request = new SettingsRequestEvent(requester, new String[] { "user" }, "settings.xml") {

			@Override
			public void onSettingsLoad(SettingProperties settings) {
				loaded.add(settings);
			}
		};
		eventBus.fireEvent(request);

		assertEquals(List.of(stored), loaded);
		assertSame(requester, request.getReceiver());
		assertArrayEquals(new String[] { "user" }, request.getPath());
		assertEquals("settings.xml", request.getFile());

		eventBus.fireEvent(new SettingsWriteEvent(stored));

		assertEquals(1, written.size());
		assertSame(stored, written.get(0).getSettingProperties());
	}
}
