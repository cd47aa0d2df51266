/*
 * Decides whether a document qualifies for validation: it must pass the ValueValidator, and then,
 * when a frequency is configured, it must also be admitted by a FrequencyCalculator sampling that
 * share of passing documents.
 */
package com.lanbelor.mdr.handler.validation;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;

public class FrequencyXdsDocumentMetadataValidator {
	private FrequencyCalculator frequencyCalculator = null;
	private ValueValidator valueValidator = null;

	public FrequencyXdsDocumentMetadataValidator(ValueValidator valueValidator, Double frequency) throws CodeSystemException {
		this.valueValidator = valueValidator;
		// A null frequency disables sampling; otherwise the value must lie between 1 and 99
		// inclusive.
		if(frequency != null) {
			if(frequency < 1 || frequency > 99) {
				throw new CodeSystemException("Frequency should be between 1 and 99");
			}
			this.frequencyCalculator = new FrequencyCalculator(frequency);
		}
	}

	public boolean match(XdsDoc doc, STL stl) throws SException {		
		boolean ret = valueValidator.validate(doc, stl, false);
		// Documents that fail the value check never reach the calculator, so they do not affect
		// its running percentage.
		if(ret && frequencyCalculator != null) {
			ret = frequencyCalculator.match(stl);
		}
		return ret;
	}
}
