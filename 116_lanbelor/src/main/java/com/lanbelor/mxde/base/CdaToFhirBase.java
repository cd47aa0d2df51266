/*
 * Turns a CDA document into a FHIR transaction bundle of PUT entries. It first makes the XDS
 * uniqueId a valid FHIR resource id. It then resolves the patient id within a configured FHIR
 * domain, either directly or through a PIX query in MXDEBase. For R4 with an association target,
 * it runs the replace or append workflow and may add the resource that comes back. It then adds
 * every resource built by CdaToFhirTransform. Only R4 gets past the version check: DSTU3 and R5
 * throw NotImplementedException, and any other value throws a plain Exception.
 */
package com.lanbelor.mxde.base;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.rest.client.exceptions.FhirClientConnectionException;
import ca.uhn.fhir.rest.server.exceptions.ResourceNotFoundException;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.fhir.creator.r4.BundleCreator;
import com.lanbelor.fhir.mapping.FhirUtils;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7fhir.configuration.datatype.IdDataTypeCfgImpl;
import com.lanbelor.mxde.fhir.r4.transform.CdaToFhirTransform;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.w3c.dom.Document;

public class CdaToFhirBase extends MXDEBase
{
	public CdaToFhirBase(XdsTransactionInstance trans)
			throws CodeSystemException
	{
		super(trans, trans.stl());
	}

	public IBaseBundle transform(Document doc, String patientId, String repositoryUid, 
									String uniqueId, String targetUuid, String assocType, Date creationTime) throws Exception
	{

		IBaseBundle iBaseBundle = null;
		try
		{
			stl.debug("Validating XDS UniqueID to make sure it will be compliant - UID:" + uniqueId);
			// uniqueId is swapped for its compliant form here, so the relation step, the transform
			// and the MHD audit all see the new value.
			uniqueId = IdDataTypeCfgImpl.generateValidResourceId(uniqueId);
			stl.debug("XDS UniqueID is now compliant - UID:" + uniqueId );
			String patientIdInFhirDomain = null;
			PatIdImpl patId = new PatIdImpl(patientId);
			// A patient id whose root is already a configured FHIR domain is used as is; any other
			// id costs a PIX round trip to find an identifier in such a domain.
			if(cfg.getFhirDomains().domainExists(patId.getRoot()))
			{
				stl.debug("found FHIR_DOMAIN: " + patId.getRoot() );
				patientIdInFhirDomain = patId.getXdsCX();
			}
			else
			{
				stl.debug("Patient ID with FHIR_DOMAIN is not found in publish - obtaining identifier...");
				patientIdInFhirDomain = obtainPatientIdFhirDomain(patId);
			}
			
			List<IBaseResource> resourceList = new ArrayList<>();
			//handle annotation resource create for replace/append
			if(cfg.getFhirVersion().equals(FhirVersionEnum.DSTU3.name()))
			{
				throw new NotImplementedException("DSTU3 not implemented");
			}
			else if(cfg.getFhirVersion().equals(FhirVersionEnum.R4.name()))
			{
				//check that the target of the association is ready in our store (provenance)
				if(targetUuid != null)
				{
					// The append workflow returns a resource, which goes ahead of the transformed
					// resources. The replace workflow deprecates resources in the CDR and returns
					// null, so nothing is added.
					IBaseResource r = manageFhirToXdsRelation(uniqueId, targetUuid, assocType);
					if(r != null)
						resourceList.add(r);
				}
			}
			else if(cfg.getFhirVersion().equals(FhirVersionEnum.R5.name()))
			{
				throw new NotImplementedException("R5 not implemented");
			}
			else
			{
				throw new Exception("FHIR Version [" + cfg.getFhirVersion() + "] not recognised! Please use DSTU3, R4 or R5");
			}
			
			// The id is encoded only after the relation step, so only the transform and the bundle
			// entries get the encoded form.
			patientIdInFhirDomain = FhirUtils.encodeCxPatientId(patientIdInFhirDomain);
			stl.trace("patientId to store resources against: " + patientIdInFhirDomain);
			resourceList.addAll(new CdaToFhirTransform(doc, 
					patientIdInFhirDomain, repositoryUid, uniqueId, creationTime, cfg, stl).getResources());
			
			stl.debug("resourceList size = " + resourceList.size());
			
			iBaseBundle = BundleCreator.transactionBundleByResourceCreator(resourceList, "PUT");
			
			if(iBaseBundle == null)
			{
				throw new RuntimeException("Bundle to cache is null!");
			}
			if(stl.shouldLogTrace())
				printResources(iBaseBundle);
		}
		catch(NotImplementedException | ResourceNotFoundException | FhirClientConnectionException e)
		{
			// Only these three exception types are logged here before being rethrown; any other
			// exception leaves this method without an entry from this catch.
			stl.addException(STLLevel.ERROR, new STLException(e));
			throw e;
		}
		return iBaseBundle;
	}
}
