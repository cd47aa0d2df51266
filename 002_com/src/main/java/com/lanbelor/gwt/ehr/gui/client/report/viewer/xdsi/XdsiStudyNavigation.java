package com.lanbelor.gwt.ehr.gui.client.report.viewer.xdsi;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.melvitro.cldtoehr.xdsi.XdsISeriesClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIStudyClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * The <code>XdsiStudyNavigation</code> provides the study information with all included series with the according input
 * gui controls.
 */
public class XdsiStudyNavigation extends Grid {

	private XdsIStudyClientDto study = null;
	private CheckBox studyCheckbox = null;
	
	// The general XDSI navigation listener is required to fire user events
	private XdsiNavigationListener listener = null;

	/**
	 * Create and initialize a new user interface for this study.
	 * 
	 * @param patientID Patient ID
	 * @param study Study description
	 */
	public XdsiStudyNavigation(final String patientID, final XdsIStudyClientDto study) {
		// Row 0 holds the study checkbox and header. Each series is appended as a further row, so
		// series rows always start at index 1.
		super(1, 2);
		this.setCellPadding(0);
		this.setCellSpacing(0);
		this.setHeight("22");
		
		this.study = study;
		
		// The checkbox field is read by every series row's click handler, so it must exist before
		// any series row is built.
		studyCheckbox = new CheckBox();
	    studyCheckbox.addClickHandler(new ClickHandler() {
	      public void onClick(ClickEvent event) {
	    	  // All series checkboxes take the study's new value before the listener hears of it,
	    	  // so the listener always sees a consistent selection.
	    	  selectSeries(studyCheckbox.getValue());
	    	  // Events are dropped while no listener is set. The field is read at click time, so a
	    	  // listener set later still takes effect.
	    	  if (listener != null)
	    		  listener.onSelection();
	      }
	    });
		
		// A null or empty description falls back to the label "Study".
		String description = study.getStudyDescription();
		if (description == null || description.length() == 0)
			description = "Study";
		
	    // Labels
	    Label studyHeader = new Label(description);
	    studyHeader.setStyleName("label_title");

	    // Add controls to the grid
	    setWidget(0, 0, studyCheckbox);
        setWidget(0, 1, studyHeader);
        // Column 0 is fixed at 25 and stays empty on series rows, which indents each series under
        // the study header.
        getCellFormatter().setWidth(0, 0, "25");
        
        // Add all series with separate check boxes
        int counter = 1;
        // The study must return a non-null series list, or the loop throws.
        List<XdsISeriesClientDto> series = study.getSeries();
        for(final XdsISeriesClientDto serie: series) {
        	
        	// Series are numbered from 1 in list order. The number is used only as the fallback
        	// label, e.g. "Serie 2".
        	final XdsiSeriesNavigation seriesNavigation = new XdsiSeriesNavigation(patientID, serie, counter++);  
        	
        	// The grid grows by one row per series. With three series it ends with 4 rows.
        	int rows = this.getRowCount();
        	
            // Add next row
            this.resize(rows + 1, 2);
            
            // Set widget
            this.setWidget(rows, 1, seriesNavigation);
        }
	}
	
	/**
	 * Indicates whether the study and at least one of its series is selected.
	 * 
	 * @return true in case the study is selected, otherwise false.
	 */
	public boolean isSelected() {
		// A checked study with no checked series counts as not selected.
		return (studyCheckbox.getValue() && isSeriesSelected());
	}
	
	/**
	 * Provide the original study for reference.
	 * 
	 * @return Study.
	 */
	public XdsIStudyClientDto getStudy() {
		return study;
	}
	
	/**
	 * Select or deselect all series.
	 * 
	 * @param isSelected Selection flag.
	 */
	public void selectSeries(boolean isSelected) {

		int rows = this.getRowCount();
	    
		// Starts at 1 to skip the study header row. The type check skips cells without a series
		// widget.
		for(int i=1; i < rows; i++) {
	        
	    	Widget w = this.getWidget(i, 1);
	    	
	    	if (w != null && w instanceof XdsiSeriesNavigation)
	    		((XdsiSeriesNavigation)w).setSelected(isSelected);
	    }
	}
	
