/*
 * Menu entry widget that displays a module through NavigationItemCell and navigates to the
 * module's history token when clicked. An optional extra click handler is registered before the
 * navigation handler. Selection is kept in a flag and shown by swapping between a selected and an
 * unselected style name. The two base style names set in the constructor stay in place throughout.
 */
package com.lanbelor.patientportal.application.client.gui.widget.navigationpanel;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.cellview.client.CellWidget;
import com.google.gwt.user.client.History;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.resources.ResourcesFactoryGwtModuleBase;

public class NavigationItemCellWidget extends CellWidget<Module<?>> implements
		MenuItem {

	protected Module<?> module;

	protected boolean isSelected = false;

	protected static ResourcesFactoryGwtModuleBase resourcesFactory = GWT
			.create(ResourcesFactoryGwtModuleBase.class);

	/**
	 * The convenience constructors delegate to the four-argument one, supplying a fresh
	 * NavigationItemCell and/or a null click handler.
	 */
	public NavigationItemCellWidget(Module<?> initialValue) {
		this(new NavigationItemCell(), initialValue);
	}
	public NavigationItemCellWidget(Module<?> initialValue, ClickHandler clickHandler) {
		this(new NavigationItemCell(), initialValue, clickHandler);
	}

	public NavigationItemCellWidget(Cell<Module<?>> cell, Module<?> initialValue) {
		this(cell, initialValue, null);
	}
	/**
	 * initialValue is both the value the cell renders and the module used as the navigation
	 * target.
	 */
	public NavigationItemCellWidget(Cell<Module<?>> cell, Module<?> initialValue, ClickHandler clickHandler) {
		super(cell, initialValue);
		this.module = initialValue;
		setStyleName("navigationItemLayout");
		addStyleName("navigationItemCellLayout");

		// A null handler is skipped, so only the navigation handler is attached.
		if (clickHandler != null) {
			addHandler(clickHandler, ClickEvent.getType());
		}

		addHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Reads the field at click time, so a later setModule changes where the click
				// navigates; the cell still renders the initial module, because setModule does not
				// update the cell value.
				History.newItem(module.getId());
			}
		}, ClickEvent.getType());

		addHandler(new MouseOverHandler() {

			@Override
			public void onMouseOver(MouseOverEvent event) {
			}
		}, MouseOverEvent.getType());

		addHandler(new MouseOutHandler() {

			@Override
			public void onMouseOut(MouseOutEvent event) {
			}
		}, MouseOutEvent.getType());
	}

	/**
	 * Removing the opposite style first leaves exactly one of the two design classes on the
	 * element; before the first call neither is present.
	 */
	@Override
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		if (this.isSelected) {
			removeStyleName("navigationItemUnselectedDesign");
			addStyleName("navigationItemSelectedDesign");
		} else {
			removeStyleName("navigationItemSelectedDesign");
			addStyleName("navigationItemUnselectedDesign");
		}
	}

	@Override
	public boolean isSelected() {
		return this.isSelected;
	}

	@Override
	public void setModule(Module<?> module) {
		this.module = module;
	}

	@Override
	public Module<?> getModule() {
		return this.module;
	}
}
