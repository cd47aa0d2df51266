/*
 * Callback contract: STLGuiTreeNode.addElement calls added() on a child that implements it, after
 * the child is inserted.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget;

public interface STLGuiTreeElement
{
    public void added();
}
