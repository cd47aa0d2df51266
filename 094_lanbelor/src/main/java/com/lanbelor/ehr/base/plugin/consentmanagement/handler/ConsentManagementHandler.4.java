package com.lanbelor.ehr.base.plugin.consentmanagement.handler;

import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPAccess;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPCreator;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPCfg;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.ConsentSubmit;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.XacmlSubmit;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.XacmlCreator;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.SPolicyCreator;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentPolicy;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.contents.STLXmlDocContent;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.xml.writer.XmlDumpUtil;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Turns a patient consent into XDS submissions, either as a BPPC CDA document or as a XACML policy
 * document. Each step is logged as a nested part on the STLSoap trace, and every startPart is
 * matched by a stopActPart in a finally block, so the nesting stays balanced when a step throws or
 * returns early.
 */
public class ConsentManagementHandler extends EhrBasePluginHandler<ConsentManagementEBPCfg> {

   
    
    
    /**
     * Puts the given submission set and document list into a new submission object and adds no
     * defaults.
     */
    protected SourceSubmissionClientDto createSourceSubmission(SubmissionSetClientDto submissionSet, ArrayList<DocumentClientDto> documents) {
        SourceSubmissionClientDto sourceSubmission = new SourceSubmissionClientDto();
        sourceSubmission.setDocuments(documents);
        sourceSubmission.setSubmissionSet(submissionSet);
        return sourceSubmission;
    }

