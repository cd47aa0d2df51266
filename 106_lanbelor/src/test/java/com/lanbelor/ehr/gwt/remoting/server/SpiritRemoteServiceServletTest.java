/*
 * Exercises SpiritRemoteServiceServlet without a container: each TestServlet gets a fake config
 * and a fake request bound to a chosen HTTP session id. The tests then call processCall, the
 * session lookup and an error-code handler directly. EhrBaseTestApp.start runs once before all
 * tests, and the tests register their sessions in the shared EhrApplication instance.
 */
package com.lanbelor.ehr.gwt.remoting.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestRq;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestRsp;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrAsyncSession;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.FakeServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.util.UtilEhrResponseDetail;
import com.lanbelor.translog.soap.STLSoap;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The RPC servlet base of the EhrRS_*Impl services, called with fake requests.
 */
class SpiritRemoteServiceServletTest {

	/** An EhrRS_*Impl as the parts write them, serving the request of the test. */
	static class TestServlet extends SpiritRemoteServiceServlet {
		private static final long serialVersionUID = 1L;

		/**
		 * The fake request is set on the constructing thread's ThreadLocal, so calls made on
		 * another thread would not see it.
		 */
		TestServlet(String httpSessionId) throws Exception {
			init(FakeServlet.config(Map.of()));
			perThreadRequest = new ThreadLocal<>();
			// The user-agent header given here is what createEhrBasePluginConnectionContext
			// reports back as the context's user agent.
			perThreadRequest.set(FakeServlet.request(FakeServlet.session(httpSessionId), Map.of("user-agent", "gwt-test", "X-GWT-Permutation", "HOSTED")));
		}
	}

	@BeforeAll
	static void start() throws Exception {
		EhrBaseTestApp.start();
	}

	@Test
	void failedCallIsAnsweredWithAGenericMessage() throws Exception {
		// The payload names a service class that does not exist, so the call fails. The answer
		// must be a GWT exception response with the generic message and the
		// IncompatibleRemoteServiceException type.
		String rsp = new TestServlet("rpc-none").processCall("7|0|4|http://localhost/mod/|ABCDEF|com.example.NoSuchService|hello|1|2|3|4|0|");

		assertTrue(rsp.startsWith("//EX"), rsp);
		assertTrue(rsp.contains("\"Ein unerwarteter Fehler ist aufgetreten ("), rsp);
		assertTrue(rsp.contains("[\"com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException/"), rsp);
	}

	@Test
	void callFindsTheEhrSessionOfItsHttpSession() throws Exception {
		// Two sessions are registered, a plain one under rpc-s1 and an async one under rpc-async.
		// The lookup finds the plain one, fails for an unregistered id with a message naming that
		// id, and refuses the async one with the SECURITY action.
		EhrSessionBase session = new EhrPlainSession("rpc-s1");
		EhrApplication.getInstance().addEhrSession(session);
		EhrApplication.getInstance().addEhrSession(new EhrAsyncSession("rpc-async"));

		TestServlet servlet = new TestServlet("rpc-s1");
		EhrBasePluginConnectionContext ctx = servlet.createEhrBasePluginConnectionContext();

		assertSame(session, servlet.getEhrSession());
		assertEquals("rpc-s1", ctx.getSessionId());
		assertEquals("gwt-test", ctx.getUserAgent());
		EhrException missing = assertThrows(EhrException.class, () -> new TestServlet("rpc-missing").getEhrSession());
		assertEquals("Session for id 'rpc-missing' does not exist", missing.getMessage());
		EhrException async = assertThrows(EhrException.class, () -> new TestServlet("rpc-async").getEhrSession());
		assertEquals(EhrExceptionCode.SECURITY.getAction(), async.getExceptionCode().getAction());
	}

	@Test
	void missingSessionBecomesAnErrorResponse() throws Exception {
		TestServlet gone = new TestServlet("rpc-gone");
		// The handler throws PLUGIN_EXECUTE for the text "other". For any other text it looks up
		// the session rpc-gone, which is never registered.
		SpiritRemoteServiceEhrBaseErrorCodeHandler<EhrBaseTestRsp, EhrBaseTestRq> handler =
				new SpiritRemoteServiceEhrBaseErrorCodeHandler<EhrBaseTestRsp, EhrBaseTestRq>(EhrBaseTestRsp.class) {
					@Override
					protected EhrBaseTestRsp _onAction(EhrBaseTestRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
							throws EhrException {
						if ("other".equals(rq.text))
							throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "other failure");
						gone.getEhrSession();
						return new EhrBaseTestRsp();
					}
				};

		// The missing-session exception comes back as a response whose first error is 0001.004.
		// The other failure is not caught and propagates from onAction. Null context and STLSoap
		// are accepted here.
		EhrBaseTestRsp rsp = handler.onAction(new EhrBaseTestRq("x"), null, null);

		assertEquals("0001.004", UtilEhrResponseDetail.getErrors(rsp).get(0));
		assertThrows(EhrException.class, () -> handler.onAction(new EhrBaseTestRq("other"), null, null));
	}
}
