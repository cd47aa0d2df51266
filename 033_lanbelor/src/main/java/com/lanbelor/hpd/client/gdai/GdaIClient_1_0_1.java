/*
 * Queries version 1.0.1 of the GDA index over SOAP and renders its answer as text. The constructor
 * lets ClientBase set up the URL and TLS, then builds one port that every query reuses. Each query
 * wraps the identifier in a GetGdaDescriptors request and passes the port through preparePort just
 * before the call. That way the logger, assertions and outbound header set on the client at that
 * moment apply to the call. toStrgGdaRsp is static and needs no client.
 */
package com.lanbelor.hpd.client.gdai;

import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaDescriptor;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaIndex;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GdaIndexResponse;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.GetGdaDescriptors;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.InstanceIdentifier;
import com.lanbelor.hpd.artefact.gdaiws_v_1_0_1.InstanceIdentifierBase;
import com.lanbelor.hpd.client.ClientBase;
import com.lanbelor.hpd.client.wsdl.gdai_v_1_0_1.GdaIWSDLTool;

import java.net.URL;

import javax.net.ssl.SSLException;

/**
 * Client of the GDA index web service version 1.0.1 (operation GdaIndexSuche).
 */
public class GdaIClient_1_0_1 extends ClientBase
{
   /**
    * Built once and shared by all queries. preparePort overwrites its endpoint, socket factory,
    * outbound header and handler chain on every query.
    */
   private final GdaIndex port;

   public GdaIClient_1_0_1(URL url, SSLConfig sslConfig) throws SSLException
   {
      super(url, sslConfig);
      this.port = new GdaIWSDLTool().createPort();
   }

   /**
    * Asks the GDA index for the GDA with this identifier.
    */
   public GdaIndexResponse queryGdaIndex(InstanceIdentifier id)
   {
      GetGdaDescriptors rq = new GetGdaDescriptors();
      rq.setHcIdentifier(id);
      // preparePort runs right before each call, so a setSOAPLogger, setAssertion or
      // setOutboundHeader made between two queries takes effect on the next one.
      return preparePort(port).gdaIndexSuche(rq);
   }

   /**
    * The GDA found: id, names and roles; "no GDA found" when the response holds none.
    */
   public static String toStrgGdaRsp(GdaIndexResponse rsp)
   {
      if ((rsp == null) || (rsp.getGda() == null)) return "no GDA found";
      GdaDescriptor gda = rsp.getGda();
      StringBuilder sb = new StringBuilder();
      InstanceIdentifier id = gda.getGdaId();
      // A missing gdaId prints as "null". Otherwise, for authority 1.2.3, id 4711 and description
      // Praxis, the line reads "1.2.3/4711 (Praxis, " followed by the status's string form and
      // ")".
      sb.append("gdaId       : ").append(id == null ? null : id.getOidIssuingAuthority() + "/" + id.getId() + " (" + id.getDescription() + ", " + id.getGdaStatus() + ")").append("\n");
      sb.append("title       : ").append(gda.getTitle()).append("\n");
      sb.append("firstname   : ").append(gda.getFirstname()).append("\n");
      sb.append("surname     : ").append(gda.getSurname()).append("\n");
      sb.append("elgaRoles   :\n");
      // Each role gets its own line, indented two spaces, as "authority/id (description)". An
      // empty list leaves only the heading line.
      for (InstanceIdentifierBase r : gda.getElgaRoles())
      {
         sb.append("  ").append(r.getOidIssuingAuthority()).append("/").append(r.getId()).append(" (").append(r.getDescription()).append(")\n");
      }
      sb.append("otherRoles  :\n");
      for (InstanceIdentifierBase r : gda.getOtherRoles())
      {
         sb.append("  ").append(r.getOidIssuingAuthority()).append("/").append(r.getId()).append(" (").append(r.getDescription()).append(")\n");
      }
      return sb.toString();
   }
}
