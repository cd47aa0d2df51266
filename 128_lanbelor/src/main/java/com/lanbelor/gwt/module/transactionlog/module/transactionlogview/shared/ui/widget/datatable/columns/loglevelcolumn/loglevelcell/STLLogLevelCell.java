/*
 * Renders one icon with a title for each log level stored in a row's multi-valued "LV" tag,
 * looking up each numeric level in the shared STLLogLevelManager. A row with no levels shows the
 * level for -1 instead, and a null row shows nothing.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.loglevelcolumn.loglevelcell;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.uibinder.client.UiRenderer;
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.STLLogLevelManager;
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.loglevel.LogLevel;
import com.lanbelor.translog.query.obj.STLDto;

/**
 * This cell renders a transaction log level
 * 
 *
 */
public class STLLogLevelCell extends AbstractCell<STLDto> {
	
	interface STLLogLevelCellUiRenderer extends UiRenderer {

		void render(SafeHtmlBuilder sb, ImageResource imageResource, String title);

	}

	private static STLLogLevelCellUiRenderer renderer = GWT.create(STLLogLevelCellUiRenderer.class);
	
	/**
	 * Taken from STLLogLevelManager.get() when each cell is constructed.
	 */
	STLLogLevelManager logLevelManager = STLLogLevelManager.get();
	
	public STLLogLevelCell() {
		super();
	}

	@Override
	public void render(Context context, STLDto value, SafeHtmlBuilder sb) {

		String[] logLevels;
		String currentLogLevel;
		LogLevel logLevel;
		int i;

		if(value != null){
			logLevels = value.getMultiTag("LV");
			if(logLevels != null && logLevels.length > 0){
				for (i = 0; i < logLevels.length; i++) {
					currentLogLevel = logLevels[i];
					if(currentLogLevel != null){
						// Each entry must be a decimal integer string, or Integer.parseInt throws
						// NumberFormatException; an entry "3", for example, renders the icon and
						// text of level 3. Null entries are skipped.
						logLevel = logLevelManager.getLogLevel(Integer.parseInt(currentLogLevel));
						renderer.render(sb, logLevel.getImageResource(), logLevel.getString());
					}
				}
			}else{
				// Used when the tag is missing or holds no values.
				logLevel = logLevelManager.getLogLevel(-1);
				renderer.render(sb, logLevel.getImageResource(), logLevel.getString());
			}
		}
	}

}
