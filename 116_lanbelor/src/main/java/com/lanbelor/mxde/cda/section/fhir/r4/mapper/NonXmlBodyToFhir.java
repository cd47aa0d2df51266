/*
 * Builds a FHIR R4 DiagnosticReport from a CDA non-XML body while the constructor runs, logging
 * through the STL part that init opens and closes. The mapping steps write into the resource field
 * in turn, then checkMandatory and checkFhirPath validate it. The patient reference comes from the
 * shared holder, and the embedded multimedia content becomes the report's presented form. After a
 * failure the resource is null, except when an SException other than a missing mandatory value
 * occurs, which is only logged.
 */
package com.lanbelor.mxde.cda.section.fhir.r4.mapper;

import com.lanbelor.cda.base.data.NonXmlBody;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.AttachmentCreator;
import com.lanbelor.fhir.mapping.FhirUtils;
import com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper.ResourceMapper;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.r4.model.Attachment;
import org.hl7.fhir.r4.model.DiagnosticReport;

public class NonXmlBodyToFhir extends ResourceMapper<DiagnosticReport> {

	private NonXmlBody nonXmlBody;
	private MXDEHolder holder;
	private STL stl;

	public NonXmlBodyToFhir(NonXmlBody nonXmlBody, MXDEHolder holder, STL stl) throws SException {
		super();
		// The resource must exist before init runs, because every mapping step writes into it.
		this.resource = new DiagnosticReport();
		this.nonXmlBody = nonXmlBody;
		this.holder = holder;
		this.stl = stl;

		init();
	}

	private void init() throws SException {
		try {
			stl.startPart(getClass(), "init");
			
			//Identifier
			this.mapId();
			super.addConfidentialityCodeSecurityLabel(holder);
			super.mapXdsUniqueIdAsExtension(holder);
			//Status
			this.mapStatus();
			//Subject
			this.mapPatientReference();
			//PresentedForm
			this.mapAttachment();
			//mandatory check
			this.checkMandatory();
			this.checkFhirPath(stl);
		}catch (SException e) {
			// A missing mandatory value discards the resource and is rethrown only when the
			// configuration asks to fail; any other SException is logged at ERROR and the partly
			// mapped resource is kept.
			if(e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)){
				this.resource = null;
				if(MXDEConfiguration.getInstance().isFailOnMandatoryException())
					throw e;
			}else
				stl.addException(STLLevel.ERROR, new STLException(e));
		}catch (Exception e){
			stl.addException(STLLevel.ERROR, new STLException(e));
			this.resource = null;
		}finally{
			// Runs on every path, so each startPart is matched by stopActPart.
			stl.stopActPart();
		}
	}

	private void mapStatus() {
		this.resource.setStatus(DiagnosticReport.DiagnosticReportStatus.UNKNOWN);
	}

	private void mapCode() {
	}

	private void mapPatientReference(){

		if(holder.getPatientRef() != null)
			this.resource.setSubject(holder.getPatientRef());
	}

	private void mapAttachment() {

		List<Attachment> attachments = new ArrayList<Attachment>();

		// With no body or no multimedia object, presentedForm stays unset rather than being set to
		// an empty list.
		if(this.nonXmlBody != null && this.nonXmlBody.getObjMultimedia() != null) {

			attachments.add(AttachmentCreator.createAttachment(FhirUtils.base64EncodeId(
					this.nonXmlBody.getObjMultimedia().getEncodedContent()), this.nonXmlBody.getObjMultimedia().getMediaType()));

			this.resource.setPresentedForm(attachments);
		}

	}

	/**
	 * Returns null when init discarded the resource.
	 */
	public DiagnosticReport getDiagnosticReport() {
		return this.resource;
	}

	@Override
	public void checkMandatory() throws SException {
		try{
			// Each failed check throws a RuntimeException, including from inside the media lambda,
			// so the first failure wins and is rewrapped below as MandatoryResourceValueNull.
			if(!this.resource.hasStatus())
				throw new RuntimeException("DiagnosticReport resource requires status value");
			if(!this.resource.hasCode())
				throw new RuntimeException("DiagnosticReport resource requires code value");
			if(this.resource.hasMedia())
				this.resource.getMedia().stream().forEach(X -> {
					if(!X.hasLink())
						throw new RuntimeException("DiagnosticReport resource requires media.link value");
				});
		}catch(RuntimeException e){
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(),getClass().getSimpleName());
		}
	}

}
