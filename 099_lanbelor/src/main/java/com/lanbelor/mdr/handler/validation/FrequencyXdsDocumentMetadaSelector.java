/*
 * Adds an optional sampling rate to the inherited metadata selector. A document matches only if
 * the base selector rules match and the FrequencyCalculator then admits it.
 */
package com.lanbelor.mdr.handler.validation;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.handler.selector.XdsDocumentMetadaSelector;
import com.lanbelor.xds.parser.obj.XdsDoc;

public class FrequencyXdsDocumentMetadaSelector extends XdsDocumentMetadaSelector {
	private FrequencyCalculator frequencyCalculator = null;

	@Override
	public void parseSelector(SusiResource resource) throws CodeSystemException {
		super.parseSelector(resource);
		Double frequency = null;
		// The frequency attribute is optional, and without it no throttling applies. A non-numeric
		// value makes parseDouble throw NumberFormatException, and values outside 1 to 99
		// inclusive are rejected.
		if(resource.getAttrVal("frequency") != null) {
			frequency = Double.parseDouble(resource.getAttrVal("frequency"));
			if(frequency < 1 || frequency > 99) {
				throw new CodeSystemException("Frequency should be between 1 and 99");
			}
			this.frequencyCalculator = new FrequencyCalculator(frequency);
		}
	}

	@Override
	public boolean match(XdsDoc doc, STL stl) throws SException {		
		boolean ret = super.match(doc, stl);
		// The calculator is consulted only after a base match, so only matching documents count
		// toward its totals.
		if(ret && frequencyCalculator != null) {
			ret = frequencyCalculator.match(stl);
		}
		return ret;
	}
}
