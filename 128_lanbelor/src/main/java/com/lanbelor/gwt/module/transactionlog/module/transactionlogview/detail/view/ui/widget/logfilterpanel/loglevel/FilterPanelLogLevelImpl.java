/*
 * Renders one clickable image per log level from the log level manager and tracks which levels the
 * user has switched on. The constructor binds the UiBinder template before initFilteredLogLevels,
 * because the loop adds images to the bound panel. Selected names live in filteredLogLevels, which
 * getFilteredLogLevels returns directly rather than as a copy. reset clears that map and dims
 * every image in logLevelImages. Opacity shows the state: 0.3 means not selected and 1 means
 * selected.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.ui.widget.logfilterpanel.loglevel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.STLLogLevelManager;
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.loglevel.LogLevel;

import java.util.HashMap;

public class FilterPanelLogLevelImpl extends Composite implements FilterPanelLogLevel
{
	protected STLLogLevelManager    logLevelManager    = STLLogLevelManager.get();
	/**
	 * Only selected level names are keys and the value put is always true, so a key's presence,
	 * not its Boolean, carries the selection.
	 */
	protected HashMap<String, Boolean> filteredLogLevels = new HashMap<String, Boolean>();
	/**
	 * Keeps every created image by level name so reset can dim all of them.
	 */
	protected HashMap<String, Image>   logLevelImages    = new HashMap<String, Image>();

	@UiField protected FlowPanel panel;

	public FilterPanelLogLevelImpl()
	{
		initWidget( uiBinder.createAndBindUi( this ) );

		this.initFilteredLogLevels();
	}

	@Override
	public HashMap<String, Boolean> getFilteredLogLevels()
	{
		return this.filteredLogLevels;
	}

	protected void initFilteredLogLevels()
	{
		for ( final LogLevel currentLogLevel : this.logLevelManager.getLogLevels() )
		{
			final String logLevelName = currentLogLevel.getString();

			final Image imageLogLevel = new Image( currentLogLevel.getImageResource() );
			imageLogLevel.getElement().getStyle().setOpacity( 0.3 );
			// Stores the level name on the element so the click handler can read it back from the
			// image itself.
			imageLogLevel.getElement().setAttribute( "name", logLevelName );
			imageLogLevel.setTitle( logLevelName );
			imageLogLevel.addClickHandler( new ClickHandler()
			{
				@Override
				public void onClick( final ClickEvent event )
				{
					String logLevelName = imageLogLevel.getElement().getAttribute( "name" );

					System.out.println( "Clicked on LogLevelImage: " + logLevelName );

					// A null lookup means the level is not selected, so the click selects it;
					// otherwise the click deselects it. For example, the first click on a level
					// adds it with opacity 1 and a second click removes it and returns it to 0.3.
					Boolean selectedLogLevel = FilterPanelLogLevelImpl.this.filteredLogLevels.get( logLevelName );
					if ( selectedLogLevel != null )
					{
						FilterPanelLogLevelImpl.this.filteredLogLevels.remove( logLevelName );
						imageLogLevel.getElement().getStyle().setOpacity( 0.3 );
					}
					else
					{
						FilterPanelLogLevelImpl.this.filteredLogLevels.put( logLevelName, true );
						imageLogLevel.getElement().getStyle().setOpacity( 1 );
					}
				}
			} );

			this.logLevelImages.put( logLevelName, imageLogLevel );

			this.panel.add( imageLogLevel );
		}
	}

	@Override
	public void reset()
	{
		this.filteredLogLevels.clear();
		for ( Image currentImage : this.logLevelImages.values() )
		{
			currentImage.getElement().getStyle().setOpacity( 0.3 );
		}
	}


	private static FilterPanelLogLevelImplUiBinder uiBinder = GWT.create( FilterPanelLogLevelImplUiBinder.class );


	interface FilterPanelLogLevelImplUiBinder extends UiBinder<Widget, FilterPanelLogLevelImpl>
	{
	}

}
