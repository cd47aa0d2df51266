/*
 * Config item that exposes the options for PDF rendering as read-only getters over the
 * configuration store. The class registers itself under the name PDFParameter when first loaded,
 * and CdaTransformEBPCfg fetches one instance by that indexed name in afterInitCS. Each getter
 * creates an attribute descriptor keyed by a string equal to its own method name and resolves it
 * against this item from COB only. It returns a boxed Boolean, Integer or String, and no value is
 * kept in fields, so every call reads the config again.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.data;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/** Maps the parameters of CDA2PDF tools.
 * 
 *
 */
public class PDFParameter extends CI {

	private static final long serialVersionUID = -8337918861784422550L;
	
	static{
		// This name is the same string CdaTransformEBPCfg uses in its indexed filter to fetch the
		// instance.
		COBClassModel.instance().addClassDef( "PDFParameter", PDFParameter.class,"PDFParameter for CDA2PDF");


	}
	
	/** Use this method to initialize the config object structure. It is important to init nested object model.
	*/
	public static void init(){}

    /** Is called after load of config object structure.
     *  @throws CodeSystemException
     */
	@Override
	public void afterInitCS() throws CodeSystemException {

		super.afterInitCS();
	}
	
    /**
     * @return addElgaTemplateId
     * @throws CodeSystemException 
     */
    public Boolean addElgaTemplateId() throws CodeSystemException {
    	// A fresh descriptor is built and resolved on every call; the key string, not the method
    	// name, is what the config lookup uses.
    	return (Boolean)new AttrCfgBool("addElgaTemplateId",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"addElgaTemplateId").value(this);
    }
    
    /**
     * @return showRevisionMarks
     * @throws CodeSystemException 
     */
    public Boolean showRevisionMarks() throws CodeSystemException {
    	// The result is boxed, so a caller assigning it to a primitive boolean unboxes it and
    	// would fail on a null value.
    	return (Boolean)new AttrCfgBool("showRevisionMarks",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"showRevisionMarks").value(this);
    }
    
    /**
     * @return attach cda to pdf file
     * @throws CodeSystemException 
     */
    public Boolean attachCDAToPDF() throws CodeSystemException {
    	// The fourth argument is null here, whereas CdaTransformEBPCfg passes false for its
    	// displayOnlyEmbeddedContent flag.
    	return (Boolean)new AttrCfgBool("attachCDAToPDF",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"attachCDAToPDF").value(this);
    }
    
    /**
     * @return hide logo in footer
     * @throws CodeSystemException 
     */
    public Boolean hideFooterLogo() throws CodeSystemException {
    	// Every getter here declares CodeSystemException from value(), so reading any PDF option
    	// can fail and callers must handle that.
    	return (Boolean)new AttrCfgBool("hideFooterLogo",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"hideFooterLogo").value(this);
    }
    
    /**
     * @return setStrictModeDisabled
     * @throws CodeSystemException 
     */
    public Boolean setStrictModeDisabled() throws CodeSystemException {
    	// Despite the set prefix this method writes nothing; it only reads the flag stored under
    	// this exact key.
    	return (Boolean)new AttrCfgBool("setStrictModeDisabled",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"setStrictModeDisabled").value(this);
    }
    
    /**
     * @return repeatTableHeaderOnPageBreak
     * @throws CodeSystemException 
     */
    public Boolean repeatTableHeaderOnPageBreak() throws CodeSystemException {
    	// The cast throws ClassCastException if value() returns something other than a Boolean.
    	return (Boolean)new AttrCfgBool("repeatTableHeaderOnPageBreak",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"repeatTableHeaderOnPageBreak").value(this);
    }

    
    /**
     * @return setFontScaleFactor
     * @throws CodeSystemException 
     */
    public Integer setFontScaleFactor() throws CodeSystemException {
    	// Read through AttrCfgInt; the stored config entry must carry the full key including the
    	// set prefix.
    	return (Integer)new AttrCfgInt("setFontScaleFactor",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"setFontScaleFactor").value(this);
    }
    
    /**
     * @return unstructuredBodyLast
     * @throws CodeSystemException 
     */
    public Boolean unstructuredBodyLast() throws CodeSystemException {
    	// Another independent flag; its value does not depend on any other option here.
    	return (Boolean)new AttrCfgBool("unstructuredBodyLast",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"unstructuredBodyLast").value(this);
    }
    
    /**
     * @return excludeAttachments
     * @throws CodeSystemException 
     */
    public Boolean excludeAttachments() throws CodeSystemException {
    	// Read straight from COB on each call, so a changed config value shows up without
    	// rebuilding this item.
    	return (Boolean)new AttrCfgBool("excludeAttachments",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"excludeAttachments").value(this);
    }
    
    /**
     * @return addAddressForLetterService
     * @throws CodeSystemException 
     */
    public Boolean addAddressForLetterService() throws CodeSystemException {
    	// Same boxed Boolean lookup keyed by the method's own name.
    	return (Boolean)new AttrCfgBool("addAddressForLetterService",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"addAddressForLetterService").value(this);
    }
    
