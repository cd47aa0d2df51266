/*
 * Tests two notification services that keep per-user read flags as a list of ids, each followed by
 * ;. One service reads and writes a notifications XML file. The other works on an in-memory H2
 * database in Oracle mode, whose connection and edit roles are named in that file. Before each
 * test a temporary config directory is set and a fake request is built: its session holds an xcn
 * value whose first ^-separated part is the user id, and its session id links to an EHR session
 * registered with the EHR application. That session's user is a proxy whose login role comes from
 * the role field. Services get the request through a per-thread field set in an initialiser, and
 * the helpers find the user's element by id in the returned XML to read its read attribute.
 */
package com.lanbelor.gwt.notifications.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.gwt.ServletFakes;
import com.lanbelor.xml.reader.XmlReader;

import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Read flags of notifications: in the notifications.xml file (NotificationsFileServiceImpl) and in
 * the notifications DB (NotificationsServiceImpl, on H2 in Oracle mode); the DB's notifications are
 * changed by a user whose login role (in the EHR session) is one of the edit roles.
 */
class NotificationsServicesTest {

	/**
	 * A fresh temporary directory for each test, so each test starts with its own notifications
	 * file.
	 */
	@TempDir
	Path cfg;

	/**
	 * Closed after each test to undo the config directory set in configuration.
	 */
	private AutoCloseable cfgDir;

	@AfterEach
	void restoreCfgDir() throws Exception {
		cfgDir.close();
	}

	private Path notificationsFile;

	private HttpServletRequest request;

	/** The login role of the user of the request's EHR session. */
	private String role = "Admin";

	@BeforeAll
	static void start() throws Exception {
		// Started once for the class so that the EHR application exists before sessions are added
		// to it.
		EhrBaseTestApp.start();
	}

	@BeforeEach
	void configuration() throws Exception {
		cfgDir = ServletFakes.spiritCfgDir(cfg.toString());
		notificationsFile = Files.createDirectories(cfg.resolve("notifications/App")).resolve("notifications.xml");
		ServletFakes.Request fake = new ServletFakes.Request();
		fake.session.put("xcn", "jdoe^Doe^John");
		// The identity hash of the test instance gives each test its own session id, so it finds
		// its own EHR session rather than one from an earlier test.
		fake.sessionId = "notifications-" + System.identityHashCode(this);
		EhrSessionBase ehrSession = new EhrPlainSession(fake.sessionId);
		ehrSession.setUsr((EhrBaseUser) Proxy.newProxyInstance(EhrBaseUser.class.getClassLoader(), new Class<?>[] { EhrBaseUser.class },
				(p, m, a) -> "getLoginRole".equals(m.getName()) ? role : "hashCode".equals(m.getName()) ? System.identityHashCode(p) : null));
		// Registering the session lets the services find it by the request's session id and read
		// the user's role from it.
		EhrApplication.getInstance().addEhrSession(ehrSession);
		request = fake.create();
	}

	/** The element of the user of the id, found by its id as the notifications screen finds it. */
	private static Element user(String xml, String id) throws Exception {
		Document document = new XmlReader().read(xml);
		// The XPath matches any element with that id attribute, whatever the element is called.
		return (Element) XPathFactory.newInstance().newXPath().evaluate("//*[@id='" + id + "']", document, XPathConstants.NODE);
	}

	private static Element user(String xml) throws Exception {
		return user(xml, "jdoe");
	}

	@Test
	void readFlagsAreKeptPerUserInTheFile() throws Exception {
		Files.writeString(notificationsFile, "<notifications><notification id=\"c1\" label=\"General\">"
				+ "<text id=\"n1\">Maintenance on Monday</text><text id=\"n2\">New release</text></notification></notifications>");
		NotificationsFileServiceImpl service = new NotificationsFileServiceImpl() {
			private static final long serialVersionUID = 1L;
			{
				perThreadRequest = new ThreadLocal<>();
				perThreadRequest.set(request);
			}
		};
		service.init(ServletFakes.config(Map.of("applicationName", "App"), Map.of(), Map.of()));

		// readNotification returns the whole XML, in which the user's read list now holds n1.
		assertEquals("n1;", user(service.readNotification("n1")).getAttribute("read"));
		assertEquals("n1;", user(service.loadNotifications()).getAttribute("read"));
		assertEquals("n1;n2;", user(service.readAllNotification()).getAttribute("read"));
		service.unreadNotification("n1");
		// Reading the file directly shows that unreading rewrote it and left only n2.
		assertEquals("n2;", user(Files.readString(notificationsFile)).getAttribute("read"));
		// an id that is part of an id already read is marked read too
		service.readNotification("n11");
		// Reading n1 after n11 still appends n1 as its own entry, giving n2;n11;n1;.
		assertEquals("n2;n11;n1;", user(service.readNotification("n1")).getAttribute("read"));
		// the file names no edit roles, so nobody writes it
		assertThrows(Exception.class, () -> service.writeNotification("<notifications/>"));
		// The content of the file survives the refused write.
		assertTrue(Files.readString(notificationsFile).contains("Maintenance on Monday"));
	}

