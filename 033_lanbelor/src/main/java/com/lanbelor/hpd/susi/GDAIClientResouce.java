/*
 * Configurable resource that queries the GDA index for an InstanceIdentifier and returns a
 * GdaIRsp, taken either from a mock resource or from a real client. afterInitCS reads the
 * endpoint, the optional mock resource, the version and the ID settings, and it must run before
 * queryGDAI. queryGDAI validates and trims the ID. It then either builds a GdaIRspMock from the
 * mock's entries, or gets the lazily created client for the configured version, sets it up through
 * setupGdaIClient and queries it while holding that client's lock. Transport and service failures
 * are translated into SException categories, and each call is recorded as a communication part of
 * the given STL.
 */
package com.lanbelor.hpd.susi;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoHPDConnect;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.hpd.artefact.gdai.InstanceIdentifier;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaIndexResponse;
import com.lanbelor.hpd.client.ClientBase;
import com.lanbelor.hpd.client.gdai.GdaIClient;
import com.lanbelor.hpd.client.gdai.GdaIClient_1_0_1;
import com.lanbelor.hpd.client.gdai.response.GdaIRsp;
import com.lanbelor.hpd.client.gdai.response.GdaIRspImpl;
import com.lanbelor.hpd.client.gdai.response.GdaIRspImpl1_0_1;
import com.lanbelor.hpd.client.hpd.HPDClient;
import com.lanbelor.hpd.log.SoapMessageContextSTLCallBack;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.creation.XmlCreator;
import com.sun.xml.ws.api.message.Headers;

import java.net.MalformedURLException;
import java.util.Iterator;

