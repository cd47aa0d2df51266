/*
 * Gathers what is needed to submit a BPPC consent document from a CI node. Static descriptors
 * cover the class, format, type, practice-setting, healthcare-facility-type, content-type and
 * confidentiality codes, plus an XDS source name and a MIME type. afterInitCS reads them into
 * fields, together with the list of ConsentPolicy children. getPolicyForKey searches the children
 * again by their "key" attribute and returns the first match.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.config;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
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

public class ConsentSubmit
	extends CI
{

	private static final long serialVersionUID = 2438064421502870090L;

	/** The ClassCode to set for the BPPC to submit */
	@GwtIncompatible
	private static final COBCfg<ConsentCode> classCodeCfg;

	/** The FormatCode to set for the BPPC to submit */
	@GwtIncompatible
	private static final COBCfg<ConsentCode> formatCodeCfg;

	/** The TypeCode to set for the BPPC to submit */
	@GwtIncompatible
	private static final COBCfg<ConsentCode> typeCodeCfg;

	/** The PracticeSettingCode to set for the BPPC to submit */
	@GwtIncompatible
	private static final COBCfg<ConsentCode> practiceSettingCodeCfg;

	/** The HealthcareFacilityTypeCode to set for the BPPC to submit */
	@GwtIncompatible
	private static final COBCfg<ConsentCode> healthcareFacilityTypeCodeCfg;

	/** The ContentTypeCode to set for the BPPC to submit */
	@GwtIncompatible
	private static final COBCfg<ConsentCode> contentTypeCodeCfg;

	/** optional: used XdsSource to submit the BPPC. if not given, the default XdsSource in the XdsSourceEBP will be choosen */
	private static final AttrCfgStr xdsSourceCfg;

	/** The confidentialityCode */
	@GwtIncompatible
	private static final COBCfg<ConsentCode> confidentialityCodeCfg;

	/** The mime type */
	@GwtIncompatible
	private static final AttrCfgStr mimeTypeCfg;

	/**
	 * Calling this first initializes ConsentSubmit itself, which runs its static block. It then
	 * calls the init methods of ConsentCode and ConsentPolicy, the two classes whose instances
	 * this node reads.
	 */
	public static void init()
	{
		ConsentCode.init();
		ConsentPolicy.init();
	}

	static
	{
		COBClassModel.instance().addClassDef("ConsentSubmit", ConsentSubmit.class,
				"The client-side configuration of the SpiritGwtApplicationModule");

		// Each code descriptor finds its ConsentCode through an indexed filter named after the
		// attribute, and carries a ConsentCode literal built from four strings.
		classCodeCfg = new COBCfg<ConsentCode>(new COBIteratorFilterIndexed("classCode"), ConsentSubmit.class,
				COBCfgValueResolver.COB_ONLY, ConsentCode.class, new ConsentCode("contentTypeCode", "57016-8",
						"Privacy Policy Acknowledgement Document", "2.16.840.1.113883.6.1"), false,
				"The ClassCode to set for the BPPC to submit");

		formatCodeCfg = new COBCfg<ConsentCode>(new COBIteratorFilterIndexed("formatCode"), ConsentSubmit.class,
				COBCfgValueResolver.COB_ONLY, ConsentCode.class, new ConsentCode("formatCodeCfg",
						"urn:ihe:iti:bppc:2007", "Basic Patient Privacy Consents", "IHE PCC"), false,
				"The FormatCode to set for the BPPC to submit");

		typeCodeCfg = new COBCfg<ConsentCode>(new COBIteratorFilterIndexed("typeCode"), ConsentSubmit.class,
				COBCfgValueResolver.COB_ONLY, ConsentCode.class, new ConsentCode("typeCode", "urn:ihe:iti:bppc:2007",
						"Basic Patient Privacy Consents", "IHE PCC"), false,
				"The FormatCode to set for the BPPC to submit");

		practiceSettingCodeCfg = new COBCfg<ConsentCode>(new COBIteratorFilterIndexed("practiceSettingCode"),
				ConsentSubmit.class, COBCfgValueResolver.COB_ONLY, ConsentCode.class, new ConsentCode(
						"practiceSettingCode", "General Medicine", "General Medicine", "practiceSettingCodes"), false,
				"The PracticeSettingCode to set for the BPPC to submit");

		healthcareFacilityTypeCodeCfg = new COBCfg<ConsentCode>(
				new COBIteratorFilterIndexed("healthcareFacilityTypeCode"), ConsentSubmit.class,
				COBCfgValueResolver.COB_ONLY, ConsentCode.class, new ConsentCode("healthcareFacilityTypeCode",
						"Hospital", "Hospital", "healthcareFacilityTypeCodes"), false,
				"The HealthcareFacilityTypeCode to set for the BPPC to submit");

		contentTypeCodeCfg = new COBCfg<ConsentCode>(new COBIteratorFilterIndexed("contentTypeCode"),
				ConsentSubmit.class, COBCfgValueResolver.COB_ONLY, ConsentCode.class, new ConsentCode(
						"contentTypeCode", "57016-8", "Privacy Policy Acknowledgement Document", "2.16.840.1.113883.6.1"),
				false, "The ContentTypeCode to set for the BPPC to submit");

		xdsSourceCfg = new AttrCfgStr("xdsSource", ConsentSubmit.class, COBCfgValueResolver.COB_ONLY, null, false,
				"optional: used XdsSource to submit the BPPC. if not given, the default XdsSource in the XdsSourceEBP will be choosen");

		// The confidentiality descriptor has null where the other code descriptors have a
		// ConsentCode literal, like the xdsSource and mimeType strings.
		confidentialityCodeCfg = new COBCfg<ConsentCode>(new COBIteratorFilterIndexed("confidentialityCode"),
				ConsentSubmit.class, COBCfgValueResolver.COB_ONLY, ConsentCode.class, null, false,
				"The confidentialityCode");

		mimeTypeCfg = new AttrCfgStr("mimeType", ConsentSubmit.class, COBCfgValueResolver.COB_ONLY, null, false,
				"The mime type");
	}

	/**
	 * Filled by afterInitCS. The codes are exposed through the Code interface, and policies is
	 * null until the first afterInitCS.
	 */
	protected List<ConsentPolicy> policies = null;
	protected Code classCode = null;
	protected Code formatCode = null;
	protected Code typeCode = null;
	protected Code practiceSettingCode = null;
	protected Code healthcareFacilityTypeCode = null;
	protected Code contentTypeCode = null;
	protected String xdsSource = null;
	protected Code confidentialityCode = null;
	protected String mimeType = null;

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();

		// Built once from the children present at this moment, filtered by class ConsentPolicy.
		// Within this class it is assigned only here, whereas getPolicyForKey queries the children
		// on every call.
		this.policies = new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[]
		{ new COBIteratorFilterClass(ConsentPolicy.class) }).getList();

		this.classCode = (Code) classCodeCfg.value(this);
		this.formatCode = (Code) formatCodeCfg.value(this);
		this.typeCode = (Code) typeCodeCfg.value(this);
		this.practiceSettingCode = (Code) practiceSettingCodeCfg.value(this);
		this.healthcareFacilityTypeCode = (Code) healthcareFacilityTypeCodeCfg.value(this);
		this.contentTypeCode = (Code) contentTypeCodeCfg.value(this);
		this.xdsSource = (String) xdsSourceCfg.value(this);
		this.confidentialityCode = (Code) confidentialityCodeCfg.value(this);
		this.mimeType = (String) mimeTypeCfg.value(this);
	}

	/**
	 * Returns the list captured by afterInitCS as is, not a copy; it is null before that.
	 */
	public List<ConsentPolicy> getPolicies()
	{
		return policies;
	}

	public ConsentPolicy getPolicyForKey(String keyOfPolicy)
	{
		// A null or empty key returns null at once, without searching the children.
		if (keyOfPolicy == null || keyOfPolicy.isEmpty())
		{
			return null;
		}

		// Combines two filters over the current children: class ConsentPolicy and attribute "key"
		// matching the argument. For example, with key "opt-in" and two matching children, the one
		// first in iteration order is returned.
		final List<ConsentPolicy> foundPolicies = new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[]
		{ new COBIteratorFilterClass(ConsentPolicy.class), new COBIteratorFilterAttribute("key", keyOfPolicy, false) })
				.getList();

		// A null result and an empty result both mean no match and yield null, so the caller
		// cannot tell an unknown key from a missing argument.
		if (foundPolicies != null && foundPolicies.size() != 0)
		{
			return foundPolicies.get(0);
		} else
		{
			return null;
		}
	}

	public Code getClassCode()
	{
		return classCode;
	}

	public Code getFormatCode()
	{
		return formatCode;
	}

	public Code getTypeCode()
	{
		return typeCode;
	}

	public Code getPracticeSettingCode()
	{
		return practiceSettingCode;
	}

	public Code getHealthcareFacilityTypeCode()
	{
		return healthcareFacilityTypeCode;
	}

	public Code getContentTypeCode()
	{
		return contentTypeCode;
	}

	public String getXdsSource()
	{
		return xdsSource;
	}

	/**
	 * Null before afterInitCS; its descriptor was built with null where the other code descriptors
	 * have a literal.
	 */
	public Code getConfidentialityCode()
	{
		return confidentialityCode;
	}

	public String getMimeType()
	{
		return mimeType;
	}
}
