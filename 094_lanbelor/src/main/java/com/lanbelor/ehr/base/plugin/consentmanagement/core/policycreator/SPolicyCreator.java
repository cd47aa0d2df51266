package com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator;

import com.lanbelor.ehr.base.plugin.consentmanagement.core.XacmlCreator;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies.EnumSAttributeId;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies.EnumSCombiningAlgorithm;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies.EnumSDataType;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies.EnumSEffect;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies.EnumSMatchId;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies.SAttrGroup;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies.SAttribute;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies.SPolicy;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies.SPolicySet;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies.SRule;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies.STarget;

import java.util.ArrayList;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Creates the patient's XACML policy sets of consent use cases.
 */
public class SPolicyCreator {

	/**
	 * The permission a static use case's policy set id names after the use case id (ConsentParser
	 * reads "acp:rsp:x:viewableAndStoreableByHcp" as the use case "acp:rsp:x").
	 */
	private static final String STATIC_USE_CASE_PERMISSION = ":viewableAndStoreableByHcp";

	/**
	 * The policy set of one use case: the patient's policy set holds the consents' policy set, which
	 * holds the use case's policy set (PolicySetId: the use case id, a static one's (acp:rsp:...) with
	 * its permission); its policy permits the subjects
	 * (organisation ids) the documents of the use case: those whose event code is the use case id in
	 * the given code system and those of the given document unique ids.
	 */
	public Document createCustomUseCaseWithOwnEventCodeAndDocUniqueIdsPolicySet(ArrayList<String> subjectIds, ArrayList<String> documentUniqueIds, String useCaseId, String codeSystem) throws ParserConfigurationException {
		STarget target = new STarget();
		for (String subjectId : subjectIds) {
			target.addSubject(new SAttrGroup(new SAttribute(EnumSAttributeId.OrganizationId, EnumSDataType.String, EnumSMatchId.StringEqual, subjectId, null)));
		}
		target.addResource(new SAttrGroup(new SAttribute(EnumSAttributeId.EventCode, EnumSDataType.HL7CV, EnumSMatchId.CVEqual, useCaseId, codeSystem)));
		for (String documentUniqueId : documentUniqueIds) {
			target.addResource(new SAttrGroup(new SAttribute(EnumSAttributeId.ResourceId, EnumSDataType.String, EnumSMatchId.StringEqual, documentUniqueId, null)));
		}
		ArrayList<SRule> rules = new ArrayList<SRule>();
		rules.add(new SRule("urn:uuid:" + UUID.randomUUID(), EnumSEffect.Permit, "", null));
		ArrayList<SPolicy> policies = new ArrayList<SPolicy>();
		policies.add(new SPolicy("urn:uuid:" + UUID.randomUUID(), EnumSCombiningAlgorithm.RulePermit, "", target, rules));

		SPolicySet policySetPolicies = policySet(useCaseId + ":policies", policies, new ArrayList<SPolicySet>());
		SPolicySet policySetUseCase = policySet(useCaseId.startsWith("acp:rsp:") ? useCaseId + STATIC_USE_CASE_PERMISSION : useCaseId,
				new ArrayList<SPolicy>(), list(policySetPolicies));
		SPolicySet policySetConsents = policySet("urn:uuid:" + UUID.randomUUID(), new ArrayList<SPolicy>(), list(policySetUseCase));
		return XacmlCreator.createXacml(policySet("urn:uuid:" + UUID.randomUUID(), new ArrayList<SPolicy>(), list(policySetConsents)));
	}

	private static SPolicySet policySet(String policySetId, ArrayList<SPolicy> policies, ArrayList<SPolicySet> policySets) {
		return new SPolicySet(policySetId, EnumSCombiningAlgorithm.PolicyPermit, "", new STarget(), policies, policySets);
	}

	private static ArrayList<SPolicySet> list(SPolicySet policySet) {
		ArrayList<SPolicySet> list = new ArrayList<SPolicySet>();
		list.add(policySet);
		return list;
	}
}
