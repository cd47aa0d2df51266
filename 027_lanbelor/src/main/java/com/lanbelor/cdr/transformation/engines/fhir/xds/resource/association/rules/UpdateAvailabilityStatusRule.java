/*
 * Changes a target resource's availability status as directed by the NewStatus and OriginalStatus
 * slots of an association. Both slots must be non-empty and must differ, and any violation throws
 * before the target is touched. The new status is then matched by substring, and the target's own
 * status setter decides whether the transition is allowed, with a false return turned into an
 * exception.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.rules;

import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.MyAssoc;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.persistance.base.PersistanceEngine;
import com.lanbelor.translog.log.msg.STL;

public class UpdateAvailabilityStatusRule {

	public void doUpdateAvailabilityStatus(
			final BaseFHIRResource<?> fhirassoc, 
			final BaseFHIRResource<?> resSource,
			final BaseFHIRResource<?>resTarget,
			final PersistanceEngine fetcher, final STL log)
					throws Exception {
		log.startPart(getClass(), "doUpdateAvailabilityStatus");
		try{

			MyAssoc assoc = (MyAssoc) fhirassoc.getFhir();
			String NewStatus = assoc.getFirstSlotValue("NewStatus");
			String OriginalStatus = assoc.getFirstSlotValue("OriginalStatus");

			if(NewStatus == null || NewStatus.length() == 0){
				throw new Exception("Can't set Status of Resource (" + resTarget.getEbxmlUUID() 
						+ ") , value for attribute NewStatus is empty.");
			}
			if(OriginalStatus == null || OriginalStatus.length() == 0){
				throw new Exception("Can't set Status of Resource (" + resTarget.getEbxmlUUID() 
						+ ") , value for attribute OriginalStatus is empty.");
			}  
			// The comparison is exact and case-sensitive, so values that differ only in case pass
			// this check.
			if(NewStatus.equals(OriginalStatus)){
				throw new Exception("Can't set Status of Resource (" + resTarget.getEbxmlUUID() 
						+ ") , NewStatus equals OriginalStatus.");
			}
			
			// Update NewStatus to Deprecatd
			if(NewStatus.indexOf("Deprecated") != -1){
				if(!resTarget.setDeprecatedStaus(log)){
					throw new Exception("Can't set Status of Resource (" + resTarget.getEbxmlUUID() 
							+ ") to Deprecated. Old Status must be Approved.");
				}
			} else

				// Update NewStatus to Approved
				if(NewStatus.indexOf("Approved") != -1){
					if(!resTarget.setApprovedStaus(log)){
						throw new Exception("Can't set Status of Resource (" + resTarget.getEbxmlUUID() 
								+ ") to Approved. Old Status must be Deprecated.");
					}
				} else {
					throw new Exception("Unknown Value (" + NewStatus + ") for Slot (NewStatus)");
				}

		} finally {
			log.stopActPart();
		}
	}

}
