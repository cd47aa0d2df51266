/*
 * Request describing a 3D screenshot trigger: the patient, the unique ID of a document, an image
 * host and a list of image URLs, plus optional XDS consumer and source names. The fields are plain
 * mutable holders with no validation, and toString prints only some of them.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

/**
 * EHR WS request for 3D Screenshots
 * 
 */

public class EhrTrigger3DScreenshotRq extends EhrRequestBase
{
    private static final long serialVersionUID = -1357563904690285177L;

    private EhrPatientClientDto patient              = null;
    private String              documentUniqueId     = null;
    private String              imageHost            = null;
    private List<String>        imageURLs            = null;
    private String              xdsConsumer          = null;
    private String              xdsSource            = null;

    /**
     * Default constructor.
     */
    public EhrTrigger3DScreenshotRq()
    {
        super();
    }

    /**
     * The implicit super call still runs. xdsConsumer and xdsSource remain null and must be set
     * through their setters if needed.
     */
    public EhrTrigger3DScreenshotRq(EhrPatientClientDto patient, String documentUniqueId, String imageHost, List<String> imageURLs)
    {
        setPatient(patient);
        setDocumentUniqueId(documentUniqueId);
        setImageHost(imageHost);
        setImageURLs(imageURLs);
    }
    
    public EhrPatientClientDto getPatient()
    {
        return patient;
    }
    
    public void setPatient(EhrPatientClientDto patient)
    {
        this.patient = patient;
    }

    public String getDocumentUniqueId()
    {
        return documentUniqueId;
    }
    
    public void setDocumentUniqueId(String documentUniqueId)
    {
        this.documentUniqueId = documentUniqueId;
    }

    public String getImageHost()
    {
        return imageHost;
    }
    
    public void setImageHost(String imageHost)
    {
        this.imageHost = imageHost;
    }
    
    public List<String> getImageURLs()
    {
        return imageURLs;
    }
    
    /**
     * The list reference is stored as given, so later changes to the caller's list show through
     * this request.
     */
    public void setImageURLs(List<String> imageURLs)
    {
        this.imageURLs = imageURLs;
    }
    
    public String getXdsConsumer()
    {
        return xdsConsumer;
    }
    
    public void setXdsConsumer(String xdsConsumer)
    {
        this.xdsConsumer = xdsConsumer;
    }

    public String getXdsSource()
    {
        return xdsSource;
    }
    
    public void setXdsSource(String xdsSource)
    {
        this.xdsSource = xdsSource;
    }

    /**
     * Returns the string representation of the class.
     *
     * @return  String representation of the class
     */
    public String toString()
    {
        @SuppressWarnings("unchecked")
        StringBuffer sb = super.toStringBaseRequest(this.getClass());
        // Patient and document ID are always printed, even when null, while the image host and
        // image URLs are never printed.
        sb.append("Patient: " + getPatient() + "\n");
        sb.append("DocumentUniqueId: " + getDocumentUniqueId() + "\n");
        // Consumer and source lines appear only when set, so a request built with the
        // four-argument constructor prints neither.
        if (getXdsConsumer() != null)
        {
            sb.append("XdsConsumer: " + getXdsConsumer() + "\n");
        }
        if (getXdsSource() != null)
        {
            sb.append("XdsSource: " + getXdsSource() + "\n");
        }
        return sb.toString();
    }
}
