/*
 * Holds the attribute rules for one registration type: which attributes are allowed, each with an
 * optional validation pattern and a uniqueness flag, and which are required, cached or treated as
 * email. parse reads four named child resources of the given resource and turns each child key
 * into a RegistrationAttribute through RegistrationAttribute.forCode. It then stores the resulting
 * sets. UserRegistrationServiceCfg creates one instance per registration type and calls parse on
 * it. A null resource leaves all four sets null.
 */
package com.lanbelor.susi.user.fhir.config;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.user.fhir.registration.provider.RegistrationAttribute;

import java.util.HashSet;
import java.util.Set;

public class RegistrationTypeConfiguration {
    private Set<ValidatingRegistrationAttribute> allowedAttributes = null;
    private Set<RegistrationAttribute> requiredAttributes = null;
    private Set<RegistrationAttribute> cachedAttributes = null;
    private Set<RegistrationAttribute> emailAttributes = null;

    public void parse(SusiResource resource) throws CodeSystemException {
        // All four child resources must exist, because each reader throws on a missing one. A
        // failure part-way leaves the sets assigned before it in place.
        if (resource != null) {
            setAllowedAttributes(readValidatingAttributes(resource.filter().resource("allowedAttributes")));
            setRequiredAttributes(readAttributes(resource.filter().resource("requiredAttributes")));
            setCachedAttributes(readAttributes(resource.filter().resource("cachedAttributes")));
            setEmailAttributes(readAttributes(resource.filter().resource("emailAttributes")));
        }
    }

    private Set<RegistrationAttribute> readAttributes(SusiResource susiResource) throws CodeSystemException {

        // A missing child resource is an error, not an empty set. A resource that is present but
        // has no children does yield an empty set.
        if (susiResource == null) {
            throw new CodeSystemException("The susiResource can not be NULL!");
        }

        Set<RegistrationAttribute> ret = new HashSet<>();

        for (CodeObject codeObject : susiResource.getChilds()) {
            RegistrationAttribute registrationAttribute = RegistrationAttribute.forCode(codeObject.getKey());
            // An unknown key aborts the whole parse instead of being skipped.
            if (registrationAttribute == null) {
                throw new CodeSystemException(
                        codeObject.getKey() + " could NOT be mapped to a valid RegistrationAttribute");
            }
            ret.add(registrationAttribute);
        }

        return ret;
    }
    
    private Set<ValidatingRegistrationAttribute> readValidatingAttributes(SusiResource susiResource) throws CodeSystemException {

        if (susiResource == null) {
            throw new CodeSystemException("The susiResource can not be NULL!");
        }

        Set<ValidatingRegistrationAttribute> ret = new HashSet<>();

        for (CodeObject codeObject : susiResource.getChilds()) {
            RegistrationAttribute registrationAttribute = RegistrationAttribute.forCode(codeObject.getKey());
            if (registrationAttribute == null) {
                throw new CodeSystemException(
                        codeObject.getKey() + " could NOT be mapped to a valid RegistrationAttribute");
            }
            // ValidatingRegistrationAttribute does not override equals or hashCode. Every child
            // therefore becomes a separate set element, even when two children name the same
            // attribute.
            ValidatingRegistrationAttribute attribute = new ValidatingRegistrationAttribute();
            attribute.setRegistrationAttribute(registrationAttribute);
            // The pattern string is kept as configured; nothing here compiles or checks it.
            // Uniqueness falls back to false when the child does not set it.
            attribute.setValidationPattern(codeObject.getAttrVal("validationPattern"));
            attribute.setUnique(codeObject.getAttrValBool("unique", false));
            ret.add(attribute);
        }

        return ret;
    }    

    public Set<ValidatingRegistrationAttribute> getAllowedAttributes() {
        return allowedAttributes;
    }


    public void setAllowedAttributes(Set<ValidatingRegistrationAttribute> allowedAttributes) {
        this.allowedAttributes = allowedAttributes;
    }


    public Set<RegistrationAttribute> getRequiredAttributes() {
        return requiredAttributes;
    }


    public void setRequiredAttributes(Set<RegistrationAttribute> requiredAttributes) {
        this.requiredAttributes = requiredAttributes;
    }


    public Set<RegistrationAttribute> getCachedAttributes() {
        return cachedAttributes;
    }


    public void setCachedAttributes(Set<RegistrationAttribute> cachedAttributes) {
        this.cachedAttributes = cachedAttributes;
    }


    public Set<RegistrationAttribute> getEmailAttributes() {
        return emailAttributes;
    }


    public void setEmailAttributes(Set<RegistrationAttribute> emailAttributes) {
        this.emailAttributes = emailAttributes;
    }
}
