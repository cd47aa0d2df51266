/*
 * Read and write access to the displayed text of a tree widget.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget;

public interface STLGuiTreeText
{
    public abstract String getText();

    public abstract void setText( String text );
}
