/*
 * Reads document-retrieval settings from a handler's configuration object when it is constructed.
 * These are the repository endpoints keyed by a chosen attribute, the registry endpoint, an
 * optional PDQ client, the folder namespace and the clinic id resolver. The getters only return
 * these values, and DocumentManager reads them on each request.
 */
package com.lanbelor.mdr.handler.ipack.common;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;

import java.util.HashMap;
import java.util.Map;

public class DocumentManagerConfiguration {

    private Map<String, RepositoryConfiguration> repositoryConfigurations = null;
    private WSE registryEndpoint = null;
    private boolean checkPatientExists = false;
    private PdqV3ClientResource pdqClient = null;
    /**
     * Used as the default when the handler has no folderIdNamespace attribute.
     */
    private String folderIdNamespace = "urn:ts-noebis:folder";
    private ValueResolverBase<?> clinicIdResolver = null;

    public DocumentManagerConfiguration(SusiObject handler) throws CodeSystemException {
        repositoryConfigurations = new HashMap<>();
        SusiResource repositoryConfigurationResource = handler.filter().resource("repositoryConfiguration", true);
        // Names which child attribute becomes the map key; the default is "repositoryUniqueId".
        // With that default, a child whose repositoryUniqueId is "R1" is stored under "R1", and a
        // child without the attribute is stored under "key".
        String respositoryKeyIdentifier = repositoryConfigurationResource.getAttrVal("respositoryKeyIdentifier",
                "repositoryUniqueId");
        // Each child must contain a WSE, or construction fails with CodeSystemException. If two
        // children yield the same identifier, the later put replaces the earlier one.
        for (CodeObject x : repositoryConfigurationResource.getChilds()) {
            String identifier = x.getAttrVal(respositoryKeyIdentifier, "key");
            repositoryConfigurations.put(identifier,
                    new RepositoryConfiguration(identifier, x.getAttrVal("repositoryUniqueId", "key"),
                            x.getChilds().stream()
                                    .filter(WSE.class::isInstance)
                                    .map(WSE.class::cast)
                                    .findAny()
                                    .orElseThrow(() -> new CodeSystemException("A WSE is Required per Repository"))));
        }
        registryEndpoint = handler.filter().wsEndoint("registryEndpoint");

        checkPatientExists = handler.getAttrValBool("checkPatientExists", false);
        // The PDQ client is required only when the patient check is on. Otherwise it stays null,
        // and DocumentManager reads it only under that same flag.
        if (checkPatientExists) {
            pdqClient = handler.getChilds().stream()
                    .filter(PdqV3ClientResource.class::isInstance)
                    .map(PdqV3ClientResource.class::cast)
                    .findAny()
                    .orElseThrow(() -> new CodeSystemException("A PdqV3ClientResource Could not be found in the " +
                            "configuration"));
        }

        folderIdNamespace = handler.getAttrVal("folderIdNamespace", folderIdNamespace);
        // The configured object must be a ValueResolverBase, or this cast fails.
        clinicIdResolver = (ValueResolverBase<?>) handler.getCPNotNull("clinicIdResolver");
    }

    public Map<String, RepositoryConfiguration> getRepositoryConfigurations() {
        return repositoryConfigurations;
    }

    public WSE getRegistryEndpoint() {
        return registryEndpoint;
    }

    public boolean isCheckPatientExists() {
        return checkPatientExists;
    }

    public PdqV3ClientResource getPdqClient() {
        return pdqClient;
    }

    public String getFolderIdNamespace() {
        return folderIdNamespace;
    }

    public ValueResolverBase<?> getClinicIdResolver() {
        return clinicIdResolver;
    }
}
