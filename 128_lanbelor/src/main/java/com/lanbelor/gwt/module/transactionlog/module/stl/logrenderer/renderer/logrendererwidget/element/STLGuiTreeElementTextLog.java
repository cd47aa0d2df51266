/*
 * Label leaf tagged with a log level. Setting the level looks up that level in the shared
 * STLLogLevelManager. When the level has a color, the label is drawn with a solid left border in
 * that color, and the level's name becomes its tooltip.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.element;

import com.google.gwt.dom.client.Style;
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.STLLogLevelManager;
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.loglevel.LogLevel;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.STLGuiTreeTextLog;

public class STLGuiTreeElementTextLog extends STLGuiTreeElementText implements STLGuiTreeTextLog
{
    /**
     * -1 is the level passed by the one-argument constructor.
     */
    private int logLevel = -1;

    /**
     * Field initializers run after super(text) and before the constructor body, so the manager is
     * already set when the constructor calls setLogLevel.
     */
    protected STLLogLevelManager logLevelManager = STLLogLevelManager.get();

    @Override
    public void setLogLevel ( int logLevel )
    {
        this.logLevel = logLevel;

        // The manager must return a LogLevel for every value passed here, including the -1
        // default, or getColor throws.
        LogLevel log = logLevelManager.getLogLevel( logLevel );
        String logLevelColor = log.getColor();
        // With no color, neither border nor tooltip is touched, so styling from an earlier call
        // stays in place.
        if ( logLevelColor != null )
        {
            getElement().getStyle().setPaddingLeft( 3, Style.Unit.PX );
            getElement().getStyle().setProperty( "borderLeftStyle", "solid" );
            getElement().getStyle().setBorderColor( logLevelColor );

            setTitle( log.getString() );
        }
    }

    @Override
    public int getLogLevel()
    {
        return logLevel;
    }

    public STLGuiTreeElementTextLog ( String text )
    {
        this( text, -1 );
    }

    public STLGuiTreeElementTextLog ( String text, int logLevel )
    {
        super( text );

        setLogLevel( logLevel );
    }
}
