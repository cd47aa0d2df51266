/*
 * Carries a report request to the server: the patient, an optional document, a report id, a
 * template name and a template group. The patient can come from the constructor or from
 * setRequestData, and getRequestData reads the same field. toString adds these values to the text
 * the base request builds.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.base.common.defines.TemplateGroup;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

public class XdsReportReq extends EhrRequestBase{
    private static final long serialVersionUID = -4347677318681750383L;

    private EhrPatientClientDto patient = null;
    private DocumentClientDto document = null;
    private String reportId = null;
    private String reportTemplate = null;
    private TemplateGroup templateGroup = null;

    public XdsReportReq(){
        super();
    }

    /**
     * Sets only the patient, while the document, report id, template and group stay null until
     * their setters are called.
     */
    public XdsReportReq(EhrPatientClientDto pat){
        super();
        patient  = pat;
    }

    @Override
    public String toString(){
        // Starts from the buffer the base builds for this concrete class, then appends this
        // request's fields; null fields print as "null".
        StringBuffer sb = toStringBaseRequest(this.getClass());

        sb.append("reportTemplate: " + reportTemplate + "\n");
        sb.append("templateGroup : " + templateGroup + "\n");
        sb.append("reportId      : " + reportId + "\n");

        // Patient and document print through their own toString, each placed under a heading line.
        sb.append("Patient:\n" + patient + "\n");
        sb.append("\nDocument:\n" + document + "\n");
        sb.append("\n");
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Returns the patient, so the request data is the same object passed to the constructor or to
     * setRequestData.
     */
    public EhrPatientClientDto getRequestData(){
        return patient;
    }

    public void setRequestData(EhrPatientClientDto requestData){
        this.patient = requestData;
    }

    public void setReportId(String reportId){
        this.reportId = reportId;
    }

    public String getReportId(){
        return this.reportId;
    }

    public String getReportTemplate() {
        return reportTemplate;
    }

    public void setReportTemplate(String template) {
        this.reportTemplate = template;
    }

    public TemplateGroup getTemplateGroup() {
        return templateGroup;
    }

    public void setTemplateGroup(TemplateGroup templateGroup) {
        this.templateGroup = templateGroup;
    }

    public DocumentClientDto getDocument() {
        return document;
    }
    public void setDocument(DocumentClientDto document) {
        this.document = document;
    }
}