	/**
	 * Set the general XDSI navigation listener to fire user events.
	 * 
	 * @param listener General XDSI navigation listener.
	 */
	public void setXdsiNavigationListener(XdsiNavigationListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Remove the general XDSI navigation listener.
	 */
	public void removeXdsiNavigationListener() {
		this.listener = null;
	}
	
	/**
	 * Provide all selected series.
	 * 
	 * @return List of selected series or null.
	 */
	public List<XdsISeriesClientDto> getSelectedSeries() {
		// Returns null, not an empty list, when no series is checked, so callers must test for
		// null.
		if (!isSeriesSelected())
			return null;
		
		List<XdsISeriesClientDto> studySeries = new ArrayList<XdsISeriesClientDto>();
		
		int rows = this.getRowCount();
	    
		for(int i=1; i < rows; i++) {
	        
	    	Widget w = this.getWidget(i, 1);
	    	
	    	if (w != null && w instanceof XdsiSeriesNavigation) {
	    		
	    		XdsiSeriesNavigation seriesNavigation = (XdsiSeriesNavigation)w;
	    		
	    		if (seriesNavigation.isSelected())
	    			studySeries.add(seriesNavigation.getSeries());
	    	}
	    }
		
		return studySeries;
	}
	
	/**
	 * Indicates whether any series is selected.
	 * 
	 * @return true in case a series is selected, otherwise false.
	 */
	public boolean isSeriesSelected() {
		boolean isSeriesSelected = false;
		int rows = this.getRowCount();
	    
		for(int i=1; i < rows; i++) {
	        
	    	Widget w = this.getWidget(i, 1);
	    	
	    	if (w != null && w instanceof XdsiSeriesNavigation)
	    		isSeriesSelected = (isSeriesSelected || ((XdsiSeriesNavigation)w).isSelected());
	    }
		
		return isSeriesSelected;
	}
	
	/**
	 * The <code>XdsiSeriesNavigation</code> provides the series information and input control.
	 */
	class XdsiSeriesNavigation extends Grid {
		
		/**
		 * This is an inner, non-static class, so each row reads the enclosing study's checkbox,
		 * listener and series check.
		 */
		private XdsISeriesClientDto series = null;
		private CheckBox seriesCheckbox = null;
		
		/**
		 * Create and initialize a new user interface for this series.
		 * 
		 * @param patientID Patient ID
		 * @param serie Series description
		 * @param counter Generic series counter
		 */
		public XdsiSeriesNavigation(final String patientID, final XdsISeriesClientDto serie, int counter) {
			// Column 0 holds the checkbox, column 1 the link label and column 2 the instance
			// count.
			super(1, 3);
			
			this.setCellPadding(0);
			this.setCellSpacing(0);
			this.setHeight("18");
			
			series = serie;
			
			seriesCheckbox = new CheckBox();
		    seriesCheckbox.addClickHandler(new ClickHandler() {
		      public void onClick(ClickEvent event) {
		    	  
		    	  // Checking a series checks the study. Unchecking the last checked series
		    	  // unchecks it. This keeps isSelected consistent.
		    	  if (seriesCheckbox.getValue())
		    		  
		    		  // If a series is selected, also switch the study selection
		    		  studyCheckbox.setValue(true);
		    	  
		    	  else {
		    		  // Setting the study checkbox from code raises no click event, so the series
		    		  // are not reset here.
		    		  if (!isSeriesSelected())
		    			  
		    			  // In case there is no valid series selected, deselect the study		    			  
		    			  studyCheckbox.setValue(false);
		    	  }
		    	  if (listener != null) 
		    		  listener.onSelection();
		      }
		    });
		    
			Label seriesLink = null;
			
			// Null and empty descriptions both fall back to the numbered label.
			if (serie.getSeriesDescription() == null || serie.getSeriesDescription().length() == 0) 
				seriesLink = new SpiritLinkLabel("Serie " + counter);
		    else 
		    	seriesLink = new SpiritLinkLabel(serie.getSeriesDescription());
		    
			seriesLink.setWidth("100%");
			
			// Add a click event handler to fire series selection event
		    seriesLink.addClickHandler(new ClickHandler() {
		    	// The listener gets the shown label text, which may be the fallback "Serie n"
		    	// rather than a description.
		    	public void onClick(ClickEvent event) {
		    		if (listener != null)
		    			listener.onSeriesSelection(patientID, serie, ((Label)event.getSource()).getText());
		    	}
		    });

		    // For a series with 12 instances this shows ", (12)". getInstances must not return
		    // null.
		    Label seriesImageNr = new Label(", (" + serie.getInstances().size() + ")");
		    seriesImageNr.setStyleName("label_normal");
		    
		    setWidget(0, 0, seriesCheckbox);
		    setWidget(0, 1, seriesLink);
	        setWidget(0, 2, seriesImageNr);
	        getCellFormatter().setWidth(0, 0, "25");
		}
		
		/**
		 * Provide the original series for reference.
		 * 
		 * @return Series.
		 */
		public XdsISeriesClientDto getSeries() {
			return series;
		}
		
		/**
		 * Set the series selection flag.
		 * 
		 * @param isSelected Selection flag.
		 */
		public void setSelected(boolean isSelected) {
			// Setting the value from code raises no click event, so the study-sync handler above
			// does not run for bulk selection.
			seriesCheckbox.setValue(isSelected);
		}

		/**
		 * Indicates whether the series is selected.
		 * 
		 * @return true if selected, otherwise false.
		 */
		public boolean isSelected() {
			return seriesCheckbox.getValue();
		}
	}
}
