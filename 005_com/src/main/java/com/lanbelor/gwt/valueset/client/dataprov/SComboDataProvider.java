/*
 * Holds the shared selection and listener logic for combo data providers, and leaves lookup,
 * filtering and loading to subclasses. A filter pass, as SimpleDataProviderCustom runs it, calls
 * triggerFilterStart, then sends each match through nextValueLoaded and ends with
 * triggerFilterCompleted. The loading triggers notify the same listener list. A key selected
 * before the provider is loaded is kept in preSelectedKey and tried again through a one-time
 * loading listener when a filter pass completes, or by triggerLoadingCompleted. Selection changes
 * made by key, by internal object, by converted external value or by clearing end by notifying
 * every selection listener.
 */
package com.lanbelor.gwt.valueset.client.dataprov;

import com.lanbelor.gwt.valueset.client.SComboCfg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>SComboDataProvider is boiler plate for Combo models.</p>
 * 
 * @see SComboCfg - define filter and behavior
 *
 */
public abstract class SComboDataProvider<A,B>
{
	/**
	 * The current selection in internal form; null means nothing is selected.
	 */
	protected A selected;
	/**
	 * Holds a key asked for while the provider was not loaded; triggerLoadingCompleted selects it
	 * and resets it to null, and clearSelection drops it.
	 */
	protected String preSelectedKey;
	protected String id;
	/**
	 * Listeners are notified in the order they were added, and the add methods skip any listener
	 * already present by equals.
	 */
	protected ArrayList<DataProviderSelectionListener> selectionListeners = new ArrayList<DataProviderSelectionListener>();
	protected ArrayList<DataProviderLoadingListener<A>> loadingListeners = new ArrayList<DataProviderLoadingListener<A>>();
	/**
	 * Null until setAttributeFilter is called, and ensureKeyLoaded passes it to filter as it is.
	 */
	Map<String,String> attributeFilter =null; 	
	/**
	 * Only exposed through otherOrAttributes; nothing in this class reads it.
	 */
	List<String> otherOrAttributes= new ArrayList<String>();
	/**
	 * Optional; selectedCustom and setSelectedCustom throw while it is null.
	 */
	protected DataProviderCustomSelectionConverter<A, B> converter;
	
	
	//---------------------------------------------------- mandantory ---------------------------------------------------------------
	public abstract String description();
	public abstract ArrayList<String> values();
	public abstract ArrayList<String> keys();
	
	public abstract A objForKey(String key);

	
	public abstract String keyForObj(A obj);
	public abstract String textForObj(A obj);

	public abstract String textForKey(String key);
	public abstract String selectedKey();
	public abstract String selectedValue();
	
	/**
	 * SimpleDataProviderCustom shows the expected sequence: triggerFilterStart, nextValueLoaded
	 * for each match, then triggerFilterCompleted.
	 */
	public abstract Map<String,String> filter(String regex,Map<String,String> attributeFilter); // return attribute filter map
	public abstract void init();
	/**
	 * Decides whether setSelected(String) selects at once or defers through ensureKeyLoaded.
	 */
	public abstract boolean isLoaded();
	//---------------------------------------------------- end mandantory ---------------------------------------------------------------
	
	
	/**
	 * 
	 * <p>(optional) is a converter is defined, can be used to map to/from A(-> internal type) B (-> external type)</p>
	 * @see DataProviderCustomSelectionConverter
	 */
	public void setSelectionConverter(DataProviderCustomSelectionConverter<A,B> converter){
		this.converter = converter;
	}
	public SComboCfg comboCfg = null;
	public SComboCfg getComboCfg() { return comboCfg; }
	public void setComboCfg(SComboCfg comboCfg) { this.comboCfg = comboCfg; }
	
	

	/**
	 * 
	 * <p>SComboDataProvider instances can have more the one concurrent listener (add/register before init is called!)</p> 
	 * @see DataProviderSelectionListener
	 */
	public void addSelectionListener(DataProviderSelectionListener listener){
		// contains uses equals, so a listener added twice is still notified only once.
		if(!selectionListeners.contains(listener)){selectionListeners.add(listener);}
	}
	/**
	 * 
	 * <p>SComboDataProvider instances can have more the one concurrent listener (add/register before init is called!)</p> 
	 * @see DataProviderLoadingListener
	 */
	public void addLoadingListener(DataProviderLoadingListener<A> listener){
		if(!loadingListeners.contains(listener)){loadingListeners.add(listener);}
	}

