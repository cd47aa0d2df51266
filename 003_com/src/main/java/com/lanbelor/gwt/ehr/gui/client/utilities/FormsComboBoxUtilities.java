/*
 * Builds the value-set combo box widgets used by the EHR forms, with one static factory per coded
 * field, each naming a code system (CSDefinition) and a scheme set. Most factories delegate to a
 * few shared builders: client concept-descriptor combos, client value combos, and their remote
 * variants. Each builder creates a data provider, wraps it in a combo configured through
 * SComboCfg, attaches a FormsMapper selection converter and registers the single shared loading
 * listener. The category, organisation and user factories instead build a plain SValueSetCombo
 * over a ClientValueSetDataProvider with no converter. The shared listener is the only state every
 * provider here has in common, and its only working callback reports load failures.
 */
package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.ehr.gui.client.rpc.EhrFormsCallback;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.valueset.client.SComboCfg;
import com.lanbelor.gwt.valueset.client.SValueSetCombo;
import com.lanbelor.gwt.valueset.client.dataprov.ClientValueSetDataProvider;
import com.lanbelor.gwt.valueset.client.dataprov.ClientValueSetDataProviderCustom;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderCustomSelectionConverter;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderLoadingListener;
import com.lanbelor.gwt.valueset.client.dataprov.RemoteValueSetDataProviderCustom;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.Map;

public class FormsComboBoxUtilities
{
	/**
	 * One anonymous listener instance is registered on every provider these factories create, so a
	 * change here affects all combos at once; it keeps no fields of its own. Only failed does any
	 * work: the other callbacks return null or false, or have empty bodies.
	 */
	private static DataProviderLoadingListener<Code> objDataProviderLoadingListener = new DataProviderLoadingListener<Code>()
	{
		@Override
		public Map<String, String> filterStart(String filterKey, Map<String, String> reqFilters)
		{
			return null;
		};

		@Override
		public boolean filterCompleted(int filterResultCount)
		{
			return false;
		};

		@Override
		public boolean loadingCompleted(boolean allValues)
		{
			return false;
		}

		@Override
		public Map<String, String> loadingStart(String codeFilter, Map<String, String> filterConditions)
		{
			return null;
		};

		@Override
		public void nextValueLoaded(Code value, String matchFilterStart, String matchFilter)
		{
		};

		@Override
		public void failed(Throwable excp)
		{
			// Writes the failure to the logger of the MainForm singleton, so
			// MainForm.getInstance() must yield a form whenever a load fails. If the throwable has
			// no message, string concatenation logs the text "null" after the colon.
			MainForm.getInstance().logger.severe("DataProviderLoadingListener failed: " + excp.getMessage());

			// Hands the throwable to EhrFormsCallback.processException, bound to the main form's
			// EHR callback listener, so failed loads go through that path instead of being handled
			// here.
			EhrFormsCallback objCallback = new EhrFormsCallback(null, MainForm.getInstance().getEhrCallbackListener());
			objCallback.processException(excp);
		}

		@Override
		public void changeLanguage()
		{
		}
	};

	/**
	 * Created lazily by getInstance; the class declares no instance fields, so this object holds
	 * no state of its own.
	 */
	private static FormsComboBoxUtilities objInstance = null;

	/**
	 * The shared instance, through which the header sections reach the factory methods.
	 */
	public static FormsComboBoxUtilities getInstance()
	{
		// The first call creates the instance, and every later call returns that same object.
		if (objInstance == null)
			objInstance = new FormsComboBoxUtilities();
		return objInstance;
	}

	/**
	 * Category, organisation and user lists all come from the UserOrgs code system and differ only
	 * in scheme set. They use the non-custom ClientValueSetDataProvider and return a plain
	 * SValueSetCombo with no selection converter, unlike the builders further down.
	 */
	public static SValueSetCombo createCategoryCombobox(boolean addTitleToCombobox, boolean isMandatory)
		throws Exception
	{
		ClientValueSetDataProvider objValueSetProvider = new ClientValueSetDataProvider(CSDefinition.UserOrgs,
			SchemeSetDefinition.BusinessCategory);
		objValueSetProvider.addLoadingListener(objDataProviderLoadingListener);
		// The fifth constructor argument receives addTitleToCombobox and the sixth isMandatory;
		// the three fixed flags before them are identical in all three UserOrgs factories.
		return new SValueSetCombo((ValueSetDataProvider) objValueSetProvider, false, true, true, addTitleToCombobox,
			isMandatory);
	}

