/*
 * Supplies a GdaIRspImpl built from configuration instead of a live GDA index call. createResponse
 * turns a CodeObject mock entry into a GdaIndexResponse, and the constructor passes it to the
 * superclass together with the queried identifier. A null entry yields a response with no GDA set.
 */
package com.lanbelor.hpd.susi;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.hpd.artefact.gdai.GdaDescriptor;
import com.lanbelor.hpd.artefact.gdai.GdaIndexResponse;
import com.lanbelor.hpd.artefact.gdai.InstanceIdentifier;
import com.lanbelor.hpd.client.gdai.GdaIClient;
import com.lanbelor.hpd.client.gdai.response.GdaIRspImpl;
import com.lanbelor.translog.log.msg.STL;

public class GdaIRspMock extends GdaIRspImpl
{
   GdaIRspMock(CodeObject gdaResource, InstanceIdentifier ii, STL stl)
      throws CodeSystemException
   {
      super(createResponse(gdaResource, stl), ii);
   }

   private static GdaIndexResponse createResponse(CodeObject gdaResource, STL stl) throws CodeSystemException
   {
      if (gdaResource == null)
      {
         GdaIndexResponse rsp = new GdaIndexResponse();
         if (stl.shouldLog().trace())
         {
            stl.trace("Result from GDA-I:");
            stl.trace(GdaIClient.toStrgGdaRsp(rsp));
         }
         return rsp;
      }
      GdaDescriptor gdaDescriptor = new GdaDescriptor();
      gdaDescriptor.setGdaId(new InstanceIdentifier());
      // Only id goes through getAttrValNotNull. The other attributes are optional, and description
      // fills both the identifier description and the display name.
      gdaDescriptor.getGdaId().setId(gdaResource.getAttrValNotNull("id"));
      gdaDescriptor.getGdaId().setOidIssuingAuthority(gdaResource.getAttrVal("issuingAuthority"));
      gdaDescriptor.getGdaId().setDescription(gdaResource.getAttrVal("description"));

      gdaDescriptor.setDisplayName(gdaResource.getAttrVal("description"));
      // Roles come from an elgaRoles child, or from hcpRoles when elgaRoles is missing. If both
      // exist, hcpRoles is ignored.
      CodeObject elgaRoles = gdaResource.getCI("elgaRoles");
      if (elgaRoles == null) {
         elgaRoles = gdaResource.getCI("hcpRoles");
      }
      if (elgaRoles != null) {
         for (CodeObject c : elgaRoles.getChilds())
         {
            InstanceIdentifier ii = new InstanceIdentifier();
            // The key attribute of each role child becomes that role's ID. issuingAuthority and
            // description are optional, as they are for the entry itself.
            ii.setId(c.getAttrValNotNull("key"));
            ii.setOidIssuingAuthority(c.getAttrVal("issuingAuthority"));
            ii.setDescription(c.getAttrVal("description"));
            gdaDescriptor.getElgaRoles().add(ii);
         }
      }
      // Other roles are read independently of the ELGA roles, and an absent otherRoles child
      // simply leaves that list empty.
      CodeObject otherRoles = gdaResource.getCI("otherRoles");
      if (otherRoles != null) {
         for (CodeObject c : otherRoles.getChilds())
         {
            InstanceIdentifier ii = new InstanceIdentifier();
            ii.setId(c.getAttrValNotNull("key"));
            ii.setOidIssuingAuthority(c.getAttrVal("issuingAuthority"));
            ii.setDescription(c.getAttrVal("description"));
            gdaDescriptor.getOtherRoles().add(ii);
         }
      }
      GdaIndexResponse rsp = new GdaIndexResponse();
      rsp.setGda(gdaDescriptor);
      if (stl.shouldLog().trace())
      {
         stl.trace("Result from GDA-I:");
         stl.trace(GdaIClient.toStrgGdaRsp(rsp));
      }
      return rsp;
   }
}
