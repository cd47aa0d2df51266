/*
 * Shows one patient in a popup grid, with buttons to update that patient or to select it for a
 * document search. The constructor builds the child views and puts the two buttons in row 4.
 * setPatient fills rows 0 to 3 for the given patient and keeps the patient and its list and row
 * indexes for the buttons. Either button closes the popup by calling onClose on each registered
 * listener. The language callbacks store the direction and language that setPatient hands to each
 * new ReportAvailability it builds.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.detail;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.patient.ReportAvailability;
import com.lanbelor.gwt.ehr.gui.client.patient.data.PatientDataView;
import com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientIdInformation;
import com.lanbelor.gwt.gui.client.widget.label.SpiritCollabsibleLabel;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritResizablePopupContent;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritResizablePopupContentListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;

public class PatientDetailPopupContent extends Grid implements SpiritResizablePopupContent, LanguageChangeListener {
    
    private EhrPatientClientDto patient = null;
    
    /**
     * Both indexes stay -1 until setPatient stores the patient's position. They are passed
     * unchanged to PortalMainPanel when a button is clicked.
     */
    private int listIndex = -1;
    private int rowIndex = -1;
    
    private ReportAvailability reportAvailability = null;  
    private PatientDataView patientDetail = null;
    private PatientIdInformation patientID = null; 
    
    private SpiritCollabsibleLabel idLabel = null;
    
    private Button buttonEditPatient = null;
    private Button buttonSelectPatient = null;
    
    /**
     * Stays null until a language callback runs, so a ReportAvailability built before that
     * receives null direction and language.
     */
    private HasDirection.Direction direction = null;
    private LanguageProperties language = null;
        
    private List<SpiritResizablePopupContentListener> listeners = new ArrayList<SpiritResizablePopupContentListener>();
    
    public PatientDetailPopupContent(Configuration portalConfiguration, List<EhrPIDClientDto> hcPids) throws Exception {
        // Five rows by one column: rows 0 to 3 are filled by setPatient, row 4 holds the button
        // bar added below.
        super(5, 1);
        
        
        patientDetail = new PatientDataView(portalConfiguration, hcPids);
        patientDetail.addPatientPhoto();
        patientDetail.addLastUpdate();
        
        this.patientID = new PatientIdInformation(portalConfiguration);
        
        // The anonymous subclass overrides the label's click so that each click toggles the ID
        // panel's visibility.
        idLabel = new SpiritCollabsibleLabel("IDs") {
            public void onClick(ClickEvent event) {
                patientID.setVisible(!patientID.isVisible()); 
            }
        };
        
        buttonEditPatient = new Button();
        // This placeholder text is replaced when a language callback sets the translated text.
        buttonEditPatient.setText("update");
        buttonEditPatient.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The update view is shown only if PortalMainPanel accepts the selection. The
                // listeners are told to close either way.
                boolean isPatientSelected = PortalMainPanel.getInstance().setSelectedPatient(patient, listIndex, rowIndex);
                if(isPatientSelected)
                    PortalMainPanel.getInstance().showPatientUpdate(patient, listIndex, rowIndex);
                if(listeners != null){
                    for(SpiritResizablePopupContentListener listener : listeners){
                        listener.onClose();
                    }
                }
            }
        });
        
        // The button starts with the raw message key as its text until a language callback
        // replaces it.
        buttonSelectPatient = new Button("patient.data.registration.select.patient");
        buttonSelectPatient.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The document search opens only after a successful selection. Its exceptions are
                // printed and swallowed, so the listeners below still get onClose.
                boolean isPatientSelected = PortalMainPanel.getInstance().setSelectedPatient(patient, listIndex, rowIndex, true, null);
                if(isPatientSelected){
                    try{ 
                        PortalMainPanel.getInstance().showDocumentSearch();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(listeners != null){
                    for(SpiritResizablePopupContentListener listener : listeners){
                        listener.onClose();
                    }
                }
            }
        });
        
        // The inner 1x2 grid puts the two buttons side by side in the single outer column.
        Grid g = new Grid(1,2);
        g.setWidget(0, 0, buttonEditPatient);
        g.setWidget(0, 1, buttonSelectPatient);
        
        setWidget(4, 0, g);
        getCellFormatter().setAlignment(4, 0, HasHorizontalAlignment.ALIGN_CENTER, HasVerticalAlignment.ALIGN_TOP);
    }
    
    public void setPatient(EhrPatientClientDto patient, int listIndex, int rowIndex) {
        this.patient = patient;
        
        this.listIndex = listIndex;
        this.rowIndex = rowIndex;
        
        // A new ReportAvailability is built for each patient and put into row 0, replacing the
        // previous one. It receives the stored direction and language because it does not exist
        // when a language callback runs.
        reportAvailability = new ReportAvailability(patient);
        reportAvailability.onLanguageInitialRecieve(null, direction, language);
        
        patientDetail.setPatientData(patient);
        patientDetail.changeToView(); 
        
        patientID.setPatientData(patient, false);
        patientID.setVisible(false);
        
        idLabel.close();
        
        // restyle section titles as popup captions and fix the column widths
        Grid leftGrid = (Grid)patientDetail.getWidget(0, 0);        
        for (int i = 0 ; i < leftGrid.getRowCount() ; i++) {
            // Only cells whose style name is exactly "title_bg_4 bg_title" are restyled. A cell
            // with the same classes in another order keeps its style.
            if (leftGrid.getCellFormatter().getStyleName(i, 0).equals("title_bg_4 bg_title"))
                leftGrid.getCellFormatter().setStyleName(i, 0, "popupCaption");
            leftGrid.getCellFormatter().setWidth(i, 0, "150px");
            leftGrid.getCellFormatter().setWidth(i, 1, "150px");
        }
        
        Grid rightGrid = (Grid)patientDetail.getWidget(0, 1);      
        for(int i = 0 ; i < rightGrid.getRowCount() ; i++){
            if(rightGrid.getCellFormatter().getStyleName(i, 0).equals("title_bg_4 bg_title"))
                rightGrid.getCellFormatter().setStyleName(i, 0, "popupCaption");
            rightGrid.getCellFormatter().setWidth(i, 0, "150px");
            rightGrid.getCellFormatter().setWidth(i, 1, "150px");
        }
        
        setWidget(0, 0, reportAvailability);
        setWidget(1, 0, patientDetail);
        setWidget(2, 0, idLabel);
        setWidget(3, 0, patientID);
        
        getCellFormatter().setAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_TOP);
        getCellFormatter().setAlignment(1, 0, HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_TOP);
        getCellFormatter().setAlignment(2, 0, HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_TOP);
        getCellFormatter().setAlignment(3, 0, HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_TOP);
    }

    @Override
    public void addSpiritResizablePopupContentListener(SpiritResizablePopupContentListener listener) {
        // The list is an ArrayList, so adding the same listener twice makes it receive onClose
        // twice. Each remove call drops only one entry.
        listeners.add(listener);
    }

    @Override
    public void removeSpiritResizablePopupContentListener(SpiritResizablePopupContentListener listener) {
        listeners.remove(listener);
    }
    
    @Override
    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
        this.direction = direction;
        this.language = language; 
      
        buttonEditPatient.setText(language.getString("navi.link.patient.update"));
        buttonSelectPatient.setText(language.getString("patient.data.registration.select.patient"));
        
        patientDetail.onLanguageInitialRecieve(null, direction, language);
        patientID.onLanguageInitialRecieve(null, direction, language);
    }

    @Override
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
        // The existing ReportAvailability is passed this change. The stored values also reach
        // the next one that setPatient builds.
        this.direction = direction;
        this.language = language; 
      
        buttonEditPatient.setText(language.getString("navi.link.patient.update"));
        buttonSelectPatient.setText(language.getString("patient.data.registration.select.patient"));
        
        // Children get a null language code, as in the initial callback. They receive only the
        // direction and the properties.
        patientDetail.onLanguageChange(null, direction, language);
        patientID.onLanguageChange(null, direction, language);
        if (reportAvailability != null)
            reportAvailability.onLanguageChange(null, direction, language);
    }
}
