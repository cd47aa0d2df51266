package com.lanbelor.ehr.base.plugin.cdatransform.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * 
 * Response for CdaRenderRq
 *
 */
public class CdaRenderRsp extends EhrResponseBase {

	private static final long serialVersionUID = -1142785073908266737L;
	
	/** Default creator
	 */
    public CdaRenderRsp() {
    	// Mime type starts as an empty string, not null, so callers see "" until it is set.
    	this.objTransformedCda = null;
    	this.strMimeType = "";
    }
    
    /** Parametrized creator for response, cda and mimeType are needed
     * 
     * @param objTransformedCda binary content of the transformed cda document
     * @param strMimeType mime type for the binary content
     */
    public CdaRenderRsp(byte[] objTransformedCda,String strMimeType) {
    	// Both values are stored as given; nothing checks that they agree.
    	this.objTransformedCda = objTransformedCda;
    	this.strMimeType = strMimeType;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = toStringBaseRsp(this.getClass());
        // As in the request, only the presence of the content is logged, not the bytes.
        sb.append("Cda :" + (this.objTransformedCda != null ? "{is set}\n" : "{null}\n"));
        // No trailing newline, unlike the line before it.
        sb.append("MimeType :" + this.strMimeType);
        return sb.toString();
    }
    
    /**
     * @return binary content of the transformed cda document
     */
    public byte[] getTransformedCda(){ return this.objTransformedCda; }
    
    /**
     * @param objTransformedCda binary content of the transformed cda document
     */
    public void   setTransformedCda(byte[] objTransformedCda){ this.objTransformedCda = objTransformedCda; }
    
    
    /**
     * @return mime type of the content
     */
    public String getMimeType(){ return this.strMimeType; }
    
    /**
     * @param strMimeType mime type of the content
     */
    public void   setMimeType(String strMimeType){ this.strMimeType = strMimeType; }
    
    private byte[] objTransformedCda;
    private String strMimeType;
}
