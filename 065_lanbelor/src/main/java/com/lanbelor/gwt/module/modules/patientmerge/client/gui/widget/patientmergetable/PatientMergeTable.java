package com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.patientmergetable;

import com.google.gwt.user.client.ui.Composite;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPager;
import com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.patientmergetablerow.PatientMergeTableRow;

import gwt.material.design.client.data.ListDataSource;
import gwt.material.design.client.data.StandardDataView;
import gwt.material.design.client.ui.table.MaterialDataTable;
import gwt.material.design.client.ui.table.cell.Column;
import gwt.material.design.client.ui.table.cell.WidgetColumn;
import gwt.material.design.jquery.client.api.JQuery;
import gwt.material.design.jquery.client.api.JQueryElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains Other Widgets of Patient Merge Table.
 *
 */
public class PatientMergeTable extends MaterialDataTable<PatientMergeTableRow>
  implements LanguageListener
{
  /**
   * The patient merge row widget data list
   */
  protected List<PatientMergeTableRow> patientMergeDataList = null;

  /**
   * The Primary Data Source of this Table
   */
  protected ListDataSource<PatientMergeTableRow> patientMergeDataSource = null;

  /**
   * The Patient Merge Table Data Pager
   */
  protected SpiritMaterialDataPager<PatientMergeTableRow> pager = null;

  /**
   * Default Constructor, uses an empty data list.
   */
  public PatientMergeTable()
  {
    // The default list is a new, empty, mutable ArrayList. The same instance becomes the data
    // source's backing list in initPager.
    this(new ArrayList<PatientMergeTableRow>());
  }

  /**
   * Constructor with the given data list.
   */
  public PatientMergeTable(List<PatientMergeTableRow> dataList)
  {
    // Makes the MaterialDataTable
    super(new StandardDataView());

    // Saves the List
    this.patientMergeDataList = dataList;

    // Initials this MaterialDataTable
    init();

    // Initials the Data Pager
    initPager();
  }

  /**
   * Initials this MaterialDataTable
   */
  protected void init()
  {
    // This is the table's only column, and each cell is the row widget itself.
    // PatientMergeTableRow is a Composite, so the whole row renders inside that one cell.
    Column<PatientMergeTableRow, ?> columnToAdd = new WidgetColumn<PatientMergeTableRow, Composite>() {
      @Override
      public Composite getValue(PatientMergeTableRow tableRow)
      {
        return tableRow;
      }
    };

    // Adds the Column to this Table
    this.addColumn(columnToAdd);

    // Sets the height of this Table
    this.setHeight("100%");

    // Removes unwanted header elements by hand
    JQueryElement jqueryElement = JQuery.$(this.getElement());

    // Removes the top header panel
    jqueryElement.children(".top-panel").remove();

    // Gets rid of the ugly black header lines
    jqueryElement.find(".tableFloatingHeaderOriginal").remove();

    // Gets rid of the ugly black header lines
    jqueryElement.find(".table-body table thead").remove();
  }

  /**
   * Initials the Data Table Pager
   */
  protected void initPager()
  {
    // Sets the Data Source
    this.patientMergeDataSource = new ListDataSource<>(patientMergeDataList);

    // Makes the Pager for this Data Source - this data table
    this.pager = new SpiritMaterialDataPager<>(this, this.patientMergeDataSource);
    // These are the page sizes offered to the user: 5, 10, 20 or 30 rows per page.
    this.pager.setLimitOptions(5, 10, 20, 30);

    // Adds the Pager to this Data Table (data picker button)
    this.add(this.pager);
  }

  /**
   * @return the patient merge row data list
   */
  public List<PatientMergeTableRow> getPatientMergeDataList()
  {
    // This is the live list shared with the data source. After changing it, call refresh() so the
    // pager and table pick up the new size.
    return patientMergeDataList;
  }

  /**
   * @return the ListDataSource of this PatientMergeTable
   */
  public ListDataSource<PatientMergeTableRow> getPatientMergeDataSource()
  {
    return patientMergeDataSource;
  }

  /**
   * @return the pager
   */
  public SpiritMaterialDataPager<PatientMergeTableRow> getPager()
  {
    return pager;
  }

  /**
   * Language changes are passed only to the pager; the table itself sets no translated text here.
   */
  @Override
  public void onLanguageChange(LanguageEvent languageEvent)
  {
    // This guards against a pager that was never created, for example by an overriding initPager.
    if (pager != null)
    {
      pager.onLanguageChange(languageEvent);
    }
  }

  /**
   * Refreshes all pager items by page 1
   */
  public void refresh()
  {
    // refresh gets the full row count so the pages are recomputed; with a limit of 10, 23 rows
    // span 3 pages. firstPage then returns to page 1, so a list that has shrunk does not leave the
    // view past its last page.
    if (pager != null)
    {
      // Refreshes the Pager
      pager.refresh(patientMergeDataList.size());
      pager.firstPage();
    }
    else // Without a pager, shows all rows directly
    {
      // Without a pager, the visible range covers every row. For 12 rows this means start 0 and
      // length 12, so no rows are hidden.
      setVisibleRange(0, patientMergeDataList.size());

      // Rows are written starting at index 0, matching the range set just above.
      setRowData(0, patientMergeDataList);
    }
  }
}
