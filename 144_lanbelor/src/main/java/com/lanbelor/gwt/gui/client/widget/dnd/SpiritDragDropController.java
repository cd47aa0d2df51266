package com.lanbelor.gwt.gui.client.widget.dnd;

import java.util.ArrayList;
import java.util.List;

/**
 * SpiritDragDropController controls the <b>Re</b>-Drag-and-Droppable state for
 * an arbitrary amount of <b>Re</b>-Draggable and -Droppable elements and adds a
 * listener for drop action completion.
 * 
 * @see	SpiritDragObject, SpiritDragDropObject, SpiritDragObject,
 * 		SpiritDropControlListener, SpiritDropObjectListener
 */
public class SpiritDragDropController
{
	/**
	 * Drop zones checked on every move, in insertion order. The first that overlaps the dragged
	 * object wins, so order sets priority.
	 */
	private List<SpiritDragDropObjectWrapper> targets = new ArrayList<SpiritDragDropObjectWrapper>();
	/**
	 * Notified only when an object is released over a drop zone. Drops with no target never reach
	 * these listeners.
	 */
	private List<SpiritDropControlListener> listener = new ArrayList<SpiritDropControlListener>();
	
	/**
	 * Add a draggable object that should be controled.
	 *  
	 * @param src		The move-able object
	 */
	public void addDragObject(SpiritDragObject src) {
		// Each registered drag object gets its own anonymous listener. Calling this twice for the
		// same object makes every move and drop be handled twice.
		src.addDragObjectListener(new SpiritDragObjectListener() {
			
			public void onDrag(SpiritDragObject source) {}

			// Hit-testing runs on every mouse move during a drag. This keeps the source's drop
			// target current by the time onDrop fires.
			public void onMove(SpiritDragObject source) {
				calculateDropzone(source);
			}

			public void onDrop(SpiritDragObject source) {
				// Test, if the object is somewhere in the drop target.
				if(source.getDropTarget() == null) {
					// The object was released outside every zone, so it goes back to its start
					// position and no drop listener is told.
					source.resetToStartPosition();
					return;
				}
				
				// Notify the listener
				for(int i = 0; i < listener.size(); i++)
					listener.get(i).onDrop(source, source.getDropTarget());
			}
			
			public void onClick(SpiritDragObject source) {}
			});
	}
	
	/**
	 * Clears all drop objects. Useful, if the drag-drop-mode is deleted since the
	 * dragged objects do not work without a drop destination
	 */
	public void clearDropObjects() {
		// Only the zone list is cleared. Styles already set on the zones and drop targets already
		// held by drag objects stay as they are.
		this.targets.clear();
	}
	
	/**
	 * Add a droppable object that should be controled.
	 *  
	 * @param target	The drop-able object
	 */
	public void addDropObject(SpiritDropObject target) {
		// Stored as the common wrapper type. calculateDropzone tells the kinds apart again with
		// instanceof to fire onEnter and onLeave.
		targets.add(target);
	}
	
	/**
	 * Add a droppable object that should be controled.
	 *  
	 * @param target	The drop-able object
	 */
	public void addDropObject(SpiritDragDropObject target) {
		// A drag-drop object can be both dragged and a drop zone, so the same instance may also be
		// passed to addDragObject.
		targets.add(target);
	}
	
	/**
	 * Adds a listener that keeps track of right dropping
	 * 
	 * @param drop_listener
	 */
	public void addDropControlListener(SpiritDropControlListener drop_listener) {
		this.listener.add(drop_listener);
	}

	/**
	 * Removes a listener.
	 * 
	 * @param drop_listener
	 */
	public void removeDropControlListener(SpiritDropControlListener drop_listener) {
		this.listener.remove(drop_listener);
	}

	/**
	 * Calculates if the source container is currently in a drop-zone. <br><br>
	 * Basically checks the x- and y-positions of the source- and all targets.
	 * <br><br>
	 * <strong> Note: only one drop-zone at a time is supported. </strong> <br>
	 * If more are available, the first valid target is used.
	 * 
	 * @param source	The source / movable object
	 */
	private void calculateDropzone(SpiritDragObject source) {
		
		// Once a zone matches, every later zone is only restyled and not hit-tested. Its onLeave
		// does not fire and the source's drop target is not touched.
		boolean dropzone_found = false;
		
		// With no zones the loop does nothing, so the source's drop target keeps whatever value it
		// last had.
		for(int i = 0; i < targets.size(); i++) {
			// A zone before the match that missed has already fired its own onLeave, and reset the
			// source's drop target if it was that zone, inside the two-argument calculateDropzone.
			if(dropzone_found)
				// The first found drop-zone is used. The rest will be switched back to 
				// out-of-drop-zone state
				targets.get(i).setStyleName("dnd-outDropZone");
			else
				dropzone_found = calculateDropzone(source, targets.get(i));
		}
	}