    /**
     * @return enableFullDocument
     * @throws CodeSystemException 
     */
    public Boolean enableFullDocument() throws CodeSystemException {
    	// Resolved only against this PDFParameter item, not against the enclosing plugin config.
    	return (Boolean)new AttrCfgBool("enableFullDocument",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"enableFullDocument").value(this);
    }
    
    /**
     * @return enableSectionTitleWhiteBackgroundColor
     * @throws CodeSystemException 
     */
    public Boolean enableSectionTitleWhiteBackgroundColor() throws CodeSystemException {
    	// Boolean option read like the others; a missing cast target type would surface as
    	// ClassCastException.
    	return (Boolean)new AttrCfgBool("enableSectionTitleWhiteBackgroundColor",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"enableSectionTitleWhiteBackgroundColor").value(this);
    }

    
    /**
     * @return showPDFCreationInformation
     * @throws CodeSystemException 
     */
    public Boolean showPDFCreationInformation() throws CodeSystemException {
    	// Same fresh-descriptor lookup; calling it twice performs two reads.
    	return (Boolean)new AttrCfgBool("showPDFCreationInformation",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"showPDFCreationInformation").value(this);
    }
    
    /**
     * @return setBannerText
     * @throws CodeSystemException 
     */
    public String setBannerText() throws CodeSystemException {
    	// Returns a String, not a Boolean; despite the set prefix it only reads the text stored
    	// under this key.
    	return (String)new AttrCfgStr("setBannerText",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"setBannerText").value(this);
    }
    
    /**
     * @return disableVaccinationDetails
     * @throws CodeSystemException 
     */
    public Boolean disableVaccinationDetails() throws CodeSystemException {
    	// Boolean flag read independently of enableRecommendationView below.
    	return (Boolean)new AttrCfgBool("disableVaccinationDetails",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"disableVaccinationDetails").value(this);
    }
    
    /**
     * @return enableRecommendationView
     * @throws CodeSystemException 
     */
    public Boolean enableRecommendationView() throws CodeSystemException {
    	// Read independently of disableVaccinationDetails above; the two values are never checked
    	// against each other here.
    	return (Boolean)new AttrCfgBool("enableRecommendationView",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"enableRecommendationView").value(this);
    }
    
    /**
     * @return conclusion
     * @throws CodeSystemException 
     */
    public String conclusion() throws CodeSystemException {
    	// Free-text String option, passed back exactly as value() returns it.
    	return (String)new AttrCfgStr("conclusion",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"conclusion").value(this);
    }
    
    /**
     * @return showSignatureBox
     * @throws CodeSystemException 
     */
    public Boolean showSignatureBox() throws CodeSystemException {
    	// One of the signature box options, read separately from its size and marker settings.
    	return (Boolean)new AttrCfgBool("showSignatureBox",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"showSignatureBox").value(this);
    }
    
    /**
     * @return signatureBoxHeightInCM
     * @throws CodeSystemException 
     */
    public Integer signatureBoxHeightInCM() throws CodeSystemException {
    	// Integer size option, read separately from the width, so one can be set without the
    	// other.
    	return (Integer)new AttrCfgInt("signatureBoxHeightInCM",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"signatureBoxHeightInCM").value(this);
    }
    
    /**
     * @return signatureBoxWidthInCM
     * @throws CodeSystemException 
     */
    public Integer signatureBoxWidthInCM() throws CodeSystemException {
    	// Companion to signatureBoxHeightInCM, read the same way through AttrCfgInt.
    	return (Integer)new AttrCfgInt("signatureBoxWidthInCM",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"signatureBoxWidthInCM").value(this);
    }
    
    /**
     * @return showMarkerInSignatureBox
     * @throws CodeSystemException 
     */
    public Boolean showMarkerInSignatureBox() throws CodeSystemException {
    	// Boolean flag read independently of showSignatureBox, so it can be set even when the box
    	// flag is not.
    	return (Boolean)new AttrCfgBool("showMarkerInSignatureBox",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"showMarkerInSignatureBox").value(this);
    }
    
    /**
     * @return hideDocumentInformation
     * @throws CodeSystemException 
     */
    public Boolean hideDocumentInformation() throws CodeSystemException {
    	// Boolean flag resolved from COB only, like every other getter in this class.
    	return (Boolean)new AttrCfgBool("hideDocumentInformation",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"hideDocumentInformation").value(this);
    }

    /**
     * @return hideAllergyAndRiskSummary
     * @throws CodeSystemException 
     */
    public Boolean hideAllergyAndRiskSummary() throws CodeSystemException {
    	// Same lookup pattern; the key string must match the config entry exactly.
    	return (Boolean)new AttrCfgBool("hideAllergyAndRiskSummary",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"hideAllergyAndRiskSummary").value(this);
    }
    
    /**
     * @return enableShowTableInBestGuess
     * @throws CodeSystemException 
     */
    public Boolean enableShowTableInBestGuess() throws CodeSystemException {
    	// The last getter follows the same pattern: a new AttrCfgBool per call, cast to Boolean.
    	return (Boolean)new AttrCfgBool("enableShowTableInBestGuess",PDFParameter.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"enableShowTableInBestGuess").value(this);
    }

}
