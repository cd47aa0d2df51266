/*
 * Shows patient rows in a single-column data table with single-row selection and a sort drop-down
 * at the top. setSearchResult stores the list and calls onSort with the current key; onSort, which
 * the pager also invokes as its sort listener, sorts the list in place and then rebuilds the pager
 * around it. An attach handler strips the default header and moves the pager above the rows.
 * Language changes are forwarded to the current pager.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui;

import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.ui.Composite;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPager;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPagerSortListener;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import gwt.material.design.client.data.ListDataSource;
import gwt.material.design.client.data.component.RowComponent;
import gwt.material.design.client.data.events.RowSelectEvent;
import gwt.material.design.client.data.events.RowSelectHandler;
import gwt.material.design.client.ui.table.MaterialDataTable;
import gwt.material.design.client.ui.table.TableRow;
import gwt.material.design.client.ui.table.cell.WidgetColumn;
import gwt.material.design.jquery.client.api.JQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatientTable extends MaterialDataTable<PatientTableRow> implements SpiritMaterialDataPagerSortListener, LanguageListener
{
    /**
     * Held by reference and reordered in place by each sort, so the caller's list changes too.
     */
    private List<PatientTableRow> patientTableRows = null;
    private List<String> sortKeys = null;
    private String selectedSortKey = null;
    private SpiritMaterialDataPager<PatientTableRow> pager = null;
    /**
     * Orders each patient's documents during a patient sort; it is created with fixed arguments if
     * the constructor received null.
     */
    private DtoSorter documentSorter = null;

    public PatientTable(DtoSorter documentSorter)
    {
        // The attach handler's jQuery selectors find this table by this id, so the two must stay
        // in step.
        setId("patientSearchResultTable");
        this.documentSorter = documentSorter;

        // List of sort values for pager drop down menu 
        // - which should be shown and translated (see language tag)        
        sortKeys = new ArrayList<>();
        sortKeys.add("patient.sort.givenname.ascending");
        sortKeys.add("patient.sort.givenname.descending");
        sortKeys.add("patient.sort.surname.ascending");
        sortKeys.add("patient.sort.surname.descending");

        // Initialize pre-selected sort drop down menu value
        selectedSortKey = ("patient.sort.surname.ascending");

        // Removes the default table header and moves the pager to the top
        addAttachHandler(new AttachEvent.Handler()
        {
            @Override
            public void onAttachOrDetach(AttachEvent event)
            {
                // The handler runs on attach and on detach alike. These two selectors match only
                // this table.
                JQuery.$("#patientSearchResultTable").find(".top-panel").remove();
                JQuery.$("#patientSearchResultTable").find(".tableFloatingHeaderOriginal").remove();
                JQuery.$("#patientSearchResultTable").children("div").children("table").children("thead").remove();
                
                // No pager exists until the first setSearchResult or onSort.
                if(pager != null)
                {
                    // Removing the pager and reinserting it at index 0 puts it before the table
                    // content.
                    pager.removeFromParent();
                    pager.getElement().setAttribute("style", "border-top: 2px solid #e6e6e6; border-bottom: 2px solid #e6e6e6; padding: 3px");
                    insert(pager, 0);
                }
            }
        });

        addColumn(new WidgetColumn<PatientTableRow, Composite>()
        {
              @Override
              public Composite getValue(PatientTableRow object) 
              {
                  // The row is itself a Composite, so each row widget fills the only column.
                  return object;
              }
          }
       );

        // Table row selection handler (Single Row Selection)
        addRowSelectHandler(new RowSelectHandler<PatientTableRow>()
            {
                // Clearing the class from every row before marking the clicked one leaves only
                // that row selected.
                @Override
                public void onRowSelect(RowSelectEvent<PatientTableRow> event)
                {
                    // remove row selection of all rows
                    for (RowComponent<PatientTableRow> r : getRows())
                    {
                        ((TableRow) (Object) r.getWidget()).removeStyleName("selected");
                    }
                    
                    // (new) row selection of clicked table row
                    event.getRow().addClassName("selected");
                }
            }
        );
        
        setHeight("100%");
    }

    public void setSearchResult(List<PatientTableRow> patientTableRows)
    {
        this.patientTableRows = patientTableRows;     
        // Re-sorting with the last chosen key keeps the user's sort order for a new result.
        onSort(selectedSortKey);
    }

    @Override
    public void onSort(String sortKey)
    {
        // The key is stored even when null; a null key returns before the pager is rebuilt.
        selectedSortKey = sortKey;
        
        if(selectedSortKey == null)
        {
            return;
        }

        // Sort field 2: given name, sort field 1: surname
        if(patientTableRows != null)
        {
            // A key outside the four known ones leaves the list unsorted but still rebuilds the
            // table.
            if(selectedSortKey.equals("patient.sort.givenname.ascending"))
            {
                createPatientSortedList(patientTableRows, 2, false);
            }
            
            else if(selectedSortKey.equals("patient.sort.givenname.descending"))
            {
                createPatientSortedList(patientTableRows, 2, true);
            }
            
            else if(selectedSortKey.equals("patient.sort.surname.ascending"))
            {
                createPatientSortedList(patientTableRows, 1, false);
            }
            
            else if(selectedSortKey.equals("patient.sort.surname.descending"))
            {
                createPatientSortedList(patientTableRows, 1, true);
            }
        }

        initPatientTable(patientTableRows, selectedSortKey);
    }

    /**
     * Sorts patients in place with a DtoSorter on the given field, then sorts each patient's own
     * document list in place with documentSorter.
     */
    private void createPatientSortedList(List<PatientTableRow> patients, int field, boolean descending)
    {
        if(patients == null)
        {
            return;
        }
        
        DtoSorter patientSorter = new DtoSorter(field, descending);
        Collections.sort(patients, patientSorter);
        
        if(documentSorter == null)
        {
            // Lazily created default, kept for later calls.
            documentSorter = new DtoSorter(19, true);
        }
        
        double maxScore = 0;

        // Calc maxScore from the first document of each patient after sorting
        for(PatientTableRow p : patients)
        {
            List<DocumentClientDto> documents = p.getDto().getPatientContent().getDocuments();
 
            // Patients without documents are skipped, so an empty list is never sorted or indexed.
            if(documents == null || documents.size() == 0)
            {
                continue;
            }
        
            Collections.sort(documents, documentSorter);            
            List<String> score = documents.get(0).getCustomSlotMap("urn:spirit:query:score");          
            
            if(score != null && !score.isEmpty())
            {
                maxScore = Math.max(maxScore, new Double(score.get(0)));
            }
        }        
    }
   
    private void initPatientTable(List<PatientTableRow> cellData, String selectedSortKey)
    {
        // An empty source is the default; a non-empty list replaces it.
        ListDataSource<PatientTableRow> dataSource = new ListDataSource<PatientTableRow>();
        
        if(cellData != null && !cellData.isEmpty())
        {
            dataSource = new ListDataSource<PatientTableRow>(cellData);
        }

        // The old pager is detached first, so only the newest pager sits in the table.
        if(pager != null)
        {
            pager.removeFromParent();
        }

        pager = new SpiritMaterialDataPager<PatientTableRow>(this, dataSource, sortKeys, selectedSortKey, this);
        add(pager);
        
        // The limit and its only option both equal the row count, so every row fits on one page;
        // for example, 7 patients give limit 7 and options {7}, and the paging panels below are
        // then removed.
        pager.setLimit(cellData.size());
        
        pager.setLimitOptions(new int[]{cellData.size()});

        pager.removeNumPagePanel();
        pager.removeRowsPerPagePanel();
        pager.removePagingPanel();        
        // s12 m12 l12 makes the sort panel span all twelve grid columns at small, medium and large
        // widths.
        pager.setSortingPanelGrid("s12 m12 l12");
    }
        
    public SpiritMaterialDataPager getPager()
    {
        return pager;
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent)
    {
        // Before the first result there is no pager, so a language change at that point is not
        // passed on.
        if(pager != null)
        {
            pager.onLanguageChange(languageEvent);
        }
    }
}
