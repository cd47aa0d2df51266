/*
 * A subtype of DataProviderLoadingListener that declares no members of its own.
 */
package com.lanbelor.gwt.valueset.client.dataprov;

public interface OneTimeDataProviderLoadingListener<A> extends DataProviderLoadingListener<A> {
  
}
