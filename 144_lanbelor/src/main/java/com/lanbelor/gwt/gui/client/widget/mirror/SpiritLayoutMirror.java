package com.lanbelor.gwt.gui.client.widget.mirror;

import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.i18n.shared.DirectionEstimator;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;

public class SpiritLayoutMirror {

	private Direction direction = null;

	public SpiritLayoutMirror(Direction direction) {
		setDirection(direction);
	}

	/**
	 * Sets the direction
	 * 
	 * @param direction
	 *            direction to set
	 */
	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	/**
	 * Returns the current direction
	 * 
	 * @return current direction
	 */
	public Direction getDirection() {
		return direction;
	}

	/**
	 * Swaps bg_ltr and bg_rtl only when the primary style name starts with "bg_"; any other
	 * direction value leaves the styles untouched.
	 */
	private void changeStyle(Widget widget) {
		String style = widget.getStyleName();
		if (style.startsWith("bg_")) {
			// Throws NullPointerException if no direction has been set.
			if (direction.equals(Direction.RTL)) {
				widget.removeStyleName("bg_ltr");
				widget.addStyleName("bg_rtl");
			} else if (direction.equals(Direction.LTR)) {
				widget.removeStyleName("bg_rtl");
				widget.addStyleName("bg_ltr");
			}
		}
		style = widget.getStyleName();
	}

	/**
	 * Mirrors a vertical panel
	 * 
	 * @param vpanel
	 *            panel to mirror
	 */
	public void mirror(VerticalPanel vpanel) {

		// Children are mirrored before the panel's own style changes, but their order in the panel
		// is kept.
		int rows = vpanel.getWidgetCount();
		for (int i = 0; i < rows; i++) {
			mirror((Widget) vpanel.getWidget(i));
		}

		changeStyle(vpanel);
	}

	/**
	 * Mirrors a border panel
	 * 
	 * @param bpanel
	 *            the border panel to mirror
	 */
	public void mirror(SpiritBorderPanel bpanel) {
		// Only the single wrapped widget is mirrored; the border panel's own style is left as it
		// is.
		mirror((Widget) bpanel.getWidget());
	}

	/**
	 * Mirrors grid, switch columns with each other <br>
	 * the first row of the new grid is mirror of the first row of the old grid
	 * <br>
	 * each cell's horizontal alignment is mirrored; cells without one are
	 * aligned right for RTL <br>
	 * each cell's width will remain the same
	 * 
	 * @param grid
	 *            to mirror
	 * @return the mirrored grid
	 */
	public Grid mirror(Grid grid) {

		// Uses a temporary grid of the same size as a staging area, because cells cannot be
		// swapped in place without one overwriting the other.
		int rows = grid.getRowCount();
		int columns = grid.getColumnCount();
		Grid mirror = new Grid(rows, columns);

		changeStyle(grid);

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {

				Widget w = grid.getWidget(i, j);
				// Column j lands at columns - (j + 1); with 3 columns, 0 goes to 2, 1 stays at 1
				// and 2 goes to 0. Setting the widget here detaches it from the source grid.
				mirror.setWidget(i, columns - (j + 1), mirror(w));

				// set horizontalAlignment
				String hAlignment = getHorizontalAlignment(grid.getElement(), i, j);
				// Any align value other than left or right, such as "justify", becomes center.
				// Cells with no align get right alignment only for RTL.
				if ((hAlignment != null) && (hAlignment.length() != 0)) {
					if ("left".equals(hAlignment)) {
						mirror.getCellFormatter()
								.setHorizontalAlignment(i, columns - (j + 1), HasHorizontalAlignment.ALIGN_RIGHT);
					} else if ("right".equals(hAlignment)) {
						mirror.getCellFormatter()
								.setHorizontalAlignment(i, columns - (j + 1), HasHorizontalAlignment.ALIGN_LEFT);
					} else {
						mirror.getCellFormatter().setHorizontalAlignment(i, columns - (j + 1),
								HasHorizontalAlignment.ALIGN_CENTER);
					}
				} else if (direction.equals(Direction.RTL)) {
					mirror.getCellFormatter().setHorizontalAlignment(i, columns - (j + 1),
							HasHorizontalAlignment.ALIGN_RIGHT);
				}

				// set verticalAlignment
				String vAlignment = getVerticalAlignment(grid.getElement(), i, j);
				if ((vAlignment != null) && (vAlignment.length() != 0)) {
					if ("top".equals(vAlignment)) {
						mirror.getCellFormatter().setVerticalAlignment(i, columns - (j + 1),
								HasVerticalAlignment.ALIGN_TOP);
					} else if ("middle".equals(vAlignment)) {
						mirror.getCellFormatter().setVerticalAlignment(i, columns - (j + 1),
								HasVerticalAlignment.ALIGN_MIDDLE);
					} else {
						mirror.getCellFormatter().setVerticalAlignment(i, columns - (j + 1),
								HasVerticalAlignment.ALIGN_BOTTOM);
					}
				}

				// set width
				String width = getCellWidth(grid.getElement(), i, j);

				// set height
				String height = getCellHeight(grid.getElement(), i, j);

				// get style
				String style = getStyleName(grid.getElement(), i, j);

				// Width, height and cell class are copied unchanged so each column keeps its size
				// after it moves.
				mirror.getCellFormatter().setWidth(i, columns - (j + 1), width);
				mirror.getCellFormatter().setHeight(i, columns - (j + 1), height);
				mirror.getCellFormatter().setStyleName(i, columns - (j + 1), style);
			}
		}

