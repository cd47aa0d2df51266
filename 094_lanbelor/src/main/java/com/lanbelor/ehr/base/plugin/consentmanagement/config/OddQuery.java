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
 * Consent-management configuration object. Its values are held by static descriptors, copied into
 * plain fields by afterInitCS and then served by the getters. The fields stay null until
 * afterInitCS has run.
 */
public class OddQuery extends CI {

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
        // name "OddQuery", which matches the simple class name. The descriptors are created after
        // that registration.
        COBClassModel.instance().addClassDef(
                "OddQuery",
                OddQuery.class,
                "The client-side configuration of the SpiritGwtApplicationModule");

        // The static final descriptor fields are declared further down. Java allows assigning them
        // here, before their declaration, because each use is the left side of an assignment. Each
        // must be assigned exactly once in this block, or the class does not compile. Every
        // ConsentCode descriptor in this class passes null as its default argument.
        classCodeCfg =
                new COBCfg<ConsentCode>(
                        new COBIteratorFilterIndexed("classCode"),
                        OddQuery.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        ConsentCode.class, null,
                        false,
                        "The ClassCode to set for the XACML to submit");

        confidentialityCodeCfg =
                new COBCfg<ConsentCode>(
                        new COBIteratorFilterIndexed("confidentialityCode"),
                        OddQuery.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        ConsentCode.class, null,
                        false,
                        "The ClassCode to set for the XACML to submit");

        formatCodeCfg =
                new COBCfg<ConsentCode>(
                        new COBIteratorFilterIndexed("formatCode"),
                        OddQuery.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        ConsentCode.class, null,
                        false,
                        "The FormatCode to set for the XACML to submit");

        typeCodeCfg =
                new COBCfg<ConsentCode>(
                        new COBIteratorFilterIndexed("typeCode"),
                        OddQuery.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        ConsentCode.class, null,
                        false,
                        "The TypeCode to set for the XACML to submit");

        practiceSettingCodeCfg =
                new COBCfg<ConsentCode>(
                        new COBIteratorFilterIndexed("practiceSettingCode"),
                        OddQuery.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        ConsentCode.class, null,
                        false,
                        "The PracticeSettingCode to set for the XACML to submit");

        healthcareFacilityTypeCodeCfg =
                new COBCfg<ConsentCode>(
                        new COBIteratorFilterIndexed("healthcareFacilityTypeCode"),
                        OddQuery.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        ConsentCode.class, null,
                        false,
                        "The HealthcareFacilityTypeCode to set for the XACML to submit");

        contentTypeCodeCfg =
                new COBCfg<ConsentCode>(
                        new COBIteratorFilterIndexed("contentTypeCode"),
                        OddQuery.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        ConsentCode.class, null,
                        false,
                        "The ContentTypeCode to set for the XACML to submit");

        // The String descriptors also pass null as their default argument. The name given first is
        // the key each descriptor is created with; it matches the field it fills.
        xdsConsumerCfg =
                new AttrCfgStr(
                        "xdsConsumer",
                        OddQuery.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        null, false,
                        "optional: used XdsSource to submit the BPPC. if not given, the default XdsSource in the XdsSourceEBP will be choosen");

        codingSchemeUseCaseStaticCfg =
                new AttrCfgStr(
                        "codingSchemeUseCaseStatic",
                        OddQuery.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        null, false,
                        "The CodingScheme of a static UseCase");

        codingSchemeUseCaseCustomCfg =
                new AttrCfgStr(
                        "codingSchemeUseCaseCustom",
                        OddQuery.class,
                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                        null, false,
                        "The CodingScheme of a custom UseCase");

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
        confidentialityCode = confidentialityCodeCfg.value(this);
        formatCode = formatCodeCfg.value(this);
        typeCode = typeCodeCfg.value(this);
        practiceSettingCode = practiceSettingCodeCfg.value(this);
        healthcareFacilityTypeCode = healthcareFacilityTypeCodeCfg.value(this);
        contentTypeCode = contentTypeCodeCfg.value(this);
        xdsConsumer = xdsConsumerCfg.value(this);
        codingSchemeUseCaseStatic = codingSchemeUseCaseStaticCfg.value(this);
        codingSchemeUseCaseCustom = codingSchemeUseCaseCustomCfg.value(this);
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
     * <code>confidentialityCode</code>-attribute
     */
    protected Code confidentialityCode = null;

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
     * <code>xdsConsumer</code>-attribute
     */
    protected String xdsConsumer = null;

    /**
     * <code>codingSchemeUseCaseStatic</code>-attribute
     */
    protected String codingSchemeUseCaseStatic = null;

    /**
     * <code>codingSchemeUseCaseCustom</code>-attribute
     */
    protected String codingSchemeUseCaseCustom = null;

    /**
     * The CI <code>codingSchemeUseCaseStaticCfg</code> is used to get the value in method {@link #afterInitCS()}
     */
    @GwtIncompatible
    private static final AttrCfgStr codingSchemeUseCaseStaticCfg;

    /**
     * The CI <code>codingSchemeUseCaseCustomCfg</code> is used to get the value in method {@link #afterInitCS()}
     */
    @GwtIncompatible
    private static final AttrCfgStr codingSchemeUseCaseCustomCfg;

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
     * The CI <code>xdsConsumerCfg</code> is used to get the value in method {@link #afterInitCS()}
     */
    @GwtIncompatible
    private static final AttrCfgStr xdsConsumerCfg;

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
     * Returns the <code>confidentialityCode</code>
     * @return the confidentialityCode
     */
    public Code getConfidentialityCode() {
        return confidentialityCode;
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
     * @return the xdsConsumer
     */
    public String getXdsConsumer() {
        return xdsConsumer;
    }

    /**
     * The CodingScheme of a static UseCase
     * @return the codingSchemeUseCaseStatic
     */
    public String getCodingSchemeUseCaseStatic() {
        return codingSchemeUseCaseStatic;
    }

    /**
     * The CodingScheme of a custom UseCase
     * @return the codingSchemeUseCaseCustom
     */
    public String getCodingSchemeUseCaseCustom() {
        return codingSchemeUseCaseCustom;
    }

}
