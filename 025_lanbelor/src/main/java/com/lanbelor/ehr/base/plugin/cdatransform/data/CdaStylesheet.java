package com.lanbelor.ehr.base.plugin.cdatransform.data;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;

public class CdaStylesheet extends CI {

	private static final long serialVersionUID = -8337918861784422550L;
	
	static{
		// Registered under "CDAStylesheet"; CdaStylesheets runs this block through init().
		COBClassModel.instance().addClassDef( "CDAStylesheet", CdaStylesheet.class,"A stylesheet item");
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
     * @return the xslt
     * @throws CodeSystemException 
     */
    public String getStylesheet() throws CodeSystemException {
    	// Every getter builds its accessor anew and reads the configuration on each call; nothing
    	// is cached on this object.
    	return (String)new AttrCfgStr("stylesheet",CdaStylesheet.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,true,"Stylesheet").value(this);
    }
    
    /**
     * @return the classcode related to the stylesheet
     * @throws CodeSystemException 
     */
    public String getClassCode() throws CodeSystemException {
    	// An entry with both classCode and typeCode null acts as the default in
    	// CdaStylesheets.getStylesheetForClasscode.
    	return (String)new AttrCfgStr("classCode",CdaStylesheet.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"ClassCode").value(this);
    }
   
    /**
     * @return the typecode related to the stylesheet
     * @throws CodeSystemException 
     */
   public String getTypeCode() throws CodeSystemException {
    	return (String)new AttrCfgStr("typeCode",CdaStylesheet.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"TypeCode").value(this);
    }
   
   /** Flag to determine how binary stylesheet data has to be read
    * 
    * @return true - stylesheet content has to be converted (with base64) to binary data else return raw binary content
    * @throws CodeSystemException 
    */
   public Boolean isBase64Content() throws CodeSystemException{
	   // Returns Boolean, not boolean; callers that unbox it throw if the value is null.
	   return (Boolean)new AttrCfgBool("isBase64Content",CdaStylesheet.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,false,false,"isBase64Content").value(this);
   }

   /**
    * @return the base URL of the stylesheet's resources (CSS, images): the WSE "baseStyleUrl"
    * @throws CodeSystemException 
    */
   public WSE getBaseStyleUrl() throws CodeSystemException {
	   return (WSE)new COBCfg<WSE>(new COBIteratorFilterIndexed("baseStyleUrl"),CdaStylesheet.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,WSE.class,null,true,"Base style URL").value(this);
   }

   /**
    * @return the format of dates in the rendered document
    * @throws CodeSystemException 
    */
   public String getDateFormat() throws CodeSystemException {
	   return (String)new AttrCfgStr("dateFormat",CdaStylesheet.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"Date format").value(this);
   }

   /**
    * @return the format of times in the rendered document
    * @throws CodeSystemException 
    */
   public String getTimeFormat() throws CodeSystemException {
	   return (String)new AttrCfgStr("timeFormat",CdaStylesheet.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,false,"Time format").value(this);
   }
   
   @Override
   public String toString() {
       StringBuffer buffer=new StringBuffer();
       
       try {

           // A CodeSystemException from any getter stops the remaining lines; the text built so
           // far is still returned and the trace goes to standard error.
           buffer.append("\n" + "CdaStylesheet: " + this.getKey());
           buffer.append("\n" + "Stylesheet: " + this.getStylesheet());
           buffer.append("\n" + "ClassCode: " + this.getClassCode());
           buffer.append("\n" + "TypeCode: " + this.getTypeCode());
           buffer.append("\n" + "Base64Content: " + this.isBase64Content());
           
       } catch (CodeSystemException e) {
           e.printStackTrace();
       }

       return buffer.toString();
   }
}
