package com.lanbelor.susi.registration.configuration;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.email.EmailCfg;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * The Configuration of the RegistrationManager.
 *
 */
public class RegistrationManagerConfiguration {
    //check for duplicate user name
    private boolean checkUniqueUserName = true;

    //check for duplicate user email
    private boolean checkUniqueEmail = false;
    
    //the base Path of the web app
    private String baseDirectory = null;
    
    //the configuration of the Email Sender
    private EmailCfg emailConfiguration = null;
    
    //the instance of the SAML Artifact Cache
    private SamlArtifactCache cache = null;
    
    //the PDQ consumer client
    private PdqV3ClientResource pdqV3Consumer = null;
    
    //the ssn domain
    private Domain ssnDomain = null;
    
    //the test kit id domain
    private Domain testKitDomain = null;
    
    //the domain, which shows that the FHir Resource has been generated from a portal
    private Domain portalSourceDomain = null;
    
    //the XDS Domain for the Creation of the FHIR patient PID
    private Domain xdsDomain = null;
    
    //the Configuration for specific Registration Types
    private Map<RegistrationType, RegistrationTypeConfiguration> registrationTypeConfiguration = null;
    
    /**
     * Extracts this Configuration from the {@link SusiResource}
     *
     * @param resource the {@link SusiResource}
     * @throws CodeSystemException if an error occurs
     */
    public void parse(final SusiResource resource) throws CodeSystemException {
        // A null resource leaves every field at its initial value, including a null registration
        // type map that the manager later reads for every request.
        if (resource != null) {
            // These defaults match the field initializers: user names are checked for uniqueness
            // unless switched off, and emails are checked only when switched on.
            setCheckUniqueUserName(resource.getAttrValBool("checkUniqueUserName", true));
            setCheckUniqueEmail(resource.getAttrValBool("checkUniqueEmail", false));
            setBaseDirectory(resource.getAttrValNotNull("baseDirectory"));
            // The EntityRegistrationManager constructor dereferences this value, so a manager
            // cannot be built from a configuration that lacks it.
            setEmailConfiguration((EmailCfg) resource.getCINotNull("emailConfiguration"));
            setCache((SamlArtifactCache) resource.getCINotNull("samlArtifactCache"));
            // These casts are checked at runtime, so a configured child of another type fails
            // class loading with ClassCastException. A missing child passes through as null.
            setPdqV3Consumer((PdqV3ClientResource)resource.filter().resource("pdqV3Consumer"));
            setSsnDomain((Domain)resource.filter().resource("ssnDomain"));
            setTestKitDomain((Domain)resource.filter().resource("testKitDomain"));
            setPortalSourceDomain(resource.filter().domain("portalSourceDomain"));
            setXdsDomain(resource.filter().domain("xdsDomain"));

            // The map is replaced on every parse. A second parse keeps only the types listed in
            // the new resource and does not merge them with the old ones.
            this.registrationTypeConfiguration = new ConcurrentHashMap<>();
            
            // This child is dereferenced directly, so it must exist whenever the resource itself
            // is non-null.
            final SusiResource registrationTypeConfigurationResource = resource.filter().resource("registrationTypeConfiguration");
            // Only SusiResource children count as registration types. Any other child kind is
            // skipped without error.
            final List<SusiResource> registrationTypeConfigurationList = registrationTypeConfigurationResource.getChildCOBs().stream()
                                                                      .filter(SusiResource.class::isInstance)
                                                                      .map(SusiResource.class::cast)
                                                                      .collect(Collectors.toList());
            for(SusiResource registrationTypeResource : registrationTypeConfigurationList) {
                // The child key must be a RegistrationType name. If two children map to the same
                // type, the later one replaces the earlier.
                final RegistrationType registrationType = RegistrationType.forName(registrationTypeResource.getKey());
                if (registrationType == null) {
                    // An unknown key aborts the parse. The field already holds the new map, so
                    // entries put before the bad key stay in it.
                    throw new CodeSystemException(registrationTypeResource.getKey() + " could NOT be mapped to a valid RegistrationType");
                }
                final RegistrationTypeConfiguration registrationTypeConfigurationItem = new RegistrationTypeConfiguration();
                registrationTypeConfigurationItem.parse(registrationTypeResource);
                // Each manager later calls get(registrationType) and dereferences the result, so
                // every type in use needs an entry here.
                this.registrationTypeConfiguration.put(registrationType, registrationTypeConfigurationItem);
            }
        }
    }

