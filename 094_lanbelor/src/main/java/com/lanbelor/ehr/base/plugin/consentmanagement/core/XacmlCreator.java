/*
 * Builds XACML 2.0 DOM documents from the in-memory policy model. createPolicy assembles a fixed
 * policy set, policy and rule from organisation ids and passes it to createXacml. createXacml
 * creates an empty document and appends the recursively written PolicySet as its root.
 * writePolicySet writes nested policy sets, policies and rules. writeTarget and writeGroups render
 * each target's four attribute lists. Every element goes through create into the XACML namespace,
 * except the HL7 CodedValue. All methods are static and keep no state. Each id is a fresh random
 * UUID urn, so two calls never produce the same ids.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.core;

import com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies.ConstPolicySet;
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
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes XACML 2.0 policy documents: a policy set of the S-model (SPolicySet, SPolicy, SRule,
 * STarget) as the XACML elements that {@link ConsentParser} reads, and the plain policy that
 * permits a list of subjects (organisation ids).
 */
public class XacmlCreator {

	/**
	 * A policy set with one policy whose target names the subjects (organisation ids) and whose
	 * rule permits them.
	 */
	public static Document createPolicy(List<String> subjectIds) throws ParserConfigurationException {
		// With an empty subjectIds list no subject is added, and writeGroups then writes no
		// Subjects element for this target.
		STarget target = new STarget();
		for (String subjectId : subjectIds) {
			// Each id gets its own SAttrGroup, so ids A and B become two Subject elements, each
			// with one SubjectMatch. Under XACML 2.0, Subject elements are alternatives: either
			// organisation matches.
			target.addSubject(new SAttrGroup(new SAttribute(EnumSAttributeId.OrganizationId, EnumSDataType.String, EnumSMatchId.StringEqual, subjectId, null)));
		}
		ArrayList<SRule> rules = new ArrayList<SRule>();
		// The rule's target is null, so writePolicySet writes no Target inside the Rule. Its empty
		// description is likewise skipped by writeDescription.
		rules.add(new SRule("urn:uuid:" + UUID.randomUUID(), EnumSEffect.Permit, "", null));
		ArrayList<SPolicy> policies = new ArrayList<SPolicy>();
		policies.add(new SPolicy("urn:uuid:" + UUID.randomUUID(), EnumSCombiningAlgorithm.RulePermit, "", target, rules));
		// The outer set gets an empty STarget, which is still written as an empty Target element.
		// It also gets an empty child list, so the recursion writes no nested PolicySet.
		return createXacml(new SPolicySet("urn:uuid:" + UUID.randomUUID(), EnumSCombiningAlgorithm.PolicyPermit, "", new STarget(), policies, new ArrayList<SPolicySet>()));
	}