	public static SValueSetCombo createOrganizationCombobox(boolean addTitleToCombobox, boolean isMandatory)
		throws Exception
	{
		ClientValueSetDataProvider objValueSetProvider = new ClientValueSetDataProvider(CSDefinition.UserOrgs,
			SchemeSetDefinition.Organizations);
		objValueSetProvider.addLoadingListener(objDataProviderLoadingListener);
		return new SValueSetCombo((ValueSetDataProvider) objValueSetProvider, false, true, true, addTitleToCombobox,
			isMandatory);
	}

	/**
	 * Same as the organisation factory but over the Users scheme set, with the title flag fixed to
	 * true.
	 */
	public static SValueSetCombo createUserCombobox(boolean isMandatory)
		throws Exception
	{
		ClientValueSetDataProvider objValueSetProvider = new ClientValueSetDataProvider(CSDefinition.UserOrgs,
			SchemeSetDefinition.Users);
		objValueSetProvider.addLoadingListener(objDataProviderLoadingListener);
		return new SValueSetCombo((ValueSetDataProvider) objValueSetProvider, false, true, true, true, isMandatory);
	}

	/**
	 * Gender comes from the PatientDemographics code system and XDS domains from Base; every other
	 * fixed factory below reads from the CDA code system.
	 */
	public static SValueSetComboConceptDescriptor createGenderCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.PatientDemographics, SchemeSetDefinition.Gender,
			isMandatory);
	}

	public static SValueSetComboConceptDescriptor createXdsDomainCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.Base, SchemeSetDefinition.XdsDomains, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createIntoleranceTypeCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.AllergyCode, isMandatory);
	}

	/**
	 * Agents go through the remote concept-descriptor builder with its default configuration, not
	 * the client builder.
	 */
	public static SValueSetComboConceptDescriptor createAgentCombobox(boolean isMandatory)
		throws Exception
	{
		return createRemoteConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.Agent, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createStatusCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.Status, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createServiceEventCombobox(boolean isMandatory)
		throws Exception
	{
		return createRemoteConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.ServiceEvent, isMandatory);
	}

	/**
	 * Severity uses the three-argument createValueComboBox, which picks
	 * FormsMapper.codeValueConverter. That call passes to the four-argument overload and then to
	 * the five-argument one with showTitle true.
	 */
	public static SValueSetComboValue createSeverityCombobox(boolean isMandatory)
		throws Exception
	{
		return createValueComboBox(CSDefinition.CDA, SchemeSetDefinition.Severity, isMandatory);
	}

	public static SValueSetComboValue createClinicalStatusCombobox(boolean isMandatory)
		throws Exception
	{
		return createValueComboBox(CSDefinition.CDA, SchemeSetDefinition.ClinicalStatusCode, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createProblemCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.ProblemCode, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createEncounterResultCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.EncounterResults, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createEncounterDispositionCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.EncounterDisposition, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createPhysicalExaminationCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.PhysicalExaminationSections,
			isMandatory);
	}

	public static SValueSetComboConceptDescriptor createTransportModeCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.TransportMode, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createTriageAcuityLevelCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.TriageAcuityLevel, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createPatientContactTypeCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.PatientClass, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createPregnancyObservationCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.PregnancyObservation, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createEDMethodCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.EstimatedDeliveryMethod, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createEDEventCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.EstimatedDeliveryEvent, isMandatory);
	}

	/**
	 * Immunizations use the remote builder with a hand-built configuration: a table header plus
	 * one extra list column, "preferedDisplay". The builder it calls also turns on table wrap in
	 * this same configuration object.
	 */
	public static SValueSetComboConceptDescriptor createImmunizationCombobox(boolean isMandatory)
		throws Exception
	{
		SComboCfg objCfg = new SComboCfg(true, true, true, isMandatory);
		objCfg.setShowTableHeader(true);

		objCfg.additionalListColumns().add("preferedDisplay");
		return createRemoteConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.Immunization, objCfg);
	}

	/**
	 * Diagnoses, like observations and manifested reactions, load through the remote value
	 * builder. That builder uses codeValueConverter and the fixed flags SComboCfg(true, true,
	 * true, isMandatory).
	 */
	public static SValueSetComboValue createDiagnosisCombobox(boolean isMandatory)
		throws Exception
	{
		return createRemoteValueComboBox(CSDefinition.CDA, SchemeSetDefinition.Diagnosis, isMandatory);
	}

	public static SValueSetComboValue createObservationCombobox(boolean isMandatory)
		throws Exception
	{
		return createRemoteValueComboBox(CSDefinition.CDA, SchemeSetDefinition.Observation, isMandatory);
	}

	/**
	 * The ordinal scales (Glasgow motor and total, pain severity, level of responsiveness) use
	 * FormsMapper.codedOrdinalConverter instead of codeValueConverter. They also pass showTitle
	 * false, which becomes the third SComboCfg flag.
	 */
	public static SValueSetComboValue createGlasgowComaScoreMotorCombobox(boolean isMandatory)
		throws Exception
	{
		return createValueComboBox(CSDefinition.CDA, SchemeSetDefinition.GlasgowComaScoreMotor,
			FormsMapper.codedOrdinalConverter, isMandatory, false);
	}

	public static SValueSetComboValue createGlasgowComaScoreTotalCombobox(boolean isMandatory)
		throws Exception
	{
		return createValueComboBox(CSDefinition.CDA, SchemeSetDefinition.GlasgowComaScoreTotal,
			FormsMapper.codedOrdinalConverter, isMandatory, false);
	}

	public static SValueSetComboValue createPainSeverityCombobox(boolean isMandatory)
		throws Exception
	{
		return createValueComboBox(CSDefinition.CDA, SchemeSetDefinition.PainSeverity, FormsMapper.codedOrdinalConverter,
			isMandatory, false);
	}

	public static SValueSetComboValue createLevelOfResponsivenessCombobox(boolean isMandatory)
		throws Exception
	{
		return createValueComboBox(CSDefinition.CDA, SchemeSetDefinition.LevelOfResponsiveness,
			FormsMapper.codedOrdinalConverter, isMandatory, false);
	}

	public static SValueSetComboConceptDescriptor createFacilityPracticeSettingCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.OutpatientFacilityPracticeSetting,
			isMandatory);
	}

	public static SValueSetComboValue createManifestedReactionCombobox(boolean isMandatory)
		throws Exception
	{
		return createRemoteValueComboBox(CSDefinition.CDA, SchemeSetDefinition.ManifestedReaction, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createProcedureTypeCombobox(boolean isMandatory)
		throws Exception
	{
		return createRemoteConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.ProcedureType, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createProcedureStatusCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.ProcedureStatus, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createPriorityCodeCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.PriorityCode, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createTargetSiteCodeCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.TargetSiteCode, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createApproachSiteCodeCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.ApproachSiteCode, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createUnitsCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.Units, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createPerTimeUnitsCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.PerTimeUnits, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createDoseQuantityUnitsCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.DoseQuantityUnits, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createRateQuantityUnitsCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.RateQuantityUnits, isMandatory);
	}

	/**
	 * Generic entry point for any scheme set the caller names. It always reads from the CDA code
	 * system through the client concept-descriptor builder with its default configuration.
	 */
	public static SValueSetComboConceptDescriptor createCombobox(SchemeSetDefinition schemeSetDefinition,
		boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, schemeSetDefinition, isMandatory);
	}

	/**
	 * Extra list columns follow the order they are added: "brandname" always comes first, then
	 * "form" and "package" when requested. For example, addForm true and addPackage false gives
	 * brandname then form. The header is switched on, and the config goes to the remote builder,
	 * which adds table wrap.
	 */
	public static SValueSetComboConceptDescriptor createMedicationCombobox(boolean isMandatory, boolean addForm,
		boolean addPackage)
		throws Exception
	{
		SComboCfg objCfg = new SComboCfg(true, true, true, isMandatory);
		objCfg.additionalListColumns().add("brandname");
		if (addForm)
			objCfg.additionalListColumns().add("form");
		if (addPackage)
			objCfg.additionalListColumns().add("package");

		objCfg.setShowTableHeader(true);
		return createRemoteConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.Medication, objCfg);
	}

	/**
	 * Uses the remote builder with a table header and a single extra "brandname" column over the
	 * IntravenousFluids scheme set.
	 */
	public static SValueSetComboConceptDescriptor createIntervenousFluidsCombobox(boolean isMandatory)
		throws Exception
	{
		SComboCfg objCfg = new SComboCfg(true, true, true, isMandatory);
		objCfg.setShowTableHeader(true);

		objCfg.additionalListColumns().add("brandname");
		objCfg.setShowTableHeader(true);
		return createRemoteConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.IntravenousFluids, objCfg);
	}

	public static SValueSetComboConceptDescriptor createClinicalSpecialityCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.ClinicalSpeciality, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createParticipationFunctionCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.ParticipationFunction, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createRoleCodeCombobox(boolean isMandatory)
		throws Exception
	{
		return createRemoteConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.RoleCode, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createInFulfillmentOfTypeCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.InFulfillmentOfType, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createRouteOfAdministrationCombobox(boolean isMandatory)
		throws Exception
	{
		return createRemoteConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.RouteOfAdministration,
			isMandatory);
	}

	public static SValueSetComboConceptDescriptor createTimingEventCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.TimingEvent, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createCoverageTypeCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.CoverageType, isMandatory);
	}

	public static SValueSetComboConceptDescriptor createSocialHistoryCombobox(boolean isMandatory)
		throws Exception
	{
		return createConceptDescriptorComboBox(CSDefinition.CDA, SchemeSetDefinition.SocialHistory, isMandatory);
	}

	/**
	 * Histologic type, diagnostic confirmation, laterality and behavior all use the default client
	 * value builder, like severity and clinical status.
	 */
	public static SValueSetComboValue createHistologicTypeCombobox(boolean isMandatory)
		throws Exception
	{
		return createValueComboBox(CSDefinition.CDA, SchemeSetDefinition.HistologicType, isMandatory);
	}

	public static SValueSetComboValue createBestMethodCombobox(boolean isMandatory)
		throws Exception
	{
		return createValueComboBox(CSDefinition.CDA, SchemeSetDefinition.DiagnosticConfirmation, isMandatory);
	}

	public static SValueSetComboValue createLateralityCombobox(boolean isMandatory)
		throws Exception
	{
		return createValueComboBox(CSDefinition.CDA, SchemeSetDefinition.Laterality, isMandatory);
	}

	public static SValueSetComboValue createBehaviorCombobox(boolean isMandatory)
		throws Exception
	{
		return createValueComboBox(CSDefinition.CDA, SchemeSetDefinition.Behavior, isMandatory);
	}

	/**
	 * Client concept-descriptor builder behind most factories. It creates a custom client provider
	 * typed to ConceptDescriptor and builds the combo with table wrap on and SComboCfg(true,
	 * false, true, isMandatory), whose second flag is false where the remote builders pass true.
	 * It then registers the shared listener and FormsMapper.codeConceptDescriptorConverter on that
	 * provider.
	 */
	public static SValueSetComboConceptDescriptor createConceptDescriptorComboBox(CSDefinition codeSystemDef,
		SchemeSetDefinition schemeSetDefinition, boolean isMandatory)
	{
		ClientValueSetDataProviderCustom<ConceptDescriptor> valProv = new ClientValueSetDataProviderCustom<ConceptDescriptor>(
			codeSystemDef, schemeSetDefinition);

		SComboCfg objCfg = new SComboCfg(true, false, true, isMandatory);
		objCfg.setTableWrap(true);
		SValueSetComboConceptDescriptor valueSetCombo = new SValueSetComboConceptDescriptor(objCfg, valProv);
		valProv.addLoadingListener(objDataProviderLoadingListener);
		valProv.setSelectionConverter(FormsMapper.codeConceptDescriptorConverter);

		return valueSetCombo;
	}

	/**
	 * Convenience overload that keeps the title shown by forwarding showTitle true.
	 */
	public static SValueSetComboValue createValueComboBox(CSDefinition codeSystemDef,
		SchemeSetDefinition schemeSetDefinition, DataProviderCustomSelectionConverter<Code, Value> codeValueConverter,
		boolean isMandatory)
	{
		return createValueComboBox(codeSystemDef, schemeSetDefinition, codeValueConverter, isMandatory, true);
	}

	/**
	 * Full client value builder: the caller's Code-to-Value converter is set on the provider,
	 * showTitle becomes the third SComboCfg flag, and table wrap is always on.
	 */
	public static SValueSetComboValue createValueComboBox(CSDefinition codeSystemDef,
		SchemeSetDefinition schemeSetDefinition, DataProviderCustomSelectionConverter<Code, Value> codeValueConverter,
		boolean isMandatory, boolean showTitle)
	{
		ClientValueSetDataProviderCustom<Value> valProv = new ClientValueSetDataProviderCustom<Value>(codeSystemDef,
			schemeSetDefinition);

		SComboCfg objCfg = new SComboCfg(true, false, showTitle, isMandatory);
		objCfg.setTableWrap(true);
		SValueSetComboValue valueSetCombo = new SValueSetComboValue(objCfg, valProv);
		valProv.setSelectionConverter(codeValueConverter);
		valProv.addLoadingListener(objDataProviderLoadingListener);
		return valueSetCombo;
	}

	/**
	 * Default for value combos: FormsMapper.codeValueConverter with the title shown, reached
	 * through the four- and five-argument overloads.
	 */
	public static SValueSetComboValue createValueComboBox(CSDefinition codeSystemDef,
		SchemeSetDefinition schemeSetDefinition, boolean isMandatory)
	{
		return createValueComboBox(codeSystemDef, schemeSetDefinition, FormsMapper.codeValueConverter, isMandatory);
	}

	/**
	 * Default remote configuration: all three leading SComboCfg flags are true, followed by
	 * isMandatory. Callers that need extra columns or a header build their own SComboCfg and use
	 * the overload below.
	 */
	public static SValueSetComboConceptDescriptor createRemoteConceptDescriptorComboBox(CSDefinition codeSystemDef,
		SchemeSetDefinition schemeSetDefinition, boolean isMandatory)
	{
		SComboCfg objCfg = new SComboCfg(true, true, true, isMandatory);
		return createRemoteConceptDescriptorComboBox(codeSystemDef, schemeSetDefinition, objCfg);
	}

	public static SValueSetComboConceptDescriptor createRemoteConceptDescriptorComboBox(CSDefinition codeSystemDef,
		SchemeSetDefinition schemeSetDefinition, SComboCfg objCfg)
	{
		RemoteValueSetDataProviderCustom<ConceptDescriptor> valProv = new RemoteValueSetDataProviderCustom<ConceptDescriptor>(
			codeSystemDef, schemeSetDefinition);
		// Mutates the caller's SComboCfg, so any configuration passed in always leaves with table
		// wrap on, whatever it held before.
		objCfg.setTableWrap(true);
		SValueSetComboConceptDescriptor valueSetCombo = new SValueSetComboConceptDescriptor(objCfg, valProv);
		valProv.setSelectionConverter(FormsMapper.codeConceptDescriptorConverter);
		valProv.addLoadingListener(objDataProviderLoadingListener);
		return valueSetCombo;
	}

	/**
	 * Remote builder for Value results. Unlike createValueComboBox, it takes no converter or title
	 * argument: it always uses codeValueConverter, and its third SComboCfg flag is true.
	 */
	public static SValueSetComboValue createRemoteValueComboBox(CSDefinition codeSystemDef,
		SchemeSetDefinition schemeSetDefinition, boolean isMandatory)
	{
		RemoteValueSetDataProviderCustom<Value> valProv = new RemoteValueSetDataProviderCustom<Value>(codeSystemDef,
			schemeSetDefinition);
		SComboCfg objCfg = new SComboCfg(true, true, true, isMandatory);
		objCfg.setTableWrap(true);
		SValueSetComboValue valueSetCombo = new SValueSetComboValue(objCfg, valProv);
		valProv.setSelectionConverter(FormsMapper.codeValueConverter);
		valProv.addLoadingListener(objDataProviderLoadingListener);
		return valueSetCombo;
	}
}