    /**
     * @return the checkUniqueUserName
     */
    public boolean isCheckUniqueUserName() {
        return checkUniqueUserName;
    }

    /**
     * @param checkUniqueUserName the checkUniqueUserName to set
     */
    public void setCheckUniqueUserName(boolean checkUniqueUserName) {
        this.checkUniqueUserName = checkUniqueUserName;
    }

    /**
     * @return the checkUniqueEmail
     */
    public boolean isCheckUniqueEmail() {
        return checkUniqueEmail;
    }

    /**
     * @param checkUniqueEmail the checkUniqueEmail to set
     */
    public void setCheckUniqueEmail(boolean checkUniqueEmail) {
        this.checkUniqueEmail = checkUniqueEmail;
    }

    /**
     * @return the baseDirectory
     */
    public String getBaseDirectory() {
        return baseDirectory;
    }

    /**
     * @param baseDirectory the baseDirectory to set
     */
    public void setBaseDirectory(String baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    /**
     * @return the emailConfiguration
     */
    public EmailCfg getEmailConfiguration() {
        return emailConfiguration;
    }

    /**
     * @param emailConfiguration the emailConfiguration to set
     */
    public void setEmailConfiguration(EmailCfg emailConfiguration) {
        this.emailConfiguration = emailConfiguration;
    }

    /**
     * @return the cache
     */
    public SamlArtifactCache getCache() {
        return cache;
    }

    /**
     * @param cache the cache to set
     */
    public void setCache(SamlArtifactCache cache) {
        this.cache = cache;
    }

    /**
     * @return the pdqV3Consumer
     */
    public PdqV3ClientResource getPdqV3Consumer() {
        return pdqV3Consumer;
    }

    /**
     * @param pdqV3Consumer the pdqV3Consumer to set
     */
    public void setPdqV3Consumer(PdqV3ClientResource pdqV3Consumer) {
        this.pdqV3Consumer = pdqV3Consumer;
    }

    /**
     * @return the ssnDomain
     */
    public Domain getSsnDomain() {
        return ssnDomain;
    }

    /**
     * @param ssnDomain the ssnDomain to set
     */
    public void setSsnDomain(Domain ssnDomain) {
        this.ssnDomain = ssnDomain;
    }

    public Domain getTestKitDomain() {
        return testKitDomain;
    }

    public void setTestKitDomain(Domain testKitDomain) {
        this.testKitDomain = testKitDomain;
    }

    /**
     * @return the portalSourceDomain
     */
    public Domain getPortalSourceDomain() {
        return portalSourceDomain;
    }

    /**
     * @param portalSourceDomain the portalSourceDomain to set
     */
    public void setPortalSourceDomain(Domain portalSourceDomain) {
        this.portalSourceDomain = portalSourceDomain;
    }

    /**
     * @return the xdsDomain
     */
    public Domain getXdsDomain() {
        return xdsDomain;
    }

    /**
     * @param xdsDomain the xdsDomain to set
     */
    public void setXdsDomain(Domain xdsDomain) {
        this.xdsDomain = xdsDomain;
    }

    /**
     * @return the registrationTypeConfiguration
     */
    public Map<RegistrationType, RegistrationTypeConfiguration> getRegistrationTypeConfiguration() {
        return registrationTypeConfiguration;
    }

    /**
     * @param registrationTypeConfiguration the registrationTypeConfiguration to set
     */
    public void setRegistrationTypeConfiguration(Map<RegistrationType, RegistrationTypeConfiguration> registrationTypeConfiguration) {
        this.registrationTypeConfiguration = registrationTypeConfiguration;
    }
}
