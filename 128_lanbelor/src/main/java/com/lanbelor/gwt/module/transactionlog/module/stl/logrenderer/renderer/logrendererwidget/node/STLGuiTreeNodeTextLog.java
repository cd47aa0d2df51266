/*
 * Tree node widget that shows a log-level icon before its text. It keeps that level at the lowest
 * non-negative level among itself and the entries added beneath it. Adding a child passes the
 * child's level to setLowestLogLevel. Any level change then refreshes the icon and tooltips and
 * calls the same method on a parent log node, so a low level climbs up the tree.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.node;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.STLLogLevelManager;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.STLGuiTreeTextLog;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.element.STLGuiTreeElementTextLog;

public class STLGuiTreeNodeTextLog extends STLGuiTreeNodeText implements STLGuiTreeTextLog {
	// members
	protected int logLevel = -1;
	protected Image imageLogLevel;
	protected STLLogLevelManager logLevelManager = STLLogLevelManager.get();

	public STLGuiTreeNodeTextLog( String text, int logLevel ) {
		super( text );
		setLogLevel( logLevel );
		// imageLogLevel is assigned only in initAdditional, so that hook must have run before this
		// line. The manager must also resolve the given level, including Integer.MAX_VALUE, to an
		// entry that has an image.
		imageLogLevel.setUrl( logLevelManager.getLogLevel( logLevel ).getImageResource().getSafeUri() );
		imageLogLevel.setSize( "14px", "14px" );
		imageLogLevel.getElement().getStyle().setMarginRight( 5.0D, Style.Unit.PX );
	}

	public STLGuiTreeNodeTextLog( String text ) {
		// Integer.MAX_VALUE acts as a starting level that any non-negative child level replaces.
		this( text, Integer.MAX_VALUE );
	}

	@Override
	protected void initAdditional() {
		super.initAdditional();
		logLevel = -1;
		imageLogLevel = new Image();
	}

	@Override
	protected void populateContentPanelAdditional() {
		addToContentPanel( imageLogLevel );
		addToContentPanel( labelText );
	}
	
	@Override
	public void addElement( Widget stlGuiElement ) {
		super.addElement( stlGuiElement );
		if ( stlGuiElement instanceof STLGuiTreeElementTextLog ) {
			setLowestLogLevel( ( ( STLGuiTreeElementTextLog ) stlGuiElement ).getLogLevel() );
		} else if ( stlGuiElement instanceof STLGuiTreeNodeTextLog ) {
			setLowestLogLevel( ( ( STLGuiTreeNodeTextLog ) stlGuiElement ).getLogLevel() );
		}
	}

	@Override
	public void setLogLevel( int logLevel ) {
		this.logLevel = logLevel;
		changedLogLevel( logLevel );
	}

	@Override
	public int getLogLevel() {
		return logLevel;
	}
	
	protected void changedLogLevel( int changedLogLevel ) {
		setImageLogLevel( changedLogLevel );
		setToolTip();
		informParentAboutLogLevel();
	}
	protected void setToolTip() {
		String logLevelName = logLevelManager.getLogLevel( getLogLevel() ).getString();
		labelText.setTitle( logLevelName );
		imageLogLevel.setTitle( logLevelName );
	}
	
	protected void setImageLogLevel( int logLevel ) {
		imageLogLevel.setUrl( logLevelManager.getLogLevel( getLogLevel() ).getImageResource().getSafeUri() );
	}
	
	public void setLowestLogLevel( int logLevel ) {
		// The level only ever moves down: a node at 3 that receives 1 switches to 1, while 5 or -1
		// leave it at 3.
		if ( logLevel > -1 && logLevel < getLogLevel() ) {
			setLogLevel( logLevel );
		}
	}
	
	protected void informParentAboutLogLevel() {
		if ( ( getParent() != null ) && ( getParent() instanceof STLGuiTreeNodeTextLog ) ) {
			( ( STLGuiTreeNodeTextLog ) getParent() ).setLowestLogLevel( getLogLevel() );
		}
	}
}
