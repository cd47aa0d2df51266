/*
 * Extends a question popup with radio buttons, one for each document update relation the
 * authorization allows, and reports which relation was chosen. show creates the buttons anew on
 * each call, so getAssociation must be called after show. hasUpdateAccess tells beforehand whether
 * show would list any option.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.RadioButton;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

public class ReportUpdateQuestionPopup extends SpiritQuestionPopup
{
	private Authorization authorization = null;
	private RadioButton addendum = null;
	private RadioButton replace = null;
	private RadioButton transform = null;
	private RadioButton transform_replace = null;
	
	public ReportUpdateQuestionPopup(boolean modal, Authorization authorization)
	{
		super (modal);
		
		this.authorization = authorization;
	}
	
	/**
	 * True when any of the addendum, replacement or transform rights is granted, which is exactly
	 * when show lists at least one option.
	 */
	public boolean hasUpdateAccess()
	{
		boolean access = false;

		access = access || this.authorization.get("DocumentAddendum");
		access = access || this.authorization.get("DocumentReplacement");	
		access = access || this.authorization.get("DocumentTransform");
		access = access || (this.authorization.get("DocumentTransform") && this.authorization.get("DocumentReplacement"));
		
		return access;
	}

	@Override
	public void show(String message, LanguageProperties language, HasDirection.Direction direction) 
	{
		super.show(message, language, direction);
		
		Grid g = new Grid(0,1);
		
		// All buttons share the group name relation, so at most one is selected, and each label is
		// the relation code that getAssociation returns.
		this.addendum = new RadioButton("relation", "APND");
		this.replace = new RadioButton("relation", "RPLC");
		this.transform = new RadioButton("relation", "XFRM");
		this.transform_replace = new RadioButton("relation", "XFRM_RPLC");
		
		this.addendum.setStyleName("label_normal");
		this.replace.setStyleName("label_normal");
		this.transform.setStyleName("label_normal");
		this.transform_replace.setStyleName("label_normal");

		if (this.authorization.get("DocumentAddendum"))
		{
			int rows = g.getRowCount();
			g.resize(rows + 1, 1);
			g.setWidget(rows, 0, this.addendum);
		}
		
		if (this.authorization.get("DocumentReplacement"))
		{
			int rows = g.getRowCount();
			g.resize(rows + 1, 1);
			g.setWidget(rows++, 0, this.replace);
		}

		if (this.authorization.get("DocumentTransform"))
		{
			int rows = g.getRowCount();
			g.resize(rows + 1, 1);
			g.setWidget(rows++, 0, this.transform);
		}

		// The combined option needs both rights; with only Replacement and Transform granted, the
		// rows read RPLC, XFRM, XFRM_RPLC.
		if (this.authorization.get("DocumentTransform") && this.authorization.get("DocumentReplacement"))
		{
			int rows = g.getRowCount();
			g.resize(rows + 1, 1);
			g.setWidget(rows, 0, this.transform_replace);
		}
		
		// The first listed option starts selected, so getAssociation returns it unless the user
		// picks another option.
		if (g.getRowCount() > 0)
			((RadioButton) g.getWidget(0, 0)).setValue(true);
		
		// Placed into row 3 of the popup's main grid after super.show has run.
		this.getMainGrid().setWidget(3, 0, g);
	}
	
	/**
	 * Checks the buttons in fixed order and returns the label of the selected one; buttons left
	 * out of the grid start unselected and cannot be picked. Returns null when none is selected.
	 */
	public String getAssociation()
	{
		if (this.addendum.getValue())
			return this.addendum.getText();

		if (this.replace.getValue())
			return this.replace.getText();

		if (this.transform.getValue())
			return this.transform.getText();

		if (this.transform_replace.getValue())
			return this.transform_replace.getText();
		
		return null;
	}
}
