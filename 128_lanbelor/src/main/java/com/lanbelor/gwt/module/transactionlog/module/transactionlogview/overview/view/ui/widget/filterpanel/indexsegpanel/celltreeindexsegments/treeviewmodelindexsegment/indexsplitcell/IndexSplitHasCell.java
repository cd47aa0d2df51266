/*
 * Builds the two sub-cells that CompositeCell renders for each STLIndexSplit row, in the order
 * they are added: first a text cell with the split name, then a checkbox. The checkbox reads its
 * state from the SelectionModel passed to the constructor. Neither sub-cell writes a value back,
 * so a row's checked state changes only when the selection model changes.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.celltreeindexsegments.treeviewmodelindexsegment.indexsplitcell;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.cell.client.HasCell;
import com.google.gwt.cell.client.TextCell;
import com.google.gwt.view.client.SelectionModel;
import com.lanbelor.translog.query.obj.STLIndexSplit;

import java.util.ArrayList;

/**
 * {@link IndexSplitHasCell} describes a list of the HAS like interface components to display the corresponding {@link STLIndexSplit} values.
 */
public class IndexSplitHasCell extends ArrayList<HasCell<STLIndexSplit, ?>> {

	// -------------------------------------------------------------------------------------
	private static final long serialVersionUID = 3582262551669455871L;
	// -------------------------------------------------------------------------------------
	public IndexSplitHasCell(final SelectionModel<STLIndexSplit> selectionModel) {
		
		// Index-Split description entry
		add(new HasCell<STLIndexSplit, String>() {
			// Every row shares this one TextCell; it keeps no per-row state and renders whatever
			// getValue returns.
			protected TextCell cell = new TextCell();

	        @Override
	        public Cell<String> getCell() {
	          return cell;
	        }

	        @Override
	        public FieldUpdater<STLIndexSplit, String> getFieldUpdater() {
	        	  // With no FieldUpdater, the split name is display only.
	        	  return null;
	          }

	        @Override
	        public String getValue(STLIndexSplit object) {
	        	// A null row gives a null value instead of a NullPointerException, and TextCell
	        	// renders nothing for a null value.
	        	if( object != null)
	        		return object.getSplitName();
	        	else
	        		return null;
	        }
		});
		
		// Selection checkbox
		add(new HasCell<STLIndexSplit, Boolean>() {
			
			// CheckboxCell(true, false) depends on selection, so it is redrawn when selection
			// changes. It does not handle selection itself, which leaves the selection change to
			// the widget's selection event manager.
			protected CheckboxCell cell = new CheckboxCell(true, false);

	        @Override
	        public Cell<Boolean> getCell() {
	          return cell;
	        }

	        @Override
	        public FieldUpdater<STLIndexSplit, Boolean> getFieldUpdater() {
	        	  return null;
	        }

	        @Override
	        public Boolean getValue(STLIndexSplit object) {
	        	// The checked state is not stored here but read from the captured selectionModel.
	        	// For example, after setSelected(split, true) the next render of that split shows
	        	// a ticked box.
	        	return selectionModel.isSelected(object);
	        }
	      });
	}
	// -------------------------------------------------------------------------------------
}
