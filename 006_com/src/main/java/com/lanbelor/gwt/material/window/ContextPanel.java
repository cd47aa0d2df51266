/*
 * Lays out a widget inside a Material row with an optional icon column, using a UiBinder template
 * that fills the four UiField members. The constructor sets the icon, or, when no icon type is
 * given, removes the icon column and the row padding. add appends widgets to the context column,
 * and get returns that column. Language changes are passed on only to the first widget in that
 * column.
 */
package com.lanbelor.gwt.material.window;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialRow;

public class ContextPanel extends Composite implements LanguageListener {
	interface ConsultationStatusFilterUiBinder extends UiBinder<IsWidget, ContextPanel> {
	}

	private static ConsultationStatusFilterUiBinder uiBinder = GWT.create(ConsultationStatusFilterUiBinder.class);

	@UiField protected
	MaterialRow		contextRow = null;
	
	@UiField protected
	MaterialColumn	iconColumn = null;
	
	@UiField protected	
	MaterialIcon	iconContext = null;

	@UiField protected
	MaterialColumn	context = null;
	
	public ContextPanel(IconType contextIconType, Widget contextWidget) {
		// initWidget has to run first, because createAndBindUi is what fills the UiField members
		// used below.
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		if (contextIconType == null) {
			contextRow.setPadding(0.0);
			iconColumn.removeFromParent();
		} else {
			iconContext.setIconType(contextIconType);
		}
		if (contextWidget != null) {
			add(contextWidget);
		}
		
	}

	public void add(Widget widget) {
		context.add(widget);		
	}
	
	public MaterialColumn get() {
		return context;
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if (languageEvent == null) {
			return;
		}
		if (context.getWidgetCount() == 0) {
			return;
		}
		// Only index 0 is checked, so widgets added after the first never receive the event.
		if (context.getWidget(0) instanceof LanguageListener) {
			((LanguageListener) context.getWidget(0)).onLanguageChange(languageEvent);
		}
	}
}
