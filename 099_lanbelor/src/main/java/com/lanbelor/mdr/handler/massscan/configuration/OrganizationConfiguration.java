/*
 * Reads one organization's settings from a configuration resource and keeps them for later lookup:
 * identity domains, author and authenticator values, id and name, a per-key code map with derived
 * practice setting classifications, an archive endpoint with a retrieve flag, an optional DICOM
 * archive setup, and filename replacement rules. parse fills the fields in one pass and is the
 * only code here that reads the resource; the rest are plain accessors. The maps are
 * ConcurrentHashMap instances, which cannot hold null keys or values, so null code values are
 * stored as empty strings.
 */
package com.lanbelor.mdr.handler.massscan.configuration;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.xds.metadata.IHEClassification;

import java.util.concurrent.ConcurrentHashMap;

public class OrganizationConfiguration
{
	/**
	 * The resource key, which also serves as the fallback for name.
	 */
	private String key;
	private Domain xdsDomain;
	private Domain sourceDomain;
	private Domain visitDomain;
	private Domain encounterDomain;
	private Domain folderDomain;

	private String authorInstitution;
	private String authorPerson;
	private String authorRole;
	private String legalAuthenticator;

	private String id;
	private String name;
	
	/**
	 * Only keys whose fucoMapping value is non-blank get an entry here, each wrapped as a
	 * MassScanXdsMetaDataClassification.
	 */
	private ConcurrentHashMap<String,IHEClassification> practiceSettingCodeMapping = new ConcurrentHashMap<>();
	/**
	 * Holds every fucoMapping child, including those without a value, which map to an empty
	 * string.
	 */
	private ConcurrentHashMap<String,String> fucoSlotMapping = new ConcurrentHashMap<>();
	/**
	 * Maps a regular expression to its replacement text. Unlike the two maps above, parse adds to
	 * this instance instead of replacing it, so a second parse keeps the earlier entries.
	 */
	private ConcurrentHashMap<String, String> fileNameReplaceMapping = new ConcurrentHashMap<>();
	/**
	 * Stays false unless the useSoapForRetrieve attribute sets it.
	 */
	private boolean useSoapForRetrieve = false;
	private WSE archiveEndpoint;
	
	//DICOM 
	private DicomArchiveConfiguration dicomArchiveConfiguration;


	public void parse(SusiResource resource) throws CodeSystemException
	{
		if(resource != null)
		{
			setKey(resource.getKey());

			//Get scheme language from the resource or its parent, default "de"
			String schemeLanguage = resource.getAttrVal("schemeLanguage",
					resource.getParent().getAttrVal("schemeLanguage"));
			if(schemeLanguage == null)
			{
				schemeLanguage = "de";
			}

			setXdsDomain(resource.filter().domain("xdsDomain"));
			setSourceDomain(resource.filter().domain("sourceDomain"));
			setVisitDomain(resource.filter().domain("visitDomain"));
			setEncounterDomain(resource.filter().domain("encounterDomain"));
			setFolderDomain(resource.filter().domain("folderDomain"));
			setAuthorInstitution(resource.getCINotNull("authorInstitution").getValue());
			setAuthorPerson(resource.getCINotNull("authorPerson").getValue());
			setAuthorRole(resource.getCINotNull("authorRole").getValue());
			setLegalAuthenticator(resource.getCINotNull("legalAuthenticator").getValue());
			setId(resource.getCINotNull("id").getValue());
			// Uses the name child when it exists, otherwise the resource key.
			setName(resource.ciExists("name") ? resource.getCINotNull("name").getValue() : resource.getKey());
			
			//get file to fuco code mapping
			SusiResource fucoMappingResource = resource.filter().resource("fucoMapping");
			// Both maps are built locally and set only after the loop, so the fields are replaced
			// in one step. A CodeSystemException from a child leaves the previous maps in place.
			ConcurrentHashMap<String, String> fucoMapping = new ConcurrentHashMap<>();
			ConcurrentHashMap<String, IHEClassification> practiceSettingCodeMapping = new ConcurrentHashMap<>();
			
			for ( CodeObject co : fucoMappingResource.getChilds() )
			{
				// ConcurrentHashMap rejects null values, so a child without a value is stored as
				// an empty string.
				fucoMapping.put( co.getKey(), co.getValue() == null ? "" : co.getValue() );
				
				// get practice setting codes
				if ( co.getValue() != null && !co.getValue().trim().isEmpty() )
				{
					// Writes a codeLink attribute onto the child code object itself, holding its
					// value without the last two characters; for example, the value "ABC12" gives
					// the codeLink "ABC". The attribute is set before addCodeAttributes and the
					// classification constructor receive the object.
					co.setAttribute("codeLink", co.getValue().substring( 0, co.getValue().length() - 2 ) );
					// Wrapping the entry in MassScanXdsMetaDataClassification also reads the
					// child's migrationOption attribute, so an unknown option aborts the whole
					// parse with CodeSystemException.
					practiceSettingCodeMapping.put( co.getKey(), new MassScanXdsMetaDataClassification( 
							ConfigurationUtil.addCodeAttributes( co, "urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead", schemeLanguage ) ) );
				}
			}
			setFucoSlotMapping( fucoMapping );
			setPracticeSettingCodeMapping( practiceSettingCodeMapping );
			
			//read some basic XDS configuration
			setArchiveEndpoint((WSE) resource.filter().resource("archiveEndpoint", false));
			setUseSoapForRetrieve( resource.getAttrValBool( "useSoapForRetrieve", false ));
			
			// get dicom archive configuration
			if (resource.filter().resourceExists("dicomArchiveConfiguration"))
			{
				DicomArchiveConfiguration dicomArchiveConfiguration = new DicomArchiveConfiguration();
				dicomArchiveConfiguration.parse(resource.filter().resource("dicomArchiveConfiguration", false));
				setDicomArchiveConfiguration(dicomArchiveConfiguration);
			}
			
			//Get filename replace list
			SusiResource fileNameReplaceMappingResource = resource.filter().resource( "fileNameReplaceMapping", false );
			
			// When no replacement child is returned, the map is left as it was.
			if ( fileNameReplaceMappingResource != null )
			{
				for ( CodeObject co : fileNameReplaceMappingResource.getChilds() )
				{
					// The key is the regex attribute, falling back to the child key. A duplicate
					// key overwrites the earlier entry, and a missing value becomes an empty
					// string.
					fileNameReplaceMapping.put( co.getAttrVal( "regex", co.getKey() ), co.getValue() == null ? "" : co.getValue() );
				}
			}
		}
	}



