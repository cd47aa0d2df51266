/*
 * Builds a FHIR R4 transaction bundle of DELETE entries for a Provenance and the resources it
 * targets, then caches that bundle in the XDS transaction's data. The constructor binds the
 * configuration, transaction, log and FHIR client. deprecateResources does the work for R4 and
 * rejects DSTU3 and R5. printResources dumps the bundle as pretty-printed JSON through the
 * configured FHIR context.
 */
package com.lanbelor.mxds.fhir.xds.relation;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.client.interceptor.BearerTokenAuthInterceptor;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.fhir.creator.r4.BundleCreator;
import com.lanbelor.fhir.creator.r4.datatype.ReferenceCreator;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.instance.model.api.IBaseReference;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Provenance;

/**
 * This class will create and cache a DELETE transaction bundle referencing the Provenance and its target resources
 * to be deleted from the FHIR server.
 * TODO - to update Provenance with apnd fhir resources as well?
 */

public class FhirToXdsReplaceRelation {

   private MXDEConfiguration cfg;
   private IGenericClient iclient = null;
   private XdsTransactionInstance trans;
   private STL stl = null;

   public FhirToXdsReplaceRelation(MXDEConfiguration cfg, String token, boolean isAssertionForward,
   IGenericClient iclient, XdsTransactionInstance trans, STL stl) throws CodeSystemException {

      this.cfg = cfg;
      this.trans = trans;
      this.stl = stl;
      this.iclient = iclient;

      // The token is registered on the shared client in place of any earlier bearer token, so
      // every later request through it carries this bearer header.
      if (token != null) {
         // The interceptors are iterated over a copy so that unregistering them does not change
         // the collection being looped over.
         for (Object interceptor : new ArrayList<>(iclient.getInterceptorService().getAllRegisteredInterceptors())) {
            if (interceptor instanceof BearerTokenAuthInterceptor) {
               iclient.unregisterInterceptor(interceptor);
            }
         }
         iclient.registerInterceptor(new BearerTokenAuthInterceptor(token));
      }
   }


   /**
    * fhirVersion is matched against enum names such as "R4"; any other value that is not "DSTU3"
    * or "R5" matches no branch, and the method returns without caching anything.
    */
   public void deprecateResources(String fhirVersion, IBaseResource theResource) throws Exception{

      if(fhirVersion.equals(FhirVersionEnum.DSTU3.name())){
         throw new NotImplementedException("DSTU3 not implemented");
      }else if(fhirVersion.equals(FhirVersionEnum.R4.name())){

         // Under R4 the resource must be a Provenance, otherwise this cast throws
         // ClassCastException.
         Provenance resource = (Provenance)theResource;
         List<IBaseReference> referencesToDelete = new ArrayList<>();
         this.stl.debug("adding "+resource.getIdElement().getIdPart() +" to reference list");
         // The Provenance itself is listed first. For example, Provenance "abc" with two targets
         // gives three references: "Provenance/abc" followed by both targets.
         referencesToDelete.add(ReferenceCreator.createReference(resource.fhirType()+"/"+resource.getIdElement().getIdPart()));
         referencesToDelete.addAll(resource.getTarget());

         Bundle bundle = (Bundle)BundleCreator.transactionBundleByReferenceCreator(referencesToDelete, "DELETE", true);
         this.stl.debug("caching bundle with reference count of: "+bundle.getEntry().size());
         // An empty bundle is never cached; it makes the method throw instead.
         if(bundle!=null && !bundle.isEmpty()){
            // The bundle is serialized only when trace logging is enabled, so JSON encoding costs
            // nothing otherwise.
            if(stl.shouldLogTrace()) printResources(bundle);
            this.trans.data().storeCachedObject("FHIR_BUNDLE_RPLC", bundle);
         }else
            throw new RuntimeException("Bundle to cache is null or empty!");

      }else if(fhirVersion.equals(FhirVersionEnum.R5.name())){
         throw new NotImplementedException("R5 not implemented");
      }

   }

   public void printResources(IBaseBundle theResource){
      stl.addContent(STLLevel.TRACE, new STLContentString(cfg.getFhirCdr().getContext().newJsonParser().setPrettyPrint(true).encodeResourceToString(theResource), "Bundle"));
   }
}