    /**
     * Returns the serialized XACML, or null when creation or serialization fails, because those
     * failures are caught and logged rather than thrown. A null provider list or a null document
     * UID list is treated as empty.
     */
    protected byte[] createXacml(EhrPatientClientDto patient, PatientConsentClientDto currentPatientConsent, String codeSystem, STLSoap soap) throws EhrException {
        soap.startPart(this.getClass(), "createXacml");

        byte[] bytesXacml = null;

        String useCaseId = currentPatientConsent.getConsentUseCase().getKey();

        // Both lists start empty, so a null source list still passes an empty list, not null, to
        // the policy creator.
        ArrayList<String> subjectIdsForXacml = new ArrayList<String>(0);
        ArrayList<String> documentUidsForXacml = new ArrayList<String>(0);

        try {
            List<HealthCareProvider> healthCareProviders = currentPatientConsent.getHealthCareProvider();

            if (healthCareProviders != null) {
                soap.info("Amount of SubjectIds for XACML: " + healthCareProviders.size());

                for (HealthCareProvider currentHealthCareProvider : healthCareProviders) {
                    String currentHealthCareProviderId = currentHealthCareProvider.getKey();
                    soap.info("SubjectId: " + currentHealthCareProviderId);

                    subjectIdsForXacml.add(currentHealthCareProviderId);
                }
            } else {
                soap.info("No SubjectIds given");
            }

            // The use case must be non-null here, since its key was already read above.
            List<String> documentUids = currentPatientConsent.getConsentUseCase().getDocumentUids();

            if (documentUids != null) {
                soap.info("Amount of DocumentUids for XACML: " + documentUids.size());

                for (String currentDocumentUid : documentUids) {
                    soap.info("DocumentUid: " + currentDocumentUid);

                    documentUidsForXacml.add(currentDocumentUid);
                }
            } else {
                soap.info("No DocumentUids given");
            }

            soap.startPart(this.getClass(), "Create XACML");
            Document createdXacml = null;
            try {
                SPolicyCreator policyCreator = new SPolicyCreator();
                // The use case key is passed as the event code, together with the caller's
                // codeSystem, the subject IDs and the document UIDs.
                createdXacml = policyCreator.createCustomUseCaseWithOwnEventCodeAndDocUniqueIdsPolicySet(subjectIdsForXacml, documentUidsForXacml, useCaseId, codeSystem);
                
                soap.addContent(STLLevel.INFO, new STLXmlDocContent(createdXacml, "Created XACML"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                soap.stopActPart();
            }

            if (createdXacml != null) {
                soap.startPart(this.getClass(), "Convert XACML to Bytes");

 
                try {
                    bytesXacml = XmlDumpUtil.xmlToByteA(createdXacml);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    soap.stopActPart();
                }
            } else {
                soap.warn("No XACML was created -> doing nothing");
            }

            // Only a warning is logged. Callers must check for a null result themselves.
            if (bytesXacml == null) {
                soap.warn("There are no XACML bytes available -> doing nothing");
       
            }
        } finally {
            soap.stopActPart();
        }
        return bytesXacml;
    }

    /**
     * Builds a BPPC CDA from the single given policy and binds it to XDS metadata. It fills
     * metadata codes the binding left empty from consentSubmitConfig, sets the event code from the
     * policy and submits through the XDS source plugin.
     */
    protected void submitBppcForPatientConsent(EhrPatientClientDto patient, PatientConsentClientDto currentPatientConsent, ConsentPolicy consentPolicyToUse, ConsentSubmit consentSubmitConfig, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException {
        soap.startPart(this.getClass(), "submitBppcForPatientConsent");
        try {

            CdaEBPAccess cdaEbp = (CdaEBPAccess) getSession().getPluginAccess(CdaEBPCreator.PLUGIN_NAME, soap);

            CdaBppcCreationRq rqCdaBppcCreation = new CdaBppcCreationRq();

            rqCdaBppcCreation.setPatient(patient);
            // Only the language part of the user locale is sent, for example "de" for de_AT.
            rqCdaBppcCreation.setLocale(getUserLocale().getLanguage());

            BPPCPolicy bppcPolicy = new BPPCPolicy();
            bppcPolicy.setPolicySetId(consentPolicyToUse.getPolicySetId());
            bppcPolicy.setDescription(consentPolicyToUse.getDescription());
            bppcPolicy.setCodeSystem(consentPolicyToUse.getCodeSystem());
            bppcPolicy.setCodeSystemName(consentPolicyToUse.getCodeSystemName());

            // The creation request carries exactly this one policy.
            rqCdaBppcCreation.getBPPCPolicyList().add(bppcPolicy);

            CdaBppcCreationRsp rspCdaBppcCreation = cdaEbp.createBPPC(rqCdaBppcCreation, soap);

            soap.startPart(this.getClass(), "getCdaMetadataBinding");

            CdaMetadataBindingRsp rspCdaMetadataBinding = null;
            try {
                CdaMetadataBindingRq rqCdaMetadataBinding = new CdaMetadataBindingRq();

                // Only one CDA goes into the binding request, so only the first document of the
                // response is used below.
                rqCdaMetadataBinding.getDocumentList().add(rspCdaBppcCreation.getCda());

                // If binding throws, the finally block closes this part and the exception leaves
                // the method, which closes the outer part too.
                rspCdaMetadataBinding = cdaEbp.getCdaMetadataBinding(rqCdaMetadataBinding, soap);
            } finally {
                soap.stopActPart();
            }

            SourceSubmissionClientDto srcSubmission = rspCdaMetadataBinding.getSrcSubmission();

            DocumentClientDto documentBppc = null;

            // An empty or null document list leaves documentBppc null. The submission is then
            // still sent, with none of the code defaults applied.
            if (srcSubmission.getDocuments() != null && srcSubmission.getDocuments().size() > 0) {
                documentBppc = (DocumentClientDto) srcSubmission.getDocuments().get(0);
            }

            if (documentBppc != null) {

                // Config codes only fill gaps. A code already set by the metadata binding is kept.
                // Each schema is a one-element array holding the coding scheme.
                if (documentBppc.getClassCode() == null && consentSubmitConfig.getClassCode() != null) {
                    Code codeFromConfig = consentSubmitConfig.getClassCode();

                    IHEClassificationClientDto classCode = new IHEClassificationClientDto();
                    classCode.setNodeRepresentation(codeFromConfig.getCode());
                    classCode.setValue(codeFromConfig.getDisplay());
                    classCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    documentBppc.setClassCode(classCode);
                }

                if (documentBppc.getFormatCode() == null && consentSubmitConfig.getFormatCode() != null) {
                    Code codeFromConfig = consentSubmitConfig.getFormatCode();

                    IHEClassificationClientDto formatCode = new IHEClassificationClientDto();
                    formatCode.setNodeRepresentation(codeFromConfig.getCode());
                    formatCode.setValue(codeFromConfig.getDisplay());
                    formatCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    documentBppc.setFormatCode(formatCode);
                }

                if (documentBppc.getTypeCode() == null && consentSubmitConfig.getTypeCode() != null) {
                    Code codeFromConfig = consentSubmitConfig.getTypeCode();

                    IHEClassificationClientDto typeCode = new IHEClassificationClientDto();
                    typeCode.setNodeRepresentation(codeFromConfig.getCode());
                    typeCode.setValue(codeFromConfig.getDisplay());
                    typeCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    documentBppc.setTypeCode(typeCode);
                }

                if (documentBppc.getHealthcareFacilityCode() == null && consentSubmitConfig.getHealthcareFacilityTypeCode() != null) {
                    Code codeFromConfig = consentSubmitConfig.getHealthcareFacilityTypeCode();

                    IHEClassificationClientDto healthcareFacilityCode = new IHEClassificationClientDto();
                    healthcareFacilityCode.setNodeRepresentation(codeFromConfig.getCode());
                    healthcareFacilityCode.setValue(codeFromConfig.getDisplay());
                    healthcareFacilityCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    documentBppc.setHealthcareFacilityCode(healthcareFacilityCode);
                }

                if (documentBppc.getPracticeSettingCode() == null && consentSubmitConfig.getPracticeSettingCode() != null) {
                    Code codeFromConfig = consentSubmitConfig.getPracticeSettingCode();

                    IHEClassificationClientDto practiceSettingCode = new IHEClassificationClientDto();
                    practiceSettingCode.setNodeRepresentation(codeFromConfig.getCode());
                    practiceSettingCode.setValue(codeFromConfig.getDisplay());
                    practiceSettingCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    documentBppc.setPracticeSettingCode(practiceSettingCode);
                }

                // The content type default applies only when the binding produced a submission
                // set.
                if (srcSubmission.getSubmissionSet() != null) {
                    SubmissionSetClientDto submissionSet = srcSubmission.getSubmissionSet();

                    if (submissionSet.getContentTypeCode() == null && consentSubmitConfig.getContentTypeCode() != null) {
                        Code codeFromConfig = consentSubmitConfig.getContentTypeCode();

                        IHEClassificationClientDto contentTypeCode = new IHEClassificationClientDto();
                        contentTypeCode.setNodeRepresentation(codeFromConfig.getCode());
                        contentTypeCode.setValue(codeFromConfig.getDisplay());
                        contentTypeCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                        submissionSet.setContentTypeCode(contentTypeCode);
                    }
                }

                // The event code list is replaced, not merged, with a single entry from the
                // policy. The policySetId becomes the code, the description the display and the
                // codeSystem the scheme, the same fields the BPPCPolicy above was built from.
                ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<IHEClassificationClientDto>();

                IHEClassificationClientDto classification = new IHEClassificationClientDto();
                classification.setNodeRepresentation(consentPolicyToUse.getPolicySetId());
                classification.setValue(consentPolicyToUse.getDescription());
                classification.setSchema(new String[]{consentPolicyToUse.getCodeSystem()});

                eventCodes.add(classification);

                documentBppc.setEventCode(eventCodes);
            }

            // The XDS source always comes from consentSubmitConfig and may be null.
            String xdsSourceToUse = null;

            if (consentSubmitConfig.getXdsSource() != null) {
                xdsSourceToUse = consentSubmitConfig.getXdsSource();
            } else {
                xdsSourceToUse = consentSubmitConfig.getXdsSource();
            }

            XdsSrcSubmitReq xdsSrcSubmitRq = new XdsSrcSubmitReq();
            xdsSrcSubmitRq.setPatient(patient);
            xdsSrcSubmitRq.setSrcSubmission(srcSubmission);
            xdsSrcSubmitRq.setXdsSource(xdsSourceToUse);

            soap.addContent(STLLevel.INFO, new STLContentObjToString(xdsSrcSubmitRq, "XdsSrcSubmitReq"));

            XdsSourceEBPAccess xdsSourceEbp = (XdsSourceEBPAccess) getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME, soap);
            xdsSourceEbp.submit(xdsSrcSubmitRq, connectionContext, soap);
        } finally {
            soap.stopActPart();
        }
    }

    /**
     * Submits nothing and returns normally when there are no providers, when XACML creation fails,
     * or when serialization fails. A missing xacmlSubmitConfig raises a CONFIG error only when
     * there are providers to submit.
     */
    protected void submitXacmlForPatientConsent(EhrPatientClientDto patient, PatientConsentClientDto currentPatientConsent, ConsentPolicy consentPolicyToUse, XacmlSubmit xacmlSubmitConfig, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException {
        soap.startPart(this.getClass(), "submitXacmlForPatientConsent");

        ArrayList<String> subjectIdsForXacml = new ArrayList<String>(0);

        try {
            // Requires a non-null provider list. Unlike createXacml, there is no null check before
            // size() is called.
            soap.info("Amount of SubjectIds to submit: " + currentPatientConsent.getHealthCareProvider().size());

            // This check runs before the config check, so an empty consent never needs XacmlSubmit
            // configuration. The return still runs the outer finally.
            if (currentPatientConsent.getHealthCareProvider().size() == 0) {
                soap.info("No SubjectIds to submit available -> doing nothing");
                return;
            }

            if (xacmlSubmitConfig == null) {
                throw new EhrException(EhrExceptionCode.CONFIG, "No XacmlSubmit configuration available!");
            }

            for (HealthCareProvider currentHealthCareProvider : currentPatientConsent.getHealthCareProvider()) {
                String currentHealthCareProviderId = currentHealthCareProvider.getKey();
                soap.info("SubjectId: " + currentHealthCareProviderId);

                subjectIdsForXacml.add(currentHealthCareProviderId);
            }

            soap.startPart(this.getClass(), "Create XACML");
            Document createdXacml = null;
            try {

                // This policy is built from the subject IDs alone. No document UIDs or use case
                // are passed, unlike in createXacml.
                createdXacml = XacmlCreator.createPolicy(subjectIdsForXacml);

                soap.addContent(STLLevel.INFO, new STLXmlDocContent(createdXacml, "Created XACML"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                soap.stopActPart();
            }

            if (createdXacml == null) {
                soap.warn("No XACML was created -> doing nothing");
                return;
            }

            // This part is opened only after the creation part has been closed, so the two sit
            // side by side under the outer part rather than nested.
            soap.startPart(this.getClass(), "Convert XACML to Bytes");

            byte[] bytesXacml = null;

            try {
                bytesXacml = XmlDumpUtil.xmlToByteA(createdXacml);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                soap.stopActPart();
            }

            if (bytesXacml == null) {
                soap.warn("There are no XACML bytes available -> doing nothing");

                return;
            }

            soap.startPart(this.getClass(), "Submit XACML");
            try {
                // Metadata here comes only from the config and the policy. Every code present in
                // the config is set, with no defaulting against existing values as in the BPPC
                // path.
                DocumentClientDto xacmlToSubmit = new DocumentClientDto();
                xacmlToSubmit.setBytes(bytesXacml);

                String mimeTypeFromConfig = xacmlSubmitConfig.getMimeType();

                if (mimeTypeFromConfig != null) {
                    soap.info("MimeType from config:");
                    soap.info(mimeTypeFromConfig);

                    xacmlToSubmit.setMimeType(mimeTypeFromConfig);
                }

                if (xacmlSubmitConfig.getClassCode() != null) {
                    Code codeFromConfig = xacmlSubmitConfig.getClassCode();

                    soap.info("ClassCode from config:");
                    soap.info(codeFromConfig);

                    IHEClassificationClientDto classCode = new IHEClassificationClientDto();
                    classCode.setNodeRepresentation(codeFromConfig.getCode());
                    classCode.setValue(codeFromConfig.getDisplay());
                    classCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    xacmlToSubmit.setClassCode(classCode);
                }

                if (xacmlSubmitConfig.getFormatCode() != null) {
                    Code codeFromConfig = xacmlSubmitConfig.getFormatCode();

                    soap.info("FormatCode from config:");
                    soap.info(codeFromConfig);

                    IHEClassificationClientDto formatCode = new IHEClassificationClientDto();
                    formatCode.setNodeRepresentation(codeFromConfig.getCode());
                    formatCode.setValue(codeFromConfig.getDisplay());
                    formatCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    xacmlToSubmit.setFormatCode(formatCode);
                }

                if (xacmlSubmitConfig.getTypeCode() != null) {
                    Code codeFromConfig = xacmlSubmitConfig.getTypeCode();

                    soap.info("TypeCode from config:");
                    soap.info(codeFromConfig);

                    IHEClassificationClientDto typeCode = new IHEClassificationClientDto();
                    typeCode.setNodeRepresentation(codeFromConfig.getCode());
                    typeCode.setValue(codeFromConfig.getDisplay());
                    typeCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    xacmlToSubmit.setTypeCode(typeCode);
                }

                if (xacmlSubmitConfig.getHealthcareFacilityTypeCode() != null) {
                    Code codeFromConfig = xacmlSubmitConfig.getHealthcareFacilityTypeCode();

                    soap.info("HealthcareFacilityCode from config:");
                    soap.info(codeFromConfig);

                    IHEClassificationClientDto healthcareFacilityCode = new IHEClassificationClientDto();
                    healthcareFacilityCode.setNodeRepresentation(codeFromConfig.getCode());
                    healthcareFacilityCode.setValue(codeFromConfig.getDisplay());
                    healthcareFacilityCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    xacmlToSubmit.setHealthcareFacilityCode(healthcareFacilityCode);
                }

                if (xacmlSubmitConfig.getPracticeSettingCode() != null) {
                    Code codeFromConfig = xacmlSubmitConfig.getPracticeSettingCode();

                    soap.info("PracticeSettingCode from config:");
                    soap.info(codeFromConfig);

                    IHEClassificationClientDto practiceSettingCode = new IHEClassificationClientDto();
                    practiceSettingCode.setNodeRepresentation(codeFromConfig.getCode());
                    practiceSettingCode.setValue(codeFromConfig.getDisplay());
                    practiceSettingCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    xacmlToSubmit.setPracticeSettingCode(practiceSettingCode);
                }

                ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<IHEClassificationClientDto>();

                IHEClassificationClientDto classification = new IHEClassificationClientDto();
                classification.setNodeRepresentation(consentPolicyToUse.getPolicySetId());
                classification.setValue(consentPolicyToUse.getDescription());
                classification.setSchema(new String[]{consentPolicyToUse.getCodeSystem()});

                eventCodes.add(classification);

                // The event code is built the same way as in the BPPC path: policySetId,
                // description and codeSystem of the policy.
                xacmlToSubmit.setEventCode(eventCodes);

                // Stays null when the config has no content type code, and that null is set on the
                // submission set as is.
                IHEClassificationClientDto contentTypeCode = null;

                if (xacmlSubmitConfig.getContentTypeCode() != null) {
                    Code codeFromConfig = xacmlSubmitConfig.getContentTypeCode();

                    soap.info("ContentTypeCode from config:");
                    soap.info(codeFromConfig);

                    contentTypeCode = new IHEClassificationClientDto();
                    contentTypeCode.setNodeRepresentation(codeFromConfig.getCode());
                    contentTypeCode.setValue(codeFromConfig.getDisplay());
                    contentTypeCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                }

                getSession().getUsr();

                // The submission set author comes from createAuthor. The submission set is built
                // here rather than by a metadata binding step.
                ArrayList<AuthorMetadataClientDto> authors = createAuthor(soap);

                SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();
                submissionSet.setContentTypeCode(contentTypeCode);
                submissionSet.setAuthor(authors);

                SourceSubmissionClientDto sourceSubmission = new SourceSubmissionClientDto();
                sourceSubmission.setSubmissionSet(submissionSet);
                // Arrays.asList returns a fixed-size list. Copying it gives a resizable ArrayList
                // that holds exactly this one document.
                sourceSubmission.setDocuments(new ArrayList<DocumentClientDto>(Arrays.asList(xacmlToSubmit)));

                XdsSrcSubmitReq xdsSrcSubmitRq = new XdsSrcSubmitReq();
                xdsSrcSubmitRq.setPatient(patient);
                xdsSrcSubmitRq.setSrcSubmission(sourceSubmission);
                // The XDS source is taken from the XACML config, which is independent of the BPPC
                // submit config.
                xdsSrcSubmitRq.setXdsSource(xacmlSubmitConfig.getXdsSource());

                soap.addContent(STLLevel.INFO, new STLContentObjToString(xdsSrcSubmitRq, "XdsSrcSubmitReq"));

                XdsSourceEBPAccess xdsSourceEbp = (XdsSourceEBPAccess) getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME, soap);
                xdsSourceEbp.submit(xdsSrcSubmitRq, connectionContext, soap);
            } finally {
                soap.stopActPart();
            }
        } finally {
            // Closes the outer part on every path, including the three early returns above.
            soap.stopActPart();
        }
    }
}
