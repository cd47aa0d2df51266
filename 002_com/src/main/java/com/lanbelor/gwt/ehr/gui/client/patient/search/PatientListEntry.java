/*
 * Builds one selectable row of the patient search list: a hidden selection checkbox, the patient
 * image, and a data area holding a 3x3 label grid, report-availability lights and a "details"
 * link. The label grid's content comes from the configured field lists in PatientListEntryLayout,
 * rendered per patient by PatientDataLabelCreator, and update() rebuilds it. Checkbox, grid and
 * detail clicks are passed on to the PatientListActionListener, which must be set with
 * setPatientListActionListener before the user can click, together with the current listIndex and
 * rowIndex. Language callbacks relabel the entry, mirror it when the text direction changes and
 * pass the change on to the image and lights. onSubscribe sends a document subscription request
 * for a patient on behalf of the logged-in user.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.search;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubReq;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubRsp;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Dsub;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.patient.PatientContextListener;
import com.lanbelor.gwt.ehr.gui.client.patient.PatientImage;
import com.lanbelor.gwt.ehr.gui.client.patient.ReportAvailability;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.PatientDataLabelCreator;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritListEntryData;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritSelectableListEntry;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldto.base.DtoSortableObject;
import com.melvitro.cldtoehr.dsub.DsubFilterClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;

/**
 * List entry showing the patients data.
 */
