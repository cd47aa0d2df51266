/*
 * Shows the metadata of one document (author, annotation, coding and technical ids) as
 * UiBinder-bound labels, and copies the document's text form to the clipboard on Ctrl+C. The
 * constructor fills every value label once, using '-' for missing data, while onLanguageChange
 * sets only the captions, so values and captions can be filled in either order. The copy key
 * handler is registered in the constructor, removed in onUnload and registered again in onLoad
 * after a reattach, so each detail has at most one live page handler.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialToast;

/**
 * Shows the document detail information.
 * 
 */
public class DocumentTableRowDetail extends Composite implements LanguageListener
{
  private static DocumentTableRowDetailUiBinder uiBinder = GWT.create(DocumentTableRowDetailUiBinder.class);

  /**
   * Container that also hosts the temporary text area used for copying.
   */
  @UiField
  protected MaterialRow rootPanel = null;

  @UiField
  protected MaterialLabel titleAuthor = null;

  @UiField
  protected MaterialLabel labelCreationDate = null;

  @UiField
  protected MaterialLabel creationDate = null;

  @UiField
  protected MaterialLabel labelAuthor = null;

  @UiField
  protected MaterialLabel author = null;

  @UiField
  protected MaterialLabel labelAuthorInstitution = null;

  @UiField
  protected MaterialLabel authorInstitution = null;

  @UiField
  protected MaterialLabel labelHealthcareFacility = null;

  @UiField
  protected MaterialLabel healthcareFacility = null;

  @UiField
  protected MaterialLabel titleAnnotation = null;

  @UiField
  protected MaterialLabel labelSubject = null;

  @UiField
  protected MaterialLabel subject = null;

  @UiField
  protected MaterialLabel labelDescription = null;

  @UiField
  protected MaterialLabel description = null;

  @UiField
  protected MaterialLabel titleDocumentCoding = null;

  @UiField
  protected MaterialLabel labelClassCode = null;

  @UiField
  protected MaterialLabel classCode = null;

  @UiField
  protected MaterialLabel labelTypeCode = null;

  @UiField
  protected MaterialLabel typeCode = null;

  @UiField
  protected MaterialLabel titleTechnicalData = null;

  @UiField
  protected MaterialLabel labelUUID = null;

  @UiField
  protected MaterialLabel uuid = null;

  @UiField
  protected MaterialLabel labelUniqueID = null;

  @UiField
  protected MaterialLabel uniqueID = null;

  @UiField
  protected MaterialLabel labelPatientID = null;

  @UiField
  protected MaterialLabel patientID = null;

  @UiField
  protected MaterialLabel labelSourcePatientID = null;

  @UiField
  protected MaterialLabel sourcePatientID = null;

  protected SpiritGwtLogger logger = ((ClientFactory) GWT.create(ClientFactory.class)).getLogger();

  /**
   * Null while no page handler is registered; onLoad and onUnload use it to avoid a double
   * registration and to mark removal.
   */
  private HandlerRegistration copyHandlerRegistration = null;

  /**
   * Remembered so that onLoad can register the handler again with the same document after the
   * widget is detached and reattached.
   */
  private DocumentClientDto copyDocument = null;

  public DocumentTableRowDetail()
  {
  }

