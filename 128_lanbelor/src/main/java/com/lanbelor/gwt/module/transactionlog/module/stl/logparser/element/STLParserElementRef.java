/*
 * Text element that also holds a typed reference to its source object.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element;

public interface STLParserElementRef<T> extends STLParserElementText {

	public void setReference(T reference);

	public T getReference();

}
