/*
 * Adds a settable text string to the element contract.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element;

public interface STLParserElementText extends STLParserElement {

	public void setText(String text);

	public String getText();

}