  public DocumentTableRowDetail(final DocumentClientDto document)
  {
    initWidget(uiBinder.createAndBindUi(this).asWidget());

    String authorName = "";
    String authorInstitutionName = "";
    // Only the first author entry is used. With no author, both the name and the institution stay
    // empty and are shown as '-'.
    if (document.getAuthor() != null && document.getAuthor().size() != 0)
    {
      AuthorMetadataClientDto authorMetadata = document.getAuthor().get(0);

      // Get the author information. The author is stored in the XCN format in the authorMetadata.getPerson() field,
      // the name components are separated by '^'.
      String xcnUser = authorMetadata.getPerson();

      if (xcnUser != null)
      {
        // Example: 'ID^Family^Given^Middle^Suffix^Prefix' splits into six parts. Indexes 1, 2 and
        // 4 are appended with a leading space and index 5 is put in front, giving 'Prefix  Family
        // Given Suffix' (two spaces) before trim. Indexes 0 and 3 are skipped, and split drops
        // trailing empty parts, so a shorter value just stops earlier.
        String[] personParts = xcnUser.split("\\^");

        for (int i = 0; i < personParts.length; i++)
        {
          if (i == 1)
          {
            authorName += " " + personParts[i];
          }
          else if (i == 2)
          {
            authorName += " " + personParts[i];
          }
          else if (i == 4)
          {
            authorName += " " + personParts[i];
          }
          else if (i == 5)
          {
            authorName = personParts[i] + " " + authorName;
          }
        }
      }

      // Get the author's institution. The institution is stored in the XON format in the
      // authorMetadata.getInstitution() field, the first component is the organization name.
      if (authorMetadata.getInstitution() != null && !authorMetadata.getInstitution().isEmpty())
      {
        String organizationName = authorMetadata.getInstitution().get(0);
        String[] organizationParts = organizationName.split("\\^");
        // Keeps only the text before the first '^'; for 'Org^X' that is 'Org'.
        authorInstitutionName = organizationParts[0];
      }
    }

    if (document.getCreationTime() != null && !document.getCreationTime().isEmpty())
    {
      // The stored time is treated as UTC and converted to client time before it is formatted.
      creationDate.setText(DateTimeFormater.formatDateWithTimeZone(DateTimeFormater.convertUTCtoClientTime(document.getCreationTime())));
    }
    else
    {
      creationDate.setText("-");
    }

    // trim removes the leading space left by the name assembly, so an author with no name parts
    // becomes empty and then shows as '-'.
    author.setText(getValue(authorName.trim()));
    authorInstitution.setText(getValue(authorInstitutionName));
    // These getters go through whichever getValue overload matches their return type; both
    // overloads end in '-' for missing values.
    healthcareFacility.setText(getValue(document.getHealthcareFacilityCode()));
    subject.setText(getValue(document.getName()));
    description.setText(getValue(document.getDescription()));
    classCode.setText(getValue(document.getClassCode()));
    typeCode.setText(getValue(document.getTypeCode()));

    uuid.setText(getValue(document.getUUID()));
    uniqueID.setText(getValue(document.getUniqueId()));
    patientID.setText(getValue(document.getPatientId()));
    sourcePatientID.setText(getValue(document.getSourceRecordTargetId()));

    // Registers the page key handler straight away, so onLoad later finds it already set and does
    // not add a second one.
    addCopyHandler(document);
  }

  /**
   * Transfer the passed String value into a non empty String.
   * 
   * @param value
   *          The value to transfer.
   * 
   * @return {@code "-"} when the passed String is {@code null} or there is a empty String, otherwise the passed String
   *         value.
   */
  private String getValue(String value)
  {
    // Turns null or empty into '-' so that no label is left blank.
    return (value == null || value.isEmpty()) ? "-" : value;
  }

  /**
   * Transfer the passed {@link IHEClassificationClientDto} into a non empty String.
   * 
   * @param classification
   *          The value to transfer.
   * 
   * @return {@code "-"} when the passed classification or its value is {@code null} or its value is an empty String,
   *         otherwise the value of the classification.
   */
  private String getValue(IHEClassificationClientDto classification)
  {
    // Delegates to the String overload, so a classification with a null or empty value also shows
    // '-'.
    return classification == null ? "-" : getValue(classification.getValue());
  }

  /************************************************************************************/
  /********************************* COPY LISTENERS ***********************************/
  /************************************************************************************/

  @Override
  protected void onLoad()
  {
    super.onLoad();
    // Registers again only after onUnload has cleared the registration, that is on a reattach; the
    // first load is already covered by the constructor.
    if (copyHandlerRegistration == null && copyDocument != null)
    {
      addCopyHandler(copyDocument);
    }
  }

