package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Request to move a document for a patient. The no-argument constructor leaves every field null,
 * so receivers must null-check each getter.
 */
public class DocumentCommunityMoveRequest extends EhrRequestBase
{
	private static final long serialVersionUID = 7889858096269981922L;
	
    private EhrPatientClientDto patient 					= null;
    private DocumentClientDto  document 					= null;
    private List<PatientConsentClientDto> useCases 			= null;
    /**
     * Typed as ArrayList, not List, so the constructor and the getter take and return that
     * concrete type.
     */
    private ArrayList<AuthorMetadataClientDto> authors 	= null;

    public DocumentCommunityMoveRequest()
    {        
    }

    /**
     * Constructor
     * 
     * @param patient	the patient for which the document is destined for
     * @param document	the document to be moved
     * @param useCases the list of cases to filter the health care providers
     * @param authors the authors of the document
     */
    public DocumentCommunityMoveRequest(EhrPatientClientDto patient, DocumentClientDto  document, List<PatientConsentClientDto> useCases, ArrayList<AuthorMetadataClientDto> authors)
    {
        // The lists are stored as passed, not copied, so later changes by the caller show through
        // the getters.
        this.patient = patient;
        this.document = document;
        this.useCases = useCases;
        this.authors  = authors;
    }
    
    /**
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
        // Only the base request details are printed; patient, document, use cases and authors are
        // not added.
        StringBuffer sb = toStringBaseRequest(this.getClass());
        return sb.toString();
    }

	/**
	 * @return the patient
	 */
	public EhrPatientClientDto getPatient()
	{
		return this.patient;
	}

	/**
	 * @return the document
	 */
	public DocumentClientDto getDocument()
	{
		return this.document;
	}

	/**
	 * @return the useCases
	 */
	public List<PatientConsentClientDto> getUseCases()
	{
		return this.useCases;
	}

	/**
	 * @return the authors
	 */
	public ArrayList<AuthorMetadataClientDto> getAuthors()
	{
		return this.authors;
	}    
}
