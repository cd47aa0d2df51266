package com.lanbelor.gwt.module.documentsearch.base.client.event;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * Event to holds the selected {@link DocumentTableRow} object.
 * <p>
 * <b>Note</b>: The DocumentViewEvent provides the patient additionally so that the receiver does not need to know the
 * currently selected patient separately.</p>
 * 
 */
public class DocumentViewEvent extends GwtEvent<DocumentViewEventHandler>
{
  /**
   * All listener's which are implemented the {@link DocumentViewEventHandler}
   * interface can be dispatched.
   */
  public static final Type<DocumentViewEventHandler> TYPE = new Type<DocumentViewEventHandler>();

  /**
   * Holds the currently selected patient.
   */
  private EhrPatientClientDto patient = null;

  /**
   * Holds the current selected document row from the UI.
   */
  private DocumentTableRow documentRow = null;

  /**
   * Holds the current selected document object.
   */
  private DocumentClientDto documentDto = null;

  /**
   * Holds the information if the document should be opened in a new tab.
   */
  private Boolean isOpenInNewTab = null;

  /**
   * Overwritten for the dispatched.
   */
  @Override
  public Type<DocumentViewEventHandler> getAssociatedType()
  {
    // Returning the shared static TYPE lets handlers registered under TYPE receive this event.
    return TYPE;
  }

  /**
   * Getter to provide the current type of the event.
   * 
   * @return The type of the event.
   */
  public static Type<DocumentViewEventHandler> getType()
  {
    return TYPE;
  }

  /**
   * Constructs a new DocumentViewEvent with the given DocumentTableRow object
   * <p>
   * <b>Note</b>: The DocumentViewEvent provides the patient additionally so that the receiver does not need to know the
   * currently selected patient separately.</p>
   * 
   * @param patient
   *          The currently selected patient
   * @param document
   *          The document table row object
   * @param isOpenInNewTab
   *          <code>true</code> if the document should be opened in a new tab,<br/>
   *          <code>false</code> else.
   */
  public DocumentViewEvent(EhrPatientClientDto patient, DocumentTableRow document, Boolean isOpenInNewTab)
  {
    // document must not be null, and its getDto() must return a DocumentClientDto, or the cast
    // throws. documentRow is set only by this constructor.
    this(patient, (DocumentClientDto) document.getDto(), isOpenInNewTab);
    this.documentRow = document;
  }

  /**
   * Events built from a DTO have no table row, so getDocumentTableRow returns null for them.
   */
  public DocumentViewEvent(EhrPatientClientDto patient, DocumentClientDto document, Boolean isOpenInNewTab)
  {
    this.patient = patient;
    this.documentDto = document;
    this.isOpenInNewTab = isOpenInNewTab;
  }

  /**
   * Provides the current patient object.
   * 
   * @return Patient object
   */
  public EhrPatientClientDto getPatient()
  {
    return this.patient;
  }

  /**
   * Provides the selected {@link DocumentTableRow} row object.
   * 
   * @return A {@link DocumentTableRow} selected from the user.
   */
  public DocumentTableRow getDocumentTableRow()
  {
    return this.documentRow;
  }

  /**
   * Provides the selected {@link DocumentClientDto} object.
   * 
   * @return A {@link DocumentClientDto} selected from the user.
   */
  public DocumentClientDto getDocumentDto()
  {
    return this.documentDto;
  }

  /**
   * Provides the information if the document should be opened in a new tab.
   * 
   * @return <code>true</code> if the document should be opened in a new tab,<br/>
   *         <code>false</code> else.
   */
  public Boolean isOpenInNewTab()
  {
    // This is a boxed Boolean and is null when the event was built with null. Unboxing it directly
    // would then throw.
    return this.isOpenInNewTab;
  }

  /**
   * Overwritten function to dispatch the class as event object.
   */
  @Override
  protected void dispatch(DocumentViewEventHandler handler)
  {
    handler.onDocumentView(this);
  }
}
