package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import java.util.List;
import java.util.Map;

/**
 * XDS Multi-Patient Query (MPQ) query arguments
 */
public class XdsQArgsMPQ extends XdsQArgsDocument {
    private static final long serialVersionUID = 3328236948889167581L;
	/**
	 * Only the constructors set this and there is no setter, so it is fixed at construction. The
	 * no-argument constructor leaves it false.
	 */
	private boolean doPatientSearch = false;
    /**
     * Stays null unless the three-argument constructor is used. The map is kept as given, not
     * copied.
     */
    private Map<String, List<String>> multiPatientDocuments = null;
    
    /**
     * All four combinations default to or, so the codes in each list are joined by or unless a
     * setter switches them to and.
     */
    private CodeCombination classCodeParameterCombination = XdsQArgs.CodeCombination.or;
    private CodeCombination typeCodeParameterCombination = XdsQArgs.CodeCombination.or;
    private CodeCombination eventCodeParameterCombination = XdsQArgs.CodeCombination.or;
    private CodeCombination referenceIdListParameterCombination = XdsQArgs.CodeCombination.or;
    
    public XdsQArgsMPQ() {
        super();
    }

	/**
	 * There is no explicit super() call here, but Java inserts one, so the base class starts out
	 * the same as with the no-argument constructor. multiPatientDocuments stays null.
	 */
	public XdsQArgsMPQ(boolean doPatientSearch) {
		this.doPatientSearch = doPatientSearch;
	}

	/**
	 * @param multiPatientDocuments Map with key = Patient ID, value = list of document uids for that patient
	 */
	public XdsQArgsMPQ(boolean doPatientSearch, Map<String, List<String>> multiPatientDocuments) {
		this.doPatientSearch = doPatientSearch;
		this.multiPatientDocuments = multiPatientDocuments;
	}

	public boolean isDoPatientSearch() {
		return doPatientSearch;
	}

	public Map<String, List<String>> getMultiPatientDocuments() {
        return multiPatientDocuments;
    }
    
    /**
     * Set the combination identifier used for the classCodeParameter. This indicates if the
     * codes in the list should be treated with an and or an or between them in the query.
     * 
     * @param combination CodeCombination.and or CodeCombination.or
     */
    public void setClassCodeParameterCombination(CodeCombination combination){
    	this.classCodeParameterCombination  = combination;
    }
    
    /**
     * returns the combination value for the classCodeParameter
     */
    public CodeCombination getClassCodeParameterCombination (){
    	return this.classCodeParameterCombination;
    }
    
    /**
     * Set the combination identifier used for the typeCodeParameter. This indicates if the
     * codes in the list should be treated with an and or an or between them in the query.
     * 
     * @param combination CodeCombination.and or CodeCombination.or
     */
    public void setTypeCodeParameterCombination(CodeCombination combination){
    	this.typeCodeParameterCombination  = combination;
    }
    
    /**
     * returns the combination value for the typeCodeParameter
     */
    public CodeCombination getTypeCodeParameterCombination (){
    	return this.typeCodeParameterCombination;
    }
    
    /**
     * Set the combination identifier used for the eventCodeParameter. This indicates if the
     * codes in the list should be treated with an and or an or between them in the query.
     * 
     * @param combination CodeCombination.and or CodeCombination.or
     */
    public void setEventCodeParameterCombination(CodeCombination combination){
    	this.eventCodeParameterCombination  = combination;
    }
    
    /**
     * returns the combination value for the eventCodeParameter
     */
    public CodeCombination getEventCodeParameterCombination (){
    	return this.eventCodeParameterCombination;
    }
    
    /**
     * Set the combination identifier used for the referenceIdListParameter. This indicates if the
     * entries in the list should be treated with an and or an or between them in the query.
     * 
     * @param combination CodeCombination.and or CodeCombination.or
     */
    public void setReferenceIdListParameterCombination(CodeCombination combination){
    	this.referenceIdListParameterCombination  = combination;
    }
    
    /**
     * returns the combination value for the referenceIdListParameter
     */
    public CodeCombination getReferenceIdListParameterCombination (){
    	return this.referenceIdListParameterCombination;
    }
}
