package com.lanbelor.susi.registration.configuration;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.registration.handler.RegistrationAttribute;

import java.util.HashSet;
import java.util.Set;

/**
 * The configuration for a specific Registration Type in the {@link com.lanbelor.susi.registration.configuration.RegistrationManagerConfiguration}
 *
 * 
 */
public class RegistrationTypeConfiguration {
    //the allowed attributes
    private Set<RegistrationAttribute> allowedAttributes = null;
    //the required attributes
    private Set<RegistrationAttribute> requiredAttributes = null;
    //the attributes to cache
    private Set<RegistrationAttribute> cachedAttributes = null;
    //the attributes for the email
    private Set<RegistrationAttribute> emailAttributes = null;

    /**
     * Reads this Configuration out of a {@link SusiResource}
     *
     * @param resource the resource
     * @throws CodeSystemException if an Error occurrs
     */
    public void parse(final SusiResource resource) throws CodeSystemException {
        // A null resource leaves all four sets null. The manager iterates over each of them, so
        // they must be set before use.
        if (resource != null) {
            // All four lists are mandatory. A missing one raises an exception instead of
            // defaulting to an empty set.
            setAllowedAttributes(this.readAttributes(resource.filter().resource("allowedAttributes")));
            setRequiredAttributes(this.readAttributes(resource.filter().resource("requiredAttributes")));
            setCachedAttributes(this.readAttributes(resource.filter().resource("cachedAttributes")));
            setEmailAttributes(this.readAttributes(resource.filter().resource("emailAttributes")));
        }
    }

    /**
     * Extracts the the attributes of a {@link SusiResource}
     *
     * @param susiResource  the resource
     * @return the extracted Attributes
     * @throws CodeSystemException if an error occurrs
     */
    private Set<RegistrationAttribute> readAttributes(final SusiResource susiResource) throws CodeSystemException {
        if (susiResource == null) {
            throw new CodeSystemException("The susiResource can not be NULL!");
        }

        // Duplicate codes collapse into one entry. An empty child list gives an empty set. As the
        // allowed set, that rejects every extracted attribute; as the required set, it demands
        // none.
        final Set<RegistrationAttribute> ret = new HashSet<>();

        for(CodeObject codeObject : susiResource.getChilds()) {
            // Attributes are looked up by code here, whereas registration types are looked up by
            // name.
            final RegistrationAttribute registrationAttribute = RegistrationAttribute.forCode(codeObject.getKey());
            if (registrationAttribute == null) {
                // A single unknown code aborts the parse of the whole registration type.
                throw new CodeSystemException(codeObject.getKey() + " could NOT be mapped to a valid RegistrationAttribute");
            }

            ret.add(registrationAttribute);
        }

        return ret;
    }

    /**
     * @return the allowedAttributes
     */
    public Set<RegistrationAttribute> getAllowedAttributes() {
        return allowedAttributes;
    }

    /**
     * @param allowedAttributes the allowedAttributes to set
     */
    public void setAllowedAttributes(Set<RegistrationAttribute> allowedAttributes) {
        this.allowedAttributes = allowedAttributes;
    }

    /**
     * @return the requiredAttributes
     */
    public Set<RegistrationAttribute> getRequiredAttributes() {
        return requiredAttributes;
    }

    /**
     * @param requiredAttributes the requiredAttributes to set
     */
    public void setRequiredAttributes(Set<RegistrationAttribute> requiredAttributes) {
        this.requiredAttributes = requiredAttributes;
    }

    /**
     * @return the cachedAttributes
     */
    public Set<RegistrationAttribute> getCachedAttributes() {
        return cachedAttributes;
    }

    /**
     * @param cachedAttributes the cachedAttributes to set
     */
    public void setCachedAttributes(Set<RegistrationAttribute> cachedAttributes) {
        this.cachedAttributes = cachedAttributes;
    }

    /**
     * @return the emailAttributes
     */
    public Set<RegistrationAttribute> getEmailAttributes() {
        return emailAttributes;
    }

    /**
     * @param emailAttributes the emailAttributes to set
     */
    public void setEmailAttributes(Set<RegistrationAttribute> emailAttributes) {
        this.emailAttributes = emailAttributes;
    }
}
