/*
 * Contract for a panel that offers a list of parsed text nodes as jump targets. Callers push the
 * targets in, read back the selected one, and plug in their own handlers for the jump button and
 * for selection changes.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.ui.widget.contextjump;

import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeText;

import java.util.List;

public interface ElementJumpPanel {
    
    public void setJumpElements(List<STLParserNodeText> jumpElements);
    
    public STLParserNodeText getSelectedJumpElement();
    
    public void setClickHandlerButtonJump(ClickHandler clickHandlerButtonJump);
    
    public void setChangeHandlerListBoxJump(ChangeHandler changeHandlerListBoxJump);
}
