package com.lanbelor.ehr.base.plugin.consentmanagement.config;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentPolicy;
import com.lanbelor.valueset.model.impl.ConsentCode;
import com.lanbelor.valueset.model.interfaces.Code;

import java.util.List;

/**
 * Configuration object for the XACML submission. Unlike the other configuration class, most of its
 * code descriptors carry non-null defaults. The fields stay null until afterInitCS has run.
 */
public class XacmlSubmit extends CI {

    private static final long serialVersionUID = -9069330460048262703L;

    /**
     * Initializes the constants of {@link ConsentCode}.
     */
    public static void init() {
        // The static block below does not call ConsentCode.init. Callers that need the ConsentCode
        // constants must call this method themselves.
        ConsentCode.init();
    }

    /**
     * Initialize the class-model
     */
    static {
        // Runs once, when the class is loaded. It registers the class in the class model under the
        // name "XacmlSubmit", which matches the simple class name. The descriptors are created
        // after that registration.
        COBClassModel.instance().addClassDef(
                "XacmlSubmit",
                XacmlSubmit.class,
                "The client-side configuration of the SpiritGwtApplicationModule");

        // The static final descriptor fields are declared further down. Java allows assigning them
        // here because each use is the left side of an assignment. Each must be assigned exactly
        // once in this block, or the class does not compile. In every default ConsentCode, the
        // first argument repeats the descriptor's key, for example "classCode" for the classCode
        // descriptor. Keep the two in step when renaming.
        classCodeCfg =
                new COBCfg<ConsentCode>(
                        new COBIteratorFilterIndexed("classCode"),
                        XacmlSubmit.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        ConsentCode.class,
                        new ConsentCode("classCode", "57016-8", "Privacy Policy Acknowledgement Document",
                                "2.16.840.1.113883.6.1"),
                        false,
                        "The ClassCode to set for the XACML to submit");

        // This default uses a different code system from the classCode default, and a different
        // code.
        formatCodeCfg =
                new COBCfg<ConsentCode>(
                        new COBIteratorFilterIndexed("formatCode"),
                        XacmlSubmit.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        ConsentCode.class,
                        new ConsentCode("formatCode", "urn:ihe:iti:appc:2016:consent", "Consent Document",
                                "1.3.6.1.4.1.19376.1.2.3"),
                        false,
                        "The FormatCode to set for the XACML to submit");

        typeCodeCfg =
                new COBCfg<ConsentCode>(
                        new COBIteratorFilterIndexed("typeCode"),
                        XacmlSubmit.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        ConsentCode.class,
                        new ConsentCode("typeCode", "urn:ihe:iti:bppc:2007", "Basic Patient Privacy Consents",
                                "IHE PCC"),
                        false,
                        "The TypeCode to set for the XACML to submit");

        // In this default and the next one, the code and its display text are the same string.
        practiceSettingCodeCfg =
                new COBCfg<ConsentCode>(
                        new COBIteratorFilterIndexed("practiceSettingCode"),
                        XacmlSubmit.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        ConsentCode.class,
                        new ConsentCode("practiceSettingCode", "General Medicine", "General Medicine",
                                "practiceSettingCodes"),
                        false,
                        "The PracticeSettingCode to set for the XACML to submit");

        healthcareFacilityTypeCodeCfg =
                new COBCfg<ConsentCode>(
                        new COBIteratorFilterIndexed("healthcareFacilityTypeCode"),
                        XacmlSubmit.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        ConsentCode.class,
                        new ConsentCode("healthcareFacilityTypeCode", "Hospital", "Hospital",
                                "healthcareFacilityTypeCodes"),
                        false,
                        "The HealthcareFacilityTypeCode to set for the XACML to submit");

        // This is the same default code as classCode, built as a separate object. Changing one
        // default does not change the other.
        contentTypeCodeCfg =
                new COBCfg<ConsentCode>(
                        new COBIteratorFilterIndexed("contentTypeCode"),
                        XacmlSubmit.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        ConsentCode.class,
                        new ConsentCode("contentTypeCode", "57016-8", "Privacy Policy Acknowledgement Document",
                                "2.16.840.1.113883.6.1"),
                        false,
                        "The ContentTypeCode to set for the XACML to submit");

        xdsSourceCfg =
                new AttrCfgStr(
                        "xdsSource",
                        XacmlSubmit.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        null, false,
                        "optional: used XdsSource to submit the BPPC. if not given, the default XdsSource in the XdsSourceEBP will be choosen");

        // Among the String descriptors, only mimeType passes a non-null default: "text/xml".
        mimeTypeCfg =
                new AttrCfgStr(
                        "mimeType",
                        XacmlSubmit.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        "text/xml", false,
                        "The mime type of the XACML to submit");

        customUseCaseCodeSystemCfg =
                new AttrCfgStr(
                        "customUseCaseCodeSystem",
                        XacmlSubmit.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        null, false,
                        "customUseCaseCodeSystem");

        // This is the only ConsentCode descriptor in this class that passes null as its default
        // argument.
        confidentialityCodeCfg =
                new COBCfg<ConsentCode>(
                        new COBIteratorFilterIndexed("confidentialityCode"),
                        XacmlSubmit.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        ConsentCode.class,
                        null,
                        false,
                        "The confidentialityCode");

    }

