/*
 * Builds a grid column that pairs a checkbox with an HTML label for one consent use case, and
 * keeps that use case so callers can read back which use case the checkbox stands for.
 */
package com.lanbelor.patientportal.registration.client.smartonboarding.ui.form.widget;

import com.google.gwt.user.client.ui.InlineHTML;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;

import gwt.material.design.client.ui.MaterialCheckBox;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialRow;

public class UseCaseCheckBox extends MaterialColumn {

	protected MaterialRow row;	
	protected InlineHTML  text;
	protected MaterialCheckBox checkBox;
	
	protected ConsentUseCase useCase;
	
	public UseCaseCheckBox(ConsentUseCase useCase) {
		this(useCase, null);
	}
	
	public UseCaseCheckBox(ConsentUseCase useCase, String grid) {
		super();
		// A null use case is rejected up front, because the label below reads its name and short
		// description.
		if (useCase == null) {
			throw new IllegalArgumentException("Given UseCase is NULL!");
		}
		// A null or empty grid leaves the column's default grid unchanged; the one-argument
		// constructor always takes this path.
		if (grid != null && !grid.isEmpty()) {
			this.setGrid(grid);
		}
		this.useCase = useCase;		
		this.text = new InlineHTML();
		// The label is a fixed German prefix, then the use case name as a link that opens in a new
		// tab, then a colon and the short description.
		this.text.setHTML("Teilnahmeerkl\u00e4rung <a href=\"www.orf.at\" target=\"_blank\">" + useCase.getName() + "</a>: " + useCase.getDescriptionShort());		
		this.checkBox = new MaterialCheckBox();
		this.row = new MaterialRow();
		this.row.addStyleName("rowRequiredField");
		// The checkbox is added before the text, so it comes first in the row.
		this.row.add(this.checkBox);
		this.row.add(this.text);
		this.add(this.row);
	}
	
	public InlineHTML getText() {
		return this.text;
	}
	
	public MaterialCheckBox getCheckBox() {
		return this.checkBox;
	}
	
	public ConsentUseCase getUseCase() {
		return this.useCase;
	}
}
