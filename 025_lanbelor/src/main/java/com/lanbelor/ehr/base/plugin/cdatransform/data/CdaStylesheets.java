/*
 * Config list of stylesheet items, with a lookup that picks one by class code and type code.
 * Loading the class also registers the item class.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.data;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CL;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

/**
 * List of CdaStylesheets
 *
 */
public class CdaStylesheets extends CL {


	private static final long serialVersionUID = -6809158619238235622L;
	
	static{
		COBClassModel.instance().addClassDef("CDAStylesheets", CdaStylesheets.class,"The list of stylesheets");
		// The empty init() call forces CdaStylesheet to load so its definition is registered as
		// well.
		CdaStylesheet.init();
	}
	
	/** Use this method to initialize the config object structure. It is important to init nested object model.
	*/
	public static void init(){}
	
	public CdaStylesheet getStylesheetForClasscode(String classCode,String typeCode) throws CodeSystemException{

		List<CdaStylesheet> cdaStylesheetList = new IteratorCOBImpl<CdaStylesheet>(this.getChilds(),new COBIteratorFilter[]{new COBIteratorFilterClass(CdaStylesheet.class)}).getList();
		CdaStylesheet defaultStylesheet = null; 
				
		for(CdaStylesheet cdaStylesheet : cdaStylesheetList){
			
			boolean isStylesheet = true;
			
			String cc = cdaStylesheet.getClassCode();
			String tc = cdaStylesheet.getTypeCode();
			
			// An item with neither code is the fallback; if several exist, the last one in the
			// list wins.
			if(cc == null && tc == null){

				defaultStylesheet = cdaStylesheet;
				continue;
			}
			
			// A null code on either side skips that check, so an item with classCode "A" and no
			// typeCode matches a request for ("A", "B").
			if(classCode != null && cc != null){
				
				isStylesheet = isStylesheet && classCode.equals(cc);	
			}
			
			if(typeCode != null && tc != null){
				
				 isStylesheet = isStylesheet && typeCode.equals(tc);
			}
			
			// The first matching item in child order is returned, even if a later one matches both
			// codes exactly.
			if(isStylesheet){

				return cdaStylesheet;
			}
		}
		
		// Null when nothing matched and no fallback item exists.
		return defaultStylesheet;
	}

}
