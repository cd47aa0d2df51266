/*
 * Builds a five-row, one-column panel that shows one patient. The rows are a header with a title
 * and availability lights, the patient data view, a spacer, the PID information grid and a PID
 * registration grid that starts hidden. setPatientData fills every child grid and stores the list
 * and row indexes, and changeToEdit and changeToView switch the data view's mode and show or hide
 * the registration grid. Language and authorization events are passed on to the child grids. The
 * direction and language stored by the language callbacks are read by setPatientData and
 * changeToEdit, so a language callback must run before either is called.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.patient.ReportAvailability;
import com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientIdInformation;
import com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientIdRegistration;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;

public class PatientUpdateDetail extends Grid implements LanguageChangeListener, AuthorizationListener {
   private Grid header_grid = null;
   private Label labelPatientDataTitle                      = null;
   private ReportAvailability availabilityLights            = null;
   private PatientDataView gridPatientDataContent           = null;
   private PatientIdInformation gridIdInformation           = null;
   private PatientIdRegistration gridIdRegistration         = null;
   /**
    * Read from configuration in the constructor and left false if the lookup throws. When true,
    * edit mode also shows the registration grid.
    */
   private boolean multiIds                                 = false;
   /**
    * The list and row indexes stay -1 until setPatientData runs, and changeToEdit passes them to
    * showPatientRegistration.
    */
   private int listIndex                                    = -1;
   private int rowIndex                                     = -1;

   /**
    * Set only by the language callbacks, while setPatientData calls direction.equals, so a
    * language event must arrive before the first patient is set.
    */
   private HasDirection.Direction direction                 = null;
   private LanguageProperties language                      = null;


   /*CONSTRUCTOR*/
   public PatientUpdateDetail(final Configuration portalConfiguration, final List<EhrPIDClientDto>patientInstitutions) throws Exception{
      super(5,1);
      this.setCellPadding(0);
      this.setCellSpacing(0);

      /*DEFINE MULTI_IDS*/
      try {
         // The array is the section path and "Multi IDs" is the key, so a missing entry leads only
         // to a printed stack trace.
         multiIds = portalConfiguration.getBooleanValue(new String[]{"Patient Registration", "Patient ID"}, "Multi IDs");
      } catch(ConfigurationException e) {
         e.printStackTrace();
      }

      /*CREATE GRIDS*/
      gridPatientDataContent     = new PatientDataView(portalConfiguration, patientInstitutions);
      // The optional photo, day-of-death and last-update sections are added before the view is
      // placed in row 1.
      gridPatientDataContent.addPatientPhoto();
      gridPatientDataContent.addDayOfDeath();
      gridPatientDataContent.addLastUpdate();
      gridIdInformation          = new PatientIdInformation(portalConfiguration);
      gridIdRegistration         = new PatientIdRegistration(portalConfiguration);
      // Hidden until changeToEdit runs for a local patient while multiIds is true.
      gridIdRegistration.setVisible(false);

      /*ADD GRIDS*/
      this.setWidget(0,0,createHeaderGrid());
      this.setWidget(1,0,gridPatientDataContent);
      this.setWidget(2,0,createSeperatorGrid());
      this.setWidget(3,0,gridIdInformation);
      this.setWidget(4,0,gridIdRegistration);
      // Only the header cell is formatted: 30px high, aligned top and right.
      this.getCellFormatter().setHeight(0,0,"30px");
      this.getCellFormatter().setVerticalAlignment(0,0,HasVerticalAlignment.ALIGN_TOP);
      this.getCellFormatter().setHorizontalAlignment(0,0,HasHorizontalAlignment.ALIGN_RIGHT);
   }

   public PatientIdRegistration getPatientIdRegistration() {
      return gridIdRegistration;
   }

   private Grid createHeaderGrid() {
      // Placeholder text that changeLanguage replaces with the localized title.
      labelPatientDataTitle      = new Label("Patientdata:");
      labelPatientDataTitle.setStyleName("label_title");

      header_grid = EhrConstants.createTitleGrid();
      // Resized to two columns so that one holds the title and the other holds the availability
      // lights placed later by setPatientData.
      header_grid.resize(1,2);
      header_grid.setWidget(0,0, labelPatientDataTitle);

      return header_grid;
   }

   private Grid createSeperatorGrid() {
      return EhrConstants.createSpaceGrid();
   }

   public void setPatientData(EhrPatientClientDto patientData, int listIndex, int rowIndex, boolean edit) {
      // Resets the child grids first so that nothing from the previously shown patient remains.
      clearInterface();

      this.listIndex = listIndex;
      this.rowIndex = rowIndex;

      // A new lights widget is built for each patient and missed the earlier language events, so
      // it gets the stored direction and language at once.
      availabilityLights         = new ReportAvailability(patientData);
      availabilityLights.onLanguageChange(null, direction, language);

      // For left-to-right text the title stays in column 0 and the lights go right-aligned in
      // column 1. For right-to-left the layout is mirrored, with the lights left-aligned in column
      // 0 and the title in column 1. clearCell empties the cell that the other direction's layout
      // may have filled.
      if(direction.equals(HasDirection.Direction.LTR)) {
         header_grid.clearCell(0,1);
         header_grid.setWidget(0,0, labelPatientDataTitle);
         header_grid.setWidget(0,1, availabilityLights);
         header_grid.getCellFormatter().setHorizontalAlignment(0,1, HasHorizontalAlignment.ALIGN_RIGHT);
      } else {
         header_grid.clearCell(0,0);
         header_grid.setWidget(0,1, labelPatientDataTitle);
         header_grid.setWidget(0,0, availabilityLights);
         header_grid.getCellFormatter().setHorizontalAlignment(0,0, HasHorizontalAlignment.ALIGN_LEFT);
      }

      gridPatientDataContent.setPatientData(patientData);
      gridIdInformation.setPatientData(patientData, edit);
      gridIdRegistration.setPatientData(patientData);
   }

   public void setPatientPids(ArrayList<EhrPIDClientDto> patientPids) {
      // The flag passed with the PIDs is always true here.
      gridIdInformation.setPatientPids(patientPids, true);
   }

   public EhrPatientClientDto getPatientDto() {
      return gridPatientDataContent.getPatientDto();
   }

   public int getListIndex() {
      return listIndex;
   }

   public int getRowIndex() {
      return rowIndex;
   }

   public EhrPatientClientDto getPatientDtoEdited() {
      return gridPatientDataContent.getPatientDtoEdited();
   }

   public boolean hasPatientData() {
      return gridPatientDataContent.hasPatientData();
   }

   private void clearInterface() {
      gridPatientDataContent.clearInterface();
      gridIdInformation.setVisible(false);
      gridIdRegistration.clearData();
   }

   public void changeToView(boolean approve) {
      gridPatientDataContent.changeToView(approve);
      // The registration grid is hidden whenever the view mode returns, whatever multiIds is.
      gridIdRegistration.setVisible(false);
   }

   public boolean changeToEdit() {
      // A non-local patient is not edited in place. A question popup is shown, and on action 1 the
      // registration screen opens with the stored indexes. The method returns false at once, so
      // the caller knows edit mode was not entered.
      if(!gridPatientDataContent.getPatientDto().isPatLocal()) {
         SpiritQuestionPopup popup = new SpiritQuestionPopup(false);
         popup.show("message.update.not.local.patient", language, direction);
         popup.addPopupListener(new SpiritPopupListener() {
            public boolean onAction(int action) {
               // 1 = confirmed: open the registration for the non-local patient
               if(action == 1) {
                  PortalMainPanel.getInstance().showPatientRegistration(gridPatientDataContent.getPatientDto(), listIndex, rowIndex);

                  return true;
               }

               return false;
            }
         });

         return false;
      }

      // For a local patient the data view switches to edit, the registration grid appears only if
      // multiIds is set, and the method returns true.
      gridPatientDataContent.changeToEdit(true);
      if(multiIds) {
         gridIdRegistration.setVisible(true);
      }

      return true;
   }

   /**
    * Stores the direction and updates the title before forwarding. The lights exist only after a
    * patient has been set, so they are updated only when present.
    */
   public void onLanguageChange(String twoLetterIsoLanguageName, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
      this.direction = direction;

      changeLanguage(mainLanguageProperties);
      if(availabilityLights != null) {
         availabilityLights.onLanguageChange(twoLetterIsoLanguageName, direction, mainLanguageProperties);
      }
      gridPatientDataContent.onLanguageChange(twoLetterIsoLanguageName, direction, mainLanguageProperties);
      gridIdInformation.onLanguageChange(twoLetterIsoLanguageName, direction, mainLanguageProperties);
      gridIdRegistration.onLanguageChange(twoLetterIsoLanguageName, direction, mainLanguageProperties);
   }

   /**
    * Matches onLanguageChange, except that the child grids get their initial-receive callback
    * while the lights still get onLanguageChange.
    */
   public void onLanguageInitialRecieve(String twoLetterIsoLanguageName, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
      this.direction = direction;

      changeLanguage(mainLanguageProperties);
      if(availabilityLights != null) {
         availabilityLights.onLanguageChange(twoLetterIsoLanguageName, direction, mainLanguageProperties);
      }
      gridPatientDataContent.onLanguageInitialRecieve(twoLetterIsoLanguageName, direction, mainLanguageProperties);
      gridIdInformation.onLanguageInitialRecieve(twoLetterIsoLanguageName, direction, mainLanguageProperties);
      gridIdRegistration.onLanguageInitialRecieve(twoLetterIsoLanguageName, direction, mainLanguageProperties);
   }

   private void changeLanguage(LanguageProperties mainLanguageProperties) {
      // Kept so that later popups and newly built availability lights can use the current
      // language.
      language = mainLanguageProperties;

      labelPatientDataTitle.setText(mainLanguageProperties.getString("patient.data.patientdata.title"));
	}
   
   /**
    * Only the patient data view receives the authorization object, and the PID grids are not
    * informed.
    */
   public void onAuthorizationLoad(Authorization authorizationObject) {
      gridPatientDataContent.onAuthorizationLoad(authorizationObject);
   }
}
