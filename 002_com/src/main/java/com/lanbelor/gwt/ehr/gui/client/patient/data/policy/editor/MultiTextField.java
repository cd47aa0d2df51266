/*
 * Edits the value list of one attribute as a column of text boxes, one per value, with a single
 * "+" button in the first row that appends another empty box. Each edit in any box rebuilds the
 * whole list from all boxes and writes it back into the attribute, so the attribute stays current
 * without a separate save step.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy.editor;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.ehr.base.plugin.pap.data.template.Attribute;

import java.util.ArrayList;
import java.util.List;

public class MultiTextField extends Grid
{

	private Attribute attribute = null;

	public MultiTextField(Attribute attribute)
	{
		this.attribute = attribute;

		// With no attribute or no values, one empty box is shown so there is something to type
		// into.
		if(attribute == null || attribute.getValueList() == null || attribute.getValueList().size() == 0)
		{
			this.resize(1, 2);
			this.setWidget(0, 0, createTextBox(null));
			this.setWidget(0, 1, createAddButton());
		}
		else
		{
			List<String> values = attribute.getValueList();
			this.resize(values.size(), 2);

			int rowCounter = 0;
			for(String value : values)
			{
				this.setWidget(rowCounter++, 0, createTextBox(value));
			}
			// The button sits only in row 0; later rows leave column 1 empty.
			this.setWidget(0, 1, createAddButton());
		}
		this.setWidth("500px");
	}

	private TextBox createTextBox(String value)
	{
		TextBox textBox = new TextBox();
		textBox.setWidth("440px");
		textBox.addChangeHandler(new ChangeHandler()
		{
			@Override
			public void onChange(ChangeEvent event)
			{
				updateValueList();
			}
		});
		if(value != null)
		{
			textBox.setValue(value);
		}

		return textBox;
	}

	private Button createAddButton()
	{
		Button addTextBox = new Button("+");
		addTextBox.addClickHandler(new ClickHandler()
		{

			@Override
			public void onClick(ClickEvent event)
			{
				int rows = MultiTextField.this.getRowCount();
				// A new box does not change the attribute until its text is edited, because only
				// the change handler writes the list.
				MultiTextField.this.resize(rows + 1, 2);
				MultiTextField.this.setWidget(rows, 0, createTextBox(null));
			}
		});
		return addTextBox;
	}

	private void updateValueList()
	{
		ArrayList<String> values = new ArrayList<String>();

		int rows = this.getRowCount();

		for(int i = 0; i < rows; i++)
		{
			TextBox textBox = (TextBox)this.getWidget(i, 0);
			String value = textBox.getText();
			// Blank or whitespace-only boxes are left out, so boxes holding "a", "" and " " give
			// the list ["a"]; kept text is not trimmed.
			if(value != null && value.trim().length() != 0)
			{
				values.add(value);
			}
		}

		if(this.attribute != null)
		{
			this.attribute.setValueList(values);
		}
	}

}
