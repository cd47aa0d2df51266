/*
 * Builds a small form that posts the hidden fields aet, patID and objs to the viewer's
 * WADOParameterReceiverService, with the named frame as the target of the post. initForm replaces
 * the form content with those fields and a button, and a click on the button submits the form.
 * Language callbacks relabel the button once it exists.
 */
package com.lanbelor.gwt.ehr.gui.client.report.viewer.xdsi;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.NamedFrame;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

public class ViewerDisplayFormPanel extends FormPanel implements LanguageChangeListener {
  private Button dicomViewer = null;
  
  public ViewerDisplayFormPanel(NamedFrame frame, String viewerURL) {
    // Passing the named frame makes the response of the POST load into that frame instead of the
    // current page.
    super(frame); 
    setAction(viewerURL + "/WADOParameterReceiverService"); 
    setMethod(FormPanel.METHOD_POST);
    setHeight("1");
  }
  
  public void reset() {
    clear();
  }
  
  /**
   * Each call discards the previous content; the JSON object is sent as its string form in the
   * objs field.
   */
  public void initForm(String wado, String patient, JSONObject json) {
    Grid g = new Grid(1,4);
    g.setCellPadding(0);
    g.setCellSpacing(0);
    TextBox aet = new TextBox();
    aet.setText(wado);
    aet.setName("aet");
    // The text boxes are hidden, but they are still named form fields, so their values go into the
    // POST.
    aet.setVisible(false);
    TextBox patID = new TextBox();
    patID.setText(patient);
    patID.setName("patID");
    patID.setVisible(false);
    TextBox objs = new TextBox();
    objs.setText(json.toString());
    objs.setName("objs");
    objs.setVisible(false);
    // The button label stays "viewer" until the next language callback, even if a language arrived
    // before this call.
    dicomViewer = new Button("viewer");
    dicomViewer.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        ViewerDisplayFormPanel.this.submit();
      }
    });
    g.setWidget(0, 0, aet);
    g.setWidget(0, 1, patID);
    g.setWidget(0, 2, objs);
    g.setWidget(0, 3, dicomViewer);
    clear();
    add(g);
  }
  
  @Override
  public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties) {
    changeLanguage(main_language_properties);
  }

  @Override
  public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties) {
    changeLanguage(main_language_properties);
  }

  private void changeLanguage(LanguageProperties language) {
    // A language callback received before initForm has no button to label and is skipped.
    if (dicomViewer != null) {
      dicomViewer.setText(language.getString("dicom.viewer"));
    }
  }
}
