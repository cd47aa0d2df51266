/*
 * Shows the outcome of a DICOM move as labels built from the JSON carried by a MoveScuRsp. The
 * constructor only stores the response and binds the template, so nothing appears until
 * onLanguageChange. That call stores the LanguageEvent and rebuilds the rows, because several
 * headings and status texts come from its properties. createDicomStatus reads optional keys in a
 * fixed order (start and stop date, info, error, failed, warning, series) and appends to
 * dicomDataRow. createLabel turns each value into a styled MaterialLabel.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRsp;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;

import gwt.material.design.client.constants.Display;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialRow;

import java.util.Date;

public class DicomMoveStatus extends Composite implements LanguageListener
{
   //////////////////////////////////////////////////////////////////////
   // interface to get the UiBinder
   // 
   interface ConsultationInfoUiBinder extends UiBinder<IsWidget, DicomMoveStatus>
   {
   }
   
   private static ConsultationInfoUiBinder uiBinder = GWT.create(ConsultationInfoUiBinder.class);
   //
   //
   //////////////////////////////////////////////////////////////////////
   
   @UiField
   protected MaterialRow dicomDataRow = null;
   
   /**
    * Kept so that every language change can re-render from the same JSON.
    */
   private MoveScuRsp moveResponse = null;
   private LanguageEvent languageEvent = null;
   
   public DicomMoveStatus(MoveScuRsp response)
   {
      this.moveResponse = response;
      initWidget(uiBinder.createAndBindUi(this).asWidget());
   }

   /**
    * The content is built here rather than in the constructor because labels need the language
    * properties. dicomDataRow is cleared first, so every call rebuilds the full set of rows.
    */
   @Override
   public void onLanguageChange(LanguageEvent languageEvent)
   {
      this.languageEvent = languageEvent;
      dicomDataRow.clear();
      createDicomStatus(this.moveResponse.getJsonResponse());
   }
   
   private void createDicomStatus(String json)
   {
	   // The response text must be a JSON object at the top level, because every later lookup goes
	   // through jsonObject.
	   JSONValue jsonValue = JSONParser.parseStrict(json);
	   JSONObject jsonObject = jsonValue.isObject();
	   
	   // parse start and stop date columns
	   String start = (jsonObject.get("startDate") == null) ? null : jsonObject.get("startDate").isString().stringValue();
	   String stop = (jsonObject.get("stopDate") == null) ? null : jsonObject.get("stopDate").isString().stringValue();
	   
	   // Dates appear only when both keys are present; with only one of them, neither is shown.
	   if(start != null && stop != null)
	   {
		   MaterialColumn column = new MaterialColumn();
		   column.setDisplay(Display.FLEX);
		   column.setWidth("100%");
		   
		   // start and stop date and time
		   Date startDate = DateTimeFormater.parseDateString(start);
		   Date stopDate = DateTimeFormater.parseDateString(stop);
		   
		   // These headings are fixed text and are not translated, unlike the error, failed and
		   // warning headings below.
		   column.add(createLabel("Start:", true));
		   column.add(createLabel(DateTimeFormater.formatDate(startDate), false));
		   
		   column.add(createLabel("Ende:" , true));
		   column.add(createLabel(DateTimeFormater.formatDate(stopDate), false));
		   
		   dicomDataRow.add(column);
	   }
	   
	   // parse info columns
	   String info = (jsonObject.get("info") == null) ? null : jsonObject.get("info").isString().stringValue();
	   // An empty info string adds no column.
	   if(info != null && !info.isEmpty())
	   {
		   MaterialColumn column = new MaterialColumn();
		   column.setDisplay(Display.FLEX);
		   column.setWidth("100%");
		   column.add(createLabel(info, true));
		   dicomDataRow.add(column);
	   }
	   
	   // parse error columns
	   JSONArray error = (jsonObject.get("error") == null) ? null : jsonObject.get("error").isArray();
	   // Each entry adds a heading label and a message label, both with margin 10, directly to the
	   // row rather than inside a column. "meaning" must be present in every entry, while "code"
	   // may be absent.
	   if(error != null )
	   {
		   for(int index = 0; index < error.size(); index++)
		   {
			   dicomDataRow.add(createLabel(languageEvent.getLanguageProperties().getString("error") + ":" , true, 10));
			   String value = (error.get(index).isObject().get("code") == null) ? null : error.get(index).isObject().get("code").isString().stringValue();
			   String meaning = error.get(index).isObject().get("meaning").isString().stringValue();
			   
			   if(value == null)
			   {
				   dicomDataRow.add(createLabel(meaning, false, 10));
			   }
			   else
			   {
				   // A code counts as translated only when the lookup returns something other than
				   // the code itself. For example, code "X" looked up as "X" falls back to the
				   // JSON meaning.
				   String languageMeaning = languageEvent.getLanguageProperties().getString(value);
				   if(languageMeaning.equals(value))
				   {
					   dicomDataRow.add(createLabel(meaning, false, 10));
				   }
				   else
				   {
					   dicomDataRow.add(createLabel(languageMeaning, false, 10));
				   }
			   }
		   }
	   }
	   
	   // parse failed info columns
	   JSONArray failed = (jsonObject.get("failed") == null) ? null : jsonObject.get("failed").isArray();
	   // Same layout and translation rule as the error entries, under the "failed" heading.
	   if(failed != null )
	   {
		   for(int index = 0; index < failed.size(); index++)
		   {
			   dicomDataRow.add(createLabel(languageEvent.getLanguageProperties().getString("failed") + ":" , true, 10));
			   String value = (failed.get(index).isObject().get("code") == null) ? null : failed.get(index).isObject().get("code").isString().stringValue();
			   String meaning = failed.get(index).isObject().get("meaning").isString().stringValue();
			   
			   if(value == null)
			   {
				   dicomDataRow.add(createLabel(meaning, false, 10));
			   }
			   else
			   {
				   String languageMeaning = languageEvent.getLanguageProperties().getString(value);
				   if(languageMeaning.equals(value))
				   {
					   dicomDataRow.add(createLabel(meaning, false, 10));
				   }
				   else
				   {
					   dicomDataRow.add(createLabel(languageMeaning, false, 10));
				   }
			   }
		   }
	   }
	   
	   // parse warning columns
	   JSONArray warning = (jsonObject.get("warning") == null) ? null : jsonObject.get("warning").isArray();
	   // Same layout and translation rule as the error entries, under the "warning" heading.
	   if(warning != null )
	   {
		   for(int index = 0; index < warning.size(); index++)
		   {
			   dicomDataRow.add(createLabel(languageEvent.getLanguageProperties().getString("warning") + ":" , true, 10));
			   String value = (warning.get(index).isObject().get("code") == null) ? null : warning.get(index).isObject().get("code").isString().stringValue();
			   String meaning = warning.get(index).isObject().get("meaning").isString().stringValue();
			   
			   if(value == null)
			   {
				   dicomDataRow.add(createLabel(meaning, false, 10));
			   }
			   else
			   {
				   String languageMeaning = languageEvent.getLanguageProperties().getString(value);
				   if(languageMeaning.equals(value))
				   {
					   dicomDataRow.add(createLabel(meaning, false, 10));
				   }
				   else
				   {
					   dicomDataRow.add(createLabel(languageMeaning, false, 10));
				   }
			   }
		   }
	   }
	   
	   // parse series columns
	   JSONArray series = (jsonObject.get("series") == null) ? null : jsonObject.get("series").isArray();
	   // A header column with fixed, untranslated titles is added even when the series array is
	   // empty.
	   if(series != null )
	   {
		   MaterialColumn column = new MaterialColumn();
		   column.setDisplay(Display.FLEX);
		   column.setWidth("100%");
		   column.add(createLabel("Series", true));
		   column.add(createLabel("Modality", true));
		   column.add(createLabel("Instances", true));
		   column.add(createLabel("Status", true));
		   dicomDataRow.add(column);
		   
		   for(int index = 0; index < series.size(); index++)
		   {			   
			   String description = series.get(index).isObject().get("description").isString().stringValue();
			   String modality = series.get(index).isObject().get("modality").isString().stringValue();
			   // "instances" must be a JSON number. Double.toString renders 3 as "3.0".
			   Double instances = series.get(index).isObject().get("instances").isNumber().doubleValue();
			   String status = series.get(index).isObject().get("status").isString().stringValue();
			   column = new MaterialColumn();
			   column.setDisplay(Display.FLEX);
			   column.setWidth("100%");
			   column.add(createLabel(description, false));
			   column.add(createLabel(modality, false));
			   column.add(createLabel(instances.toString(), false));
			   // The status is lowercased to form the property key, so "Done" is looked up as
			   // "done".
			   column.add(createLabel(languageEvent.getLanguageProperties().getString(status.toLowerCase()), false));  
			   dicomDataRow.add(column);
		   }
	   }
   }
   
   /**
    * Labels built through this overload get margin 0.
    */
   private MaterialLabel createLabel(String value, boolean isValueHeader)
   {
	   return createLabel(value, isValueHeader, 0);
   }
   
   private MaterialLabel createLabel(String value, boolean isValueHeader, double marginTop)
   {
	   MaterialLabel label = null;
	   // null, empty text and the literal string "null" all render as "-".
	   if(value == null || value.isEmpty() || value.equals("null"))
	   {
		   label =  new MaterialLabel("-");
	   }
	   else
	   {
		   label = new MaterialLabel(value);
	   }
	   label.setWidth("100%");
	   if(isValueHeader)
	   {
		   // set headlines fields bold in big font
		   label.getElement().getStyle().setFontSize(1.2, Style.Unit.EM);
		   label.getElement().getStyle().setFontWeight(Style.FontWeight.BOLD);
	   }
	   // The margin value is passed straight to setMargin: 0 from the two-argument overload, and
	   // 10 for the error, failed and warning labels.
	   label.setMargin(marginTop);
	   
	   return label;
   }
}
