/*
 * Supplies CompositeCell with two sub-cells per STLSegmentInfo row, added in display order: a text
 * cell showing the segment name and a checkbox. The checkbox is driven by the SelectionModel
 * passed in. With no field updaters, the row's display is derived entirely from the object itself
 * and from the selection model.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.treeviewmodelindexsegment.segmentinfocell;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.cell.client.HasCell;
import com.google.gwt.cell.client.TextCell;
import com.google.gwt.view.client.SelectionModel;
import com.lanbelor.translog.query.obj.STLSegmentInfo;

import java.util.ArrayList;

/**
 * {@link SegmentInfoHasCell} describes a list of the HAS like interface components to display the corresponding {@link STLSegmentInfo} values.
 */
public class SegmentInfoHasCell extends ArrayList<HasCell<STLSegmentInfo, ?>> {

	// -------------------------------------------------------------------------------------
	private static final long serialVersionUID = 3582262551669455871L;
	// -------------------------------------------------------------------------------------
	public SegmentInfoHasCell(final SelectionModel<STLSegmentInfo> selectionModel) {
		
		// Segment name entry
		add(new HasCell<STLSegmentInfo, String>() {
			// A single TextCell instance is reused for all rows, since it holds no row state.
			protected TextCell cell = new TextCell();

	        @Override
	        public Cell<String> getCell() {
	          return cell;
	        }

	        @Override
	        public FieldUpdater<STLSegmentInfo, String> getFieldUpdater() {
	        	  // No FieldUpdater: the segment name cannot be changed through this cell.
	        	  return null;
	          }

	        @Override
	        public String getValue(STLSegmentInfo object) {
	        	// Guards against a null row by returning null, which TextCell renders as nothing.
	        	if( object != null)
	        		return object.getSegName();
	        	else
	        		return null;
	        }
		});
		
		// Selection checkbox
		add(new HasCell<STLSegmentInfo, Boolean>() {
			
			// The cell re-renders on selection changes (true) but does not update selection itself
			// (false). Clicks are therefore left to the widget's selection event manager.
			protected CheckboxCell cell = new CheckboxCell(true, false);

	        @Override
	        public Cell<Boolean> getCell() {
	          return cell;
	        }

	        @Override
	        public FieldUpdater<STLSegmentInfo, Boolean> getFieldUpdater() {
	        	  return null;
	        }

	        @Override
	        public Boolean getValue(STLSegmentInfo object) {
	        	// Asks the captured selectionModel on each render. If the model reports a segment
	        	// as selected, its box is drawn ticked; nothing is cached in the cell.
	        	return selectionModel.isSelected(object);
	        }
	      });
	}
	// -------------------------------------------------------------------------------------
}
