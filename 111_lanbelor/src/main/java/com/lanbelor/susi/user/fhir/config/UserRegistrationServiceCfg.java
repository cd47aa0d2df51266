/*
 * Configuration for the user registration service. On start it reads uniqueness switches, a base
 * directory, email settings, a SAML artifact cache, a PDQ V3 client and several domains from
 * itself. It then builds one RegistrationTypeConfiguration per child of the
 * registrationTypeConfiguration resource, keyed by RegistrationType. serviceStart calls parse on
 * this same object after the superclass start, so at start the resource argument and the object
 * whose fields are set are one and the same. The getters return null or the field defaults until
 * parse has run.
 */
package com.lanbelor.susi.user.fhir.config;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.email.EmailCfg;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class UserRegistrationServiceCfg extends UserServiceCfg {
    private static final long serialVersionUID = 6937003992834113379L;
    
    /**
     * These defaults match the fallbacks parse uses when the attributes are absent: user names are
     * checked for uniqueness, email addresses are not.
     */
    private boolean checkUniqueUserName = true;
    private boolean checkUniqueEmail = false;
    private String baseDirectory = null;
    private EmailCfg emailConfiguration = null;
    private SamlArtifactCache cache = null;
    private PdqV3ClientResource pdqV3Consumer = null;
    private Domain ssnDomain = null;
    private Domain testKitDomain = null;
    private Domain portalSourceDomain = null;
    private Domain xdsDomain = null;
 
    /**
     * Filled by parse. A RegistrationType with no child resource has no entry, so a lookup for it
     * returns null.
     */
    private Map<RegistrationType,RegistrationTypeConfiguration> registrationTypeConfiguration = null;
    
    @Override
    protected void serviceStart(STL l) throws Throwable {
        super.serviceStart(l);
        parse(this);
    }
    
    public void parse(SusiObject resource) throws CodeSystemException {
        if(resource != null){
            setCheckUniqueUserName(resource.getAttrValBool("checkUniqueUserName", true));
            setCheckUniqueEmail(resource.getAttrValBool("checkUniqueEmail", false));
            setBaseDirectory(resource.getAttrValNotNull("baseDirectory"));
            setEmailConfiguration((EmailCfg)resource.getCINotNull("emailConfiguration"));
            // Casting through Object moves the type check to run time, where a mismatched object
            // raises ClassCastException.
            setCache((SamlArtifactCache)(Object)resource.getCINotNull("samlArtifactCache"));
            setPdqV3Consumer((PdqV3ClientResource)resource.filter().resource("pdqV3Consumer"));
            setSsnDomain((Domain)resource.filter().resource("ssnDomain"));
            setTestKitDomain((Domain)resource.filter().resource("testKitDomain"));
            setPortalSourceDomain(resource.filter().domain("portalSourceDomain"));
            setXdsDomain(resource.filter().domain("xdsDomain"));
            
            // These two read from this object rather than from resource. At start the two are the
            // same object, but a call to parse with another resource still takes these settings
            // from this one.
            setAssertionRequired(getAttrValBool("isAssertionRequired", false));
            setTokenIssuer(getAttrVal("tokenIssuer"));
            
            
            // A fresh map replaces any earlier one on every call, so parsing again drops all
            // previously read registration types.
            registrationTypeConfiguration = new ConcurrentHashMap<RegistrationType,RegistrationTypeConfiguration>();
            
            SusiResource registrationTypeConfigurationResource = resource.filter().resource("registrationTypeConfiguration");
            
            // Only children that are SusiResource instances are kept; any other child object is
            // ignored.
            List<SusiResource> registrationTypeConfigurationList = (List) registrationTypeConfigurationResource.getChildCOBs().stream()
                     .filter(SusiResource.class::isInstance)
                     .map(SusiResource.class::cast)
                     .collect(Collectors.toList());

            for(SusiResource registrationTypeResource: registrationTypeConfigurationList) {
                // The child's key names the registration type. An unknown name aborts parse with a
                // CodeSystemException, and the map then holds only the types read before it.
                RegistrationType registrationType = RegistrationType.forName(registrationTypeResource.getKey());
                if (registrationType == null) {
                    throw new CodeSystemException(registrationTypeResource.getKey() + " could NOT be mapped to a valid RegistrationType");
                }
                RegistrationTypeConfiguration registrationTypeConfigurationItem = new RegistrationTypeConfiguration();
                registrationTypeConfigurationItem.parse(registrationTypeResource);
                // If two children map to the same type, only the later configuration stays in the
                // map.
                registrationTypeConfiguration.put(registrationType, registrationTypeConfigurationItem);
            }
        }        
    }

    public boolean isCheckUniqueUserName() {
        return checkUniqueUserName;
    }

    public void setCheckUniqueUserName(boolean checkUniqueUserName) {
        this.checkUniqueUserName = checkUniqueUserName;
    }

    public boolean isCheckUniqueEmail() {
        return checkUniqueEmail;
    }

    public void setCheckUniqueEmail(boolean checkUniqueEmail) {
        this.checkUniqueEmail = checkUniqueEmail;
    }

    public String getBaseDirectory() {
        return baseDirectory;
    }

    public void setBaseDirectory(String baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    public EmailCfg getEmailConfiguration() {
        return emailConfiguration;
    }

    public void setEmailConfiguration(EmailCfg emailConfiguration) {
        this.emailConfiguration = emailConfiguration;
    }

    public SamlArtifactCache getCache() {
        return cache;
    }

    public void setCache(SamlArtifactCache cache) {
        this.cache = cache;
    }

    public PdqV3ClientResource getPdqV3Consumer() {
        return pdqV3Consumer;
    }

    public void setPdqV3Consumer(PdqV3ClientResource pdqV3Consumer) {
        this.pdqV3Consumer = pdqV3Consumer;
    }

    public Domain getSsnDomain() {
        return ssnDomain;
    }

    public void setSsnDomain(Domain ssnDomain) {
        this.ssnDomain = ssnDomain;
    }

    public Domain getTestKitDomain() {
        return testKitDomain;
    }

    public void setTestKitDomain(Domain testKitDomain) {
        this.testKitDomain = testKitDomain;
    }

    public Domain getPortalSourceDomain() {
        return portalSourceDomain;
    }

    public void setPortalSourceDomain(Domain portalSourceDomain) {
        this.portalSourceDomain = portalSourceDomain;
    }

    public Domain getXdsDomain() {
        return xdsDomain;
    }

    public void setXdsDomain(Domain xdsDomain) {
        this.xdsDomain = xdsDomain;
    }
    
    public Map<RegistrationType, RegistrationTypeConfiguration> getRegistrationTypeConfiguration() {
        return registrationTypeConfiguration;
    }

    public void setRegistrationTypeConfiguration(Map<RegistrationType, RegistrationTypeConfiguration> registrationTypeConfiguration) {
        this.registrationTypeConfiguration = registrationTypeConfiguration;
    }

}
