/*
 * Builds one display row from an XML element: a subdirectory arrow on the left, then a panel with
 * two grid columns. The constructor scans the element's Item elements, each a key/value attribute
 * pair. It fills the first column with a document icon and type labels and the second column with
 * created and author lines. Items are read in two passes so every author line lands below every
 * created line, whatever their order in the XML.
 */
package com.lanbelor.gwt.module.a2r2.client.gui;

import com.google.gwt.dom.client.Style;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import gwt.material.design.client.constants.Color;
import gwt.material.design.client.constants.IconSize;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.html.Div;

import java.util.Date;

public class A2R2Document extends MaterialPanel {
	
	
	public A2R2Document(Element xmlTypeDocument, String documentSearchTarget, LanguageProperties language) {
		
		setPadding(0);
		setBorderTop("1px solid rgb(220, 220, 220)");
		addStyleName("valign-wrapper");
		
		MaterialIcon subDocumentIcon = new MaterialIcon();
		subDocumentIcon.setStyle("color:rgba(96,125,139,1)");
		subDocumentIcon.setFontSize("18px");
		subDocumentIcon.setIconType(IconType.SUBDIRECTORY_ARROW_RIGHT	);
		subDocumentIcon.setVerticalAlign(Style.VerticalAlign.MIDDLE);
		Div subDocumentDiv = new Div();
		subDocumentDiv.setVerticalAlign(Style.VerticalAlign.MIDDLE);
		subDocumentDiv.setWidth("25px");
		subDocumentDiv.add(subDocumentIcon);
		
		MaterialIcon documentIcon = new MaterialIcon();
		documentIcon.setIconType(IconType.CONTENT_PASTE);
		documentIcon.setIconSize(IconSize.MEDIUM);
		Div documentIconDiv = new Div();
		documentIconDiv.setVerticalAlign(Style.VerticalAlign.MIDDLE);
		documentIconDiv.add(documentIcon);
		
		
		add(subDocumentDiv);
		
		
		MaterialPanel dataRow = new MaterialPanel();
		dataRow.setMarginTop(5);
		dataRow.setMarginBottom(5);
		dataRow.setWidth("100%");
		MaterialColumn dataColumnType = new MaterialColumn();
		dataColumnType.setGrid("s12 m6 l4");
		dataColumnType.addStyleName("valign-wrapper");
		dataColumnType.setPaddingLeft(0);
		MaterialColumn dataColumnDate = new MaterialColumn();
		dataColumnDate.setGrid("s12 m6 l4");
		dataColumnDate.setPadding(0);
		dataRow.add(dataColumnType);
		dataRow.add(dataColumnDate);
		
		
		dataColumnType.add(documentIcon);

		// getElementsByTagName matches Item elements at any depth under xmlTypeDocument, not just
		// direct children.
		NodeList itemList = xmlTypeDocument.getElementsByTagName("Item");
		
		int items = itemList.getLength();
		
		for (int i = 0; i < items; i++) {
			
			// Keys are lowercased so matching ignores case, e.g. "CreationTime" and "creationtime"
			// both match.
			String key = ((Element)itemList.item(i)).getAttribute("key").toLowerCase();
			String value = ((Element)itemList.item(i)).getAttribute("value");
			
			// Each matching item adds its own label, so two dokumentenart items give two labels
			// beside the icon.
			if (key.equals("dokumentenart")) {
				
				MaterialLabel materialLabel = new MaterialLabel(value, Color.GREEN);
				materialLabel.setStyle("font-weight: 800; margin-left: 5px; white-space: normal;");
				dataColumnType.add(materialLabel);
			}
			
			else if (key.equals("creationtime")) {
				
				// The value is parsed as a date string, shifted from UTC to the client's time
				// zone, then formatted for display.
				Date utc = DateTimeFormater.convertUTCtoClientTime(DateTimeFormater.parseDateString(value));
				MaterialRow row = new MaterialRow();
				row.setMarginBottom(5);
				MaterialLabel label = new MaterialLabel(language.getString("a2r2.audit.event.data.created"));
				label.setWidth("60px");
				label.setMarginRight(5);
				label.setFloat(Style.Float.LEFT);
				MaterialLabel data = new MaterialLabel(DateTimeFormater.formatDate(utc));
				data.setFloat(Style.Float.LEFT);
				data.setFontWeight(Style.FontWeight.BOLD);
				row.add(label);
				row.add(data);
				dataColumnDate.add(row);
			}
			
		}
		
	
	    // This second pass over the same items runs only after the first has finished, so author
	    // rows follow the created rows in dataColumnDate.
	    for (int i = 0; i < items; i++) {
	    	
	    	String key = ((Element)itemList.item(i)).getAttribute("key").toLowerCase();
			String value = ((Element)itemList.item(i)).getAttribute("value");
			
			if (key.equals("authorinstitution")) {
				
				// Only the text before the first caret is shown, e.g. "Ward^X^Y" shows "Ward". A
				// value made only of carets, such as "^^", splits to an empty array and is
				// skipped.
				String[] AuthorInstitution = value.split("\\^");
				if (AuthorInstitution == null || AuthorInstitution.length == 0)
					continue;
				
				MaterialRow row = new MaterialRow();
				row.setMarginBottom(5);
				MaterialLabel label = new MaterialLabel(language.getString("a2r2.audit.event.data.author"));
				label.setWidth("60px");
				label.setMarginRight(5);
				label.setFloat(Style.Float.LEFT);
				MaterialLabel data = new MaterialLabel(AuthorInstitution[0]);
				data.setFloat(Style.Float.LEFT);
				data.setFontWeight(Style.FontWeight.BOLD);
				row.add(label);
				row.add(data);
				dataColumnDate.add(row);
			}
		}
	    
		
	    
		// dataRow is added after subDocumentDiv, so the arrow stays on the left.
		add(dataRow);
	}
}