		// The second pass copies the staged cells back into the original grid, so callers keep
		// their reference and its place in the parent.
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				grid.setWidget(i, j, mirror.getWidget(i, j));

				// set horizontalAlignment
				String hAlignment = getHorizontalAlignment(mirror.getElement(), i, j);
				// The swap already happened in the first pass, so values are copied as they are;
				// unknown values are skipped rather than centered.
				if (hAlignment != null) {
					if ("left".equals(hAlignment)) {
						grid.getCellFormatter().setHorizontalAlignment(i, j, HasHorizontalAlignment.ALIGN_LEFT);
					} else if ("right".equals(hAlignment)) {
						grid.getCellFormatter().setHorizontalAlignment(i, j, HasHorizontalAlignment.ALIGN_RIGHT);
					} else if ("center".equals(hAlignment)) {
						grid.getCellFormatter().setHorizontalAlignment(i, j, HasHorizontalAlignment.ALIGN_CENTER);
					} else if (hAlignment.length() == 0) {
						DOM.setElementProperty(getCellElement(grid.getElement(), i, j), "align", "");
					}
				}

				// set verticalAlignment
				String vAlignment = getVerticalAlignment(mirror.getElement(), i, j);
				if ((vAlignment != null) && (vAlignment.length() != 0)) {
					if ("top".equals(vAlignment)) {
						grid.getCellFormatter().setVerticalAlignment(i, j, HasVerticalAlignment.ALIGN_TOP);
					} else if ("middle".equals(vAlignment)) {
						grid.getCellFormatter().setVerticalAlignment(i, j, HasVerticalAlignment.ALIGN_MIDDLE);
					} else if ("bottom".equals(vAlignment)) {
						grid.getCellFormatter().setVerticalAlignment(i, j, HasVerticalAlignment.ALIGN_BOTTOM);
					}
				}

				// set width
				String width = getCellWidth(mirror.getElement(), i, j);

				// set height
				String height = getCellHeight(mirror.getElement(), i, j);

				// get style
				String style = getStyleName(mirror.getElement(), i, j);

