package com.lanbelor.mxde.cda.entry.relationship.fhir.r4.mapper;

import com.lanbelor.cda.base.data.entry.ObservationMedia;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.AttachmentCreator;
import com.lanbelor.hl7fhir.configuration.FhirResourceCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.configuration.r4.CDA2FHIRConfiguration;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import org.hl7.fhir.r4.model.Media;

/**
 * <p>
 *   <li>
 *     Name - MediaMapper
 *   </li>
 *   <li>
 *    Description -
 *     Control the transformation of an CDA ObservationMedia into an FHIR R4 Media resource
 *   </li>
 * </p>
 */
@SuppressWarnings("unused")
public class MediaMapper extends ResourceMapper<Media> {
    /**
     * May be null; mapAttachment then sets no content and the mandatory check fails.
     */
    private ObservationMedia observationMedia;
    private MXDEHolder holder;
    //Config
    private FhirResourceCfgImpl entryRelCfg;
    private STL stl;

    /**
     * <p>
     *   <li>
     *    Description -
     *    The Constructor method retrieves, verifies and assigns identification values to the resource
     *   </li>
     *   <li>
     *    holder -
     *    The MXDEHolder instance containing the data to be transformed
     *   </li>
     * </p>
     *
     * @throws com.lanbelor.exception.SException Generic exception
     */
    public MediaMapper(ObservationMedia observationMedia, MXDEHolder holder, FhirResourceCfgImpl entryRelCfg, STL stl) throws SException {
        resource = new Media();
        this.observationMedia = observationMedia;
        this.holder = holder;
        this.entryRelCfg = entryRelCfg;
        this.stl = stl;
        // Mapping runs during construction, so getMedia can return null afterwards.
        init();
    }

    /**
     * <p>
     *   <li>
     *    Description -
     *    Initialize the mapping routines for the current resource
     *   </li>
     * </p>
     *
     * @throws com.lanbelor.exception.SException Generic exception
     */
    private void init() throws SException {
        try {
            stl.startPart(getClass(), "init");
            mapId();
            super.addConfidentialityCodeSecurityLabel(holder);
            super.mapXdsUniqueIdAsExtension(holder);
            mapStatus();
            mapPatientReference();
            mapAttachment();
            checkMandatory();
            checkFhirPath(stl);
        } catch(SException e) {
            if (e.getInfo().equals(SExceptionInfoFHIR.MandatoryResourceValueNull)) {
                // A missing status or content drops the resource, and it is rethrown only when
                // configured to fail.
                resource = null;
                if (MXDEConfiguration.getInstance().isFailOnMandatoryException())
                    throw e;
            } else {
                stl.addException(STLLevel.ERROR, new STLException(e));
            }
        } catch(Exception e){
            // Unexpected errors, such as an unknown status name in valueOf, are logged and drop
            // the resource.
            stl.addException(STLLevel.ERROR, new STLException(e));
            resource = null;
        } finally{
            stl.stopActPart();
        }
    }

    /**
     * <p>
     *   <li>
     *     Description -
     *     Map the appropriate status of the media resource
     *   </li>
     * </p>
     *
     * @throws SException Generic Exception
     */
    private void mapStatus() throws SException {
        try {
            CodeDataTypeCfgImpl statusCfg = null;
            if (entryRelCfg != null) {
                statusCfg = (CodeDataTypeCfgImpl) entryRelCfg.getCI("status");
            }
            // COMPLETED is the default. The result goes to valueOf, so configuration must return
            // an enum constant name like "COMPLETED", not a lower-case code.
            String val = CDA2FHIRConfiguration.returnCodeDtValue(statusCfg, Media.MediaStatus.COMPLETED.name(), stl);
            if (val != null) {
                resource.setStatus(Media.MediaStatus.valueOf(val));
                stl.debug("setting Media.status = " + resource.getStatus().name());
            }
        } catch (CodeSystemException e) {
            stl.warn(e);
        }
    }

    /**
     * <p>
     *   <li>
     *    Description -
     *    Calculate the patient related to this Media resource
     *   </li>
     * </p>
     */
    private void mapPatientReference() {
        // Subject is optional here; it is left unset when the holder has no patient.
        if (holder.getPatientRef() != null) {
            stl.debug("setting Media.subject = " + holder.getPatientRef().getReference());
            resource.setSubject(holder.getPatientRef());
        }
    }

    /**
     * <p>
     *   <li>
     *     Description -
     *     Map the content, media type and attachment for the Media resource
     *   </li>
     * </p>
     */
    private void mapAttachment() {
        // Content is set only when both the media type and the encoded content are present.
        // Without either one there is no content, and checkMandatory rejects the resource.
        if (observationMedia != null && observationMedia.getObjMultimedia() != null &&
                observationMedia.getObjMultimedia().getMediaType() != null &&
                observationMedia.getObjMultimedia().getEncodedContent() != null) {
            stl.debug("setting Media.attachment");
            resource.setContent(AttachmentCreator.createAttachment(
                    observationMedia.getObjMultimedia().getEncodedContent(),
                    observationMedia.getObjMultimedia().getMediaType()));
        }
    }

    /**
     * <p>
     *   <li>
     *    Description -
     *    Return the internal resource
     *   </li>
     * </p>
     *
     * @return Media
     */
    public Media getMedia() {
        // Returns null when init dropped the resource.
        return resource;
    }

    /**
     * <p>
     *   <li>
     *     Description -
     *     Check the internal resource for mandatory values
     *   </li>
     * </p>
     *
     * @throws SException Generic exception
     */
    @Override
    public void checkMandatory() throws SException {
        try {
            // Status and content are the only required values, checked in that order.
            if (!resource.hasStatus())
                throw new RuntimeException("Media resource requires a status value");
            if (!resource.hasContent())
                throw new RuntimeException("Media resource requires content value");
        } catch (RuntimeException e) {
            throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, e.getMessage(), getClass().getSimpleName());
        }
    }
}
