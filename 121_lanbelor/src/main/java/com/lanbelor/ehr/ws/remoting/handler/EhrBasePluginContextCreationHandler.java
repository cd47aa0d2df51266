/*
 * JAX-WS SOAP handler that wraps each web service call in a per-request connection context. On an
 * inbound request it builds the context from the servlet request, or, if there is none, from the
 * HTTP header map. It copies the SOAP logging flags from the application configuration, optionally
 * captures the pretty-printed request, and stores the context in the message context under an
 * application-scoped key. On the outbound response or on a fault it reads that entry back, strips
 * the fault detail when configured, and adds the pretty-printed response to the context's STL.
 * After every handleMessage and handleFault call, inbound ones included, commitSTL runs.
 */
package com.lanbelor.ehr.ws.remoting.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.config.EhrApplicationCfg;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContextCreator;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

public class EhrBasePluginContextCreationHandler implements SOAPHandler<SOAPMessageContext> {

  /**
   * Keys of message-context entries. Only the connection-context key is written and read in this
   * handler.
   */
  public static final String MSG_CONTEXT_ENTRY_SOAP_REQUEST = "MSG_CONTEXT_ENTRY_SOAP_REQUEST";
  public static final String MSG_CONTEXT_ENTRY_SOAP_RESPONSE = "MSG_CONTEXT_ENTRY_SOAP_RESPONSE";
  public static final String MSG_CONTEXT_ENTRY_USER_AGENT = "MSG_CONTEXT_ENTRY_USER_AGENT";
  public static final String MSG_CONTEXT_ENTRY_EHR_PLUGIN_CONNECTION_CONTEXT =
      "MSG_CONTEXT_ENTRY_EHR_PLUGIN_CONNECTION_CONTEXT";
  /**
   * Lower-case header name, matched by exact map lookup in getSingleHeaderValue.
   */
  public static final String HTTP_HEADER_NAME_USER_AGENT = "user-agent";

