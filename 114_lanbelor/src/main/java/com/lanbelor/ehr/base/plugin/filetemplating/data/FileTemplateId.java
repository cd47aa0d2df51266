/*
 * Lists three template identifiers; each constant's name is its only data.
 */
package com.lanbelor.ehr.base.plugin.filetemplating.data;

public enum FileTemplateId
{
   PatientAgreementUseCaseTemplate,
   PatientAgreementOnBoardingTemplate,
   PatientAuditTrailTemplate;
}