  @Override
  protected void onUnload()
  {
    if (copyHandlerRegistration != null)
    {
      // Removing the handler on detach stops a detached detail from reacting to Ctrl+C on the
      // page.
      copyHandlerRegistration.removeHandler();
      copyHandlerRegistration = null;
    }
    super.onUnload();
  }

  private void addCopyHandler(final DocumentClientDto document)
  {
    // Registered on the whole page, not on this widget, so Ctrl+C anywhere triggers the copy. Each
    // detail registers its own handler, which is removed when the detail is detached.
    copyDocument = document;
    copyHandlerRegistration = RootPanel.get().addDomHandler(new KeyDownHandler()
    {
      @Override
      public void onKeyDown(KeyDownEvent event)
      {
        // Ctrl+C copies the document details:
        if (event.isControlKeyDown() && event.getNativeKeyCode() == 67)
        {
          copyFilterResult(document);
        }
      }
    }, KeyDownEvent.getType());
  }

  private void copyFilterResult(DocumentClientDto document)
  {
    // The text area must be in the DOM, visible and focused with its text selected, because the
    // copy command copies the current selection. It is hidden and removed right afterwards.
    TextArea copyArea = new TextArea();
    copyArea.setSize("1px", "1px");
    copyArea.setVisible(false);
    rootPanel.add(copyArea);

    // The clipboard receives whatever the DTO's toString returns, not the label texts shown here.
    String textToCopy = document.toString();
    copyArea.setText(textToCopy);
    copyArea.setVisible(true);
    copyArea.setFocus(true);
    copyArea.selectAll();
    copyToClipboard();

    copyArea.setFocus(false);
    copyArea.setVisible(false);
    rootPanel.remove(copyArea);

    // The toast text is fixed, shown for 2000 ms, and not taken from the language properties.
    MaterialToast.fireToast("Dokumentendetails in die Zwischenablage kopiert", 2000);
  }

  /**
   * Runs execCommand('copy') on the host page document through JSNI, copying whatever is currently
   * selected there.
   */
  public static native void copyToClipboard() /*-{
                                              $doc.execCommand('copy');
                                              }-*/;

  // ===========================================================================
  interface DocumentTableRowDetailUiBinder extends UiBinder<IsWidget, DocumentTableRowDetail>
  {
  }

  // ===========================================================================
  @Override
  public void onLanguageChange(LanguageEvent languageEvent)
  {
    // Does nothing when the event or its properties are missing, so the previous captions stay.
    if (languageEvent != null && languageEvent.getLanguageProperties() != null)
    {
      LanguageProperties language = languageEvent.getLanguageProperties();
      // Section titles such as this one get no colon, while the field captions below get a
      // trailing ':'.
      titleAuthor.setText(language.getString("document.created.by"));
      labelCreationDate.setText(language.getString("document.details.creation.date") + ":");
      labelAuthor.setText(language.getString("document.source.author") + ":");
      labelAuthorInstitution.setText(language.getString("document.source.author.institution") + ":");
      labelHealthcareFacility.setText(language.getString("document.source.facility") + ":");

      titleAnnotation.setText(language.getString("document.annotation"));
      labelSubject.setText(language.getString("document.source.subject") + ":");
      labelDescription.setText(language.getString("document.source.description") + ":");

      titleDocumentCoding.setText(language.getString("document.coding"));
      labelClassCode.setText(language.getString("document.source.classcode") + ":");
      labelTypeCode.setText(language.getString("document.source.typecode") + ":");

      titleTechnicalData.setText(language.getString("document.details.technical.data"));
      labelUUID.setText(language.getString("document.details.uuid") + ":");
      labelUniqueID.setText(language.getString("document.details.unique.id") + ":");
      labelPatientID.setText(language.getString("document.details.xds.patient.id") + ":");
      labelSourcePatientID.setText(language.getString("document.details.source.record.id") + ":");
    }
  }
}
