/*
 * Serializable request carrying a CDA document as raw bytes. It also holds the class code and type
 * code used to pick a stylesheet, the render type and an optional map of transformation
 * parameters. All fields are plain mutable state set through the constructor or setters, and
 * toString reports whether the document bytes are present rather than their content.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.HashMap;

public class CdaRenderRq extends EhrRequestBase {
	
	private static final long serialVersionUID = -7111383123826231818L;
	
	private byte[] objCdaBytes;
	private String classCode;
	private String typeCode;
	private CdaRenderType renderType;
	/**
	 * Neither constructor sets this field, so it stays null until setTransformationParameters is
	 * called; toString leaves it out.
	 */
	private HashMap<String,Object> transformationParameters;
	
	/** Creates an instance of CdaRenderRequest
	 * 
	 */
    public CdaRenderRq() {
        
    }
    
    /**
     * Stores the caller's byte array reference without copying it.
     */
    public CdaRenderRq(byte[] objCdaBytes, String classCode, String typeCode, CdaRenderType renderType){
    	this.objCdaBytes = objCdaBytes;
    	this.classCode = classCode;
    	this.typeCode = typeCode;
    	this.renderType = renderType;
    }
    
    /** {@inheritDoc}
     */
    @Override
    public String toString() {
        //return (base class props) + (object props)
        StringBuffer sb = toStringBaseRequest(this.getClass());
        // Logs only whether the bytes are present, keeping document content out of the text.
        sb.append("Cda: " + (this.objCdaBytes != null ? "{is set}\n" : "{null}\n"));
        sb.append("ClassCode: "+this.classCode+"\n");
        sb.append("TypeCode: "+this.typeCode+"\n");
        
        sb.append("RenderType: "+this.renderType+"\n");
        
        return sb.toString();
    }
    
    /**
     * Returns the stored array itself, so the caller's changes show up in the request.
     */
    public byte[] getCda(){ return this.objCdaBytes; }
    public void setCda(byte[] objCdaBytes){ this.objCdaBytes = objCdaBytes; }
    
    public String getClassCode(){ return this.classCode; }
    public void   setClassCode(String classCode){ this.classCode = classCode; }
    
    public String getTypeCode(){ return this.typeCode; }
    public void   setTypeCode(String typeCode){ this.typeCode = typeCode; }
    
    /**
     * determine the type of transformation
     * 
     * @return the render type
     */
    public CdaRenderType         getCdaRenderType()                        { return this.renderType; }
    public void                  setCdaRenderType(CdaRenderType renderType){ this.renderType = renderType; }
    public HashMap<String,Object> getTransformationParameters() {
		return transformationParameters;
	}

	public void setTransformationParameters(
			HashMap<String, Object> transformationParameters) {
		this.transformationParameters = transformationParameters;
	}
}