	/**
	 * The policy set as a XACML document (root element PolicySet).
	 */
	public static Document createXacml(SPolicySet policySet) throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().newDocument();
		// The written PolicySet becomes the document element, so the document has exactly one
		// root.
		document.appendChild(writePolicySet(document, policySet));
		return document;
	}

	/**
	 * Children are written in a fixed order: Description, Target, all child PolicySets, then all
	 * Policies, whatever order the model was filled in. The policy set's target and each policy's
	 * target must be non-null, because writeTarget reads their lists and would throw
	 * NullPointerException. Only a rule's target may be null.
	 */
	private static Element writePolicySet(Document document, SPolicySet policySet) {
		Element element = create(document, ConstPolicySet.PolicySet);
		element.setAttribute(ConstPolicySet.PolicySetId, policySet.getPolicySetId());
		// Each enum's toString() is written unchanged as the XML attribute value.
		element.setAttribute(ConstPolicySet.PolicyCombiningAlgId, policySet.getPolicyCombiningAlgorithm().toString());
		writeDescription(document, element, policySet.getDescription());
		element.appendChild(writeTarget(document, policySet.getTarget()));
		for (SPolicySet child : policySet.getPolicySetList()) {
			element.appendChild(writePolicySet(document, child));
		}
		for (SPolicy policy : policySet.getPolicyList()) {
			Element policyElement = create(document, ConstPolicySet.Policy);
			policyElement.setAttribute(ConstPolicySet.PolicyId, policy.getPolicyId());
			policyElement.setAttribute(ConstPolicySet.RuleCombiningAlgId, policy.getRuleCombiningAlgorithm().toString());
			writeDescription(document, policyElement, policy.getDescription());
			policyElement.appendChild(writeTarget(document, policy.getTarget()));
			for (SRule rule : policy.getRuleList()) {
				Element ruleElement = create(document, ConstPolicySet.Rule);
				ruleElement.setAttribute(ConstPolicySet.RuleId, rule.getRuleId());
				// The effect is written from the enum's toString(), like the combining algorithms
				// above.
				ruleElement.setAttribute(ConstPolicySet.Effect, rule.getEffect().toString());
				writeDescription(document, ruleElement, rule.getDescription());
				if (rule.getTarget() != null) {
					ruleElement.appendChild(writeTarget(document, rule.getTarget()));
				}
				policyElement.appendChild(ruleElement);
			}
			element.appendChild(policyElement);
		}
		return element;
	}

	/**
	 * A null or empty description writes no Description element at all, rather than an empty one.
	 */
	private static void writeDescription(Document document, Element parent, String description) {
		if (description != null && !description.isEmpty()) {
			Element element = create(document, ConstPolicySet.Description);
			element.setTextContent(description);
			parent.appendChild(element);
		}
	}

	/**
	 * Each list of the target is written only when it holds groups (e.g. Subjects/Subject/SubjectMatch
	 * with the AttributeValue and the SubjectAttributeDesignator of each attribute).
	 */
	private static Element writeTarget(Document document, STarget target) {
		Element element = create(document, ConstPolicySet.Target);
		writeGroups(document, element, ConstPolicySet.Subjects, ConstPolicySet.Subject, target.getSubjectList());
		writeGroups(document, element, ConstPolicySet.Resources, ConstPolicySet.Resource, target.getResourceList());
		writeGroups(document, element, ConstPolicySet.Actions, ConstPolicySet.Action, target.getActionList());
		writeGroups(document, element, ConstPolicySet.Environments, ConstPolicySet.Environment, target.getEnvironmentList());
		return element;
	}

	/**
	 * Null and empty lists are treated alike: neither writes the list element, so a target may
	 * hold only some of the four lists. Within one group, each attribute becomes its own Match
	 * element, and under XACML 2.0 all matches in one group must hold together.
	 */
	private static void writeGroups(Document document, Element target, String listName, String groupName, List<SAttrGroup> groups) {
		if (groups == null || groups.isEmpty()) {
			return;
		}
		Element list = create(document, listName);
		for (SAttrGroup group : groups) {
			Element groupElement = create(document, groupName);
			for (SAttribute attribute : group.getAttributeList()) {
				Element match = create(document, groupName + ConstPolicySet.Match);
				// Inside each Match, the AttributeValue is appended before the designator, which
				// is the child order XACML 2.0 expects. The data type is written on both of them.
				match.setAttribute(ConstPolicySet.MatchId, attribute.getMatchFunction().toString());
				Element value = create(document, ConstPolicySet.AttributeValue);
				value.setAttribute(ConstPolicySet.DataType, attribute.getDataType().toString());
				// An HL7CV value is carried as a prefixed hl7:CodedValue child in the HL7
				// namespace, with the value as its code attribute. The codeSystem attribute is
				// added only when one is set. Any other data type becomes the AttributeValue's
				// text.
				if (attribute.getDataType() == EnumSDataType.HL7CV) {
					Element codedValue = document.createElementNS(ConstPolicySet.NS_HL7, "hl7:" + ConstPolicySet.CodedValue);
					codedValue.setAttribute(ConstPolicySet.Attr_Code, attribute.getValue());
					if (attribute.getCodeSystem() != null) {
						codedValue.setAttribute(ConstPolicySet.Attr_CodeSystem, attribute.getCodeSystem());
					}
					value.appendChild(codedValue);
				} else {
					value.setTextContent(attribute.getValue());
				}
				match.appendChild(value);
				Element designator = create(document, groupName + ConstPolicySet.AttributeDesignator);
				designator.setAttribute(ConstPolicySet.AttributeId, attribute.getId().toString());
				designator.setAttribute(ConstPolicySet.DataType, attribute.getDataType().toString());
				match.appendChild(designator);
				groupElement.appendChild(match);
			}
			list.appendChild(groupElement);
		}
		target.appendChild(list);
	}

	/**
	 * Elements are created without a prefix in the XACML namespace, so they serialise under a
	 * default namespace declaration.
	 */
	private static Element create(Document document, String name) {
		return document.createElementNS(ConstPolicySet.XacmlNamespaceUri, name);
	}
}
