/*
 * Feeds the codes of one scheme set to the loading listeners, loading the whole set once through
 * VSAccessClient and filtering it locally. If smSet is not set yet, filter registers an access
 * whose loaded callback stores the set and fills the list; otherwise it fills the list at once.
 * fillListBox turns the search text and the attribute map into an iterator filter, reports the
 * selected code first and then every other match, and ends by reporting the count.
 */
package com.lanbelor.gwt.valueset.client.dataprov;

import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterAttributesIndexOf;
import com.lanbelor.codesystem.model.COBIteratorFilterGroup;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexOf;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.gwt.valueset.client.access.VSAccessAsynch;
import com.lanbelor.gwt.valueset.client.access.VSAccessClient;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClientValueSetDataProviderCustom<B> extends ValueSetDataProvider<B> {
  /**
   * When true, init runs an unfiltered load with the current attribute filter.
   */
  private boolean loadOnInit = false;
  
  public ClientValueSetDataProviderCustom(CSDefinition main, SchemeSetDefinition schemeSet) {
    super(main, schemeSet);
  }
  
  public ClientValueSetDataProviderCustom(CSDefinition main, SchemeSetDefinition schemeSet, boolean loadOnInit) {
    super(main, schemeSet);
    this.loadOnInit = loadOnInit;
  }
  
  public boolean isLoadOnInit() {
    return loadOnInit;
  }
  public void setLoadOnInit(boolean loadOnInit) {
    this.loadOnInit = loadOnInit;
  }
  public boolean isLoaded() {return smSet != null;}
  
  public Map<String, String> filter(String regex, Map<String, String> attributeFilter) {
    System.out.println("set new fillListBox.attributeFilter input "+description()+"("+hashCode()+"):"+attributeFilter);
    final String nregex = parseIndexOfString(regex);
    Map<String, String> attributeFInt;
    if (smSet == null) {
      System.out.println("ClientValueSetDataProviderCustom smSet == null - filter :"+regex);
      // The map returned by triggerLoadingStart is the one used for the fill and returned to the
      // caller.
      attributeFInt = triggerLoadingStart(nregex, attributeFilter);
      // Each call made while smSet is null registers a new access, so two calls made before the
      // set arrives each fill the list once it does.
      VSAccessAsynch<SchemeSet> access = new VSAccessAsynch<SchemeSet>() {
        public void loaded(SchemeSet obj) {
          System.out.println("ClientValueSetDataProviderCustom smSet == null - loaded called");
          smSet = obj;
          triggerLoadingCompleted(false);
          fillListBox(nregex, attributeFInt, false);
        }
        public void failed(Throwable caught) {
          System.out.println("Failed to load ValueSet :"+csMain.name()+"/"+schemeSet.name()+", :"+caught);
          triggerFailed(caught);
        }
        // Called by VSAccessClient on a language change or a removal: it drops the set so that the
        // next filter call loads it again, and keeps the current selection key in preSelectedKey.
        public void clearCallBack() {
          System.out.println("ClientValueSetDataProviderCustom clear "+(csMain!=null?csMain.name():null)+"/"+(smSet!=null?smSet.getKey():null));
          smSet = null;
          preSelectedKey = selectedKey();
        }
        public void triggerChangeLanguage() {
          System.out.println("ClientValueSetDataProviderCustom triggerChangeLanguage :"+csMain.name()+"/"+schemeSet.name()+", selectedKey is :"+selectedKey());
          ClientValueSetDataProviderCustom.this.triggerChangeLanguage();
        }
      };
      VSAccessClient.intance().accessSchemeSet(csMain, schemeSet, access);
    } else {
      attributeFInt = attributeFilter;
      System.out.println("ClientValueSetDataProviderCustom smSet NOT null - fillListBox :"+regex+", attributeFInt  :"+attributeFInt);
      fillListBox(nregex, attributeFInt, false);
    }
    return attributeFInt;
  }
  
  public void init() {
    if (loadOnInit) {
      System.out.println("load on init - fillListBox.attributeFilter "+description()+"("+hashCode()+"):"+attributeFilter);
      filter(".*", attributeFilter);
    }
  }
  
  void fillListBox(String regex, Map<String, String> attributeFilter, boolean filteringDone) {
    // The map returned by triggerFilterStart replaces the given filter for the rest of the fill.
    attributeFilter = triggerFilterStart(regex, attributeFilter);
    // The selected code is reported before the others and is skipped in the loop below.
    if (selected() != null) {
      for (DataProviderLoadingListener<Code> l : loadingListeners) {
        l.nextValueLoaded(selected(), ((Code) selected()).getCode(), ((Code) selected()).getDisplay());
      }
    }
    System.out.println("fillListBox.attributeFilter 33 "+description()+"("+hashCode()+"):"+attributeFilter);
    int cnt = 0;
    IteratorCOB<Code> it = null;
    // When filteringDone is true, the set is taken as already filtered and every code in it is
    // listed.
    if (!filteringDone) {
      COBIteratorFilter f = null;
      if (regex != null) {
        // The search keys are key when searching codes, display and value when searching display
        // text, plus any otherOrAttributes.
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
        // Blank text or * counts as empty. If both inputs are empty there is no filter; text ab
        // with no attributes gives an index-of filter on the keys; attributes alone give an
        // attribute filter; both together give a group of the two.
        if ((regex == null || regex.trim().length() == 0 || regex.equals("*")) && (attributeFilter == null || attributeFilter.size() <=0)) {
          f = null;
        } else if (attributeFilter == null || attributeFilter.size() == 0){
          f = new COBIteratorFilterIndexOf(regex, keys.toArray(new String[keys.size()]));
        } else if (regex == null || regex.trim().length() == 0 || regex.equals("*")){
          f = new COBIteratorFilterAttributesIndexOf(attributeFilter);
        } else {
          f = new COBIteratorFilterGroup(new COBIteratorFilter[] {new COBIteratorFilterAttributesIndexOf(attributeFilter),
                                     new COBIteratorFilterIndexOf(regex, keys.toArray(new String[keys.size()]))});
        }
      }
      // A null text also ends here with no filter, so every code is listed.
      if (f != null) {
        it = smSet.iteratorCodesFilter(f);
      } else {
        it = smSet.iteratorCodes();
      }         
    } else {
      it = smSet.iteratorCodes();
    }
    for (Code c : it) {
      // cnt counts every code walked, including the selected one that is not reported again.
      cnt++;
      for (DataProviderLoadingListener<Code> l : loadingListeners) {
        if (selected() == null || !c.getCode().equals(((Code) selected()).getCode())) {
          l.nextValueLoaded(c, c.getCode(), c.getDisplay());
        }
      }
    }
    triggerFilterCompleted(cnt);
  }

  public String keyForObj(Code obj) {
    return obj.getKey();
  }
  public String textForObj(Code obj) {
    return obj.getDisplay();
  }
}
