/*
 * Keys for template values; the test main uses the name() of several constants as value-map keys.
 */
package com.lanbelor.ehr.base.plugin.filetemplating.data;

public enum FileTemplateValue
{
   PatientFirstName,
   PatientLastName,
   UseCaseName,
   UseCaseDescription,
   UseCaseDescriptionShort,
   PatientKvnr,
   PatientBirthdate,
   HealthCareProviders,
   AuditEvents;
}
