package com.lanbelor.hsb;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.susi.hl7.v2.http.srv.service.HttpV2Service;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start of the Health Service Bus: after SpiritHealthServiceBusCfgImpl.init() a configuration may hold the bus
 * under its alias and the services of the registered modules, and SpiritHealthServiceBusMain starts them all.
 */
class SpiritHealthServiceBusTest {

	@Test
	void startsTheBusWithTheServicesOfTheRegisteredModules(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("HSBModules.xml");
		Files.writeString(file, "<SpiritHealthServiceBusCfgImpl key='HSBModules'>"
				+ "<SpiritHSB key='bus' host='localhost' port='0' path='/hsb'/>"
				+ "<HttpV2Service key='v2http' host='localhost' port='0' path='/'/>"
				+ "</SpiritHealthServiceBusCfgImpl>");
		SpiritHealthServiceBusCfgImpl.init();
		SpiritHealthServiceBusMain main = new SpiritHealthServiceBusMain(new String[] {file.toString()}, SpiritHealthServiceBus.class, "HSBModules");
		main.start();
		try {
			assertEquals(1, main.services().size());
			assertEquals("bus", main.services().get(0).getKey());
			assertTrue(main.services().get(0).port() > 0);
			COB v2http = new CSAccess<>("HSBModules", null).cs().getIndexMap().get("v2http");
			assertTrue(((HttpV2Service) v2http).port() > 0);
		} finally {
			main.stop();
		}
	}
}