    /**
     * Reads the configuration values into the fields.
     */
    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException {
        // The base initialization runs first. The reads below take this object as their source, so
        // they come after it rather than before it.
        super.afterInitCS();
        // Each field is assigned exactly once here, from its own descriptor or from the child
        // objects. The getters return what these reads produced, or null if afterInitCS has not
        // been called.
        classCode = classCodeCfg.value(this);
        formatCode = formatCodeCfg.value(this);
        typeCode = typeCodeCfg.value(this);
        practiceSettingCode = practiceSettingCodeCfg.value(this);
        healthcareFacilityTypeCode = healthcareFacilityTypeCodeCfg.value(this);
        contentTypeCode = contentTypeCodeCfg.value(this);
        xdsSource = xdsSourceCfg.value(this);
        mimeType = mimeTypeCfg.value(this);
        customUseCaseCodeSystem = customUseCaseCodeSystemCfg.value(this);
        confidentialityCode = confidentialityCodeCfg.value(this);
        policies = new IteratorCOBImpl<ConsentPolicy>(getChilds(), new COBIteratorFilter[]{
                new COBIteratorFilterClass(ConsentPolicy.class)}).getList();
    }

    /**
     * <code>policies</code>-attribute
     */
    protected List<ConsentPolicy> policies = null;

    /**
     * <code>classCode</code>-attribute
     */
    protected Code classCode = null;

    /**
     * <code>formatCode</code>-attribute
     */
    protected Code formatCode = null;

    /**
     * <code>typeCode</code>-attribute
     */
    protected Code typeCode = null;

    /**
     * <code>practiceSettingCode</code>-attribute
     */
    protected Code practiceSettingCode = null;

    /**
     * <code>healthcareFacilityTypeCode</code>-attribute
     */
    protected Code healthcareFacilityTypeCode = null;

    /**
     * <code>contentTypeCode</code>-attribute
     */
    protected Code contentTypeCode = null;

    /**
     * <code>xdsSource</code>-attribute
     */
    protected String xdsSource = null;

    /**
     * <code>mimeType</code>-attribute
     */
    protected String mimeType = null;

    /**
     * <code>customUseCaseCodeSystem</code>-attribute
     */
    protected String customUseCaseCodeSystem = null;

    /**
     * <code>confidentialityCode</code>-attribute
     */
    protected Code confidentialityCode = null;

    /**
     * The CI <code>formatCodeCfg</code> is used to get the value in method {@link #afterInitCS()}
     */
    @GwtIncompatible
    private static final COBCfg<ConsentCode> formatCodeCfg;

    /**
     * The CI <code>typeCodeCfg</code> is used to get the value in method {@link #afterInitCS()}
     */
    @GwtIncompatible
    private static final COBCfg<ConsentCode> typeCodeCfg;

    /**
     * The CI <code>practiceSettingCodeCfg</code> is used to get the value in method {@link #afterInitCS()}
     */
    @GwtIncompatible
    private static final COBCfg<ConsentCode> practiceSettingCodeCfg;

    /**
     * The CI <code>healthcareFacilityTypeCodeCfg</code> is used to get the value in method {@link #afterInitCS()}
     */
    @GwtIncompatible
    private static final COBCfg<ConsentCode> healthcareFacilityTypeCodeCfg;

