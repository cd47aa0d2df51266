package com.lanbelor.gwt.valueset.client.access;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * A load result that is only read (getObj, isLoaded, isFailed): nobody is called back.
 */
public class VSAccessSynch<A extends CodeObject> extends VSAccessAsynch<A> {
  public void loaded(A obj) {}
  public void failed(Throwable loadingError) {}
}
