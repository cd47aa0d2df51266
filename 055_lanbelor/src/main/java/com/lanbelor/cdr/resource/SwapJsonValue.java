/*
 * Renames one JSON attribute in place: toTarget moves a value from the source name to the target
 * name, and toSource moves it back.
 */
package com.lanbelor.cdr.resource;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
	
<swapJsonValue
	key="sourceKey"
	target="targetKey"
/>
*/
public class SwapJsonValue extends CI {
	
	private static final long serialVersionUID = 1L;
	private String source=null;
	private String target=null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// Source defaults to the key and target to the value, so the key/value form configures
		// both names.
		source = getAttrVal("source", getKey());
		target = getAttrVal("target", getValue());
		
	}
	//**************************************
	//* alternative key                    *
	//**************************************
	private static List<String> keys = new ArrayList<String>();
	static{
		keys.add("key");
		keys.add("source");
	}
	@Override
	public List<String> alternativeKeyAttribute() {
		return keys;
	}

	/**
	 * Example: with source a and target b, {"a":1} becomes {"b":1} and any existing b is
	 * overwritten. When get returns null, the object is left untouched; either way the same object
	 * is returned.
	 */
	public JSONObject toTarget(JSONObject src)throws SException{
		try{
			Object o = src.get(source,false);
			if(o!=null){
				src.put(target, o);
				src.remove(source);
			}
			return src;
		}catch(Exception e){
			// Any failure, including those from the JSON calls, surfaces as SException with this
			// object's hierarchy info.
			throw new SException(SExceptionInfoCDR.UnableToSetJsonAttr, e.getMessage(),buildCfgHierarchyInfo(),e);
		}
	}
	public JSONObject toSource(JSONObject tar)throws SException{
		try{
			Object o = tar.get(target,false);
			if(o!=null){
				tar.put(source, o);
				tar.remove(target);
			}
			return tar;
		}catch(Exception e){
			throw new SException(SExceptionInfoCDR.UnableToSetJsonAttr, e.getMessage(),buildCfgHierarchyInfo(),e);
		}
	}
}