	public String getKey()
	{
		return key;
	}
	public void setKey(String key)
	{
		this.key = key;
	}
	public Domain getXdsDomain()
	{
		return xdsDomain;
	}
	public void setXdsDomain(Domain xdsDomain)
	{
		this.xdsDomain = xdsDomain;
	}
	public Domain getSourceDomain()
	{
		return sourceDomain;
	}
	public void setSourceDomain(Domain sourceDomain)
	{
		this.sourceDomain = sourceDomain;
	}
	public Domain getVisitDomain()
	{
		return visitDomain;
	}
	public void setVisitDomain(Domain visitDomain)
	{
		this.visitDomain = visitDomain;
	}
	public Domain getEncounterDomain()
	{
		return encounterDomain;
	}
	public void setEncounterDomain(Domain encounterDomain)
	{
		this.encounterDomain = encounterDomain;
	}
	public Domain getFolderDomain()
	{
		return folderDomain;
	}
	public void setFolderDomain(Domain folderDomain)
	{
		this.folderDomain = folderDomain;
	}
	public String getAuthorInstitution()
	{
		return authorInstitution;
	}
	public void setAuthorInstitution(String authorInstitution)
	{
		this.authorInstitution = authorInstitution;
	}
	public String getAuthorPerson()
	{
		return authorPerson;
	}
	public void setAuthorPerson(String authorPerson)
	{
		this.authorPerson = authorPerson;
	}
	public String getAuthorRole()
	{
		return authorRole;
	}
	public void setAuthorRole(String authorRole)
	{
		this.authorRole = authorRole;
	}
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getLegalAuthenticator()
	{
		return legalAuthenticator;
	}
	public void setLegalAuthenticator(String legalAuthenticator)
	{
		this.legalAuthenticator = legalAuthenticator;
	}
	public ConcurrentHashMap<String, IHEClassification> getPracticeSettingCodeMapping()
	{
		return practiceSettingCodeMapping;
	}
	public void setPracticeSettingCodeMapping( ConcurrentHashMap<String, IHEClassification> practiceSettingCodeMapping )
	{
		this.practiceSettingCodeMapping = practiceSettingCodeMapping;
	}
	public ConcurrentHashMap<String, String> getFucoSlotMapping()
	{
		return fucoSlotMapping;
	}
	public void setFucoSlotMapping(ConcurrentHashMap<String, String> fucoSlotMapping)
	{
		this.fucoSlotMapping = fucoSlotMapping;
	}
	public WSE getArchiveEndpoint() {
		return archiveEndpoint;
	}
	public void setArchiveEndpoint(WSE archiveEndpoint) {
		this.archiveEndpoint = archiveEndpoint;
	}
	public boolean isUseSoapForRetrieve()
	{
		return useSoapForRetrieve;
	}
	public void setUseSoapForRetrieve( boolean useSoapForRetrieve )
	{
		this.useSoapForRetrieve = useSoapForRetrieve;
	}
	public DicomArchiveConfiguration getDicomArchiveConfiguration()
	{
		return dicomArchiveConfiguration;
	}
	public void setDicomArchiveConfiguration(DicomArchiveConfiguration dicomArchiveConfiguration)
	{
		this.dicomArchiveConfiguration = dicomArchiveConfiguration;
	}
	public ConcurrentHashMap<String, String> getFileNameReplaceMapping()
	{
		return fileNameReplaceMapping;
	}
	public void setFileNameReplaceMapping( ConcurrentHashMap<String, String> fileNameReplaceMapping )
	{
		this.fileNameReplaceMapping = fileNameReplaceMapping;
	}
}