  /*
   * (non-Javadoc)
   * @see
   * javax.xml.ws.handler.soap.SOAPHandler#handleMessage(javax.xml.ws.handler.MessageContext)
   */
  @Override
  public boolean handleMessage(SOAPMessageContext context) {
    EhrBasePluginConnectionContext ehrBasePluginContext = null;
    try {
      // The cast unboxes the direction flag. If the property were absent, the resulting exception
      // would land in the catch below, which still returns true.
      boolean isOutboundMessage =
          (Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
      if (!isOutboundMessage) {
        // Inbound: the context is built and stored before the endpoint runs, so the outbound pass
        // on the same exchange can read it back.
        ehrBasePluginContext = this.createEhrBasePluginConnectionContext(context);
        this.setMessageContextProperty(context,
            MSG_CONTEXT_ENTRY_EHR_PLUGIN_CONNECTION_CONTEXT, ehrBasePluginContext);
      }
      // SOAP-Response?
      else {
        // Outbound: this is the entry stored on the inbound pass. It is null if that pass failed
        // before storing it, and logSoapResponse then does nothing.
        ehrBasePluginContext =
            (EhrBasePluginConnectionContext) this.getMessageContextProperty(context,
                MSG_CONTEXT_ENTRY_EHR_PLUGIN_CONNECTION_CONTEXT);

        this.logSoapResponse(context, ehrBasePluginContext);
      }
    } catch (Exception e) {
      e.printStackTrace();
      // TODO: proper exeption handling pending
      return true;
    }
    // TODO: proper exception handling pending
    finally {
      // Runs in both directions and after exceptions. If creation threw, ehrBasePluginContext is
      // still null and commitSTL does nothing.
      this.commitSTL(ehrBasePluginContext);
    }

    // Returning true lets the handler chain continue processing.
    return true;
  }

  /*
   * (non-Javadoc)
   * @see
   * javax.xml.ws.handler.soap.SOAPHandler#handleFault(javax.xml.ws.handler.MessageContext)
   */
  @Override
  public boolean handleFault(SOAPMessageContext context) {
    EhrBasePluginConnectionContext ehrBasePluginContext = null;
    try {
      // entferne den Detail-Bereich aus dem SOAP-Fault, falls global gemäß
      // Konfiguration so vorgegeben
      ehrBasePluginContext =
          (EhrBasePluginConnectionContext) this.getMessageContextProperty(context,
              MSG_CONTEXT_ENTRY_EHR_PLUGIN_CONNECTION_CONTEXT);
      // The detail is stripped before logging, so the logged fault already lacks it.
      this.removeDetailFromSoapFault(context, ehrBasePluginContext);
      this.logSoapResponse(context, ehrBasePluginContext);
    } catch (Exception e) {
      e.printStackTrace();
      // TODO: proper exeption handling pending
      return true;
    }
    // TODO: proper exception handling pending
    finally {
      this.commitSTL(ehrBasePluginContext);
    }

    return true;
  }

  /*
   * (non-Javadoc)
   * @see javax.xml.ws.handler.Handler#close(javax.xml.ws.handler.MessageContext)
   */
  @Override
  public void close(MessageContext context) {
  }

  /*
   * (non-Javadoc)
   * @see javax.xml.ws.handler.soap.SOAPHandler#getHeaders()
   */
  @Override
  public Set<QName> getHeaders() {
    // Returns no header QNames, so the handler declares no SOAP headers as understood.
    return null;
  }

  protected String prettySoapMessageToString(SOAPMessageContext context)
      throws UnsupportedEncodingException, IOException, SOAPException,
      TransformerFactoryConfigurationError, TransformerException {
    SOAPMessage message = context.getMessage();
    Source soapContent = message.getSOAPPart().getContent();
    // Identity transformer: with no stylesheet it copies the SOAP part unchanged except for the
    // indentation set below.
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    // OutputKeys.INDENT alone sets no width, so the Apache xslt extension key asks for two spaces.
    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
    StringWriter stringWriter = new StringWriter();
    transformer.transform(soapContent, new StreamResult(stringWriter));
    return stringWriter.getBuffer().toString();
  }

  protected EhrBasePluginConnectionContext createEhrBasePluginConnectionContext(
      SOAPMessageContext context) throws UnsupportedEncodingException, IOException,
      SOAPException, TransformerFactoryConfigurationError, TransformerException {
    // wrappt den Context:
    HttpServletRequest httpRequest = (HttpServletRequest) context.get(
        MessageContext.SERVLET_REQUEST);
    ServletContext servletContext = (ServletContext) context
        .get(MessageContext.SERVLET_CONTEXT);
    // Built from the servlet request and servlet context, either of which is null when the runtime
    // does not put it in the message context.
    EhrBasePluginConnectionContext connectionContext =
        EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(httpRequest,
            servletContext);
    // falls man keine Servlet-Context hat, probiere, den User-Agent direkt aus dem Header zu holen
    if (httpRequest == null) {
      // no HTTP session either: a request without state id gets an EHR session of its own
      // (EhrWsUtil), not one shared by every caller
      connectionContext.setSessionId(null);
      @SuppressWarnings("unchecked")
      Map<String, List<String>> requestHeaders = (Map<String, List<String>>) context
          .get(MessageContext.HTTP_REQUEST_HEADERS);
      // Header-Map muss gesetzt sein
      if (requestHeaders != null && !requestHeaders.isEmpty()) {
        // suche gezielt nach einem User-Agent Header
        String userAgent = this.getSingleHeaderValue(requestHeaders, HTTP_HEADER_NAME_USER_AGENT);
        if (userAgent != null) {
          connectionContext.setUserAgent(userAgent);
        }
      }
    }
    // Marks every context created here as coming through the web service path.
    connectionContext.setWebservice(true);
    // Hole die gegenwärtige Logging-Konfiguration von EhrApplication
    // Hierüber kann gesteuert werden, ob die SOAP-Request und SOAP-Response geloggt wird
    // und ob der Detail-Knoten für SOAP-Faults entfernt werden soll.
    boolean logSoapRequest = false;
    boolean logSoapResponse = false;
    boolean removeDetailFromSoapFault = false;
    // If the configuration lookup throws CodeSystemException, all three flags stay false. Nothing
    // is then logged and the fault detail is kept.
    try {
      EhrApplicationCfg ehrApplicationConfig = EhrApplication.getInstance()
          .getEhrApplicationCfg();
      logSoapRequest = ehrApplicationConfig.isLogSoapRequest();
      logSoapResponse = ehrApplicationConfig.isLogSoapResponse();
      removeDetailFromSoapFault = ehrApplicationConfig.isRemoveDetailFromSoapFault();
    } catch (CodeSystemException e) {
      e.printStackTrace();
    }
    // The flags are copied onto the context so the outbound and fault passes can read them without
    // consulting the configuration again.
    connectionContext.setLogSoapRequest(logSoapRequest);
    connectionContext.setLogSoapResponse(logSoapResponse);
    connectionContext.setRemoveDetailFromSoapFault(removeDetailFromSoapFault);

    // Im Falle, dass die DHE-SOAP-Request geloggt werden soll, speichere sie übergangsweise in
    // den ConnectionContext ab
    if (connectionContext.isLogSoapRequest()) {
      // The request is pretty-printed only when request logging is on, so the transform cost is
      // paid only then. The text is kept on the context.
      String soapRequest = this.prettySoapMessageToString(context);
      if (soapRequest != null) {
        connectionContext.setSoapRequest(soapRequest);
      }
    }
    return connectionContext;
  }

  protected String getSingleHeaderValue(Map<String, List<String>> requestHeaders,
      String headerName) {
    String singleHeaderValue = null;
    // A null map or a null or blank name gives null. Map.get uses the name as given, so a key
    // "User-Agent" matches "user-agent" only if the map compares keys without regard to case.
    if (requestHeaders != null && headerName != null && !headerName.trim().isEmpty()) {
      List<String> headerValues = requestHeaders.get(headerName);
      if (headerValues != null && !headerValues.isEmpty()) {
        // When the header repeats, only the first value is returned: values [a, b] give a.
        singleHeaderValue = headerValues.get(0);
      }
    }
    return singleHeaderValue;
  }

  protected void setMessageContextProperty(MessageContext context, String propertyName,
      Object propertyValue) {
    // Null values and blank names are silently skipped, so no entry is written and a later read
    // returns null.
    if (propertyName != null && !propertyName.trim().isEmpty() && propertyValue != null) {
      context.put(propertyName, propertyValue);
      // Property is delivered to stateless web service operations as well.
      context.setScope(propertyName, MessageContext.Scope.APPLICATION);
    }
  }

  protected Object getMessageContextProperty(MessageContext context, String propertyName) {
    Object foundProperty = null;
    if (propertyName != null && !propertyName.trim().isEmpty()) {
      foundProperty = context.get(propertyName);
    }
    return foundProperty;
  }

  protected void logSoapResponse(SOAPMessageContext context,
      EhrBasePluginConnectionContext ehrBasePluginContext) throws Exception {
    // Does nothing without a context or STL. With response logging off it writes only a debug
    // note, so the response is never serialised in that case.
    if (ehrBasePluginContext != null) {
      STL stl = ehrBasePluginContext.getStl();
      if (stl != null) {
        if (ehrBasePluginContext.isLogSoapResponse()) {
          String soapResponse = this.prettySoapMessageToString(context);
          if (soapResponse != null) {
            stl.addResponseContent(new STLContentString(soapResponse, "SOAP-Response"));
          }
        } else {
          if (stl.shouldLogDebug()) {
            stl.debug("SOAP-Response: logging disabled");
          }
        }
      }
    }
  }

  protected void commitSTL(EhrBasePluginConnectionContext ehrBasePluginContext) {
    try {
      if (ehrBasePluginContext != null) {
        STL stl = ehrBasePluginContext.getStl();
        if (stl != null) {
          // The commit decision comes from the STL's EhrWsRemotingCommit property, not from this
          // handler.
          String stlCommitEhrWsRemoting = (String) stl.getProp("EhrWsRemotingCommit");
          if (stl.shouldLogDebug()) {
            stl.debug("StlCommitEhrWsRemoting: " + stlCommitEhrWsRemoting);
          }
          // Exact, case-sensitive match: "true" commits, while null, "TRUE" or any other value
          // skips the commit.
          if (stlCommitEhrWsRemoting != null && stlCommitEhrWsRemoting.equals("true")) {
            if (stl.shouldLogDebug()) {
              stl.debug("Commit STL now");
            }
            stl.commitCatched();
          } else {
            if (stl.shouldLogDebug()) {
              stl.debug("Do not commit STL");
            }
          }
        }
      }
    } catch (Exception e) {
      // Any failure is printed to stderr and swallowed, so this call, made from finally blocks,
      // never replaces the handler's true result with an exception.
      System.err.println("There was a problem committing the STL");
      e.printStackTrace();
    }
  }

  protected void removeDetailFromSoapFault(SOAPMessageContext context,
      EhrBasePluginConnectionContext ehrBasePluginContext) {
    try {
      if (ehrBasePluginContext != null) {
        boolean remove = ehrBasePluginContext.isRemoveDetailFromSoapFault();
        // Acts only when configured to and when the message holds a fault with a detail. Each step
        // is null-checked, so a fault without a detail is left as it is.
        if (remove && context != null) {
          SOAPMessage soapMessage = context.getMessage();
          if (soapMessage != null) {
            SOAPBody soapBody = soapMessage.getSOAPBody();
            if (soapBody != null) {
              SOAPFault soapFault = soapBody.getFault();
              if (soapFault != null) {
                Detail faultDetail = soapFault.getDetail();
                if (faultDetail != null) {
                  // Detaching removes the detail element from the SOAP tree, so the fault passed
                  // on no longer contains it.
                  faultDetail.detachNode();
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      // Failures here are swallowed too, so handleFault still logs the response and commits the
      // STL.
      System.err.println("There was a problem removing the Detail-Element from the SOAPFault");
      e.printStackTrace();
    }
  }

}
