/*
 * Describes a request for a patient report or label. It holds the patient, a print-label flag and
 * an optional report id, template name and template group. The constructors set only the patient
 * and the flag, so the report id and both template fields stay null until their setters are
 * called. toString appends every field after the base request header.
 */
package com.lanbelor.ehr.base.plugin.adtsource.data;

import com.lanbelor.ehr.base.common.defines.TemplateGroup;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class EhrAdtReportRq extends EhrRequestBase {
	private static final long serialVersionUID = -4347677318681750383L;

	private EhrPatientClientDto patient = null;
	/**
	 * Stays false unless the two-argument constructor or setPrintLabel sets it, so the no-argument
	 * and patient-only constructors leave it off.
	 */
	private boolean printLabel = false;
	private String reportId = null;
	private String reportTemplate = null;
	private TemplateGroup  templateGroup = null;	
	
	public EhrAdtReportRq() {
	}
	
	public EhrAdtReportRq(EhrPatientClientDto pat) {
		this.patient = pat;
	}
	
	public EhrAdtReportRq(boolean printLabel, EhrPatientClientDto pat) {
		this.printLabel = printLabel;
		this.patient = pat;
	}
	
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());

		sb.append("printLabel    : " + printLabel + "\n");
		sb.append("reportTemplate: " + reportTemplate + "\n");
		sb.append("templateGroup : " + templateGroup + "\n");
		sb.append("reportId      : " + reportId + "\n");
		sb.append("Patient:\n"+patient+"\n");
		
		sb.append("\n");
		sb.append("\n");
		
		return sb.toString();
	}
	
	/**
	 * The patient is read and written under the requestData name, and there is no getPatient; this
	 * pair and the constructors all use the same patient field.
	 */
	public EhrPatientClientDto getRequestData() {
		return this.patient;
	}

	public void setRequestData(EhrPatientClientDto requestData) {
		this.patient = requestData;
	}

	public boolean isPrintLabel() {
		return printLabel;
	}

	public void setPrintLabel(boolean printLabel) {
		this.printLabel = printLabel;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getReportId() {
		return reportId;
	}

	public String getReportTemplate() {
		return reportTemplate;
	}

	public void setReportTemplate(String reportTemplate) {
		this.reportTemplate = reportTemplate;
	}

	public TemplateGroup getTemplateGroup() {
		return templateGroup;
	}

	public void setTemplateGroup(TemplateGroup templateGroup) {
		this.templateGroup = templateGroup;
	}
	
	

}
