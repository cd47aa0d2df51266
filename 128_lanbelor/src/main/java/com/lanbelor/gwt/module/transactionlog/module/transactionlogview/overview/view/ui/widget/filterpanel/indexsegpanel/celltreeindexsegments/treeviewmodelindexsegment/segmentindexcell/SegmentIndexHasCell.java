/*
 * Builds the sub-cells that CompositeCell shows for each STLSegmentIndex row: the index name as
 * text, followed by a checkbox. The checkbox state is read from the SelectionModel given to the
 * constructor. Neither sub-cell has a FieldUpdater, so ticking the box changes nothing by itself;
 * the box only mirrors the selection model's current answer for that row.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.treeviewmodelindexsegment.segmentindexcell;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.cell.client.HasCell;
import com.google.gwt.cell.client.TextCell;
import com.google.gwt.view.client.SelectionModel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.data.STLSegmentIndex;

import java.util.ArrayList;

/**
 * {@link SegmentIndexHasCell} describes a list of the HAS like interface components to display the corresponding {@link STLSegmentIndex} values.
 */
public class SegmentIndexHasCell extends ArrayList<HasCell<STLSegmentIndex, ?>> {

	// -------------------------------------------------------------------------------------
	private static final long serialVersionUID = 3582262551669455871L;
	// -------------------------------------------------------------------------------------
	public SegmentIndexHasCell(final SelectionModel<STLSegmentIndex> selectionModel) {
		
		// Segment-Index name entry
		add(new HasCell<STLSegmentIndex, String>() {
			// One TextCell serves all rows; the text comes from getValue on each render.
			protected TextCell cell = new TextCell();

	        @Override
	        public Cell<String> getCell() {
	          return cell;
	        }

	        @Override
	        public FieldUpdater<STLSegmentIndex, String> getFieldUpdater() {
	        	  // Returning null means edits are never pushed back; the name is read only.
	        	  return null;
	          }

	        @Override
	        public String getValue(STLSegmentIndex object) {
	        	// A null row yields a null value, so the name is never read from a missing object
	        	// and TextCell renders an empty entry.
	        	if( object != null)
	        		return object.getName();
	        	else
	        		return null;
	        }
		});
		
		// Selection checkbox
		add(new HasCell<STLSegmentIndex, Boolean>() {
			
			// The first flag makes the cell redraw when selection changes. The second flag, false,
			// means the checkbox does not change selection itself, so selection is left to the
			// widget's selection event manager.
			protected CheckboxCell cell = new CheckboxCell(true, false);

	        @Override
	        public Cell<Boolean> getCell() {
	          return cell;
	        }

	        @Override
	        public FieldUpdater<STLSegmentIndex, Boolean> getFieldUpdater() {
	        	  return null;
	        }

	        @Override
	        public Boolean getValue(STLSegmentIndex object) {
	        	// Computed on every render from the captured selectionModel. If the model reports
	        	// true for a segment index, that row's box is drawn ticked; once the model is
	        	// cleared, the next render shows it unticked.
	        	return selectionModel.isSelected(object);
	        }
	      });
	}
	// -------------------------------------------------------------------------------------
}
