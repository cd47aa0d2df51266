package com.lanbelor.ehr.base.mapper.xds.interfaces;

import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

/// <summary>
/// XDS 'validator' for documents and folders
/// </summary>
public interface EhrXdsDocValidatorI
{
    /// <summary>
    /// Get the language
    /// </summary>
    default String getLanguage()
    {
        return null;
    }

    void flagDoc(DocumentClientDto document) throws Exception;

    void flagFolder(FolderClientDto document) throws Exception;

    /// <summary>
    /// The scheme set that maps facilities (organisation OIDs) and the attribute of its codes that
    /// holds the mapped value; a validator that maps no facilities ignores it
    /// </summary>
    default void setFacilityMapping(SchemeSet facilityMapping, String facilityMappingAttribute)
    {
    }

    /// <summary>
    /// OID of the organisation the user/proxy/service is logged in
    /// </summary>
    default String getLoginOrganisationOID()
    {
        return null;
    }

    /// <summary>
    /// GDA of the organisation the user/proxy/service is logged in
    /// </summary>
    default String getLoginOrganisationGDA()
    {
        return null;
    }

    /// <summary>
    /// Home community ID
    /// </summary>
    default String getHomeCommunityID()
    {
        return null;
    }

    /// <summary>
    /// Schemeset for the facility mapping
    /// </summary>
    default SchemeSet getFacilityMapping()
    {
        // Used when mapping author institutions: looked up by OID first, then its children are
        // scanned for a key or value equal to the OID.
        return null;
    }

    /// <summary>
    /// Attribute that contains the replaced values for the author institution OIDs
    /// </summary>
    default String getFacilityMappingAttribute()
    {
        // Names the attribute read from each matched facility entry. XdsMapper maps institutions
        // only when this is non-null, so the default null turns mapping off.
        return null;
    }

    void createLoaderUri(DocumentClientDto document) throws Exception;

}