    /**
     * The CI <code>contentTypeCodeCfg</code> is used to get the value in method {@link #afterInitCS()}
     */
    @GwtIncompatible
    private static final COBCfg<ConsentCode> contentTypeCodeCfg;

    /**
     * The CI <code>classCodeCfg</code> is used to get the value in method {@link #afterInitCS()}
     */
    @GwtIncompatible
    private static final COBCfg<ConsentCode> classCodeCfg;

    /**
     * The CI <code>xdsSourceCfg</code> is used to get the value in method {@link #afterInitCS()}
     */
    @GwtIncompatible
    private static final AttrCfgStr xdsSourceCfg;

    /**
     * The CI <code>mimeTypeCfg</code> is used to get the value in method {@link #afterInitCS()}
     */
    @GwtIncompatible
    private static final AttrCfgStr mimeTypeCfg;

    /**
     * The CI <code>customUseCaseCodeSystemCfg</code> is used to get the value in method {@link #afterInitCS()}
     */
    @GwtIncompatible
    private static final AttrCfgStr customUseCaseCodeSystemCfg;

    /**
     * The CI <code>confidentialityCodeCfg</code> is used to get the value in method {@link #afterInitCS()}
     */
    @GwtIncompatible
    private static final COBCfg<ConsentCode> confidentialityCodeCfg;

    /**
     * Returns the <code>policies</code>
     * @return the policies
     */
    public List<ConsentPolicy> getPolicies() {
        return policies;
    }

    /**
     * Returns the first child {@link ConsentPolicy} whose <code>key</code> attribute fits the given key.
     * @param keyOfPolicy - The key to find the single element for
     * @return the ConsentPolicy or <code>null</code>
     */
    public ConsentPolicy getPolicyForKey(final String keyOfPolicy) {
        // A null or empty key returns null without searching the children at all.
        if (keyOfPolicy == null || keyOfPolicy.isEmpty()) {
            return null;
        }

        // Searches the child objects from getChilds(), not the policies field. Only ConsentPolicy
        // children whose key attribute matches keyOfPolicy are kept.
        List<ConsentPolicy> foundPolicies =
                new IteratorCOBImpl<ConsentPolicy>(getChilds(), new COBIteratorFilter[]{
                        new COBIteratorFilterClass(ConsentPolicy.class),
                        new COBIteratorFilterAttribute("key", keyOfPolicy, false)}).getList();

        // A null result and an empty result both mean that no policy matched.
        if (foundPolicies == null || foundPolicies.size() == 0) {
            return null;
        }

        // If several children share the key, the first one the iterator lists is returned and the
        // others are ignored.
        return foundPolicies.get(0);
    }

    /**
     * Returns the <code>classCode</code>
     * @return the classCode
     */
    public Code getClassCode() {
        return classCode;
    }

    /**
     * Returns the <code>formatCode</code>
     * @return the formatCode
     */
    public Code getFormatCode() {
        return formatCode;
    }

    /**
     * Returns the <code>typeCode</code>
     * @return the typeCode
     */
    public Code getTypeCode() {
        return typeCode;
    }

    /**
     * Returns the <code>practiceSettingCode</code>
     * @return the practiceSettingCode
     */
    public Code getPracticeSettingCode() {
        return practiceSettingCode;
    }

    /**
     * Returns the <code>healthcareFacilityTypeCode</code>
     * @return the healthcareFacilityTypeCode
     */
    public Code getHealthcareFacilityTypeCode() {
        return healthcareFacilityTypeCode;
    }

    /**
     * Returns the <code>contentTypeCode</code>
     * @return the contentTypeCode
     */
    public Code getContentTypeCode() {
        return contentTypeCode;
    }

    /**
     * optional: used XdsSource to submit the BPPC. if not given, the default XdsSource in the XdsSourceEBP will be choosen
     * @return the xdsSource
     */
    public String getXdsSource() {
        return xdsSource;
    }

    /**
     * The mime type of the XACML to submit
     * @return the mimeType
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * customUseCaseCodeSystem
     * @return the customUseCaseCodeSystem
     */
    public String getCustomUseCaseCodeSystem() {
        return customUseCaseCodeSystem;
    }

    /**
     * The confidentialityCode
     * @return the confidentialityCode
     */
    public Code getConfidentialityCode() {
        return confidentialityCode;
    }

}