	/**
	 * Turns the match-all pattern ".*" into an empty string and passes any other text, null
	 * included, through unchanged.
	 */
	protected String parseIndexOfString(String regex){
		if(regex==null){return null;}
		if(regex.equals(".*")){
			return "";
		}
		return regex;
	}
	/**
	 * Builds a case-insensitive contains pattern: the text is lowercased and each * becomes .*.
	 * Then .* is added at each end unless a leading or trailing # anchors that end, in which case
	 * the # is removed. For example, "Ab*c" gives ".*ab.*c.*", "#abc" gives "abc.*", and null or
	 * blank gives ".*".
	 */
	protected String parseRegexString(String regex){
		if(regex==null || regex.trim().length()==0){regex = ".*";}
		regex = regex.toLowerCase();
		regex = regex.replaceAll("\\*", ".*");
		if(regex.startsWith("#")){ regex= regex.substring(1);}
		else if(!regex.startsWith(".*")){ regex= ".*"+regex;}
		if(regex.endsWith("#")){regex= regex.substring(0,regex.length()-1);}
		else if(!regex.endsWith(".*")){ regex=regex+".*";}
		return regex;
	}
	
	public String id() {
		return id;
	}
	
	
	/**
	 * Listeners get null as the new value and display, changedExternal true, and the old value so
	 * they can react to what was dropped.
	 */
	public void clearSelection() throws RuntimeException{
		A old = selected;
		selected = null;
		preSelectedKey = null;
		for (DataProviderSelectionListener listener : selectionListeners){
			listener.selectionChanged(this,null, old, null, true);
		}
	}

	/**
	 * Once loaded, looks the key up with objForKey and textForKey; when no object is found the
	 * selection stays as it was and no listener is called.
	 */
	public void setSelected(final String key)throws RuntimeException{
		//providers that are not loaded yet (eg. remote providers) don't necessarily have their value set available
		//so the key is remembered and a filter is run; a one time loading listener then triggers setSelected for the key again
		if(!isLoaded()){
			// triggerLoadingCompleted also selects this key, so it is stored here as well as
			// retried by the callback below.
			preSelectedKey=key;
			ensureKeyLoaded(key,new DataProviderCallBack() {
				@Override
				public void run() {
					// Re-enters this method, so if the provider is still not loaded the key is
					// stored again and another one-time listener is added.
					setSelected(key);
				}
			});
			return;
		}
		A obj = objForKey(key);
		String txt = textForKey(key);
		System.out.println("SComboDataProvider :"+description()+", setSelectedKey :"+key+", displpay :"+txt);
		
		// An unknown key is only logged to stderr; no exception reaches the caller.
		if(obj==null){ System.err.println("Key for setSelected :"+key+", not found in provider :"+description()); return;}
		setSelectedInt(obj,txt,true);
	}
	/**
	 * Registers a one-time loading listener whose filterCompleted runs callBack, then starts a
	 * match-all filter with the current attribute filter; triggerFilterCompleted removes the
	 * listener after that first completion.
	 */
	void ensureKeyLoaded(String key,final DataProviderCallBack callBack){
		System.out.println("SComboDataProvider :"+description()+", ensureKeyLoaded :"+key+" - provider NOT loaded - try to load and init key");
		OneTimeDataProviderLoadingListener<A> listener = new OneTimeDataProviderLoadingListener<A>() {
			@Override
			public Map<String, String> filterStart(String regex,Map<String,String> attrFilter) { return null; }
			@Override
			public void failed(Throwable t) {}
			@Override
			public Map<String,String> loadingStart(String regex,Map<String,String> attrFilter) { return null; }
			@Override
			public boolean loadingCompleted(boolean isTruncated){ return false; }
			@Override
			public boolean filterCompleted(int amountLoaded){
				callBack.run();
				return true;
			}
			@Override
			public void nextValueLoaded(A loaded,String key,String text) {}
			@Override
			public void changeLanguage() { }
		};
		addLoadingListener(listener);
		if(this instanceof RemoteValueSetDataProviderCustom){
			filter(".*",attributeFilter);	
		}
		else{
			filter(".*",attributeFilter);
		}
	}
	
	public String getPreSelectedKey() { return preSelectedKey;}
	public void setPreSelectedKey(String preSelectedKey) { this.preSelectedKey = preSelectedKey;}

