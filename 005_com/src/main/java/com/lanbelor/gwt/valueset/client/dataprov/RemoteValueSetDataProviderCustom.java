/*
 * Filters on the server instead of locally. Each filter call sends the search text, attribute map,
 * search keys, current language and a size limit, and the returned set replaces smSet. The fill
 * then runs with filteringDone true, so every returned code is listed without filtering again.
 */
package com.lanbelor.gwt.valueset.client.dataprov;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.gwt.remoting.client.EhrRS_ValueSet;
import com.lanbelor.gwt.valueset.client.access.VSAccessClient;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RemoteValueSetDataProviderCustom<A> extends ClientValueSetDataProviderCustom<A> {
  /**
   * The largest number of codes requested per call; a truncated result is reported through
   * triggerLoadingCompleted.
   */
  private int maxFetchSize = 100;
  private int requestSeq = 0;

  public RemoteValueSetDataProviderCustom(CSDefinition main, SchemeSetDefinition schemeSet) {
    super(main, schemeSet);
  }
  
  public int getMaxFetchSize() {
    return maxFetchSize;
  }

  public void setMaxFetchSize(int maxFetchSize) {
    this.maxFetchSize = maxFetchSize;
  }

  /**
   * Does nothing, so loadOnInit has no effect here and codes are fetched only through filter.
   */
  public void init() {
  }
  
  public Map<String, String> filter(final String regex, final Map<String, String> attributeFilter) {
    final String nregex = parseIndexOfString(regex);
    final Map<String, String> attributeF = triggerLoadingStart(nregex, attributeFilter);
    final long stop = System.currentTimeMillis();
    final int seq = ++requestSeq;
    List<String> keys = new ArrayList<>();
    if (getComboCfg().isSearchInCode())
      keys.add("key");
    if (getComboCfg().isSearchInDisplay()) {
      keys.add("display");
      keys.add("value");
    }
    if (otherOrAttributes != null) {
      keys.addAll(otherOrAttributes);
    }
    EhrRS_ValueSet.Util.getInstance()
      .getCodeSet(new CodeSetRq(csMain, schemeSet, nregex, maxFetchSize, attributeF, VSAccessClient.intance().getLang(), keys.toArray(new String[keys.size()])),
          new AsyncCallback<CodeSetRsp>() {
            public void onSuccess(CodeSetRsp result) {
              // A reply is used only if no later call has been made; for example, once call 2 has
              // started, the reply to call 1 is ignored.
              if (seq != requestSeq)
                return;
              smSet = result.getSchemeSet();
              System.out.println("RemoteValueSetDataProvider load DONE in :"+(System.currentTimeMillis()-stop));
              triggerLoadingCompleted(result.isResultTruncated());
              fillListBox(nregex, attributeF, true);
              System.out.println("RemoteValueSetDataProvider all DONE in :"+(System.currentTimeMillis()-stop));
            }
            public void onFailure(Throwable caught) {
              // A failure is shown in a browser alert and then passed to the failure hooks.
              Window.alert("Failed to load ValueSet :"+csMain.name()+"/"+schemeSet.name()+", :"+caught);
              triggerFailed(caught);
            }
          });
    return attributeF;
  }
  
  

}
