/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.buffersloadedcallback;

public class BuffersLoadedSingleCallback {

}