	/** The DB service of the application App, whose notifications are in the H2 DB of the name. */
	private NotificationsServiceImpl dbService(String database) throws Exception {
		// Each test passes its own database name so their data stays apart; DB_CLOSE_DELAY=-1
		// keeps the in-memory database alive between connections, and INIT runs the schema script
		// from the classpath when a connection opens.
		Files.writeString(notificationsFile, "<notifications application=\"App\" editRoles=\"Admin\""
				+ " DBConnection=\"jdbc:h2:mem:" + database + ";MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:notifications/notifications-h2.sql'\""
				+ " DBUser=\"spirit\" DBPassword=\"spirit\"><notification label=\"General\"/><notification label=\"Technical\"/></notifications>");
		// The initialiser runs at construction, so the request is in place before init reads the
		// file.
		NotificationsServiceImpl service = new NotificationsServiceImpl() {
			private static final long serialVersionUID = 1L;
			{
				perThreadRequest = new ThreadLocal<>();
				perThreadRequest.set(request);
			}
		};
		service.init(ServletFakes.config(Map.of("applicationName", "App"), Map.of(), Map.of()));
		return service;
	}

	@Test
	void notificationsComeFromTheDatabase() throws Exception {
		NotificationsServiceImpl service = dbService("notifications");

		// the first load creates the application and its categories in the DB
		Document notifications = new XmlReader().read(service.loadNotifications());
		// The edit roles from the file come back on the root element.
		assertEquals("Admin", notifications.getDocumentElement().getAttribute("editRoles"));
		// Categories come back in the file's order, General first.
		Element general = (Element) notifications.getElementsByTagName("notification").item(0);
		assertEquals("General", general.getAttribute("label"));
		assertEquals(2, notifications.getElementsByTagName("notification").getLength());

		// createMessage returns the message's primary key, which then serves as the id in read
		// flags.
		String messagePK = service.createMessage(general.getAttribute("id"), "Maintenance on Monday");
		String read = service.readNotification(messagePK);
		assertEquals(messagePK + ";", user(read).getAttribute("read"));
		assertTrue(read.contains("Maintenance on Monday"));

		service.unreadNotification(messagePK);
		// DOM getAttribute gives an empty string for an empty and for a missing attribute alike,
		// so either state passes.
		assertEquals("", user(service.loadNotifications()).getAttribute("read"));
		// The DB service takes the ids to mark as a list, unlike the file service, which takes
		// none.
		service.readAllNotification(List.of(messagePK));
		assertFalse(user(service.loadNotifications()).getAttribute("read").isEmpty());
	}

	@Test
	void aUserWhoseIdIsANumberGetsTheNotifications() throws Exception {
		// The user id becomes 4711 before the service is built, so the user's element is found by
		// that numeric id.
		request.getSession().setAttribute("xcn", "4711^Doe^John");
		NotificationsServiceImpl service = dbService("notifications-number");
		Element general = (Element) new XmlReader().read(service.loadNotifications()).getElementsByTagName("notification").item(0);

		String messagePK = service.createMessage(general.getAttribute("id"), "Maintenance on Monday");
		assertEquals(messagePK + ";", user(service.readNotification(messagePK), "4711").getAttribute("read"));
	}

	@Test
	void aUserWithoutAnEditRoleChangesNothing() throws Exception {
		NotificationsServiceImpl service = dbService("notifications-roles");
		Element general = (Element) new XmlReader().read(service.loadNotifications()).getElementsByTagName("notification").item(0);

		// The change takes effect because the proxy reads role on each call.
		role = "Doctor";
		assertThrows(Exception.class, () -> service.createMessage(general.getAttribute("id"), "Maintenance on Monday"));
		assertThrows(Exception.class, () -> service.deleteCategory(general.getAttribute("id")));

		Document notifications = new XmlReader().read(service.loadNotifications());
		assertEquals(2, notifications.getElementsByTagName("notification").getLength());
		// Neither the message was added nor the category deleted: both categories remain and the
		// first has no text elements.
		assertEquals(0, ((Element) notifications.getElementsByTagName("notification").item(0)).getElementsByTagName("text").getLength());
	}
}
