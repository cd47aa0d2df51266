/*
 * Reads patient lookup settings from a configuration resource: behaviour flags, two identity
 * domains, the PDQ and PIX client resources, and a patient cache provider. parse sets everything
 * in one pass and must run before the getters are useful. Until then the flags are false and the
 * references are null. A resource with no cache provider child makes parse fail.
 */
package com.lanbelor.mdr.handler.massscan.configuration;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;

public class PatientCheckerConfiguration
{
	private boolean thoroughPatientQuery = false;
	private boolean insertPatientNotExisting = false;
	private boolean validateSVNR = false;
	/**
	 * Defaults to false here, but parse sets it to true when the attribute is absent.
	 */
	private boolean compareArchiveToPDQPatient = false;

	private boolean linkgroupBasedQuery = false;
	private Domain svnrDomain = null;
	private Domain linkgroupDomain = null;

	private PdqV3ClientResource pdqClient = null;
	private PixV3ClientResource pixClient = null;
	private SusiBaseCacheProvider patientCacheProvider = null;


	public void parse(SusiResource resource) throws CodeSystemException
	{
		if(resource != null)
		{
			setCompareArchiveToPDQPatient(resource.getAttrValBool("compareArchiveToPDQPatient", true));
			setValidateSVNR(resource.getAttrValBool("validateSVNR", false));
			// The attribute names differ from the fields: thoroughPatientQueryStrategy feeds
			// thoroughPatientQuery, and insertPatientIfNotExisting feeds insertPatientNotExisting.
			setThoroughPatientQuery(resource.getAttrValBool("thoroughPatientQueryStrategy", false));
			setInsertPatientNotExisting(resource.getAttrValBool("insertPatientIfNotExisting", false));
			setLinkgroupBasedQuery(resource.getAttrValBool("linkgroupBasedQuery", false));


			setSvnrDomain(resource.filter().domain("svnrDomain"));
			// The second argument is the linkgroupBasedQuery flag, so that flag must be set above
			// before this lookup runs. The result is cast to Domain.
			setLinkgroupDomain((Domain) resource.filter().resource("linkgroupDomain", isLinkgroupBasedQuery()));

			// These casts throw ClassCastException if the named child is of another resource type.
			setPdqClient((PdqV3ClientResource) resource.filter().resource("pdqClient"));
			setPixClient((PixV3ClientResource) resource.filter().resource("pixClient"));
			// Picks any one direct child that is a SusiBaseCacheProvider. With none,
			// CodeSystemException is thrown after the fields above are already set, so the object
			// is left partly filled.
			setPatientCacheProvider((SusiBaseCacheProvider) resource.getChilds().stream().filter(SusiBaseCacheProvider.class::isInstance).findAny().orElseThrow(() -> new CodeSystemException("PatientCacheProvider can not be NULL!")));

		}
	}



	public boolean isValidateSVNR()
	{
		return validateSVNR;
	}
	public void setValidateSVNR(boolean validateSVNR)
	{
		this.validateSVNR = validateSVNR;
	}
	public boolean isCompareArchiveToPDQPatient()
	{
		return compareArchiveToPDQPatient;
	}
	public void setCompareArchiveToPDQPatient(boolean compareArchiveToPDQPatient)
	{
		this.compareArchiveToPDQPatient = compareArchiveToPDQPatient;
	}
	public Domain getSvnrDomain()
	{
		return svnrDomain;
	}
	public void setSvnrDomain(Domain svnrDomain)
	{
		this.svnrDomain = svnrDomain;
	}
	public Domain getLinkgroupDomain()
	{
		return linkgroupDomain;
	}
	public void setLinkgroupDomain(Domain linkgroupDomain)
	{
		this.linkgroupDomain = linkgroupDomain;
	}
	public boolean isThoroughPatientQuery()
	{
		return thoroughPatientQuery;
	}
	public void setThoroughPatientQuery(boolean thoroughPatientQuery)
	{
		this.thoroughPatientQuery = thoroughPatientQuery;
	}
	public boolean isInsertPatientNotExisting()
	{
		return insertPatientNotExisting;
	}
	public void setInsertPatientNotExisting(boolean insertPatientNotExisting)
	{
		this.insertPatientNotExisting = insertPatientNotExisting;
	}
	public boolean isLinkgroupBasedQuery()
	{
		return linkgroupBasedQuery;
	}
	public void setLinkgroupBasedQuery(boolean linkgroupBasedQuery)
	{
		this.linkgroupBasedQuery = linkgroupBasedQuery;
	}


	public PdqV3ClientResource getPdqClient()
	{
		return pdqClient;
	}
	public void setPdqClient(PdqV3ClientResource pdqClient)
	{
		this.pdqClient = pdqClient;
	}
	public PixV3ClientResource getPixClient()
	{
		return pixClient;
	}
	public void setPixClient(PixV3ClientResource pixClient)
	{
		this.pixClient = pixClient;
	}


	public SusiBaseCacheProvider getPatientCacheProvider()
	{
		return patientCacheProvider;
	}
	public void setPatientCacheProvider(SusiBaseCacheProvider patientCacheProvider)
	{
		this.patientCacheProvider = patientCacheProvider;
	}

}
