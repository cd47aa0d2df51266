/*
 * A GWT RPC servlet base that logs exception responses on the server and hides their details from
 * the client. processCall lets the base class decode and invoke the call. When the encoded result
 * is a thrown exception, it writes it to stdout and the log. It then rewrites the longest entry of
 * the first bracketed list with a fixed message and a timestamp. doGetSerializationPolicy may swap
 * the module base URL for the X-GWT-Module-Base header. getEhrSession and
 * createEhrBasePluginConnectionContext read the thread-local request, so they only work while a
 * call is being served.
 */
package com.lanbelor.ehr.gwt.remoting.server;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContextCreator;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrAsyncSession;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;

import jakarta.servlet.http.HttpServletRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/*
 * The base implementation of a remote service servlet that logs serialized
 * exceptions on the server and hides their details from the client.
 * 
 */
public class SpiritRemoteServiceServlet extends RemoteServiceServlet {

  private static final long serialVersionUID = 4409485847742412599L;

  /**
   * Read once at class load; only "true" (any case) enables it, and it is ORed with the
   * application setting in doGetSerializationPolicy.
   */
  protected static final boolean GWT_USE_MODULE_BASE_URL_FROM_REQUEST_HEADER = Boolean.valueOf(
        System.getProperty("spirit.useGwtModuleBaseUrlFromRequestHeader", "false"));

  private static final Logger logger = Logger.getLogger(SpiritRemoteServiceServlet.class.getName());
  
  @Override
  protected void doUnexpectedFailure(Throwable e) {

    System.out.println("--------------------------------------------------------------------");
    System.out.println("This Exception was catched by GWT (thats not nice, we want to see it");
    System.out.println("--------------------------------------------------------------------");
    e.printStackTrace();

    // The trace is printed above before it is emptied, so the server output keeps the frames while
    // the throwable passed on carries none.
    e.setStackTrace(new StackTraceElement[0]);

    super.doUnexpectedFailure(e);
  }

  /*
   * The method does the same as the base implementation of the method,
   * but if the response is a serialized exception, it is logged on server-side
   * and its longest part (usually the message) is replaced by a generic
   * error-message with the current time before it is sent to the client.
   */
  @Override
  public String processCall(String payload) throws SerializationException {

    String response = super.processCall(payload);

    // An encoded thrown exception starts with "//EX"; any other response is returned unchanged.
    if (response.startsWith("//EX")) {
      System.out.println("--------------------------------------------------------------------");
      System.out.println("GWT serialized exception");
      System.out.println("--------------------------------------------------------------------");
      System.out.println(response);

      logger.log(Priority.ERROR, response);

      // Splits at the first ",[" and the first "],". For example, "//EX[2,1,[\"a\",\"long
      // msg\"],0,7]" gives start "//EX[2,1,[", middle "\"a\",\"long msg\"" and end "],0,7]".
      String startPart = response.substring(0, response.indexOf(",[") + 2);

      String exceptionPart = response.substring(response.indexOf(",[") + 2, response.indexOf("],"));

      String endPart = response.substring(response.indexOf("],"), response.length());

      String[] parts = exceptionPart.split(",");

      int counter = 0;
      int longest = 0;
      int size = 0;

      for (String part : parts) {

        // A strict comparison keeps the first entry on ties. Afterwards counter equals
        // parts.length. In the example, index 1 ("\"long msg\"", 10 chars) wins.
        if (part.length() > size) {
          size = part.length();
          longest = counter;
        }

        counter++;
      }

      // The text is wrapped in quotes so it stays a string entry. The time uses the server's
      // default time zone.
      parts[longest] = "\"" + "Ein unerwarteter Fehler ist aufgetreten"
            + " (" + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()) + ")" + "\"";

      response = startPart;

      for (String part : parts) {

        response = response + part;

        // Counter counts down from parts.length, so commas go between entries but not after the
        // last one.
        if (--counter != 0) {
          response = response + ",";
        }
      }

      response = response + endPart;
    }

    return response;
  }

  protected EhrSessionBase getEhrSession() throws EhrException {

    // getSession() creates a session if none exists, so an id is always available here.
    String sessionId = getThreadLocalRequest().getSession().getId();

    logger.debug("getEhrSession: for id '" + sessionId + "'");

    EhrSessionBase baseSession = EhrApplication.getInstance().getEhrSession(sessionId);

    if (baseSession == null) {
      throw new EhrException(EhrExceptionCode.GWT_REMOTING, "Session for id '" + sessionId + "' does not exist");
    }

    // A session of this asynchronous type is rejected for calls served through this servlet.
    if (baseSession instanceof EhrAsyncSession) {
      throw new EhrException(EhrExceptionCode.SECURITY, "EhrAsyncSession may not be used during usr-calls");
    }

    return baseSession;
  }

  protected EhrBasePluginConnectionContext createEhrBasePluginConnectionContext() {

    // Bundles the current call's request, response and servlet context.
    return EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(getThreadLocalRequest(),
          getThreadLocalResponse(), getServletContext());
  }

  @Override
  protected SerializationPolicy doGetSerializationPolicy(
      HttpServletRequest request,
      String moduleBaseURL,
      String strongName) {

    // Use the moduleBaseURL from the request-header 'X-GWT-Module-Base'
    // if enabled either by the application-configuration or by the
    // system-property 'spirit.useGwtModuleBaseUrlFromRequestHeader'.
    boolean useGwtModuleBaseUrlFromRequestHeader = false;

    // If reading the configuration throws, the setting stays false and the system property alone
    // decides.
    try {
      useGwtModuleBaseUrlFromRequestHeader = EhrApplication.getInstance()
            .getEhrApplicationCfg().isUseGwtModuleBaseUrlFromRequestHeader();

    } catch (CodeSystemException e) {
      e.printStackTrace();
    }

    logger.debug("EhrApplicationCfg: " + useGwtModuleBaseUrlFromRequestHeader);

    logger.debug("System-Property: " + GWT_USE_MODULE_BASE_URL_FROM_REQUEST_HEADER);

    useGwtModuleBaseUrlFromRequestHeader = useGwtModuleBaseUrlFromRequestHeader || GWT_USE_MODULE_BASE_URL_FROM_REQUEST_HEADER;

    logger.debug("useGwtModuleBaseUrlFromRequestHeader: " + useGwtModuleBaseUrlFromRequestHeader);

    if (useGwtModuleBaseUrlFromRequestHeader) {

      String moduleBaseURLFromRequestHeader = request.getHeader("X-GWT-Module-Base");

      logger.debug("GWT-RPC-Request-Header 'X-GWT-Module-Base': " + moduleBaseURLFromRequestHeader);

      // A null or blank header leaves the moduleBaseURL taken from the payload unchanged.
      if ((moduleBaseURLFromRequestHeader != null) && moduleBaseURLFromRequestHeader.trim().isEmpty() == false) {
        moduleBaseURL = moduleBaseURLFromRequestHeader;
      }
    }

    logger.debug("Using moduleBaseURL: " + moduleBaseURL);

    return super.doGetSerializationPolicy(request, moduleBaseURL, strongName);
  }
}
