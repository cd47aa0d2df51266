/*
 * Builds a one-line, comma-separated caption for a viewed document from patient and document data.
 * generateInfo joins the patient's name, the birthdate with age, the sex and an identifier found
 * by getPatientId, then adds the document's creation date and title. Labels are translated through
 * LanguageManager when its properties are available.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.lanbelor.gwt.gui.client.widget.date.DateFormater;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.Date;
import java.util.List;

public class DocumentViewerPatientInfo
{
    /**
     * Returns null when either argument is null. Otherwise each patient part is added only when
     * its source value is non-empty, while the document part is always appended.
     */
    public String generateInfo(EhrPatientClientDto patient, DocumentClientDto document)
    {
        String patientInfo = "";

        if ((patient == null) || (document == null))
        {
            return null;
        }

        LanguageProperties language = LanguageManager.getInstance().getLanguageProperties();

        // name
        StringBuilder stringBuilderPatientName = new StringBuilder();
        if ((patient.getGivenName() != null) && !patient.getGivenName().isEmpty())
        {
            stringBuilderPatientName.append(patient.getGivenName());
        }
        if ((patient.getFamilyName() != null) && !patient.getFamilyName().isEmpty())
        {
            if (stringBuilderPatientName.length() > 0)
            {
                stringBuilderPatientName.append(" ");
            }
            stringBuilderPatientName.append(patient.getFamilyName());
        }
        patientInfo = stringBuilderPatientName.toString();

        String patientBirthdateFormatted = null;
        if ((patient.getBirthdate() != null) && !patient.getBirthdate().isEmpty())
        {
            // Both dates are rendered as yyyyMMdd and read as integers, so their difference
            // divided by 10000 is the age in whole years. While this year's birthday is still
            // ahead, the MMdd digits borrow from the year digits: a birthday on 0316 seen on 0315
            // yields one year less.
            DateTimeFormat dateTimeFormat = DateTimeFormat.getFormat("yyyyMMdd");

            String nowString = dateTimeFormat.format(new Date(System.currentTimeMillis()));
            String birthdayString = dateTimeFormat.format(DateTimeFormater.parseDateString(patient.getBirthdate()));

            int birthday = Integer.parseInt(birthdayString);
            int now = Integer.parseInt(nowString);


            int patientAge = (now - birthday) / 10000;

            patientBirthdateFormatted = DateFormater.formatDate(DateTimeFormater.parseDateString(patient.getBirthdate()));

            String textYear = "years";

            if (language != null)
            {
                textYear = language.getString("general.year.abbreviation");
            }

            patientInfo += ", " + patientBirthdateFormatted + " (" + patientAge + " " + textYear + ")";
        }

        if ((patient.getSex() != null) && !patient.getSex().isEmpty())
        {
            String patientSex = patient.getSex();

            // The raw sex value doubles as the translation key.
            String translatedSex = (language != null) ? language.getString(patientSex) : patientSex;

            patientInfo = patientInfo + ", " + translatedSex;
        }

        // OID
        String svnr = getPatientId(patient);

        if (svnr != null)
        {
            patientInfo += ", " + "Sozialversicherungsnummer: " + svnr;
        }

        // single document info
        String documentTitle = document.getName();

        // Today's date stands in when the document carries no creation time.
        String creationTimeFormatted = DateFormater.formatDate(new Date());

        if ((document.getCreationTime() != null) && !document.getCreationTime().isEmpty())
        {
            creationTimeFormatted = DateFormater.formatDate(DateTimeFormater.parseDateString(document.getCreationTime()));
        }

        patientInfo += ", " + creationTimeFormatted + " " + documentTitle;

        return patientInfo;
    }

    /**
     * Returns the first patient ID registered for the fixed domain. It returns null when the
     * patient is null, the lookup throws or no ID exists, and exceptions are swallowed so the
     * caption is still built.
     */
    protected String getPatientId(EhrPatientClientDto patient)
    {
        if (patient != null)
        {
            List<EhrPIDClientDto> foundIds = null;
            try
            {
                foundIds = patient.getPIPIDForDomain("1.2.40.0.10.1.4.3.1");
            }
            catch (Exception e)
            {

            }

            if ((foundIds != null) && (foundIds.size() > 0))
            {
                return foundIds.get(0).getPatientID();
            }
        }

        return null;
    }
}
