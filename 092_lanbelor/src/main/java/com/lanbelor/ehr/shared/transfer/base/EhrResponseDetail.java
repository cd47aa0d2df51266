package com.lanbelor.ehr.shared.transfer.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/***
 * Class EhrResponseDetail implements the response detail informations by governed ArrayList<String>-objects for simple enumerative 'loading'. 
 */
public class EhrResponseDetail implements Serializable
{
	/**
	 * EHR serial version UID.
	 */
	private static final long serialVersionUID = 1252656693399488641L;
	
	/**
	 * <i>listSuccess</i> attribute.
	 */
	private ArrayList<String> _listSuccess = new ArrayList<String>();//Default new ArrayList

	/**
	 * <i>listWarning</i> attribute.
	 */
	private ArrayList<String> _listWarning = new ArrayList<String>();//Default new ArrayList

	/**
	 * <i>listError</i> attribute.
	 */
	private ArrayList<String> _listError = new ArrayList<String>();//Default new ArrayList

	/**
	 * Return the complete ResponseDetail-object as String. 
	 * <p>
	 * The returned string lists every <i>success</i>, <i>warn</i> and <i>error</i> detail.
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("SUCCESS DETAIL\n");
		// All three sections are always printed in the order success, warning, error, even when
		// empty.
		_loopAddToSB(this._listSuccess, sb);
		
		sb.append("WARN DETAIL\n");
		_loopAddToSB(this._listWarning, sb);
		
		sb.append("ERROR DETAIL\n");
		_loopAddToSB(this._listError, sb);
		
		return sb.toString();
	}

	/***
	 * Return <i>ArrayList&lt;String&gt;</i> object of <i>listSuccess</i> field
	 * 
	 * @return ArrayList&lt;String&gt;
	 */
	public ArrayList<String> getListSuccess() {
		// Returns the live list, not a copy. Details are added by appending to it directly.
		return _listSuccess;
	}

	/***
	 * Set <i>listSuccess</i> field <i>ArrayList&lt;String&gt;</i> object. 
	 * 
	 * @param listSuccess ArrayList&lt;String&gt;
	 */
	public void setListSuccess(ArrayList<String> listSuccess) { 
		// Replaces the list. Null is accepted and toString() then shows "no details" for this
		// section.
		_listSuccess = listSuccess;
	}

	/***
	 * Return <i>ArrayList&lt;String&gt;</i> object of <i>listWarning</i> field
	 * 
	 * @return ArrayList&lt;String&gt;
	 */
	public ArrayList<String> getListWarning() {
		return _listWarning;
	}

	/***
	 * Set <i>listWarning</i> field <i>ArrayList&lt;String&gt;</i> object. 
	 * 
	 * @param listWarning ArrayList&lt;String&gt;
	 */
	public void setListWarning(ArrayList<String> listWarning) {
		_listWarning = listWarning;
	}

	/***
	 * Return <i>ArrayList&lt;String&gt;</i> object of <i>listError</i> field
	 * 
	 * @return ArrayList&lt;String&gt;
	 */
	public ArrayList<String> getListError() {
		return _listError;
	}

	/***
	 * Set <i>listError</i> field <i>ArrayList&lt;String&gt;</i> object. 
	 * 
	 * @param listError ArrayList&lt;String&gt;
	 */
	public void setListError(ArrayList<String> listError) {
		_listError = listError;
	}
	
	/***
	 * Helper method for loading the details onto the buffer.
	 * 
	 * @param list Details
	 * 
	 * @param sb Detail buffer
	 */
	private void _loopAddToSB(ArrayList<String> list, StringBuffer sb) {
		// Null and empty lists both print "no details".
		if (list != null && list.size() > 0) {
			Iterator<String> it = list.iterator();
			while (it.hasNext()) {
				// A null entry prints as "null".
				sb.append(it.next() + "\n");
			}
		}
		else {
			sb.append("no details\n");
		}
		
		return;
	}
	
} // END-class
