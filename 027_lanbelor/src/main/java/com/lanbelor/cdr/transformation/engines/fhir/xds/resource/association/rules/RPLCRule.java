/*
 * Applies follow-up updates for a replacing document in two logged phases, each closed in a
 * finally block. The first phase finds the submission set of the source document from the parsed
 * submission sets and associations, resolves it to a resource in the container, and passes it with
 * the target and source to copyOldDoc2FolderAssoc. The second phase passes only the target to
 * setRelatedApndXfrmDocsDeprecated. Whatever either phase returns is added to the container, which
 * is how the caller receives the changes.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.rules;

import com.lanbelor.cdr.transformation.engines.fhir.util.AssocFilter;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.MyFHIRContainer;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.persistance.base.PersistanceEngine;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsAssocs;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.XdsSubSets;

import java.util.List;

public class RPLCRule {

	public void doRPLC(
			final BaseFHIRResource<?> resSource,
			final BaseFHIRResource<?> resTarget,
			MyFHIRContainer container, // receives the updated Folders / Docs
			XdsSubSets allSubs, // used for finding the Submission of the old Doc
			XdsAssocs allAssocs,
			PersistanceEngine fetcher, boolean addAssocExtension, STL log) throws Exception {

		AssocFilter assocFilter = new AssocFilter();

		// Find all Folders with oldDoc in it and Update / Duplikate them !
		log.startPart(getClass(), "check if replaced doc is part of a Folder");
		try{
			XdsSubSet xdssubset = assocFilter.findSubmissionForDocOrAssoc(resSource.getEbxmlUUID(),allSubs,allAssocs,log);
			BaseFHIRResource<?> subset = assocFilter.findSubmissionWithUUID(xdssubset, container, log);
			List<BaseFHIRResource<?>> updatedFolderL = assocFilter.copyOldDoc2FolderAssoc(resTarget, resSource, subset, fetcher, addAssocExtension, log);
			// A null result means there is nothing to add, so the container is left unchanged for
			// this phase.
			if(updatedFolderL != null){
				container.addAll(updatedFolderL);
			}
		} finally {
			log.stopActPart();
		}

		// Handle the related APND, XFRM Docs of the Target Doc
		log.startPart(getClass(), " check if replaced do have APND, XFRM childs");
		try{
			List<BaseFHIRResource<?>> updatedDocsL = assocFilter.setRelatedApndXfrmDocsDeprecated(resTarget,fetcher, log);
			if(updatedDocsL != null){
				container.addAll(updatedDocsL);
			}			
		} finally {
			log.stopActPart();
		}
		
	}

}
