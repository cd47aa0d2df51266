/*
 * Builds a consent document by handing the CdaLevel3Document constructor fixed template ids, the
 * user as sole author timed now, the user's login organisation and one service event per policy.
 * The two constructors differ in template ids and body: one forwards level2Config with a single
 * generated narrative section, the other adds the scanned-document template id and passes the file
 * bytes and media type in place of sections. Both static helpers walk the same policy list, so
 * events and narrative lines follow one order.
 */
package com.lanbelor.cda.bppc;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.cda.level3.CdaLevel3Document;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An IHE BPPC consent document of the user (author, and with the login organisation custodian, now)
 * for the patient: one service event per consented policy (its policy set id as code, its time as
 * the event's time), and a section naming the policies, or the scanned consent (XDS-SD) as non-XML
 * body.
 */
public class BPPCDocument extends CdaLevel3Document {

	private static final String BPPC = "1.3.6.1.4.1.19376.1.5.3.1.1.7";

	/**
	 * Structured variant: the body is the one section built from the policies, with level2Config
	 * passed through.
	 */
	public BPPCDocument(SpiritUserClientDto user, EhrPatientClientDto patient, String countryCode, String locale, String typeCode, String title,
			String confidentialityCode, ArrayList<BPPCPolicy> policyList, String level2Config) {
		super(countryCode, null, typeCode, title, new Date(), confidentialityCode, locale, null, null, patient, templateIds(BPPC), null, null,
				List.of(new MedicalPerson(new Date(), user)), null, user.getLoginOrganisation(), null, null, null, null, events(policyList), null,
				null, level2Config, List.of(section(title, policyList)), null, null);
	}

	/**
	 * Scanned variant: no sections; the file bytes with their mediaType form the body.
	 */
	public BPPCDocument(SpiritUserClientDto user, EhrPatientClientDto patient, String countryCode, String locale, String typeCode, String title,
			String confidentialityCode, ArrayList<BPPCPolicy> policyList, byte[] file, String mediaType) {
		super(countryCode, null, typeCode, title, new Date(), confidentialityCode, locale, null, null, patient, templateIds(BPPC, SCANNED_DOCUMENT),
				null, null, List.of(new MedicalPerson(new Date(), user)), null, user.getLoginOrganisation(), null, null, null, null,
				events(policyList), null, null, null, null, file, mediaType);
	}

	private static List<DocumentationOf> events(List<BPPCPolicy> policyList) {
		List<DocumentationOf> events = new ArrayList<>();
		// An empty policy list yields no service events; each policy's from and to dates become
		// start and end times.
		for (BPPCPolicy policy : policyList) {
			DocumentationOf event = new DocumentationOf();
			event.setServiceEventCode(new ConceptDescriptor(policy.getPolicySetId(), policy.getDescription(), policy.getCodeSystem(),
					policy.getCodeSystemName()));
			event.setEffectiveTime(policy.getEffectiveDateFrom());
			event.setEndTime(policy.getEffectiveDateTo());
			events.add(event);
		}
		return events;
	}

	private static Section section(String title, List<BPPCPolicy> policyList) {
		// Section is abstract, so an empty anonymous subclass is made; its code stays null.
		Section section = new Section() {
		};
		section.setTitle(title);
		StringBuilder text = new StringBuilder();
		for (BPPCPolicy policy : policyList)
			text.append(text.length() > 0 ? "\n" : "").append(policy.getDescription() != null ? policy.getDescription() : policy.getPolicySetId());
		section.setNarrativeText(text.toString());
		return section;
	}
}