	/**
	 * Calculates if the source-object is currently in a drop-zone. <br><br>
	 * Basically checks the x- and y-positions of the source- and this target.
	 * If they overlap, the target becomes the drop target of the source.
	 * Otherwise the drop target of the source is reset if it was this target,
	 * and the target is notified that the source has left.
	 * 
	 * @param source	The source / movable object
	 * @param target	A dropable object
	 *
	 * @return			true - source is on this target<br>
	 *          		false - otherwise 
	 */
	private boolean calculateDropzone(SpiritDragObject source, SpiritDragDropObjectWrapper target) {
		// Get all the sizes and positions of the object and the target
		int x = source.getAbsoluteLeft();
		// Positions are absolute page coordinates in pixels, for both the source and the target.
		int y = source.getAbsoluteTop();
		// Offset size includes border and padding. A zero-size source reduces the test to whether
		// its top-left point lies inside the target.
		int width = source.getOffsetWidth();
		int height = source.getOffsetHeight();
		
		// The source is on the target if one of its four corners lies inside the target,
		// or if the top or bottom edge of the target crosses the left or right edge of the source,
		// or if the two areas overlap at all
		if(	(target.getAbsoluteLeft() < x && target.getAbsoluteLeft() + target.getOffsetWidth() > x && target.getAbsoluteTop() < y && target.getAbsoluteTop() + target.getOffsetHeight() > y) ||
			(target.getAbsoluteLeft() < x + width && target.getAbsoluteLeft() + target.getOffsetWidth() > x + width && target.getAbsoluteTop() < y && target.getAbsoluteTop() + target.getOffsetHeight() > y) ||
			(target.getAbsoluteLeft() < x && target.getAbsoluteLeft() + target.getOffsetWidth() > x && target.getAbsoluteTop() < y + height && target.getAbsoluteTop() + target.getOffsetHeight() > y + height) ||
			(target.getAbsoluteLeft() < x + width && target.getAbsoluteLeft() + target.getOffsetWidth() > x + width && target.getAbsoluteTop() < y + height && target.getAbsoluteTop() + target.getOffsetHeight() > y + height) ||
			(target.getAbsoluteLeft() < x && target.getAbsoluteLeft() + target.getOffsetWidth() > x && target.getAbsoluteTop() > y && target.getAbsoluteTop() < y + height) ||
			(target.getAbsoluteLeft() < x + width && target.getAbsoluteLeft() + target.getOffsetWidth() > x + width && target.getAbsoluteTop() > y && target.getAbsoluteTop() < y + height) ||
			(target.getAbsoluteLeft() < x && target.getAbsoluteLeft() + target.getOffsetWidth() > x && target.getAbsoluteTop() + target.getOffsetHeight() > y && target.getAbsoluteTop() + target.getOffsetHeight() < y + height) ||
			(target.getAbsoluteLeft() < x + width && target.getAbsoluteLeft() + target.getOffsetWidth() > x + width && target.getAbsoluteTop() + target.getOffsetHeight() > y && target.getAbsoluteTop() + target.getOffsetHeight() < y + height) ||
			(target.getAbsoluteLeft() < x + width && target.getAbsoluteLeft() + target.getOffsetWidth() > x && target.getAbsoluteTop() < y + height && target.getAbsoluteTop() + target.getOffsetHeight() > y) ) {
			
			// The target is in range. If it differs from the current drop target,
			// notify the old target that the source has left and the new one that it has entered
			if(source.getDropTarget() == null) {
				// Entering from no target: only onEnter fires. SpiritDragDropObject is not a
				// SpiritDropObject subclass, so the two checks never both match.
				if(target instanceof SpiritDropObject)
					((SpiritDropObject)target).onEnter(source);
				else if(target instanceof SpiritDragDropObject)
					((SpiritDragDropObject)target).onEnter(source);
			}
			else {
				// The source is moving straight from one zone into another within the same move
				// event.
				SpiritDragDropObjectWrapper old_target = source.getDropTarget();
				// Same zone as before: no enter or leave fires, so listeners see one onEnter per
				// entry and not one per mouse move.
				if(!old_target.equals(target)) {
					if(old_target instanceof SpiritDropObject)
						((SpiritDropObject)old_target).onLeave(source);
					else if(old_target instanceof SpiritDragDropObject)
						((SpiritDragDropObject)old_target).onLeave(source);

					if(target instanceof SpiritDropObject)
						((SpiritDropObject)target).onEnter(source);
					else if(target instanceof SpiritDragDropObject)
						((SpiritDragDropObject)target).onEnter(source);
				}
			}

			// The drop zone is in range. Mark the area as the active drop-zone
			source.setDropTarget(target);
			// This style is cleared only by another hit-test pass or by resetToStartPosition.
			target.setStyleName("dnd-inDropZone");
			return true;
		}
		else {
			// A miss clears the source's target if it was this zone, and fires onLeave on this zone
			// even if the source was never inside it. Listeners may get onLeave without a matching onEnter.
			if(target.equals(source.getDropTarget()))
				source.resetDropTarget();
			if(target instanceof SpiritDropObject)
				((SpiritDropObject)target).onLeave(source);
			else if(target instanceof SpiritDragDropObject)
				((SpiritDragDropObject)target).onLeave(source);
			
			// The caller keeps testing later zones after a false result.
			return false;
		}
	}
}
