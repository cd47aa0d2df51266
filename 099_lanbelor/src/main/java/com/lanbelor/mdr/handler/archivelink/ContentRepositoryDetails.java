/*
 * Holds the settings of one content repository: identifier, repository unique id, status, version,
 * repository and registry endpoints, and free-form properties. ArchiveLinkServerInfoHandler uses
 * getProperties to print one line per repository.
 */
package com.lanbelor.mdr.handler.archivelink;

import com.lanbelor.config.interfaces.WSE;

import java.util.HashMap;
import java.util.Map;

public class ContentRepositoryDetails
{
    private String identifier = null;
    private String repositoryUniqueId = null;
    private String status = null;
    private String version = null;

    private WSE repositoryEndpoint = null;

    private WSE registryEndpoint = null;


    private Map<String, String> properties = null;

    public String getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getRepositoryUniqueId()
    {
        return repositoryUniqueId;
    }

    public void setRepositoryUniqueId(String repositoryUniqueId)
    {
        this.repositoryUniqueId = repositoryUniqueId;
    }


    public WSE getRegistryEndpoint()
    {
        return registryEndpoint;
    }

    public void setRegistryEndpoint(WSE registryEndpoint)
    {
        this.registryEndpoint = registryEndpoint;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    /**
     * Returns a new map, so callers can change it without touching the stored properties. A
     * contRep entry is added from identifier only when properties lacks one. For example,
     * properties {a=b} with identifier A1 give {a=b, contRep=A1}.
     */
    public Map<String, String> getProperties()
    {
        Map<String, String> ret = new HashMap<>(properties);
        if(!ret.containsKey("contRep"))
            ret.put("contRep", identifier);
        return ret;
    }

    public void setProperties(Map<String, String> properties)
    {
        // The given map is stored as is, so later changes by the caller show up in getProperties.
        this.properties = properties;
    }

    public WSE getRepositoryEndpoint()
    {
        return repositoryEndpoint;
    }

    public void setRepositoryEndpoint(WSE repositoryEndpoint)
    {
        this.repositoryEndpoint = repositoryEndpoint;
    }
}
