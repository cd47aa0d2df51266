/*
 * Security handler step that checks the requesting organisation against the GDA index through the
 * GDAIClient resource. classLoaded resolves two SAML attribute definitions and the client from the
 * handler configuration. execute resolves the organisation's issuing authority and local ID from
 * the transaction and calls checkGDAviaGDAIndex with no required role. That method queries the
 * index, verifies the result and copies the HCP's ID, display, name and issuing authority into the
 * transaction's value container. A failed check aborts with an exception; otherwise the handler
 * continues.
 */
package com.lanbelor.hpd.susi;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.hpd.artefact.gdai.InstanceIdentifier;
import com.lanbelor.hpd.client.gdai.response.GdaIRsp;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.cfg.SAMLAttributeResource;
import com.lanbelor.susi.security.cfg.resolver.SAMLResolverRq;
import com.lanbelor.susi.security.cfg.values.SAMLStringAttribute;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;

public class VerifyHPDHasHCPRole extends SOAPExecutionHandler<SusiSoapSecurityTransactionInstance>
{
   private SAMLAttributeResource orgIssuingAuthorityAttribute = null;
   private SAMLAttributeResource orgIDAttribute = null;
   private GDAIClientResouce gdaIClient = null;
   
   @Override
   public void classLoaded() throws CodeSystemException
   {
      super.classLoaded();
      // Both attributes must be SAMLStringAttribute instances, or the cast fails at load time. The
      // client is found by name up the configuration hierarchy.
      orgIssuingAuthorityAttribute = (SAMLStringAttribute) handler().getCI("orgIssuingAuthorityAttribute");
      orgIDAttribute = (SAMLStringAttribute) handler().getCI("orgIDAttribute");
      gdaIClient = (GDAIClientResouce) handler().filter().resolveHierarchical("GDAIClient");
   } 
  
   @Override
   public HandlerTerminationCondition execute(SusiSoapSecurityTransactionInstance trans) throws SException
   {
      checkGDAviaGDAIndex(trans, oidIssuingAuthority(trans), localOrganisationID(trans), null);
      return HandlerTerminationCondition.CONTINUE;
   }

   /**
    * A null rqRole is checked as "at least one HIE role". A non-null rqRole is also stored as the
    * verified role.
    */
   protected GdaIRsp checkGDAviaGDAIndex(SusiSoapSecurityTransactionInstance trans, String oidIssuingAuthority, String id, String rqRole)
         throws SException
   {
      if (gdaIClient() == null) {
         throw new SException(SExceptionInfoSTS.GDAIndexClientIsNull, trans.transaction().buildCfgHierarchyInfo());
      }
      // The ID is registered on the STL before the query, so it is indexed even if the query
      // fails.
      trans.stl().addIndexIDs(id);
      InstanceIdentifier ii = new InstanceIdentifier();
      ii.setOidIssuingAuthority(oidIssuingAuthority);
      ii.setId(id);

      GdaIRsp rsp = gdaIClient().queryGDAI(ii, null, trans.stl());
      // A null response comes from the mock path when no entry matches, and it is treated as an
      // error here.
      if (rsp == null) {
         throw new SException(SExceptionInfoSTS.GDAIndexRspIsNull, trans.transaction().buildCfgHierarchyInfo());
      }
      try
      {
         // checkGDA gets rqRole and true for its last flag in both branches. Only the middle flag
         // differs, and it is true only when a role was requested.
         if (rqRole != null)
         {
            trans.stl().debug("start to check if the HCP '" + id + "' exists on the HPD and has the requested HIE role '" + rqRole + "'");
            rsp.checkGDA(rqRole, true, true);
         }
         else {
            trans.stl().debug("start to check if the HCP '" + id + "' exists on the HPD and has at least one HIE role (requested HIE role is null)");
            rsp.checkGDA(rqRole, false, true);
         }
      }
      catch (SException e)
      { trans.stl().critical(e.getInfo().getText() + " " + e.getText());
         // Check failures are logged as critical and rethrown with a failed-authentication code.
         // Errors from queryGDAI propagate as they were thrown.
         throw new InternalExternalException(e,
                                             SExceptionInfoWSSE.WSSE_FailedAuthentication); }
      // Output keys are configurable on the handler and default to hpdHcpId, hpdHcpDisplay,
      // hpdHcpName and hpdHcpIssuingAuth.
      trans.valueResourceContainer().put(handler().getAttrVal("hcpIdAttribute", "hpdHcpId"), rsp.getID());
      trans.valueResourceContainer().put(handler().getAttrVal("hcpDisplayAttribute", "hpdHcpDisplay"), rsp.getDisplay());
      trans.valueResourceContainer().put(handler().getAttrVal("hcpIdANameAttribute", "hpdHcpName"), rsp.getName());
      trans.valueResourceContainer().put(handler().getAttrVal("hcpIssuingAuthAttribute", "hpdHcpIssuingAuth"), rsp.getIssuingAuth());
      if (rqRole != null) {
         trans.valueResourceContainer().put(handler().getAttrVal("hcpVerifiedRole", "hpdHcpVeryfiedRole"), rqRole);
      }
      trans.stl().info("verified requested HCP role '" + rqRole + "' for HCP '" + rsp.getID() +
                       "' with HP Index");
      return rsp;
   }
   
   public GDAIClientResouce gdaIClient()
   {
      return gdaIClient;
   }
   
   public String oidIssuingAuthority(SusiSoapSecurityTransactionInstance trans) throws SException
   {
      // Returns null when no issuing-authority attribute is configured. That leaves the identifier
      // without an authority and sends mock lookups to the suffix search.
      if (orgIssuingAuthorityAttribute == null) {
         return null;
      }
      // Accepting an assertion received from the STS defaults to allowInputAssertionUnvalidated,
      // which itself defaults to false.
      SAMLResolverRq resolverRq =
            new SAMLResolverRq(orgIssuingAuthorityAttribute.getAttrValBool("allowInputAssertionReceivedFromSTS",
                  orgIssuingAuthorityAttribute.getAttrValBool("allowInputAssertionUnvalidated",
                  false)), true, null, null);
      return orgIssuingAuthorityAttribute.resolveValue(trans.data(), resolverRq, trans.stl());
   }
   
   public String localOrganisationID(SusiSoapSecurityTransactionInstance trans) throws SException
   {
      // Unlike the issuing authority, orgIDAttribute has no null guard here, so it must be
      // configured.
      SAMLResolverRq resolverRq = new SAMLResolverRq(orgIDAttribute.getAttrValBool("allowInputAssertionReceivedFromSTS",
            orgIDAttribute.getAttrValBool("allowInputAssertionUnvalidated",
            false)), true, null, null);
      return orgIDAttribute.resolveValue(trans.data(), resolverRq, trans.stl());

   }
   public SAMLAttributeResource orgIssuingAuthorityAttribute()
   {
      return orgIssuingAuthorityAttribute;
   }
   
   public SAMLAttributeResource orgIDAttribute()
   {
      return orgIDAttribute;
   }
}
