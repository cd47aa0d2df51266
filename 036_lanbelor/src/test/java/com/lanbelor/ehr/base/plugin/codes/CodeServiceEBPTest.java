/*
 * Starts the test web app once, then gives each test its own session. The test registers the
 * session with the application and casts the CodeServiceEBP plugin access to the interface it
 * exercises: ValueSetAccess, CodeServiceEBPAccess or CodeSystemEBPAccess. The tests compare
 * results as key lists built by keys().
 */
package com.lanbelor.ehr.base.plugin.codes;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSystemRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRq;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRsp;
import com.lanbelor.ehr.base.plugin.codes.data.SpiritDomainRequest;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.sessionprop.SessionProperty;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The code service plugin as the web app runs it: found at start by its PluginCfg.xml, created for a
 * session on first access, each call routed to its handler; the value sets come from the code-system
 * files shipped with the main code (cs/XdsCodes.xml, cs/Base.xml).
 */
class CodeServiceEBPTest {

	/**
	 * All tests share this one application, which is why every test registers a session under a
	 * different id.
	 */
	@BeforeAll
	static void start() throws Exception {
		EhrBaseTestApp.start();
	}

	/**
	 * The session is registered with EhrApplication before any getPluginAccess call; every test
	 * calls newSession first.
	 */
	private static EhrSessionBase newSession(String id) throws Exception {
		EhrSessionBase session = new EhrPlainSession(id);
		EhrApplication.getInstance().addEhrSession(session);
		return session;
	}

	/**
	 * Keys are taken in the order iteratorCodes yields them, which matters where a test compares a
	 * whole list with assertEquals.
	 */
	private static List<String> keys(SchemeSet ss) {
		List<String> keys = new ArrayList<String>();
		for (Code c : ss.iteratorCodes())
			keys.add(c.getKey());
		return keys;
	}

	@Test
	void valueSetRequestAnswersTheCodesOfItsData() throws Exception {
		ValueSetAccess access = (ValueSetAccess) newSession("codes-s1").getPluginAccess("CodeServiceEBP");

		// One scheme set is asked for by definition and one by name. The answer holds them in that
		// order: ClassCodes at index 0 and ConfidentialityCode at index 1.
		SchemeSetRsp rsp = access.getSchemeSet(new SchemeSetRq(CSDefinition.XdsCodes, new SchemeSetDefinition[] {SchemeSetDefinition.ClassCodes},
				new String[] {"ConfidentialityCode"}), null, null);

		assertEquals(2, rsp.getSchemeSet().size());
		assertTrue(keys(rsp.getSchemeSet().get(0)).containsAll(List.of("11490-0", "11502-2", "18748-4", "34133-9")));
		assertEquals("Laboratory report", rsp.getSchemeSet().get(0).getCodeNN("11502-2").getDisplay());
		assertTrue(keys(rsp.getSchemeSet().get(1)).containsAll(List.of("N", "R", "V")));
	}

	@Test
	void codeSetIsFilteredByTextAndAttributesAndCutAtMaxResults() throws Exception {
		ValueSetAccess access = (ValueSetAccess) newSession("codes-s2").getPluginAccess("CodeServiceEBP");

		// three type codes hold "summary" in their display
		CodeSetRsp cut = access.getCodeSet(new CodeSetRq(CSDefinition.XdsCodes, SchemeSetDefinition.TypeCodes, "SUMMARY", 2, null, "en",
				new String[] {"display"}), null, null);
		CodeSetRsp all = access.getCodeSet(new CodeSetRq(CSDefinition.XdsCodes, SchemeSetDefinition.TypeCodes, "summary", 10, null, "en",
				new String[] {"display"}), null, null);
		CodeSetRsp both = access.getCodeSet(new CodeSetRq(CSDefinition.XdsCodes, SchemeSetDefinition.ClassCodes, "1", 10,
				Map.of("display", "report"), "en", new String[] {"key"}), null, null);

		// Three matches against a limit of 2 give two codes and set the truncation flag. The same
		// search with a limit of 10 returns all three and leaves the flag off, so the text match
		// ignores case ("SUMMARY" versus "summary").
		assertEquals(2, keys(cut.getSchemeSet()).size());
		assertTrue(cut.isResultTruncated());
		assertTrue(keys(all.getSchemeSet()).containsAll(List.of("11490-0", "18842-5", "60591-5")));
		// "11502-2" is displayed as "Laboratory report", which does not contain "summary".
		assertFalse(keys(all.getSchemeSet()).contains("11502-2"));
		assertFalse(all.isResultTruncated());
		assertTrue(keys(both.getSchemeSet()).contains("11502-2"));
		// In the combined query the text is searched in the key and the attribute map adds a
		// display condition. Every returned code must meet both.
		for (Code c : both.getSchemeSet().iteratorCodes())
			assertTrue(c.getKey().contains("1") && c.getDisplay().toLowerCase().contains("report"), c.getKey());
		// a blank text is no text: the attributes alone filter
		CodeSetRsp blank = access.getCodeSet(new CodeSetRq(CSDefinition.XdsCodes, SchemeSetDefinition.ClassCodes, " ", 10,
				Map.of("display", "report"), "en", new String[] {"key"}), null, null);
		assertTrue(keys(blank.getSchemeSet()).contains("11502-2"));
		// An unknown scheme set name fails with EhrException instead of giving an empty answer.
		assertThrows(EhrException.class, () -> access.getSchemeSet(new SchemeSetRq(CSDefinition.XdsCodes, null, new String[] {"NoSuchSet"}), null, null));
	}

