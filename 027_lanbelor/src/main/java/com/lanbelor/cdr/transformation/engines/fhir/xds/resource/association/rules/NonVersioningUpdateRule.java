/*
 * Copies the elgaHash and elgaFlag slot values of an association onto the target resource, so the
 * target carries the same two attributes. Each slot is written only when the association holds a
 * non-empty value, and the work runs inside its own log part, which is closed even when an update
 * throws.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.rules;

import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.MyAssoc;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.persistance.base.PersistanceEngine;
import com.lanbelor.translog.log.msg.STL;

public class NonVersioningUpdateRule {

	public void doNonVersioningUpdate(
			BaseFHIRResource<?> fhirassoc, 
			BaseFHIRResource<?> resSource,
			BaseFHIRResource<?> resTarget,
			PersistanceEngine fetcher, STL log)
					throws Exception {
		log.startPart(getClass(), "doNonVersioningUpdate");
		try{
			MyAssoc assoc = (MyAssoc) fhirassoc.getFhir();
			String elgaHash = assoc.getFirstSlotValue("urn:elga-bes:elgaHash");
			String elgaFlag = assoc.getFirstSlotValue("urn:elga-bes:elgaFlag");
			log.debug("elgaHash:" + elgaHash);
			log.debug("elgaFlag:" + elgaFlag);

			// duplicate XDSDocumentEntry elgaHash Attribute + Update !
			if(elgaHash != null && elgaHash.length() > 0){
				resTarget.updateEbxmlSlot("urn:elga-bes:elgaHash", elgaHash, log);
			}
			// duplicate XDSDocumentEntry elgaFlag Attribute + Update !
			if(elgaFlag != null && elgaFlag.length() > 0){
				resTarget.updateEbxmlSlot("urn:elga-bes:elgaFlag", elgaFlag, log);
			}

		}finally{
			log.stopActPart();
		}
	}

	
}
