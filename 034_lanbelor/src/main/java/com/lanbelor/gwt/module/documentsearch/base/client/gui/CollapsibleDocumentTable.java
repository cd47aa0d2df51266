/*
 * Builds a collapsible panel for one search destination's results. The constructor assembles a
 * single expanded item: its header shows the destination label and an optional external link, and
 * its body shows either a DocumentTable filled with the folder and document rows or a no-results
 * label. Language changes go to the table when one exists, and to that label, which has no text
 * until the first onLanguageChange call.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleItem;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultSorting;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTable;

import gwt.material.design.client.ui.MaterialCollapsible;
import gwt.material.design.client.ui.MaterialCollapsibleBody;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;

import java.util.List;

public class CollapsibleDocumentTable extends MaterialCollapsible implements LanguageListener
{
  /**
   * Only stored here and returned by isMultiDestinationQuery; nothing else in this class reads it.
   */
  private boolean isMultiDestinationQuery = false;
  /**
   * Stays null when both row lists are null or empty, which is why onLanguageChange checks it
   * before forwarding.
   */
  private DocumentTable documentTable = null;
  private MaterialLabel noResultsLabel = new MaterialLabel();

  public CollapsibleDocumentTable(DocumentSearchResultTable tableConfiguration, DocumentSearchResultSorting sortingConfiguration, List<FolderTableRow> folderTableRows, List<DocumentTableRow> documentTableRows, final DocumentSearchDestination destination, boolean isMultiDestinationQuery)
  {
    this.isMultiDestinationQuery = isMultiDestinationQuery;

    SpiritMaterialCollapsibleItem collapsibleItem = new SpiritMaterialCollapsibleItem();

    SpiritMaterialCollapsibleHeader destinationHeader = new SpiritMaterialCollapsibleHeader();
    MaterialLink destinationLink = new MaterialLink(destination.getLabel());
    destinationHeader.add(destinationLink);
    if (destination.getExternalLink() != null)
    {
      MaterialLink link = new MaterialLink("  [" + destination.getExternalLinkLabel() + "]");
      link.setTooltip(destination.getExternalLinkTooltip());
      link.addClickHandler(new ClickHandler()
      {
        @Override
        public void onClick(ClickEvent event)
        {
          // Keeps the click from bubbling up to the collapsible header, so the header does not
          // also handle it when the external page opens.
          event.stopPropagation();
          Window.open(destination.getExternalLink(), "_blank", null);
        }
      });
      destinationHeader.add(link);
    }

    MaterialCollapsibleBody destinationBody = new MaterialCollapsibleBody();
    // Either list alone is enough for a table. Null and empty lists count the same, so two empty
    // lists show the label.
    if ((folderTableRows != null && folderTableRows.size() != 0) || (documentTableRows != null && documentTableRows.size() != 0))
    {
      destinationBody.setPadding(5);
      documentTable = new DocumentTable(tableConfiguration, sortingConfiguration, false);
      documentTable.setSearchResult(folderTableRows, documentTableRows);
      destinationBody.add(documentTable);
    }
    else
      destinationBody.add(noResultsLabel);

    collapsibleItem.add(destinationHeader);
    collapsibleItem.add(destinationBody);
    // Starts open, so the results are visible without a click.
    collapsibleItem.expand();
    add(collapsibleItem);
  }

  public boolean isMultiDestinationQuery()
  {
    return isMultiDestinationQuery;
  }

  @Override
  public void onLanguageChange(LanguageEvent languageEvent)
  {
    if (documentTable != null)
      documentTable.onLanguageChange(languageEvent);
    // Set even when the table is shown, because the label is created eagerly and is then simply
    // not displayed.
    noResultsLabel.setText(languageEvent.getLanguageProperties().getString("general.no.document.found"));
  }
}
