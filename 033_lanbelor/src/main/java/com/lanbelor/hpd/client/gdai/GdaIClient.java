package com.lanbelor.hpd.client.gdai;

import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.hpd.artefact.gdai.GdaDescriptor;
import com.lanbelor.hpd.artefact.gdai.GdaIndex;
import com.lanbelor.hpd.artefact.gdai.GdaIndexRequest;
import com.lanbelor.hpd.artefact.gdai.GdaIndexResponse;
import com.lanbelor.hpd.artefact.gdai.InstanceIdentifier;
import com.lanbelor.hpd.client.ClientBase;
import com.lanbelor.hpd.client.wsdl.gdai.GdaIWSDLTool;

import java.net.URL;

import javax.net.ssl.SSLException;

/**
 * Client of the GDA index web service version 0.9 (operation GdaIndex).
 */
public class GdaIClient extends ClientBase
{
   private final GdaIndex port;

   public GdaIClient(URL url, SSLConfig sslConfig) throws SSLException
   {
      super(url, sslConfig);
      this.port = new GdaIWSDLTool().createPort();
   }

   /**
    * Asks the GDA index for the GDA with this identifier.
    */
   public GdaIndexResponse queryGdaIndex(InstanceIdentifier id)
   {
      GdaIndexRequest rq = new GdaIndexRequest();
      rq.setHcIdentifier(id);
      return preparePort(port).gdaIndex(rq);
   }

   /**
    * Example: "oidIssuingAuthority: 1.2.3, id: 4711, description: Praxis".
    */
   public static String toStrgII(InstanceIdentifier ii)
   {
      if (ii == null) return "null";
      return "oidIssuingAuthority: " + ii.getOidIssuingAuthority() + ", id: " + ii.getId() + ", description: " + ii.getDescription();
   }

   /**
    * The GDA found and the linked GDAs; "no GDA found" when the response holds none.
    */
   public static String toStrgGdaRsp(GdaIndexResponse rsp)
   {
      if ((rsp == null) || (rsp.getGda() == null)) return "no GDA found";
      StringBuilder sb = new StringBuilder("GDA:").append(rsp.getGda());
      for (GdaDescriptor linked : rsp.getLinkedGda())
      {
         sb.append("linked GDA:").append(linked);
      }
      return sb.toString();
   }
}
