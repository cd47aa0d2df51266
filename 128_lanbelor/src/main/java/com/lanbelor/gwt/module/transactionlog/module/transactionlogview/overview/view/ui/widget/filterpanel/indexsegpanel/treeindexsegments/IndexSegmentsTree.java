/*
 * Shows a checkbox tree of index splits, nested to any depth, in which each split without child
 * splits holds its segments as leaves, and keeps that selection in step with callers.
 * updateIndexTree rebuilds the tree from a list of splits, records each segment leaf in a map,
 * checks the first root split and tells the single registered handler. Every check change ends in
 * IndexSegmentTreeItem.handleSelected, which pushes the value down to children and recomputes
 * ancestors, so a split ends up checked when any of its children is. setSelected applies a
 * caller's list of segments and compares against a second map of last-seen states to decide
 * whether to notify; getSelected reads the checked leaves back.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.treeindexsegments;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.resources.ResourcesFilterIndexSegmentPanel;
import com.lanbelor.translog.query.obj.STLIndexSplit;
import com.lanbelor.translog.query.obj.STLSegmentInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class IndexSegmentsTree extends Tree {

	/**
	 * Shared with every item through the inner class, which reads the CSS class names for the
	 * selected and segment-status styles from it.
	 */
	protected ResourcesFilterIndexSegmentPanel resources = GWT.create(ResourcesFilterIndexSegmentPanel.class);

	/**
	 * Only one handler is held, and a later registration replaces it. It is always called with a
	 * null event, so it must not read its argument.
	 */
	SelectionChangeEvent.Handler selectionChangeHandler = null;

	/**
	 * Holds segment leaves only, keyed by the segment objects, so lookups depend on
	 * STLSegmentInfo's equals and hashCode. Filled by addIndexAndSegments and emptied by
	 * clearSegmentInfos.
	 */
	HashMap<STLSegmentInfo, IndexSegmentTreeItem<STLSegmentInfo>> segmentInfoToTreeItemMapping = new HashMap<STLSegmentInfo, IndexSegmentTreeItem<STLSegmentInfo>>();

	/**
	 * The check state of each segment as seen at the last hasValueChanged call. A segment with no
	 * entry here counts as changed.
	 */
	HashMap<STLSegmentInfo, Boolean> segmentInfoToTreeItemMappingOld = new HashMap<STLSegmentInfo, Boolean>();

	public IndexSegmentsTree() {

		super();

		// The stylesheet is injected before any item adds its class names.
		resources.css().ensureInjected();
	}

	protected void clearSegmentInfos() {

		// Both maps and all items are cleared together, so no map entry points at a removed item.
		segmentInfoToTreeItemMapping.clear();

		segmentInfoToTreeItemMappingOld.clear();

		removeItems();
	}

	/**
	 * Compares new selected STLSegmentInfos-values with the ones set before
	 *
	 * @return true if at least one selection differs from the stored one
	 */
	protected boolean hasValueChanged() {
		
		SpiritGwtApplicationAccess.get().log().debug("calling hasValueChanged");

		boolean valueHasChanged = false;

		// Only mapped leaves are compared, and split items are ignored. Comparing also updates the
		// baseline, so a second call with no check change in between returns false. Example: after
		// updateIndexTree the old map is empty, so selectionOld is null, equals(null) is false,
		// and the first call reports every leaf as changed.
		for (STLSegmentInfo currentSegmentInfo : segmentInfoToTreeItemMapping.keySet()) {

			Boolean selectionCurrent = segmentInfoToTreeItemMapping.get(currentSegmentInfo).isIndexTreeItemSelected();

			Boolean selectionOld = segmentInfoToTreeItemMappingOld.get(currentSegmentInfo);
			
			SpiritGwtApplicationAccess.get().log().debug("hasValueChanged: Comparing: Current || Old --> " + selectionCurrent + " || " + selectionOld);

			// selectionCurrent boxes a primitive and is never null, so a missing old entry counts
			// as a change instead of throwing.
			if (!selectionCurrent.equals(selectionOld)) {
				
				SpiritGwtApplicationAccess.get().log().debug("hasValueChanged: Is different!");

				valueHasChanged = true;

				segmentInfoToTreeItemMappingOld.put(currentSegmentInfo, selectionCurrent);
			} else {
				
				SpiritGwtApplicationAccess.get().log().debug("hasValueChanged: Is the same!");
			}
			;
		}
		
		SpiritGwtApplicationAccess.get().log().debug("hasValueChanged: " + valueHasChanged);

		return valueHasChanged;
	}

	/**
	 * Builds depth first, adding each split under parent, or as a root item when parent is null.
	 * Segments are attached and mapped only for splits that have no child splits.
	 */
	protected void addIndexAndSegments(List<STLIndexSplit> stlIndexSplits, IndexSegmentTreeItem<STLIndexSplit> parent, int counter) {

		for (STLIndexSplit currentIndexSplit : stlIndexSplits) {

			// Split items get an empty status, so their label shows just the split name with no
			// status style.
			IndexSegmentTreeItem<STLIndexSplit> treeItemIndexSplit = new IndexSegmentTreeItem<STLIndexSplit>(currentIndexSplit, currentIndexSplit.getSplitName(), "");

			if (parent == null) {

				addItem(treeItemIndexSplit);
			}
			else {
				parent.addItem(treeItemIndexSplit);
			}

			if (currentIndexSplit.getChilds().size() == 0) {

				for (STLSegmentInfo currentSegmentInfo : currentIndexSplit.getSegInfos()) {

					IndexSegmentTreeItem<STLSegmentInfo> treeItemSegmentInfo = new IndexSegmentTreeItem<STLSegmentInfo>(currentSegmentInfo, currentSegmentInfo.getSegName(), currentSegmentInfo.getSegState());

					segmentInfoToTreeItemMapping.put(currentSegmentInfo, treeItemSegmentInfo);

					treeItemIndexSplit.addItem(treeItemSegmentInfo);
				}
			}

			// For a split without children the recursion gets an empty list and adds nothing.
			addIndexAndSegments(currentIndexSplit.getChilds(), treeItemIndexSplit, counter + 1);
		}
	}

	/**
	 * Reads the map instead of walking the tree, so the list follows HashMap order rather than
	 * tree order. It is empty when nothing is checked or the tree is empty.
	 */
	public ArrayList<STLSegmentInfo> getSelected() {

		ArrayList<STLSegmentInfo> selectedSegmentInfos = new ArrayList<STLSegmentInfo>();

		for (IndexSegmentTreeItem<STLSegmentInfo> currentTreeItem : segmentInfoToTreeItemMapping.values()) {

			if (currentTreeItem.isIndexTreeItemSelected()) {

				selectedSegmentInfos.add(currentTreeItem.data);
			}
		}

		return selectedSegmentInfos;
	}

	/**
	 * Depth-first walk under one split that adds checked leaves in tree order. Any child that is
	 * not a segment is cast to a split item and descended into.
	 */
	protected void collectSelected(ArrayList<STLSegmentInfo> selectedSegmentInfos, IndexSegmentTreeItem<STLIndexSplit> treeItemIndexSplit) {

		int childrenCount = treeItemIndexSplit.getChildCount();

		for (int j = 0; j < childrenCount; j++) {

			IndexSegmentTreeItem<?> childTreeItem = (IndexSegmentTreeItem<?>) treeItemIndexSplit.getChild(j);

			if (childTreeItem.data instanceof STLSegmentInfo) {

				if (childTreeItem.check.getValue()) {

					selectedSegmentInfos.add((STLSegmentInfo) childTreeItem.data);
				}
			}
			else {

				collectSelected(selectedSegmentInfos, (IndexSegmentTreeItem<STLIndexSplit>) childTreeItem);
			}
		}
	}

	public void setSelected(ArrayList<STLSegmentInfo> segmentInfosToSelect, boolean fireChangeEvent, boolean keepOldSelected) {
		
		SpiritGwtApplicationAccess.get().log().debug("setSelected: " + (segmentInfosToSelect != null ? segmentInfosToSelect.size() : 0));

		// A null or empty list changes nothing: no leaf is cleared and no handler is called, even
		// with keepOldSelected false.
		if (segmentInfosToSelect != null && !segmentInfosToSelect.isEmpty()) {
			
			// The copy shrinks as matches are found, so later leaves search fewer entries. The
			// caller's list also loses one occurrence per matched leaf, so on return it holds the
			// entries that matched no leaf.
			ArrayList<STLSegmentInfo> segmentInfos = new ArrayList<STLSegmentInfo>(segmentInfosToSelect);
			
			SpiritGwtApplicationAccess.get().log().debug("segmentInfosCopy: " + segmentInfos.size());

			boolean valuesHaveChanged = false;
			
			// These dates only format times for the debug log. The times are parsed with
			// Long.parseLong, so a non-numeric start or end string throws NumberFormatException.
			Date dateToPrintStartData = new Date();
			Date dateToPrintEndData = new Date();
			Date dateToPrintStartSeg = new Date();
			Date dateToPrintEndSeg = new Date();
			
			SpiritGwtApplicationAccess.get().log().debug("segmentInfoToTreeItemMapping: " + segmentInfoToTreeItemMapping.size());
			SpiritGwtApplicationAccess.get().log().debug("segmentInfoToTreeItemMapping-keySet: " + segmentInfoToTreeItemMapping.keySet().size());
			for (STLSegmentInfo currentMappedSegmentInfo : segmentInfoToTreeItemMapping.keySet()) {

				IndexSegmentTreeItem<STLSegmentInfo> currentTreeItem = segmentInfoToTreeItemMapping.get(currentMappedSegmentInfo);

				// Clearing happens leaf by leaf just before that leaf is searched for, so a leaf
				// found in the list ends checked in both modes.
				if (!keepOldSelected) {

					currentTreeItem.manuallySelect(false);
				}
				
				dateToPrintStartData.setTime(Long.parseLong(currentMappedSegmentInfo.getSegStartTime()));
				dateToPrintEndData.setTime(Long.parseLong(currentMappedSegmentInfo.getSegEndTime()));

				Iterator<STLSegmentInfo> segmentInfoIterator = segmentInfos.iterator();
				SpiritGwtApplicationAccess.get().log().debug("segmentInfosOriginal: " + segmentInfosToSelect.size());
				SpiritGwtApplicationAccess.get().log().debug("segmentInfosCopy-iterator: " + segmentInfos.size());
				while (segmentInfoIterator.hasNext()) {
					
					STLSegmentInfo currentSegmentInfoToSelect = segmentInfoIterator.next();
					
					dateToPrintStartSeg.setTime(Long.parseLong(currentSegmentInfoToSelect.getSegStartTime()));
					dateToPrintEndSeg.setTime(Long.parseLong(currentSegmentInfoToSelect.getSegEndTime()));
					SpiritGwtApplicationAccess.get().log().debug("Compare for selection-treeitem: " + dateToPrintStartData.toLocaleString() + " || " + dateToPrintEndData.toLocaleString());
					SpiritGwtApplicationAccess.get().log().debug("Compare for selection-segment: " + dateToPrintStartSeg.toLocaleString() + " || " + dateToPrintEndSeg.toLocaleString());

					// Equality, not identity, decides the match. The loop breaks after the first
					// equal entry because map keys are distinct.
					if (currentSegmentInfoToSelect.equals(currentMappedSegmentInfo)) {
						
						SpiritGwtApplicationAccess.get().log().debug("Selected!");

						currentTreeItem.manuallySelect(true);

						segmentInfoIterator.remove();
						segmentInfosToSelect.remove(currentSegmentInfoToSelect);
						
						SpiritGwtApplicationAccess.get().log().debug("segmentInfosCopy-segmentInfoIterator.remove(): " + segmentInfos.size());
						SpiritGwtApplicationAccess.get().log().debug("segmentInfos.remove(): " + segmentInfosToSelect.size());

						break;
					}
				}
			}

			// Called even when no event is wanted, so the baseline is updated and these changes
			// are not reported again later.
			valuesHaveChanged = hasValueChanged();

			if (valuesHaveChanged && fireChangeEvent) {
				
				SpiritGwtApplicationAccess.get().log().debug("IndexSegmentsTree: Calling SelectionChangeHandler");
	
				if (selectionChangeHandler != null) {
	
					selectionChangeHandler.onSelectionChange(null);
				}
			}
		}
		else
		{
			SpiritGwtApplicationAccess.get().log().debug("setSelected: Given list to select STLSegmentInfo is empty -> doing nothing");
		}
	}

	/**
	 * Walks the tree under one split instead of the map, and neither updates the baseline nor
	 * notifies. Each level works on its own copy and passes that copy down, so matches in nested
	 * splits are removed from this level's copy, not from the caller's list.
	 */
	protected void collectToSelect(ArrayList<STLSegmentInfo> segmentInfosToSelect, IndexSegmentTreeItem<STLIndexSplit> treeItemIndexSplit, boolean keepOldSelected) {

		SpiritGwtApplicationAccess.get().log().debug("collectToSelect-: " + treeItemIndexSplit.getText());
		SpiritGwtApplicationAccess.get().log().debug("collectToSelect: " + segmentInfosToSelect.size());
		
		
		
		Date dateToPrintStartData = new Date();
		Date dateToPrintEndData = new Date();
		Date dateToPrintStartSeg = new Date();
		Date dateToPrintEndSeg = new Date();
		
		
		ArrayList<STLSegmentInfo> segmentInfos = new ArrayList<STLSegmentInfo>(segmentInfosToSelect);
		SpiritGwtApplicationAccess.get().log().debug("segmentInfosCopy: " + segmentInfos.size());

		int childrenCount = treeItemIndexSplit.getChildCount();

		for (int j = 0; j < childrenCount; j++) {

			IndexSegmentTreeItem<?> childTreeItem = (IndexSegmentTreeItem<?>) treeItemIndexSplit.getChild(j);
			
			SpiritGwtApplicationAccess.get().log().debug("childTreeItem-: " + childTreeItem.getText());

			if (childTreeItem.data instanceof STLSegmentInfo) {

				IndexSegmentTreeItem<STLSegmentInfo> childTreeItemSegmentInfo = (IndexSegmentTreeItem<STLSegmentInfo>) childTreeItem;

				STLSegmentInfo dataAsSegmentInfo = (STLSegmentInfo) childTreeItem.data;
				
				dateToPrintStartData.setTime(Long.parseLong(dataAsSegmentInfo.getSegStartTime()));
				dateToPrintEndData.setTime(Long.parseLong(dataAsSegmentInfo.getSegEndTime()));

				Iterator<STLSegmentInfo> segmentInfoIterator = segmentInfos.iterator();
				
				while (segmentInfoIterator.hasNext()) {
					
					STLSegmentInfo currentSegmentInfo = segmentInfoIterator.next();
					
					dateToPrintStartSeg.setTime(Long.parseLong(currentSegmentInfo.getSegStartTime()));
					dateToPrintEndSeg.setTime(Long.parseLong(currentSegmentInfo.getSegEndTime()));
					
					SpiritGwtApplicationAccess.get().log().debug("Compare for selection-treeitem: " + dateToPrintStartData.toLocaleString() + " || " + dateToPrintEndData.toLocaleString());
					SpiritGwtApplicationAccess.get().log().debug("Compare for selection-segment: " + dateToPrintStartSeg.toLocaleString() + " || " + dateToPrintEndSeg.toLocaleString());

					if (dataAsSegmentInfo.equals(currentSegmentInfo)) {
						
						SpiritGwtApplicationAccess.get().log().debug("Selected!");

						childTreeItemSegmentInfo.manuallySelect(true);

						segmentInfoIterator.remove();
						segmentInfosToSelect.remove(currentSegmentInfo);
						
						SpiritGwtApplicationAccess.get().log().debug("segmentInfosCopy-segmentInfoIterator.remove(): " + segmentInfos.size());
						SpiritGwtApplicationAccess.get().log().debug("segmentInfos.remove(): " + segmentInfosToSelect.size());

						break;
					} else {

						// With keepOldSelected false, a leaf is cleared once for each non-matching
						// entry scanned before its match, then checked if a match follows.
						// Example: with copy [A, B] and leaf B, A clears it and B checks it. If
						// the copy is empty the loop does not run and the leaf keeps its state.
						if (!keepOldSelected) {
							SpiritGwtApplicationAccess.get().log().debug("Deselected!");
							childTreeItemSegmentInfo.manuallySelect(false);
						}
					}
				}
			}
			else {

				collectToSelect(segmentInfos, (IndexSegmentTreeItem<STLIndexSplit>) childTreeItem, keepOldSelected);
			}
		}
	}

	/**
	 * Updates index tree
	 * 
	 * @param stlIndexSplits
	 */
	public void updateIndexTree(List<STLIndexSplit> stlIndexSplits) {

		SpiritGwtApplicationAccess.get().log().trace("updateIndexTree");

		// Emptying the old map makes the next hasValueChanged report every leaf as changed.
		clearSegmentInfos();

		// Any exception while building is dropped. Items added before it stay in the tree and in
		// the map.
		try {
			
			addIndexAndSegments(stlIndexSplits, null, 0);
			
		}
		catch (Exception e) {

		}

		int treeItemCount = getItemCount();

		// Select top level by default, if any
		if (treeItemCount > 0) {

			IndexSegmentTreeItem<STLIndexSplit> firstIndexSegmentTreeItem = (IndexSegmentTreeItem<STLIndexSplit>) getItem(0);

			// Checks the first root split and, with no child limit, every item below it. The
			// handler is then called without consulting hasValueChanged.
			firstIndexSegmentTreeItem.handleSelected(true, false, false, Integer.MAX_VALUE);

			if (selectionChangeHandler != null) {

				selectionChangeHandler.onSelectionChange(null);
			}
		}
	}

	public void addIndexSegmentsSelectionChangeHandler(SelectionChangeEvent.Handler selectionChangeHandler) {

		this.selectionChangeHandler = selectionChangeHandler;
	}

	/**
	 * A tree item whose widget is a label plus a checkbox, carrying its split or segment in data.
	 * The checkbox value is the item's selection state.
	 */
	class IndexSegmentTreeItem<A> extends TreeItem {

		final HorizontalPanel horizontalPanel = new HorizontalPanel();

		/**
		 * handleSelected's check.setValue(b) autoboxes to this overload, so programmatic changes
		 * also toggle the selected style.
		 */
		private CheckBox check = new CheckBox("  ") {

			@Override
			public void setValue(Boolean value) {
				super.setValue(value);

				if (value) {
					horizontalPanel.addStyleName(resources.css().indexSegmentsTreeItemSelected());
				}
				else {
					horizontalPanel.removeStyleName(resources.css().indexSegmentsTreeItemSelected());
				}
			};
		};

		private Label labelText = new Label();

		A data = null;

		private boolean isZipped = false;

		/**
		 * status is compared case-insensitively with three values, and any other value leaves the
		 * label unstyled. Example: name "seg1" with status "zipped" gives "seg1 (zipped)" with the
		 * zipped style.
		 */
		public IndexSegmentTreeItem(A data, String name, String status) {

			this.data = data;

			labelText.removeStyleName(resources.css().indexSegmentsTreeItemStatusZipped());
			labelText.removeStyleName(resources.css().indexSegmentsTreeItemStatusWrite());
			labelText.removeStyleName(resources.css().indexSegmentsTreeItemStatusReadOnly());

			if (status.equalsIgnoreCase("zipped")) {
				isZipped = true;
				labelText.addStyleName(resources.css().indexSegmentsTreeItemStatusZipped());
			}
			else if (status.equalsIgnoreCase("write")) {
				labelText.addStyleName(resources.css().indexSegmentsTreeItemStatusWrite());
			}
			else if (status.equalsIgnoreCase("readonly")) {
				labelText.addStyleName(resources.css().indexSegmentsTreeItemStatusReadOnly());
			}

			labelText.setText(name + ((status != null && status.length() > 0) ? " (" + status + ")" : ""));

			horizontalPanel.add(labelText);

			labelText.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {

					// Toggles from the current check state. setValue(Boolean) fires no
					// ValueChangeEvent, so only this handler notifies for a label click.
					boolean val = !check.getValue();

					handleSelected(val, false, false, Integer.MAX_VALUE);

					if (selectionChangeHandler != null) {

						selectionChangeHandler.onSelectionChange(null);
					}
				}
			});

			labelText.getElement().getStyle().setMarginRight(5, Style.Unit.PX);

			check.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

				@Override
				public void onValueChange(ValueChangeEvent<Boolean> event) {

					// The checkbox already holds the new value, so it is not set again
					handleSelected(event.getValue(), false, true, Integer.MAX_VALUE);

					if (selectionChangeHandler != null) {

						selectionChangeHandler.onSelectionChange(null);
					}
				}
			});

			horizontalPanel.add(check);

			setWidget(horizontalPanel);
		}

		/**
		 * Returns the label text, status suffix included, because the item's content is a widget
		 * rather than plain text.
		 */
		public String getText() {
			return labelText.getText();
		}

		public boolean isIndexTreeItemSelected() {

			return check.getValue();
		}

		/**
		 * Same path as a label click, but the handler is not notified.
		 */
		protected void manuallySelect(boolean isSelected) {

			boolean val = isSelected;

			handleSelected(val, false, false, Integer.MAX_VALUE);
		}

		/**
		 * b is the new state. isParentCall true stops the downward cascade, so the upward walk
		 * never touches siblings. valueChangedTriggered skips setValue when the checkbox already
		 * holds the value, and maxSelectChilds caps how many children are checked.
		 */
		protected void handleSelected(boolean b, boolean isParentCall, boolean valueChangedTriggered, int maxSelectChilds) {

			if (!valueChangedTriggered) {

				check.setValue(b);
			}

			// Set here as well, so the style still follows when setValue was skipped.
			if (b) {

				horizontalPanel.addStyleName(resources.css().indexSegmentsTreeItemSelected());
			}
			else {

				horizontalPanel.removeStyleName(resources.css().indexSegmentsTreeItemSelected());
			}

			// Every item in this tree is an IndexSegmentTreeItem, so the cast holds. The result is
			// null for root items.
			IndexSegmentTreeItem<?> parent = (IndexSegmentTreeItem<?>) getParentItem();

			if (parent != null) {

				// On clear, the parent stays checked if any sibling is still checked. Example:
				// children [this = false, next = true] leave the parent true, and the loop stops
				// at the first checked child.
				if (!b) {

					int cnt = parent.getChildCount();

					boolean oneChildTrue = false;

					for (int i = 0; i < cnt; i++) {

						oneChildTrue = ((IndexSegmentTreeItem<?>) parent.getChild(i)).check.getValue();

						if (oneChildTrue) {

							break;
						}
					}

					parent.handleSelected(oneChildTrue, true, false, maxSelectChilds);
				}
				else {

					// On check, every ancestor is checked in turn through the isParentCall chain.
					parent.handleSelected(b, true, false, maxSelectChilds);
				}
			}

			// Cascades to the children. Example: with maxSelectChilds 2 and five children,
			// checking sets only the first two and their subtrees, while clearing ignores the cap.
			// Each child recomputes this item again, so during a clear it is briefly re-checked
			// and ends cleared when its last child is cleared.
			if (!isParentCall) {

				int cnt = getChildCount();

				for (int i = 0; i < cnt; i++) {

					if (b && i >= maxSelectChilds) {

						break;
					}

					((IndexSegmentTreeItem<?>) getChild(i)).handleSelected(b, false, false, maxSelectChilds);
				}
			}
		}
	}
};
