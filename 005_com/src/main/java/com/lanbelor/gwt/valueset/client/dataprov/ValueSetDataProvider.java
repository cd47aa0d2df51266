/*
 * Serves the codes of one scheme set as combo entries, with the code as key and its display as
 * text. objForKey fetches the SchemeSet from VSAccessClient the first time it is needed and keeps
 * it in smSet; keys and values read smSet directly. Lookup errors are caught, printed and shown
 * with a browser alert, after which lookups return null instead of throwing. Loading state,
 * filtering and init are left to subclasses.
 */
package com.lanbelor.gwt.valueset.client.dataprov;

import com.google.gwt.user.client.Window;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.gwt.valueset.client.access.VSAccessClient;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;

/**
 * 
 * <p>
 * Provides the codes of a value set for {@link CSDefinition} and {@link SchemeSetDefinition},
 * the value set is taken from {@link VSAccessClient} when a code is requested.</p>
 *
 */
public abstract class ValueSetDataProvider<B> extends SComboDataProvider<Code,B>{
	
	/**
	 * Null until objForKey(String) fetches it; values() and keys() expect it to be set already.
	 */
	protected SchemeSet smSet = null;
	protected CSDefinition csMain;
	protected SchemeSetDefinition schemeSet;
	
	
	public ValueSetDataProvider(CSDefinition csMain,SchemeSetDefinition schemeSet){
		// The id joins the string forms of both definitions with a dot.
		this.id = csMain+"."+schemeSet;
		this.csMain=csMain;
		this.schemeSet=schemeSet;
	}
	public ValueSetDataProvider(String id,CSDefinition csMain,SchemeSetDefinition schemeSet){
		this.id = id;
		this.csMain=csMain;
		this.schemeSet=schemeSet;
	}
	
	@Override
	public ArrayList<String> values(){
		ArrayList<String> values = new ArrayList<String>();
		IteratorCOB<Code> itC = smSet.iteratorCodes();
		for (Code c : itC) {
			values.add(c.getDisplay());
		}
		return values;
	}
	@Override
	public ArrayList<String> keys(){
		ArrayList<String> keys = new ArrayList<String>();
		IteratorCOB<Code> itC = smSet.iteratorCodes();
		for (Code c : itC) {
			keys.add(c.getCode());
		}
		return keys;
	}
	@Override
	public String description() {
		return schemeSet.name();
	}
	@Override
	public String selectedKey() {
		return selected!=null?((Code)selected).getCode():null;
	}
	@Override
	public String selectedValue(){
		return selected!=null?((Code)selected).getDisplay():null;
	}
	/**
	 * Hands the code to the listener instead of returning it: at once when loaded, otherwise after
	 * the next filter pass completes through ensureKeyLoaded. A CodeSystemException on either path
	 * is printed and alerted, and the listener is not called.
	 */
	public void objForKey(final String key, final CodeLoadingListener listner) {
		try {
			if(!isLoaded()){
				ensureKeyLoaded(key,new DataProviderCallBack() {
					@Override
					public void run() {
						try {
							// Reads smSet as it stands when the filter completes, without fetching
							// it from VSAccessClient.
							listner.loaded(smSet.getCode(key),key);
						} catch (CodeSystemException e) {
							e.printStackTrace();
							Window.alert(e+"");
						}
					}
				});
			}else{
				if(smSet==null){throw new CodeSystemException("SchemeSet of ValueSetDataProvider is NULL - unable to map objForKey :"+key+", for provider :"+description());}
				listner.loaded(smSet.getCode(key),key);
			}
		} catch (CodeSystemException e) { e.printStackTrace(); Window.alert(e+"");
		}
	}
	/**
	 * Fetches the scheme set on first use; if it is still null, the exception thrown is caught
	 * below and alerted, and null is returned.
	 */
	@Override
	public Code objForKey(String key) {
		try {
			if(smSet==null){
				smSet = VSAccessClient.intance().getNullAbleSchemeSet(csMain, schemeSet);
				if(smSet==null){throw new CodeSystemException("SchemeSet of ValueSetDataProvider is NULL - unable to map objForKey :"+key+", for provider :"+description());}
			}
			
			return smSet.getCode(key);
		} catch (CodeSystemException e) { e.printStackTrace(); Window.alert(e+"");
		}
		return null;
	}
	

	
	@Override
	public String textForKey(String key) {
		Code c = objForKey(key);
		// Null when the key is unknown or the lookup failed.
		if(c==null){return null;}
		return c.getDisplay();
	}
	
	public CSDefinition getCsMain() { return csMain;}
	public SchemeSetDefinition getSchemeSet() {	return schemeSet;}
	public SchemeSet getSmSet() {return smSet;}
	
}
