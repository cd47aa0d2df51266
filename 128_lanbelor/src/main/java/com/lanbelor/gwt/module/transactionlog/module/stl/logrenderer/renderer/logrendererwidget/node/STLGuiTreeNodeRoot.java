/*
 * Top tree node with the given text and log level, adding nothing of its own.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.node;

public class STLGuiTreeNodeRoot extends STLGuiTreeNodeTextLog {

    public STLGuiTreeNodeRoot(String text, int logLevel) {
        super(text,logLevel);
    }

}