public class PatientListEntry extends Grid implements LanguageChangeListener,
DtoSortableObject, SpiritSelectableListEntry, PatientContextListener
{
  /**
   * Holds the direction the row is currently laid out in. It starts as LTR, so mirror() reorders
   * the row only when a different direction arrives, and setListEntrySelectionVisible uses it to
   * pick the checkbox cell.
   */
  private SpiritLayoutMirror mirror = null;

  /**
   * General layout
   */
  private PatientListEntryLayout layout = null;

  /**
   * Original search DTO
   */
  private EhrPatientClientDto initial_dto = null;

  /**
   * Patient DTO
   */
  private EhrPatientClientDto patientDto = null;

  /**
   * List index
   */
  private int listIndex = -1;

  /**
   * Table row index
   */
  private int rowIndex = -1;

  /**
   * List entry
   */
  private Grid listEntry = null;

  /**
   * Widget used to select this list entry.
   */
  private CheckBox listEntryCheckbox = null;

  /**
   * PatientImage includes the patients image.
   */
  private PatientImage patientImage = null;

  /**
   * Widget containing the main labels for a patient list entry.
   */
  private SpiritListEntryData patientListEntryData = null;

  /**
   * Shows which reports exist for the patient. It is built from the constructor's DTO and is not
   * rebuilt by update().
   */
  private ReportAvailability availabilityLights = null;

  /**
   * Clickable "details" link whose text is replaced from the language file by changeLanguage().
   */
  private Label labelDetail = null;

  private PatientDataLabelCreator patientDataLabelCreator = null;

  /**
   * Receives every click event of this entry. It is null until setPatientListActionListener is
   * called and again after removePatientListActionListener.
   */
  private PatientListActionListener listener = null;

  /**
   * Initializes the component and its subcomponents and displays it.
   */
  public PatientListEntry(PatientListEntryLayout layout, EhrPatientClientDto patientDto, int listIndex, int tableRowIndex, PatientDataLabelCreator patientDataLabelCreator)
  {
    // The entry itself is a 1x1 grid whose single cell holds the three-column listEntry grid
    // (checkbox, image, data).
    super(1, 1);

    setCellSpacing(0);
    setCellPadding(0);
    setWidth("100%");

    mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);

    this.layout = layout;
    this.patientDto = patientDto;
    this.listIndex = listIndex;
    this.rowIndex = tableRowIndex;
    this.patientDataLabelCreator = patientDataLabelCreator;

    listEntry = new Grid(1, 3);
    listEntry.setWidth("100%");

    listEntryCheckbox = new CheckBox();
    // Lets the listener veto a selection. If onPatientListCheckboxSelection returns false, the box
    // is unticked again, so a ticked box always means the listener accepted it.
    listEntryCheckbox.addClickHandler(new ClickHandler()
    {
      @Override
      public void onClick(ClickEvent event)
      {
        if (((CheckBox) event.getSource()).getValue())
        {
          if (!listener.onPatientListCheckboxSelection(PatientListEntry.this))
          {
            ((CheckBox) event.getSource()).setValue(false);
          }
        } else
        {
          listener.onPatientListCheckboxDeSelection(PatientListEntry.this);
        }
      }
    });

    // Selection starts hidden. setListEntrySelectionVisible shows the checkbox and also restyles
    // and resizes its cell.
    listEntryCheckbox.setVisible(false);

    /** Data Grid for the middle */
    Grid patientData = null;
    // If building the grid throws, the trace is printed and construction continues with a null
    // grid in cell 0.
    try {
      patientData = createDataGrid(layout);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    availabilityLights = new ReportAvailability(patientDto);

    labelDetail = new Label("details");
    labelDetail.setStyleName("hyperlink_detail");
    labelDetail.addClickHandler(new ClickHandler()
    {
      @Override
      public void onClick(ClickEvent event)
      {
        listener.onPatientListDetailSelection(
            PatientListEntry.this, PatientListEntry.this.listIndex,
            PatientListEntry.this.rowIndex);
      }
    });

    // Data area layout: column 0 holds the label grid and takes the remaining width, column 1
    // holds the lights at 120 wide, and column 2 holds the detail link at width 1. Both narrow
    // columns are aligned right and bottom.
    patientListEntryData = new SpiritListEntryData(1, 3);
    patientListEntryData.setCellPadding(0);
    patientListEntryData.setCellSpacing(0);
    patientListEntryData.setWidth("100%");
    patientListEntryData.setWidget(0, 0, patientData);
    patientListEntryData.setWidget(0, 1, availabilityLights);
    patientListEntryData.setWidget(0, 2, labelDetail);
    patientListEntryData.getCellFormatter().setWidth(0, 1, "120");
    patientListEntryData.getCellFormatter().setWidth(0, 2, "1");
    patientListEntryData.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
    patientListEntryData.getCellFormatter().setHorizontalAlignment(0, 2, HasHorizontalAlignment.ALIGN_RIGHT);
    patientListEntryData.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_BOTTOM);
    patientListEntryData.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_BOTTOM);

    /** PatientImage **/
    patientImage = new PatientImage(layout.getConfiguration(), patientDto, listIndex, rowIndex);

    listEntry.setWidget(0, 0, listEntryCheckbox);
    listEntry.setWidget(0, 1, patientImage);
    listEntry.setWidget(0, 2, patientListEntryData);
    listEntry.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
    listEntry.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_MIDDLE);
    listEntry.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_BOTTOM);
    // The image column is fixed at 70, while the checkbox column is sized only by
    // setListEntrySelectionVisible (20 when shown, 1 when hidden).
    listEntry.getCellFormatter().setWidth(0, 1, "70");

    setWidget(0, 0, listEntry);
  }

  /**
   * Fills a 3x3 grid in which cell (row r, column c) shows the DTO fields named by the layout's
   * column c, row r list. Only cell (0,0) is built as a link label. A clicking the grid reports an
   * entry selection with the current indexes.
   */
  private Grid createDataGrid(PatientListEntryLayout layout) throws Exception
  {
    String[] c1r1 = layout.getColumn1Row1();
    String[] c1r2 = layout.getColumn1Row2();
    String[] c1r3 = layout.getColumn1Row3();

    String[] c2r1 = layout.getColumn2Row1();
    String[] c2r2 = layout.getColumn2Row2();
    String[] c2r3 = layout.getColumn2Row3();

    String[] c3r1 = layout.getColumn3Row1();
    String[] c3r2 = layout.getColumn3Row2();
    String[] c3r3 = layout.getColumn3Row3();

    Grid dataGrid = new Grid(3, 3);

    // A non-empty death date takes precedence over sex. The first cell then gets the
    // "patient-dead" marker in front of the label, whatever the sex value is.
    if (patientDto.getDeathdate() != null && patientDto.getDeathdate().length() != 0) {
      Grid rip = new Grid(1,2);
      rip.setCellPadding(0);
      rip.setCellSpacing(0);
      rip.getCellFormatter().setStyleName(0,0,"patient-dead");
      rip.setWidget(0,1,createLabel(c1r1,true));
      dataGrid.setWidget(0,0,rip);
    }
    else {
      // Sex "M" or "F" adds a male or female sign cell in front of the first label. Null or any
      // other value, for example "U", yields the bare label.
      if (patientDto.getSex() == null) {
        dataGrid.setWidget(0,0,createLabel(c1r1,true));
      } else if (patientDto.getSex().equals("M")) {
        Grid gender = new Grid(1,2);
        gender.setCellPadding(0);
        gender.setCellSpacing(0);
        gender.getCellFormatter().setStyleName(0,0,"user-male-sign");
        gender.setWidget(0,1,createLabel(c1r1,true));
        dataGrid.setWidget(0,0,gender);

      } else if(patientDto.getSex().equals("F")) {
        Grid gender = new Grid(1,2);
        gender.setCellPadding(0);
        gender.setCellSpacing(0);
        gender.getCellFormatter().setStyleName(0,0,"user-female-sign");
        gender.setWidget(0,1,createLabel(c1r1,true));
        dataGrid.setWidget(0,0,gender);

      } else {
        dataGrid.setWidget(0,0,createLabel(c1r1,true));
      }
    }
    dataGrid.setWidget(1, 0, createLabel(c1r2));
    dataGrid.setWidget(2, 0, createLabel(c1r3));

    dataGrid.setWidget(0, 1, createLabel(c2r1));
    dataGrid.setWidget(1, 1, createLabel(c2r2));
    dataGrid.setWidget(2, 1, createLabel(c2r3));

    dataGrid.setWidget(0, 2, createLabel(c3r1));
    dataGrid.setWidget(1, 2, createLabel(c3r2));
    dataGrid.setWidget(2, 2, createLabel(c3r3));

    // Only the first row's cells get widths (300/250/250). The other rows follow them through the
    // shared table columns.
    dataGrid.getCellFormatter().setWidth(0, 0, "300");
    dataGrid.getCellFormatter().setWidth(0, 1, "250");
    dataGrid.getCellFormatter().setWidth(0, 2, "250");

    dataGrid.addClickHandler(new ClickHandler()
    {
      @Override
      public void onClick(ClickEvent event)
      {
        listener.onPatientListEntrySelection(PatientListEntry.this,
            PatientListEntry.this.listIndex, PatientListEntry.this.rowIndex);
      }
    });

    return dataGrid;
  }

  private Label createLabel(String[] dtoIndex) throws Exception
  {
    return createLabel(dtoIndex, false);
  }

  /**
   * Label content and link styling are left to patientDataLabelCreator, which receives the current
   * patientDto and the configured field list.
   */
  private Label createLabel(String[] dtoIndex, boolean isLinkLabel) throws Exception
  {
    return patientDataLabelCreator.createLabel(patientDto, dtoIndex, isLinkLabel);
  }

  /**
   * Changes the index passed with later click events. PatientImage keeps the indexes it was built
   * with.
   */
  public void setListIndex(int list_index)
  {
    this.listIndex = list_index;
  }

  public void setTableRowIndex(int table_row_index)
  {
    this.rowIndex = table_row_index;
  }

  public void setPatientListActionListener(PatientListActionListener listener)
  {
    this.listener = listener;
  }

  public void removePatientListActionListener()
  {
    this.listener = null;
  }

  /**
   * Accepts a widget but adds nothing to the entry.
   */
  public void addCustomWidget(Widget custom_widget)
  {
  }

  public EhrPatientClientDto getPatientDto()
  {
    return patientDto;
  }

  /**
   * Stores the DTO separately from patientDto. update() replaces only patientDto, so this one
   * keeps whatever was set here.
   */
  public void setInitialPatientDto(EhrPatientClientDto initial_dto)
  {
    this.initial_dto = initial_dto;
  }

  public EhrPatientClientDto getInitialPatientDto()
  {
    return initial_dto;
  }

  public void setListEntrySelected(boolean is_selected)
  {
    listEntryCheckbox.setValue(is_selected);
  }

  public boolean isListEntrySelected()
  {
    return listEntryCheckbox.getValue();
  }

  public boolean isListEntrySelectionVisible()
  {
    return listEntryCheckbox.isVisible();
  }

  @Override
  public void setListEntrySelectionVisible(boolean isListEntrySelectionVisible)
  {
    listEntryCheckbox.setVisible(isListEntrySelectionVisible);

    // The checkbox cell is column 0 in LTR and column 2 otherwise, since the row may have been
    // mirrored. Showing it applies the title background at width 20. Hiding it removes that style
    // and shrinks the cell to 1.
    if (isListEntrySelectionVisible)
    {
      if(mirror.getDirection().equals(HasDirection.Direction.LTR)) {
        listEntry.getCellFormatter().setStyleName(0,0,"title_bg_4 bg_title");
        listEntry.getCellFormatter().setWidth(0, 0, "20");
      }
      else {
        listEntry.getCellFormatter().setStyleName(0,2,"title_bg_4 bg_title");
        listEntry.getCellFormatter().setWidth(0, 2, "20");
      }
    } else
    {
      if(mirror.getDirection().equals(HasDirection.Direction.LTR)) {
        listEntry.getCellFormatter().removeStyleName(0, 0, "title_bg_4 bg_title");
        listEntry.getCellFormatter().setWidth(0, 0, "1");
      }
      else {
        listEntry.getCellFormatter().removeStyleName(0, 2, "title_bg_4 bg_title");
        listEntry.getCellFormatter().setWidth(0, 2, "1");
      }
    }
  }

  @Override
  public EhrPatientClientDto getDto()
  {
    return getPatientDto();
  }

  @Override
  public void onSubscribe(EhrPatientClientDto patient) {
    // Subscribes with a single filter holding the first UID of the logged-in user.
    SpiritUserClientDto user = PortalMainPanel.getInstance().getUser();

    DsubFilterClientDto filter = new DsubFilterClientDto();
    filter.setUsrId(user.getUid()[0]);

    ArrayList<DsubFilterClientDto> filters = new ArrayList<DsubFilterClientDto>();
    filters.add(filter);

    EhrDsubReq request = new EhrDsubReq();
    request.setPatient(patient);
    request.setFilters(filters);

    // The callback chain is EhrRpcWrapper, then EhrPortalCallback, then PatientSubscribe. On
    // success PatientSubscribe shows the "Successful subscribed" popup.
    EhrRS_Dsub.Util.getInstance().subscribe(request, new EhrRpcWrapper<EhrDsubRsp>(request, new EhrPortalCallback<EhrDsubRsp>(new PatientSubscribe())));
  }

  class PatientSubscribe implements AsyncCallback<EhrDsubRsp> {
    public PatientSubscribe() {
    }
    @Override
    public void onFailure(Throwable caught) {

    }

    @Override
    public void onSuccess(EhrDsubRsp result) {
      new SpiritMessagePopup(true).showInfo("Successful subscribed");
    }
  }

  /**
   * Listener to the language selection widget. Language Property File has been
   * loaded. Change every label in this card.
   */
  @Override
  public void onLanguageChange(String selectedLanguageCode,
      HasDirection.Direction direction, LanguageProperties language)
  {
    // Mirroring runs before relabelling. The same steps run on the initial language delivery, so a
    // non-LTR first language lays the entry out mirrored from the start.
    mirror(direction);

    changeLanguage(language);

    if (patientImage != null)
    {
      patientImage.onLanguageChange(selectedLanguageCode, direction, language);
    }

    if(availabilityLights != null) {
      availabilityLights.onLanguageChange(selectedLanguageCode, direction, language);
    }
  }

  @Override
  public void onLanguageInitialRecieve(String selectedLanguageCode,
      HasDirection.Direction direction, LanguageProperties language)
  {
    mirror(direction);

    changeLanguage(language);

    if (patientImage != null)
    {
      patientImage.onLanguageChange(selectedLanguageCode, direction, language);
    }

    if(availabilityLights != null) {
      availabilityLights.onLanguageChange(selectedLanguageCode, direction, language);
    }
  }

  private void changeLanguage(LanguageProperties language) {
    labelDetail.setText(language.getString("list.entry.detail"));
  }

  /**
   * Compares against the stored direction so that repeated calls with the same direction do not
   * mirror the row back again. For example, LTR followed by RTL followed by RTL mirrors only once.
   */
  private void mirror(HasDirection.Direction direction) {
    /** Mirror only if it has not been mirrored so far */
    if (!mirror.getDirection().equals(direction))
    {
      mirror.setDirection(direction);
      mirror.mirror(this);
    }
  }


  /** update the content of this list entry **/
  public void update(EhrPatientClientDto patient)
  {
    // A null patient leaves the entry unchanged.
    if (patient == null)
      return;

    this.patientDto = patient;


    /** Data Grid for the middle */
    Grid patientData = null;
    try {
      patientData = createDataGrid(layout);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // Only the label grid in cell (0,0) is replaced. The image, the availability lights and the
    // checkbox keep their current state.
    patientListEntryData.setWidget(0, 0, patientData);
  }
}