import javax.net.ssl.SSLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GDAIClientResouce extends SusiResourceImpl
{
   private static final long serialVersionUID = 1L;
   /**
    * Endpoint configuration. Its URL and client SSL settings are used to build the versioned
    * clients, and HPD mode passes the whole object to HPDClient.
    */
   private transient WSE wse = null;
   /**
    * Lazily built clients, one per version. Only the one matching gdaIVersion is ever created, and
    * transient keeps them out of serialised state.
    */
   private transient GdaIClient gdaIClient = null;
   private transient GdaIClient_1_0_1 gdaIClient101 = null;
   private transient HPDClient hpdClient = null;
   /**
    * Optional. When it is present and active at query time, it replaces the real service for that
    * call.
    */
   private SusiResource gdaIMockResource = null;
   /**
    * Read with "0.9" as the default. afterInitCS rejects any value other than 0.9, 1.0.1 or HPD,
    * and gdaIClient dispatches on this value.
    */
   private String gdaIVersion = null;
   /**
    * Removed from each request ID before the query. replaceFirst treats it as a regular
    * expression.
    */
   private String cutPrefix = null;
   private String identifierSystem = null;
   private String roleSystem = null;

   /**
    * Must run before queryGDAI, because wse and gdaIVersion are used there without null checks.
    */
   @Override
   public final void afterInitCS() throws CodeSystemException
   {
      super.afterInitCS();

      wse = filter().wsEndoint("WSE");
      gdaIMockResource = filter().resource("gdaIMockResource", false);
      gdaIVersion = getAttrVal("version", "0.9");
      // Checking here makes a bad version fail at configuration time rather than on the first
      // query.
      if ((!gdaIVersion.equals("0.9")) && (!gdaIVersion.equals("1.0.1")) && (!gdaIVersion.equals("HPD")))
      {
         throw new CodeSystemException("unsupported GDA-Index version => use '0.9', '1.0.1' or 'HPD'");
      }
      cutPrefix = getAttrVal("cutPrefix", "urn:oid:");
      identifierSystem = getAttrVal("identifierSystem");
      roleSystem = getAttrVal("roleSystem");
   }

   /**
    * Synchronized, so concurrent first calls create at most one client per version. Later calls
    * return the cached instance.
    */
   private synchronized ClientBase gdaIClient() throws Exception
   {
      if (gdaIVersion.equals("0.9"))
      {
         if (gdaIClient == null)
         {
            gdaIClient = new GdaIClient(wse.URL(), wse.sslConfig(SSLConfigType.Client));
         }
         return gdaIClient;
      }
      if (gdaIVersion.equals("1.0.1"))
      {
         if (gdaIClient101 == null)
         {
            gdaIClient101 = new GdaIClient_1_0_1(wse.URL(), wse.sslConfig(SSLConfigType.Client));
         }
         return gdaIClient101;
      }
      if (gdaIVersion.equals("HPD"))
      {
         if (hpdClient == null)
         {
            hpdClient = new HPDClient(wse, identifierSystem, roleSystem);
         }
         return hpdClient;
      }
      throw new Exception("unsupported GDA-Index version: " + gdaIVersion);
   }

   /**
    * The STL part opened first is closed in the finally block on every exit path, including
    * validation failures and mock returns. This method returns null only from the mock path, when
    * no entry matches.
    */
   public final GdaIRsp queryGDAI(InstanceIdentifier id, Element[] assertions, STL stl)
         throws SException
   {
      stl.startPart(getClass(), "queryGDA-I");
      stl.getActPart().setIsCommunicationPart();
      try
      {
         // These checks sit in the outer try, so the part is still stopped. Their SExceptions are
         // not remapped by the inner catch blocks.
         if (id == null)
         {
            throw new SException(SExceptionInfoHPDConnect.InstanceIdentifier4RqIsNull,
                  buildCfgHierarchyInfo());
         }
         if (id.getId() == null)
         {
            throw new SException(SExceptionInfoHPDConnect.InstanceIdentifierID4RqIsNull,
                  buildCfgHierarchyInfo());
         }
         // Changes the caller's InstanceIdentifier in place. With the default prefix,
         // "urn:oid:1.2.40" becomes "1.2.40".
         if (cutPrefix != null)
         {
            String oldID = id.getId();
            id.setId(id.getId().replaceFirst(cutPrefix, ""));
            stl.debug("cutPrefix is true - oldID :" + oldID + ", newID :" + id.getId());
         }
         if (stl.shouldLog().debug())
         {
            stl.debug("Start to query the GDA-I with WSE :" + wse.url() + ", for InstanceIdentifier:");
            stl.debug(GdaIClient.toStrgII(id));
         }
         // Mock activity is checked on each call, so switching the mock resource takes effect
         // without rebuilding any client.
         if ((gdaIMockResource != null) && (gdaIMockResource.isActive()))
         {
            stl.notice("The GDA-I mock implementation is used - start to mock the GDA-I with the resource: "
                  + gdaIMockResource.buildCfgHierarchyInfo());
            try
            {
               if (id.getOidIssuingAuthority() != null)
               {
                  // With an issuing authority, the mock entry is looked up directly by the key
                  // authority:id, for example "1.2.40:4711".
                  return new GdaIRspMock(gdaIMockResource.getCI(id.getOidIssuingAuthority() + ":" + id.getId()), id, stl);
               }
               // without issuing authority, search the first mock entry whose key ends with the id
               Iterator iterator = gdaIMockResource.getChilds().iterator();
               CodeObject cob;
               // Example: id "4711" matches key "1.2.40:4711" but not "1.2.40:14711", because the
               // colon is part of the suffix being tested.
               do
               {
                  if (!iterator.hasNext()) {
                     // When no entry matches, null is returned to the caller instead of an
                     // exception.
                     return null;
                  }
                  cob = (CodeObject)iterator.next();
               } while (!cob.getKey().endsWith(":" + id.getId()));
               return new GdaIRspMock(cob, id, stl);
            }
            catch (CodeSystemException e)
            {
               throw new SException(SExceptionInfoHPDConnect.UnableToCreateGDAIRspMock, buildCfgHierarchyInfo(), e);
            }
         }
        stl.debug("Query GDA-I using wse: " + wse.url());
         com.lanbelor.hpd.artefact.gdai.GdaIndexResponse rsp;
         com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaIndexResponse rsp1;
         try
         {
            // Client creation happens inside this try, so configuration and SSL errors raised
            // while building the client reach the catch blocks below.
            ClientBase gdai = gdaIClient();
            // The client is shared, so setup and query of one call must not interleave with another.
            synchronized (gdai)
            {
            setupGdaIClient(gdai, stl, assertions);
            if ((gdai instanceof GdaIClient_1_0_1))
            {
               stl.debug("using GDA Index version 1.0.1");
               GdaIClient_1_0_1 gdaiClient = (GdaIClient_1_0_1)gdai;
               // The 1.0.1 artefacts have their own InstanceIdentifier type, so the fields are
               // copied across instead of passing id directly.
               com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.InstanceIdentifier idd = new com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.InstanceIdentifier();
               idd.setDescription(id.getDescription());
               idd.setId(id.getId());
               idd.setOidIssuingAuthority(id.getOidIssuingAuthority());
               rsp1 = gdaiClient.queryGdaIndex(idd);
               if (stl.shouldLog().debug())
               {
                  stl.debug("Result from GDA-I v:1.0.1 :");
                  stl.debug(GdaIClient_1_0_1.toStrgGdaRsp(rsp1));
               }
               return new GdaIRspImpl1_0_1(rsp1, idd);
            }
            if ((gdai instanceof GdaIClient))
            {
               stl.debug("using GDA Index version 0.9");
               GdaIClient gdaiClient = (GdaIClient)gdai;
               rsp = gdaiClient.queryGdaIndex(id);
               if (stl.shouldLog().debug())
               {
                  stl.debug("Result from GDA-I v:0.9 :");
                  stl.debug(GdaIClient.toStrgGdaRsp(rsp));
               }
               return new GdaIRspImpl(rsp, id);
            }
            if (!(gdai instanceof HPDClient))
            {
               throw new Exception("Unsupported GDA-Index Object version :" + gdai.getClass().getName());
            }
            stl.debug("using HPD Client");
            HPDClient gdaiClient = (HPDClient)gdai;
            // The HPD client answers with the 0.9 response type, so its result is wrapped in
            // GdaIRspImpl, as on the 0.9 path.
            rsp = gdaiClient.searchOrganization(id, stl);
            if (stl.shouldLog().debug())
            {
               stl.debug("Result from HPDClient: ");
               stl.debug(GdaIClient.toStrgGdaRsp(rsp));
            }
            return new GdaIRspImpl(rsp, id);
            }
         }
         catch (SSLException e)
         {
            // Specific exception types are caught first. Anything else falls through to the
            // message-text classification below.
            throw new SException(SExceptionInfoHPDConnect.UnableToQueryGDAIDueToSSLError,
                  e.getMessage(), buildCfgHierarchyInfo(), e);
         }
         catch (CodeSystemException e)
         {
            throw new SException(SExceptionInfoHPDConnect.UnableToInstantiateGdaiClient, e.getMessage(),
                  buildCfgHierarchyInfo(), e);
         }
         catch(MalformedURLException e)
         {
            throw new SException(SExceptionInfo.MalformatedURLFormat, e.getMessage(),
                  buildCfgHierarchyInfo(), e);
         }
         catch (Throwable e)
         {
            // Exceptions without a message are reported through toString, which keeps their class
            // name.
            if (e.getMessage() == null)
            {
               throw new SException(SExceptionInfoHPDConnect.UnableToQueryGDAI, e.toString(),
                     buildCfgHierarchyInfo(), e);
            }
            // Order matters: a message containing both "timeout" and "ssl" is classed as a
            // timeout, because the first matching check throws.
            if (e.getMessage().toLowerCase().contains("timeout"))
            {
               throw new SException(SExceptionInfo.TimeoutException, e.getMessage(),
                     buildCfgHierarchyInfo(), e);
            }
            if (e.getMessage().toLowerCase().contains("unknownhost"))
            {
               throw new SException(SExceptionInfo.UnknownHostException, e.getMessage(),
                     buildCfgHierarchyInfo(), e);
            }
            if ((e.getMessage().toLowerCase().contains("ssl")) || (e.getMessage().toLowerCase().contains("handshake")))
            {
               throw new SException(SExceptionInfoHPDConnect.UnableToQueryGDAIDueToSSLError,
                                    e.getMessage(), buildCfgHierarchyInfo(), e);
            }
            // This case is raised as an InternalExternalException with a failed-authentication
            // code, unlike the plain SExceptions above.
            if ((e.getMessage().toLowerCase().contains("6002")) || (e.getMessage().toLowerCase().contains("gda nicht gefunden")))
            {
               throw new InternalExternalException(new SException(SExceptionInfoHPDConnect.HCPNotFoundInHPD,
                                                                  e.getMessage(), buildCfgHierarchyInfo(), e),
                                                   SExceptionInfoWSSE.WSSE_FailedAuthentication);
            }
            throw new SException(SExceptionInfoHPDConnect.UnableToQueryGDAI, e.getMessage(),
                  buildCfgHierarchyInfo(), e);
         }
      }
      finally
      {
         stl.stopActPart();
      }
   }

   /**
    * Runs under the caller's lock on gdai, because it overwrites per-call state on the shared
    * client: the SOAP logger bound to this STL, the assertions and, when enabled, the outbound
    * header.
    */
   private void setupGdaIClient(ClientBase gdai, STL stl, Element[] assertions)
         throws Exception
   {
      if (gdai == null)
      {
         return;
      }
      gdai.setSOAPLogger(new SoapMessageContextSTLCallBack(stl));
      gdai.setAssertion(assertions);
      // The context header is added only when the STL has a context ID and addElgaTransactionID,
      // which defaults to true, is not set to false.
      if ((stl.contextID() != null) && (getAttrValBool("addElgaTransactionID", true)))
      {
         stl.trace("add contextID :" + stl.contextID() + ", as outbound header");
         // Builds an ectx:context element holding a WS-Context context-identifier whose text is
         // the context ID. The element is marked mustUnderstand=1 in the SOAP 1.2 envelope
         // namespace.
         Document context = XmlCreator.createDocumentWithNS("context", "ectx", "http://elga.at/context/");
         Element context_id = context.createElementNS("http://docs.oasis-open.org/ws-caf/2005/10/wsctx",
                                                      "context-identifier");
         context_id.setTextContent(stl.contextID());
         context.getDocumentElement().appendChild(context_id);
         context.getDocumentElement().setAttributeNS("http://www.w3.org/2003/05/soap-envelope", "mustUnderstand", "1");

         gdai.setOutboundHeader(Headers.create(context.getDocumentElement()));
      }
   }
}
