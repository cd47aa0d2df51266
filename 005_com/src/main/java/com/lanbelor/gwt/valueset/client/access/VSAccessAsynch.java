/*
 * Holds the outcome of one asynchronous load and passes it to subclass hooks: setObj stores the
 * object and then calls loaded, and setLoadingError stores the error and then calls failed.
 * clearCallBack and triggerChangeLanguage do nothing here, so subclasses can override them.
 */
package com.lanbelor.gwt.valueset.client.access;

import com.lanbelor.codesystem.access.CodeObject;

public abstract class VSAccessAsynch<A extends CodeObject> {
  private A obj;
  private Throwable loadingError;
  public abstract void loaded(A obj);
  public abstract void failed(Throwable loadingError);
  public void clearCallBack() {}
  public void triggerChangeLanguage() {}
  
  public A getObj() {
    return obj;
  }
  public void setObj(A obj) {
    this.obj = obj;
    loaded(obj);
  }
  public void setLoadingError(Throwable loadingError) {
    this.loadingError = loadingError;
    failed(loadingError);
  }
  public Throwable getLoadingError() {
    return loadingError;
  }
  
  /**
   * Loaded and failed are tracked in separate fields, so both can be true at once.
   */
  public boolean isLoaded() {
    return obj !=null;
  }
  public boolean isFailed() {
    return loadingError !=null;
  }
  
  public static void main(String[] args) {
    System.out.println("aldsfjal ${0} asdfas".replaceAll("\\$\\{0\\}","hello"));
    System.out.println("aldsfjal ${0} asdfas".indexOf("${0}"));
  }
  
  
}
