/*
 * Presents a patient's consent state as policy groups and writes changes back, all through the
 * consent management plugin of the caller's session. groups() builds one group per use case from
 * the use case list and the patient's consented keys. submitConsent compares the client's groups
 * with the stored consents, sends the differences in one update and rebuilds the groups. Client
 * groups are matched to use cases by opt-in policy set id, not by name.
 */
package com.lanbelor.ehr.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPCreator;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentPolicy;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetHealthCareProvidersRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientAgreementToPrintRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto.ConsentUseCaseStatus;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.UpdatePatientConsentRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapPrintRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapPrintRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapQRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapQRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapSubmitRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapSubmitRsp;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyGroup;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyPreset;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Pap;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * The policy administration point: a patient's consents through the session's consent management plugin (094), each
 * of its consent use cases shown as a policy group whose presets are the use case's opt-in and opt-out policies (the
 * one selected that the patient's consents hold); a changed choice is submitted as the use case's new or withdrawn
 * consent, a selected opt-in printed as the patient's agreement to the use case.
 */
public class EhrRS_PapImpl extends SpiritRemoteServiceServlet implements EhrRS_Pap {

	private static final long serialVersionUID = 1L;

	private ConsentManagementEBPAccess plugin() throws EhrException {
		return (ConsentManagementEBPAccess) getEhrSession().getPluginAccess(ConsentManagementEBPCreator.PLUGIN_NAME);
	}

	private List<ConsentUseCase> useCases() throws EhrException {
		return plugin().getConsentUseCases(new GetConsentUseCasesRq(), createEhrBasePluginConnectionContext(), null).getConsentUseCases();
	}

	/** The keys of the use cases the patient consented to. */
	private List<String> consented(EhrPatientClientDto patient) throws EhrException {
		// Only keys are kept, so later checks are linear contains() lookups; a duplicate consent
		// just repeats a key.
		List<String> keys = new ArrayList<String>();
		for (PatientConsentClientDto consent : plugin().getPatientConsent(new GetPatientConsentRq(patient), createEhrBasePluginConnectionContext(), null)
				.getPatientConsents())
			keys.add(consent.getConsentUseCase().getKey());
		return keys;
	}

	private static String id(ConsentPolicy policy) {
		// Tolerates null, so a use case without an opt-out policy yields a null id instead of
		// failing.
		return policy != null ? policy.getPolicySetId() : null;
	}

	private EhrPapQRsp groups(EhrPatientClientDto patient, String loaderUri) throws EhrException {
		List<String> consented = consented(patient);
		List<PolicyGroup> groups = new ArrayList<PolicyGroup>();
		for (ConsentUseCase useCase : useCases()) {
			PolicyGroup group = new PolicyGroup(useCase.getName());
			group.setEnableUpdate(true);
			String optIn = id(useCase.getPolicyOptIn()), optOut = id(useCase.getPolicyOptOut());
			// The opt-in preset lists the opt-out id as its counterpart, or an empty array when
			// the use case has none.
			PolicyPreset in = new PolicyPreset(optIn, useCase.getPolicyOptIn().getDescription(), optOut != null ? new String[] { optOut } : new String[0]);
			// For example, consented keys [A] and use case A give opt-in selected and, below,
			// opt-out not selected.
			in.setSelected(consented.contains(useCase.getKey()));
			group.getPolicyPresetList().add(in);
			// Without an opt-out policy the group holds only the opt-in preset, so not consenting
			// shows as nothing selected.
			if (optOut != null) {
				PolicyPreset out = new PolicyPreset(optOut, useCase.getPolicyOptOut().getDescription(), new String[] { optIn });
				out.setSelected(!in.isSelected());
				group.getPolicyPresetList().add(out);
			}
			groups.add(group);
		}
		// queryConsent and submitConsent pass null here; printConsent builds the same kind of
		// response with its URL in this position.
		return new EhrPapQRsp(groups, false, false, true, loaderUri);
	}

	@Override
	public EhrPapQRsp queryConsent(EhrPapQRq rq) throws EhrException {
		return groups(rq.getPatient(), null);
	}

