package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;

/**
 * Representation of an element containing exactly one string. The
 * string can have html-markups, but the element is only meant to contain
 * ONE string.
 */
public interface STLParserNodeText extends STLParserNode, STLParserElementText {

}