	@Test
	void sessionPropertiesAndCodeSystemCallsReachTheirHandlers() throws Exception {
		EhrSessionBase session = newSession("codes-s3");
		CodeServiceEBPAccess service = (CodeServiceEBPAccess) session.getPluginAccess("CodeServiceEBP");
		SessionPropRq rq = new SessionPropRq();
		rq.getListPropsDefinedAddSet().add(new SessionProperty("BOOL_useHL7v3Style", "true"));
		service.setSessionProperties(rq, null, null);
		SessionPropRq add = new SessionPropRq();
		add.getListPropsDefinedAddSet().add(new SessionProperty("BOOL_useHL7v3Style", "false"));
		add.getListPropsDefinedAddSet().add(new SessionProperty("stlSearcherID", "s-1"));
		// Adding a property whose name is already set keeps the old value: the list below still
		// shows BOOL_useHL7v3Style=true, while the new stlSearcherID is appended.
		service.addSessionProperties(add, null, null);

		SessionPropRsp listed = service.listSessionProperties(new SessionPropRq(), null, null);
		// Removing with the first request's property leaves only stlSearcherID, and the answer
		// carries the properties that remain.
		SessionPropRsp removed = service.removeSessionProperties(rq, null, null);

		assertEquals("[BOOL_useHL7v3Style=true, stlSearcherID=s-1]", listed.getListProps().toString());
		assertEquals("[stlSearcherID=s-1]", removed.getListProps().toString());

		// The same plugin access object also implements CodeSystemEBPAccess, so the cast reaches
		// CodeSystemHandler.
		CodeSystemEBPAccess codeSystems = (CodeSystemEBPAccess) service;
		assertEquals("XdsCodes", codeSystems.getCodeSystem(new CodeSystemRq(CSDefinition.XdsCodes), null, null).getCodeSystem().getKey());
		assertTrue(codeSystems.addPIDomain(new SpiritDomainRequest("1.2.3.999.1", "Test domain"), null, null).isAdded());
		assertFalse(codeSystems.addPIDomain(new SpiritDomainRequest("1.2.3.999.1", "Test domain"), null, null).isAdded());
		SchemeSetRsp domains = ((ValueSetAccess) service).getSchemeSet(new SchemeSetRq(CSDefinition.Base,
				new SchemeSetDefinition[] {SchemeSetDefinition.XdsDomains}), null, null);
		// The domain added above follows the two domains read from the file.
		assertEquals(List.of("1.2.3.4", "1.2.40.0.10.1.4.3.1", "1.2.3.999.1"), keys(domains.getSchemeSet().get(0)));
	}

	@Test
	void servletExecuterOfTheSessionAcceptsOnlyItsAction() throws Exception {
		EhrSessionBase session = newSession("codes-s4");
		// The plugin access is fetched first, because the plugin is created for a session on first
		// access.
		session.getPluginAccess("CodeServiceEBP");
		EhrBasePluginServletExecuter exec = session.getServletExecuter("CodeServiceAction", new STLSoapSysOut());

		assertDoesNotThrow(() -> exec.executeServletRequest(loaderData("CodeServiceAction"), session, new STLSoapSysOut()));
		// Action names are compared case-sensitively: the lower-case form is rejected with
		// EhrException.
		assertThrows(EhrException.class, () -> exec.executeServletRequest(loaderData("codeserviceaction"), session, new STLSoapSysOut()));
	}

	/**
	 * The callbacks do nothing; only the Act request parameter is set, which is all the executer
	 * is tested on.
	 */
	private static LoaderData loaderData(String act) {
		LoaderData ld = new LoaderData() {
			@Override
			public void onSetContentType(String contentType) {
			}

			@Override
			public void onSetFileName(String s) {
			}
		};
		ld.setRequestParameterMap(Map.of("Act", new String[] {act}));
		return ld;
	}
}
