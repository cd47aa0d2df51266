/*
 * Text tree widget that also carries an integer log level.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget;

public interface STLGuiTreeTextLog extends STLGuiTreeText
{
    public void setLogLevel( int logLevel );

    public int getLogLevel();
}
