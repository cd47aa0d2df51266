/*
 * Caches scheme sets on the client, with one loader for each code system and scheme set pair.
 * accessSchemeSet either hands a stored result to a new access or starts one remote request, then
 * notifies every registered access when that request returns. preLoadSchemeSetDefinition fetches
 * several sets in one request and stores them ready to use. The getters read the cache
 * synchronously and only see finished loads. setLang clears all registered accesses and can
 * re-request every cached set in the new language.
 */
package com.lanbelor.gwt.valueset.client.access;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.gwt.remoting.client.EhrRS_ValueSet;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VSAccessClient {
  private static VSAccessClient intance = new VSAccessClient();
  /**
   * Each key is csDef.name() followed by schemeSetDef.name() as one string, so names X and S1 give
   * the key XS1; every method builds the key the same way.
   */
  private HashMap<Object, VSLoader<?>> mapStore = new HashMap<Object, VSLoader<?>>();
  private VSAccessClient() { }
  
  /**
   * Sent with every scheme set and code set request; it stays null until setLang is called.
   */
  private String actualLang = null;
  public String getLang() {return actualLang;}
  
  /**
   * Groups the definitions of all stored loaders by code system and calls clearCallBack on every
   * registered access before the language changes. With reload, one request per code system is
   * sent with notifyOld true; for example, stored pairs (X,S1), (X,S2) and (Y,S3) give one request
   * for X with S1 and S2 and one for Y with S3.
   */
  public void setLang(String lang, boolean reload) {
    System.out.println("VSAccessClient - setNewLang :"+lang+", reload :"+reload+", oldLang is :"+actualLang);
    Map<CSDefinition, List<SchemeSetDefinition>> map = new HashMap<>();
    Iterator<Map.Entry<Object, VSLoader<?>>> it = mapStore.entrySet().iterator();
    while(it.hasNext()){
      Map.Entry<Object, VSLoader<?>> e = it.next();
      List<SchemeSetDefinition> sets = map.get(e.getValue().csDef);
      if (sets == null) {
        sets = new ArrayList<>();
        map.put(e.getValue().csDef, sets);
      }
      sets.add(e.getValue().schemeSetDef);
      for (VSAccessAsynch<?> a : e.getValue().listAccesses) {
        a.clearCallBack();
      }
    }
    // Set before the reload so that the new requests carry the new language.
    actualLang = lang;
    if (reload) {
      Iterator<Map.Entry<CSDefinition, List<SchemeSetDefinition>>> ita = map.entrySet().iterator();
      while(ita.hasNext()){
        Map.Entry<CSDefinition, List<SchemeSetDefinition>> e = ita.next();
        preLoadSchemeSetDefinition(e.getKey(), true, e.getValue().toArray(new SchemeSetDefinition[e.getValue().size()]));
      }
    }
  }
  
  public static VSAccessClient intance() {return intance;}
  
  /**
   * Drops the entry and calls clearCallBack on each access that was waiting on it or had already
   * received its result.
   */
  public void remove(CSDefinition csDef, SchemeSetDefinition ss) {
    VSLoader<?> loader = mapStore.remove(csDef.name()+ss.name());
    for (VSAccessAsynch<?> a : loader.listAccesses) {
      a.clearCallBack();
    }
  }
  
  /**
   * Pairs one shared result holder with every access registered for the same scheme set; the load
   * callbacks fill the holder first and then call notifyAccess.
   */
  abstract private class VSLoader<A extends CodeObject> {
    ArrayList<VSAccessAsynch<A>> listAccesses = new ArrayList<>();
    VSAccessSynch<A> access = new VSAccessSynch<>();
    CSDefinition csDef;
    SchemeSetDefinition schemeSetDef;
    
    private VSLoader(VSAccessAsynch<A> access, CSDefinition csDef, SchemeSetDefinition schemeSetDef) {
      this.csDef = csDef;
      this.schemeSetDef = schemeSetDef;
      this.listAccesses.add(access);
    }
    private VSLoader(CSDefinition csDef, SchemeSetDefinition schemeSetDef) {
      this.csDef = csDef;
      this.schemeSetDef = schemeSetDef;
    }
    public abstract void load();
    /**
     * Passes the holder's error to every registered access if the load failed, and its object
     * otherwise.
     */
    void notifyAccess() {
      for (VSAccessAsynch<A> a : listAccesses) {
        if (access.isFailed()) {
          a.setLoadingError(access.getLoadingError());
        } else {
          a.setObj(access.getObj());
        }
      }
    }
  }
  private class SSVsLoader extends VSLoader<SchemeSet> {
    private SSVsLoader(VSAccessAsynch<SchemeSet> access, CSDefinition csDef, SchemeSetDefinition schemeSetDef) {
      super(access, csDef, schemeSetDef);
    }
    private SSVsLoader(CSDefinition csDef, SchemeSetDefinition schemeSetDef) {
      super(csDef, schemeSetDef);
    }
    public void load() {
      System.out.println("VSAccessClient - SSVsLoader ... start loading ");
      EhrRS_ValueSet.Util.getInstance()
        .getSchemeSet(new SchemeSetRq(csDef, new SchemeSetDefinition[] {schemeSetDef}, null, null, actualLang),
            new AsyncCallback<SchemeSetRsp>() {
              public void onSuccess(SchemeSetRsp result) {
                // The request names a single definition, so only the first returned set is used.
                access.setObj(result.getSchemeSet().get(0));
                notifyAccess();
              }
              // The entry, if still this loader, is removed before notifying, so a later
              // accessSchemeSet call starts a fresh load instead of joining the failed one.
              public void onFailure(Throwable caught) {
                access.setLoadingError(caught);
                if (mapStore.get(csDef.name()+schemeSetDef.name()) == SSVsLoader.this) {
                  remove(csDef, schemeSetDef);
                }
                notifyAccess();
              }
            });
    }
  }
  
  /**
   * Throws when the pair has no loader, or when its loader has no object yet, for example while a
   * request is still running or after it failed.
   */
  public SchemeSet geSchemeSetNN(CSDefinition csDef, SchemeSetDefinition schemeSetDef) throws Exception {
    final VSLoader<?> loader = mapStore.get(csDef.name()+schemeSetDef.name());
    if (loader == null || ((VSAccessSynch<SchemeSet>) loader.access).getObj() == null) {
      throw new Exception("VSLoader is null for codeSystem and schemeSet :"+csDef.name()+schemeSetDef.name()
        +", you need to call preLoadSchemeSetDefinition before getSchemeSetNN");
    }
    return ((VSAccessSynch<SchemeSet>) loader.access).getObj();
  }
  /**
   * Returns null when the pair is not cached, is still loading or has failed, instead of throwing.
   */
  public SchemeSet getNullAbleSchemeSet(CSDefinition csDef, SchemeSetDefinition schemeSetDef) {
    final VSLoader<?> loader = mapStore.get(csDef.name()+schemeSetDef.name());
    if (loader != null) {
      return ((VSAccessSynch<SchemeSet>) loader.access).getObj();
    }
    return null;
  }
  
  
  public void preLoadSchemeSetDefinition(final CSDefinition csDef, SchemeSetDefinition ... schemeSetDef) {
    preLoadSchemeSetDefinition(csDef, false, schemeSetDef);
  }
  private void preLoadSchemeSetDefinition(final CSDefinition csDef, final boolean notifyOld, SchemeSetDefinition ... sch) {
    final long stop = System.currentTimeMillis();
    final ArrayList<SchemeSetDefinition> list = new ArrayList<>();
    for (SchemeSetDefinition s : sch) {
      // With notifyOld false, pairs already in mapStore are skipped; with true, as when called
      // from setLang, every given pair is requested again.
      if (notifyOld || !mapStore.containsKey(csDef.name()+s.name())) {
        list.add(s);
      } else {
        System.out.println("VSAccessClient - preLoadSchemeSetDefinition DO not preLoadSchemeSet :"+s+", already loaded..");
      }
    }
    System.out.println("VSAccessClient - preLoadSchemeSetDefinition :"+list+", START");
    EhrRS_ValueSet.Util.getInstance()
      .getSchemeSet(new SchemeSetRq(csDef, list.toArray(new SchemeSetDefinition[list.size()]), null, null, actualLang),
          new AsyncCallback<SchemeSetRsp>() {
            public void onSuccess(SchemeSetRsp result) {
              ArrayList<SchemeSet> sets = result.getSchemeSet();
              System.out.println("VSAccessClient - preLoadSchemeSetDefinition :"+list+", loaded in :"+(System.currentTimeMillis()-stop));
              for (SchemeSet s : sets) {
                // Each returned set is matched to its definition by its key, not by its position
                // in the request.
                SchemeSetDefinition ss = SchemeSetDefinition.valueOf(s.getKey());
                System.out.println("VSAccessClient - preLoadSchemeSetDefinition - store :"+csDef.name()+ss.name());
                // A ready loader with no accesses and its object already set, so getters and
                // accessSchemeSet can use it at once.
                SSVsLoader vs = new SSVsLoader(csDef, ss);
                vs.access.setObj(s);
                VSLoader<?> oldVs = mapStore.get(csDef.name()+ss.name());
                // Replaces any earlier loader; that loader's accesses are not moved to the new
                // one, and with notifyOld they are only told through triggerChangeLanguage.
                mapStore.put(csDef.name()+ss.name(), vs);
                if (notifyOld && oldVs != null) {
                  for (VSAccessAsynch<?> a : oldVs.listAccesses) {
                    a.triggerChangeLanguage();
                  }
                }
              }
              System.out.println("VSAccessClient - preLoadSchemeSetDefinition all SchemeSetDefinition loaded and set to providers in :"+(System.currentTimeMillis()-stop));
            }
            public void onFailure(Throwable caught) {
              // Nothing is stored on failure, so a later accessSchemeSet call for these pairs
              // starts its own load.
              Window.alert("loadSchemeSetDefinition failed :"+caught);
            }
          });
  }
  public void accessSchemeSet(CSDefinition csDef, SchemeSetDefinition schemeSetDef, VSAccessAsynch<SchemeSet> access) {
    System.out.println("VSAccessClient - accessSchemeSet ..........");
    final String key = csDef.name()+schemeSetDef.name();
    SSVsLoader loader = (SSVsLoader) mapStore.get(key);
    if (loader == null) {
      System.out.println("VSAccessClient - store is null for key :"+key+", create new SSVsLoader instance...");
      loader = new SSVsLoader(access, csDef, schemeSetDef);
      mapStore.put(key, loader);
      // The loader is stored before load() so that a second call for the same key joins it instead
      // of sending another request.
      loader.load();
    } else {
      System.out.println("VSAccessClient - store is NOT null for key :"+key+", access from mem.....");
      loader.listAccesses.add(access);
    }
    // Serves an access that joins a loader whose result or error has already arrived; a load that
    // is still running reaches the access later through notifyAccess.
    if (loader.access.isLoaded()) {
      access.setObj(loader.access.getObj());
    } else if (loader.access.isFailed()) {
      access.setLoadingError(loader.access.getLoadingError());
    }
  }

}
