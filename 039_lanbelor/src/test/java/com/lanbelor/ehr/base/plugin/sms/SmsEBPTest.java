/*
 * Tests the SMS plugin end to end. An EhrBase test configuration deploys SmsEBP with two SMS
 * configurations, both pointing at a local HTTP server that records each raw query string it
 * receives. Each test gets plugin access through a new plain session, calls the plugin, then
 * checks the last recorded query or the log output. The recorded list is shared by all tests and
 * only grows, so assertions read only its last element or compare its size before and after a
 * call.
 */
package com.lanbelor.ehr.base.plugin.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendTextRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsVerifyCodeRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsVerifyCodeRsp;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SMS plugin as the web app runs it: found by its PluginCfg.xml, configured by an SmsEBP element of
 * the EhrBase configuration (added by the test), sending to an SMS gateway stand-in (HTTP GET on
 * localhost) that keeps the raw query strings it got.
 */
class SmsEBPTest {

	private static EhrApplication app;
	private static EhrBaseTestCfg cfg;
	private static HttpServer gateway;
	/**
	 * The gateway handler runs on the HTTP server's thread, not the test thread, so the list must
	 * be safe to write there and read here.
	 */
	private static final List<String> queries = new CopyOnWriteArrayList<String>();

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		// Port 0 lets the system pick a free port, and backlog 0 uses the system default; the real
		// port is read back when the URL is built.
		gateway = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		gateway.createContext("/sms", exchange -> {
			// The raw query keeps its percent-encoding, so tests compare encoded forms such as %2B
			// for '+' and %20 for a space.
			queries.add(exchange.getRequestURI().getRawQuery());
			byte[] ok = "OK".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, ok.length);
			exchange.getResponseBody().write(ok);
			// Closing the exchange completes the response, so the plugin's GET call returns.
			exchange.close();
		});
		gateway.start();
		cfg.start(() -> gateway.stop(0));
		String url = "http://localhost:" + gateway.getAddress().getPort() + "/sms";
		// The "login" configuration uses 6-digit codes, 2 retries, 2 resends and the template
		// "Your code: %s". The "plain" configuration has codes off and no smsText, so free text is
		// sent unchanged.
		app = cfg.plugin("<SmsEBP key=\"SmsEBP\">"
				+ "<SmsConfiguration key=\"login\" name=\"login\" verificationCodeEnabled=\"true\" useSmsEndpoint=\"true\""
				+ " verificationCodeOriginator=\"Portal\" smsText=\"Your code: %s\" verificationCodeDigits=\"6\""
				+ " verificationCodeRetries=\"2\" verificationCodeResends=\"2\">"
				+ "<WSE key=\"endpointSms\" url=\"" + url + "\"/></SmsConfiguration>"
				+ "<SmsConfiguration key=\"plain\" name=\"plain\" verificationCodeEnabled=\"false\" useSmsEndpoint=\"true\""
				+ " verificationCodeOriginator=\"Portal\">"
				+ "<WSE key=\"endpointSms\" url=\"" + url + "\"/></SmsConfiguration>"
				+ "</SmsEBP>").deploy();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/**
	 * Each test passes its own session id, so its session is registered apart from the other
	 * tests' sessions.
	 */
	private static SmsEBPAccess plugin(String sessionId) throws Exception {
		EhrSessionBase session = new EhrPlainSession(sessionId);
		app.addEhrSession(session);
		return (SmsEBPAccess) session.getPluginAccess(SmsEBPCreator.PLUGIN_NAME);
	}

	/** The code the gateway got in the last SMS ("Your code: 012345"). */
	private static String lastCode() {
		// The regex keeps only the SMS parameter's value. This relies on SMS being the first
		// parameter; otherwise the string is left whole and the assertion below fails. For
		// example, "SMS=Your%20code%3A%20012345&RECEIVER=..." decodes to "Your code: 012345",
		// which yields "012345".
		String sms = URLDecoder.decode(queries.get(queries.size() - 1).replaceAll("^SMS=([^&]*)&.*", "$1"), StandardCharsets.UTF_8);
		assertTrue(sms.matches("Your code: \\d{6}"), sms);
		return sms.substring("Your code: ".length());
	}

	@Test
	void sendsACodeThatVerifiesOnceAndIsBlockedAfterTheResends() throws Exception {
		SmsEBPAccess sms = plugin("sms-s1");
		STLSoapSysOut t = new STLSoapSysOut();

		sms.sendSms(new SmsSendRq("4711", "+43 1 234", "login", "login"), t);
		String query = queries.get(queries.size() - 1);
		// The receiver "+43 1 234" must arrive as %2B43%201%20234, with spaces encoded as %20 and
		// not '+'.
		assertTrue(query.endsWith("&RECEIVER=%2B43%201%20234&ORIGINATOR=Portal"), query);
		String code = lastCode();

		SmsVerifyCodeRq rq = new SmsVerifyCodeRq("4711", "+43 1 234", "login", "login", code);
		rq.setInvalidateAfterValidation(true);
		SmsVerifyCodeRsp rsp = sms.verifyCode(rq, t);
		assertTrue(rsp.getVerificationCodeResult().isValid());
		// invalidated after the success: the code is gone
		assertThrows(EhrException.class, () -> sms.verifyCode(rq, t));

		// a new entry: two sends allowed, the third hits the resend limit (2) and blocks
		sms.sendSms(new SmsSendRq("4711", "+43 1 234", "login", "login"), t);
		// The size is taken after the two allowed sends, so the equality check below proves the
		// blocked third send never reached the gateway.
		sms.sendSms(new SmsSendRq("4711", "+43 1 234", "login", "login"), t);
		int sent = queries.size();
		assertThrows(EhrException.class, () -> sms.sendSms(new SmsSendRq("4711", "+43 1 234", "login", "login"), t));
		assertEquals(sent, queries.size());
	}

	@Test
	void theSentCodeIsNotWrittenToTheTransactionLog() throws Exception {
		SmsEBPAccess sms = plugin("sms-s4");
		StringBuffer log = new StringBuffer();
		// The appender collects each formatted message of the transaction log logger into the
		// buffer.
		AbstractAppender appender = new AbstractAppender("sms-log", null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(LogEvent event) {
				log.append(event.getMessage().getFormattedMessage()).append('\n');
			}
		};
		appender.start();
		// The current level is saved so the finally block can restore it.
		Level level = LogManager.getLogger("com.lanbelor.translog").getLevel();
		Configurator.setLevel("com.lanbelor.translog", Level.INFO);
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		context.getConfiguration().getLoggerConfig("com.lanbelor.translog").addAppender(appender, Level.INFO, null);
		// updateLoggers applies the new level and appender to live loggers; without it, the send's
		// log lines might not reach the appender.
		context.updateLoggers();
		try {
			sms.sendSms(new SmsSendRq("8", "0664 2", "login", "login"), new STLSoapSysOut());
		} finally {
			context.getConfiguration().getLoggerConfig("com.lanbelor.translog").removeAppender("sms-log");
			Configurator.setLevel("com.lanbelor.translog", level);
		}
		String code = lastCode();
		// Checking that the creation message was logged shows that capture worked, so the
		// following absence check is not passing on an empty log.
		assertTrue(log.indexOf("Created Verification Code") >= 0, log.toString());
		assertFalse(log.toString().contains(code), log.toString());
	}

	@Test
	void wrongCodesCountAgainstTheRetriesAndOtherContextsAreSeparate() throws Exception {
		SmsEBPAccess sms = plugin("sms-s2");
		STLSoapSysOut t = new STLSoapSysOut();
		sms.sendSms(new SmsSendRq("42", "0664", "login", "login"), t);
		String code = lastCode();
		// The wrong code is chosen so that it always differs from the real one; when the code is
		// 000000, the wrong code becomes 000001.
		String wrong = code.equals("000000") ? "000001" : "000000";

		SmsVerifyCodeRsp first = sms.verifyCode(new SmsVerifyCodeRq("42", "0664", "login", "login", wrong), t);
		assertFalse(first.getVerificationCodeResult().isValid());
		// an entry starts at retries 1, so with 2 retries one wrong code is left 1 try and uses them up
		assertEquals(1, first.getVerificationCodeResult().getTriesLeft());
		// retries used up: even the right code no longer verifies
		SmsVerifyCodeRsp right = sms.verifyCode(new SmsVerifyCodeRq("42", "0664", "login", "login", code), t);
		assertFalse(right.getVerificationCodeResult().isValid());
		assertTrue(right.getVerificationCodeResult().isMaxRetriesReached());
		// no code was sent for the same id under another context
		assertThrows(EhrException.class, () -> sms.verifyCode(new SmsVerifyCodeRq("42", "0664", "register", "login", code), t));
	}

	@Test
	void sendsAFreeTextEvenWithoutVerificationCodes() throws Exception {
		SmsEBPAccess sms = plugin("sms-s3");
		STLSoapSysOut t = new STLSoapSysOut();

		sms.sendSmsText(new SmsSendTextRq("7", "0664 1", "notice", "plain", "Welcome 100% ready"), t);
		// The literal '%' arrives as %25, which shows the text was sent as it is and not used as a
		// format string.
		assertEquals("SMS=Welcome%20100%25%20ready&RECEIVER=0664%201&ORIGINATOR=Portal", queries.get(queries.size() - 1));
		// the verification code functions stay off for that configuration; an unknown configuration is refused
		assertThrows(EhrException.class, () -> sms.sendSms(new SmsSendRq("7", "0664 1", "notice", "plain"), t));
		// "none" names no configured SMS configuration.
		assertThrows(EhrException.class, () -> sms.sendSmsText(new SmsSendTextRq("7", "0664 1", "notice", "none", "x"), t));
	}
}