				grid.getCellFormatter().setWidth(i, j, width);
				grid.getCellFormatter().setHeight(i, j, height);
				grid.getCellFormatter().setStyleName(i, j, style);
			}
		}
		// Returns the same grid instance that was passed in, not the staging grid.
		return grid;
	}

	/**
	 * Mirrors the given widget
	 * 
	 * @param widget
	 *            to mirror
	 * @return mirrored widget
	 */
	public Widget mirror(Widget widget) {

		// Order matters: a widget implementing CustomLayoutMirror is handled only by itself, even
		// if it is also a Grid or Label.
		if (widget instanceof CustomLayoutMirror) {
			((CustomLayoutMirror) widget).mirror(getDirection());
		} else if (widget instanceof Grid) {

			// The result is the same object as the argument, so the reassignment does not replace
			// the widget.
			widget = mirror((Grid) widget);

		} else if (widget instanceof SpiritBorderPanel) {

			mirror(((SpiritBorderPanel) widget).getWidget());

		} else if (widget instanceof VerticalPanel) {

			mirror((VerticalPanel) widget);

		} else if (widget instanceof Label) {

			// get label's width
			String width = getWidth(((Label) widget).getElement());

			// For RTL, a label with no width or 100% width is shrunk to width 1 with no wrapping,
			// so the text sizes to its content.
			if (getDirection().equals(Direction.RTL)) {
				if ((width == null) || (width.length() == 0)) {
					((Label) widget).setWidth("1");
					((Label) widget).setWordWrap(false);
				} else if (width.equals("100%")) {
					((Label) widget).setWidth("1");
					((Label) widget).setWordWrap(false);
				}
			} else {
				((Label) widget).setWordWrap(true);
				// For LTR, a width of 1 or 1px, as set by the RTL branch, is widened back to 100%
				// with wrapping on. This lets the two directions toggle each other.
				if ((width == null) || (width.length() == 0)) {
					((Label) widget).setWidth("100%");
				} else if (width.equals("1") || width.equals("1px")) {
					((Label) widget).setWidth("100%");
				}
			}

			((Label) widget).setDirectionEstimator(new DirectionEstimator() {
				// Reads the field each time it is called, so a later setDirection also changes how
				// the label is estimated.
				@Override
				public Direction estimateDirection(String content) {
					return direction;
				}
			});
		} else if (widget instanceof TextBox) {
			((TextBox) widget).setDirection(direction);
		} else if (widget instanceof ListBox) {

			Element listBox = ((ListBox) widget).getElement();
			// Sets the dir property from Direction.toString(), so the enum's string form must be a
			// value the browser accepts for dir.
			DOM.setElementProperty(listBox, "dir", direction.toString());

		} else if (widget instanceof CheckBox) {

			Element checkBox = ((CheckBox) widget).getElement();
			DOM.setElementProperty(checkBox, "dir", direction.toString());

		} else if (widget instanceof RadioButton) {

			Element radioButton = ((RadioButton) widget).getElement();
			DOM.setElementProperty(radioButton, "dir", direction.toString());

		}

		return widget;
	}

	////////////////////////////////////////////
	// get the element's horizontal alignment
	////////////////////////////////////////////
	private String getHorizontalAlignment(Element grid, int row, int column) {
		// Reads the legacy align attribute of the td. This can be an empty string when it is not
		// set.
		return DOM.getElementProperty(getCellElement(grid, row, column), "align");
	}

	/////////////////////////////////////////////
	// get the element's vertical alignment
	/////////////////////////////////////////////
	private String getVerticalAlignment(Element grid, int row, int column) {
		return DOM.getStyleAttribute(getCellElement(grid, row, column), "verticalAlign");
	}

	/////////////////////////////////////////////
	// get the element's width
	/////////////////////////////////////////////
	private String getWidth(Element element) {
		return DOM.getStyleAttribute(element, "width");
	}

	/////////////////////////////////////////////
	// get the element's height
	/////////////////////////////////////////////
	private String getHeight(Element element) {
		return DOM.getStyleAttribute(element, "height");
	}

	/////////////////////////////////////////////
	// get the element's style specifier
	/////////////////////////////////////////////
	private String getStyleName(Element grid, int row, int column) {
		return DOM.getElementProperty(getCellElement(grid, row, column), "className");
	}

	//////////////////////////////////////////////
	// get the cell's width
	//////////////////////////////////////////////
	private String getCellWidth(Element grid, int row, int column) {
		return DOM.getElementProperty(getCellElement(grid, row, column), "width");
	}

	/////////////////////////////////////////////
	// get the cell's height
	/////////////////////////////////////////////
	private String getCellHeight(Element grid, int row, int column) {
		return DOM.getElementProperty(getCellElement(grid, row, column), "height");
	}

	/**
	 * retrieves the cell element under grid given row & column
	 * 
	 * @param grid
	 *            grid to get cell element for
	 * @param row
	 *            row in grid
	 * @param column
	 *            column in row
	 * @return td element found under grid for given row & column
	 */
	private native Element getCellElement(Element grid, int row, int column)
	/*-{
		var tBodies = grid.tBodies;
		if (tBodies == null ||  tBodies.length == 0)
			return null;
		
		var rows = tBodies[0].rows;
		if (rows == null ||
			row < 0 ||
			row >= rows.length)
			return null;
	
		var cols = rows[row].cells;
		if (cols == null ||
			column < 0 ||
			column >= cols.length)
			return null;
		
		return cols[column];
	}-*/;

}