	/** The use case whose opt-in policy is a preset of the group. */
	private ConsentUseCase useCase(List<ConsentUseCase> useCases, PolicyGroup group) {
		// Scans use cases in plugin order and returns the first whose opt-in id equals any
		// preset's id; presets with null ids are skipped, and no match gives null.
		for (ConsentUseCase useCase : useCases)
			for (PolicyPreset preset : group.getPolicyPresetList())
				if (preset.getPolicySetId() != null && preset.getPolicySetId().equals(id(useCase.getPolicyOptIn())))
					return useCase;
		return null;
	}

	private static boolean optedIn(ConsentUseCase useCase, PolicyGroup group) {
		// True when any selected preset carries the use case's opt-in id, so a selected opt-out or
		// no selection counts as opted out.
		for (PolicyPreset preset : group.getPolicyPresetList())
			if (preset.isSelected() && preset.getPolicySetId().equals(id(useCase.getPolicyOptIn())))
				return true;
		return false;
	}

	/** Each use case whose opt-in choice differs from the patient's consents: a new consent or its withdrawal. */
	@Override
	public EhrPapSubmitRsp submitConsent(EhrPapSubmitRq rq) throws EhrException {
		List<String> consented = consented(rq.getPatient());
		List<ConsentUseCase> useCases = useCases();
		UpdatePatientConsentRq update = new UpdatePatientConsentRq();
		update.setPatient(rq.getPatient());
		for (PolicyGroup group : rq.getGroupList()) {
			ConsentUseCase useCase = useCase(useCases, group);
			// Skips groups that match no use case and unchanged choices: opted in and already
			// consented, or opted out and not consented.
			if (useCase == null || optedIn(useCase, group) == consented.contains(useCase.getKey()))
				continue;
			PatientConsentClientDto consent = new PatientConsentClientDto();
			consent.setConsentUseCase(useCase);
			// Opted in without a stored consent becomes NEW; opted out with a stored consent
			// becomes REMOVED.
			consent.setConsentUseCaseStatus(optedIn(useCase, group) ? ConsentUseCaseStatus.NEW : ConsentUseCaseStatus.REMOVED);
			// Every health care provider the plugin lists for the use case key is attached, with
			// one plugin call per changed use case.
			consent.getHealthCareProvider().addAll(plugin().getHealthCareProviders(new GetHealthCareProvidersRq(useCase.getKey()),
					createEhrBasePluginConnectionContext(), null).getHealthCareProviders());
			update.getPatientConsents().add(consent);
		}
		// Sent even when no group changed, in that case with an empty consent list.
		plugin().updatePatientConsent(update, createEhrBasePluginConnectionContext(), null);
		// Rebuilt from the plugin after the update, so the client sees the stored state rather
		// than its own submission.
		return new EhrPapSubmitRsp(groups(rq.getPatient(), null));
	}

	/** The patient's agreement to the first use case opted in. */
	@Override
	public EhrPapPrintRsp printConsent(EhrPapPrintRq rq) throws EhrException {
		List<ConsentUseCase> useCases = useCases();
		ConsentUseCase chosen = null;
		for (PolicyGroup group : rq.getGroupList()) {
			ConsentUseCase useCase = useCase(useCases, group);
			// Only the first group in request order with an opted-in use case is taken; if there
			// is none, null goes to the plugin as the use case.
			if (chosen == null && useCase != null && optedIn(useCase, group))
				chosen = useCase;
		}
		// The first two characters of the locale, e.g. "de_DE" gives "de"; a null locale or one
		// shorter than two characters gives null.
		String language = rq.getLocale() != null && rq.getLocale().length() >= 2 ? rq.getLocale().substring(0, 2) : null;
		String url = plugin().getPatientAgreementToPrint(new GetPatientAgreementToPrintRq(rq.getPatient(), chosen, GetPatientAgreementToPrintRq.AgreementType.USE_CASE,
				language), createEhrBasePluginConnectionContext(), null).getUrl();
		// The client's groups are echoed unchanged, with the agreement URL in the loader URI
		// position.
		return new EhrPapPrintRsp(new EhrPapQRsp(rq.getGroupList(), false, false, true, url));
	}
}