	/**
	 * Counted as an external change, like setSelected by key.
	 */
	public void setSelected(A obj,String newDisplay){
		setSelectedInt(obj,newDisplay,true);
	}
	/**
	 * Every listener is notified even when obj equals the current selection, and changedExternal
	 * is passed on unchanged.
	 */
	public void setSelectedInt(A obj,String newDisplay,boolean changedExternal){
		A old = selected;
		this.selected= obj;
		for (DataProviderSelectionListener listener : selectionListeners){ listener.selectionChanged(this, selected, old, newDisplay,changedExternal); }
	}
	/**
	 * A null custom value clears the selection through setSelected(null, null), which notifies
	 * listeners but, unlike clearSelection, keeps preSelectedKey.
	 */
	public void setSelectedCustom(B custom,String newDisplay) throws Exception{
		if(converter==null){throw new Exception("unable to call setSelectedCustom - converter is not set");}
		if(custom==null){ setSelected(null,null); }
		else{
			setSelected(converter.fromCustom(custom),newDisplay);
		}
	}
	
	/**
	 * Each listener may replace the attribute map, but a null or empty return is skipped, so the
	 * last non-empty map wins. With listeners returning null, {a=1} and {} in turn, the result is
	 * {a=1}.
	 */
	protected Map triggerLoadingStart(String filter,Map filterAttributes){
		for (DataProviderLoadingListener<A> listener : loadingListeners){
			Map tmpFilterAttributes = listener.loadingStart(filter,filterAttributes);
			if(tmpFilterAttributes==null || tmpFilterAttributes.size()==0){continue;}
			filterAttributes = tmpFilterAttributes;
		}
		return filterAttributes;
	}
	protected void triggerChangeLanguage(){
		System.out.println("SComboDataProvider - triggerChangeLanguage :"+description()+", selectedKey is :"+selectedKey());
		for (DataProviderLoadingListener<A> listener : loadingListeners){ listener.changeLanguage(); }
	}
	/**
	 * Listeners are told first; then a key stored by setSelected while unloaded is selected, and
	 * preSelectedKey is cleared only after that call returns.
	 */
	protected void triggerLoadingCompleted(boolean isTruncated){
		for (DataProviderLoadingListener<A> listener : loadingListeners){ listener.loadingCompleted(isTruncated); }
		System.out.println("SComboDataProvider - triggerLoadingCompleted :"+description()+", preSelectedKey :"+preSelectedKey);
		if(preSelectedKey!=null){
			System.out.println("SComboDataProvider - triggerLoadingCompleted :"+description()+", -  preSelectedKey NOT null :"+preSelectedKey+" - auto trigger setSelected :"+preSelectedKey);
			setSelected(preSelectedKey); preSelectedKey=null;
		}
	}
	
	/**
	 * Same merge as triggerLoadingStart: the last non-empty map returned by a listener replaces
	 * filterAttributes.
	 */
	protected Map triggerFilterStart(String filter,Map filterAttributes){
		// One-time listeners stay registered until filterCompleted, where they are removed.
		for (DataProviderLoadingListener<A> listener : loadingListeners){
			Map tmpFilterAttributes = listener.filterStart(filter,filterAttributes);
			if(tmpFilterAttributes==null || tmpFilterAttributes.size()==0){}
			else{
				filterAttributes = tmpFilterAttributes;
			}
		}
		return filterAttributes;
	}
	protected void triggerFilterCompleted(int done){
		List<DataProviderLoadingListener> toRemove = new ArrayList<DataProviderLoadingListener>();
		// Iterates over a copy because a filterCompleted callback can call setSelected, which may
		// add a listener through ensureKeyLoaded. The copy avoids a
		// ConcurrentModificationException, and a listener added this way waits for the next pass.
		for (DataProviderLoadingListener<A> listener : new ArrayList<DataProviderLoadingListener<A>>(loadingListeners)){
			listener.filterCompleted(done);
			if(listener instanceof OneTimeDataProviderLoadingListener<?>){
				toRemove.add(listener);
			}
		}
		// One-time listeners are removed after all listeners have been notified, whatever their
		// filterCompleted returned.
		for (DataProviderLoadingListener listener : toRemove){ loadingListeners.remove(listener); }
	}
	protected void triggerFailed(Throwable t){
		for (DataProviderLoadingListener<A> listener : loadingListeners){ listener.failed(t); }
	}
	public A selected(){
		return selected;
	}
	/**
	 * The converter check comes first, so a missing converter throws even with no selection;
	 * otherwise an empty selection gives null without calling the converter.
	 */
	public B selectedCustom() throws Exception{
		if(converter==null){throw new Exception("unable to call selectedCustom - converter is not set");}
		if(selected()==null){return null;}
		return converter.toCustom(selected());
	}
	public void setAttributeFilter(Map<String,String> attributeFilter){
		this.attributeFilter = attributeFilter;
		System.out.println("set new fillListBox.attributeFilter "+description()+"("+hashCode()+"):"+this.attributeFilter);
	}
	public Map<String,String> attributeFilter(){
		return attributeFilter;
	}
	public List<String> otherOrAttributes(){
		return otherOrAttributes;
	}
}
