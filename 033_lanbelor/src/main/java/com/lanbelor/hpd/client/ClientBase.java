package com.lanbelor.hpd.client;

import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.security.ssl.CustomSSLSocketFactory;
import com.lanbelor.stl.STLLogCallBack;
import com.sun.xml.ws.api.message.Header;
import com.sun.xml.ws.developer.JAXWSProperties;
import com.sun.xml.ws.developer.WSBindingProvider;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.w3c.dom.Element;

/**
 * Base of the clients that query a GDA index: the service URL, the TLS settings of the client, and
 * per call the SOAP logger, the assertions sent in the WS-Security header and an outbound header.
 */
public abstract class ClientBase
{
   private static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

   protected final URL url;
   private final SSLSocketFactory sslSocketFactory;
   private STLLogCallBack<SOAPMessageContext> soapLogger = null;
   private Element[] assertions = null;
   private Header outboundHeader = null;

   /**
    * The TLS settings apply to https URLs only; without a configuration the JVM's defaults apply.
    */
   public ClientBase(URL url, SSLConfig sslConfig) throws SSLException
   {
      this.url = url;
      if ((sslConfig != null) && ("https".equalsIgnoreCase(url.getProtocol())))
      {
         this.sslSocketFactory = new CustomSSLSocketFactory(sslConfig);
      }
      else
      {
         this.sslSocketFactory = null;
      }
   }

   public void setSOAPLogger(STLLogCallBack<SOAPMessageContext> soapLogger)
   {
      this.soapLogger = soapLogger;
   }

   /**
    * The assertions (SAML) sent in the WS-Security header of the next calls; null or none: no
    * security header.
    */
   public void setAssertion(Element[] assertions)
   {
      this.assertions = assertions;
   }

   /**
    * A SOAP header sent with the next calls.
    */
   public void setOutboundHeader(Header header) throws SSLException
   {
      this.outboundHeader = header;
   }

   /**
    * Sets the port up for a call: the service URL, the TLS socket factory, the outbound header, and
    * the handler that adds the assertions and logs request and response.
    */
   protected final <P> P preparePort(P port)
   {
      BindingProvider bp = (BindingProvider) port;
      bp.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url.toExternalForm());
      if (sslSocketFactory != null)
      {
         bp.getRequestContext().put(JAXWSProperties.SSL_SOCKET_FACTORY, sslSocketFactory);
      }
      if ((outboundHeader != null) && (port instanceof WSBindingProvider))
      {
         ((WSBindingProvider) port).setOutboundHeaders(outboundHeader);
      }
      @SuppressWarnings("rawtypes")
      List<Handler> chain = new ArrayList<Handler>();
      chain.add(new SecurityAndLogHandler(soapLogger, assertions));
      bp.getBinding().setHandlerChain(chain);
      return port;
   }

   /**
    * Adds the assertions as WS-Security header to the request and hands request and response to the
    * SOAP logger.
    */
   private static final class SecurityAndLogHandler implements SOAPHandler<SOAPMessageContext>
   {
      private final STLLogCallBack<SOAPMessageContext> soapLogger;
      private final Element[] assertions;

      SecurityAndLogHandler(STLLogCallBack<SOAPMessageContext> soapLogger, Element[] assertions)
      {
         this.soapLogger = soapLogger;
         this.assertions = assertions;
      }

      public boolean handleMessage(SOAPMessageContext context)
      {
         boolean outbound = (Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
         if (outbound)
         {
            if ((assertions != null) && (assertions.length > 0))
            {
               try
               {
                  SOAPMessage msg = context.getMessage();
                  SOAPHeader header = msg.getSOAPHeader() != null ? msg.getSOAPHeader() : msg.getSOAPPart().getEnvelope().addHeader();
                  SOAPHeaderElement security = header.addHeaderElement(new QName(WSSE_NS, "Security", "wsse"));
                  for (Element assertion : assertions)
                  {
                     security.appendChild(security.getOwnerDocument().importNode(assertion, true));
                  }
                  msg.saveChanges();
               }
               catch (Exception e)
               {
                  throw new IllegalStateException("unable to add the assertions to the request: " + e.getMessage(), e);
               }
            }
            if (soapLogger != null) soapLogger.logRequest(context);
         }
         else if (soapLogger != null)
         {
            soapLogger.logResponse(context);
         }
         return true;
      }

      public boolean handleFault(SOAPMessageContext context)
      {
         if ((soapLogger != null) && (!(Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY)))
         {
            soapLogger.logResponse(context);
         }
         return true;
      }

      public void close(MessageContext context)
      {
      }

      public Set<QName> getHeaders()
      {
         return null;
      }
   }
}
