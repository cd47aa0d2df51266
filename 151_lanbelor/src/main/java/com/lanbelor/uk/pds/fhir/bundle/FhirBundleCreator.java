/*
 * Wraps a list of FHIR resources in a new collection Bundle with a random UUID id and a total
 * equal to the list size. It then writes a pretty-printed XML or JSON rendering to the log at INFO
 * and returns the Bundle object itself.
 */
package com.lanbelor.uk.pds.fhir.bundle;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.parser.IParser;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.List;
import java.util.UUID;

import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.Resource;
import org.hl7.fhir.instance.model.api.IBaseResource;

public class FhirBundleCreator {

    public  Bundle createBundle(List<IBaseResource> resources, FhirContext ctx, boolean isXmlAccept, STL stl){
        IParser parser = null;
        if(isXmlAccept){
            parser = ctx.newXmlParser();
        }else{
            parser = ctx.newJsonParser();
        }

        Bundle bundle = new Bundle();
        bundle.setId(UUID.randomUUID().toString());
        bundle.setTotal(resources.size());
        bundle.setType(Bundle.BundleType.COLLECTION);

        for(int i = 0; i < resources.size(); i++) {
            // Each element is cast to the DSTU3 Resource type, so the list must hold only DSTU3
            // resources; any other element ends the call with a ClassCastException.
            bundle.addEntry().setResource((Resource) resources.get(i));
        }

        String serialised = parser.setPrettyPrint(true).encodeResourceToString(bundle);
        stl.addContent(STLLevel.INFO, new STLContentString(serialised, "Bundle"));
        return bundle;
    }
}
