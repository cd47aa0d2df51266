/*
 * Keeps key/text pairs in an in-memory list and serves them to combo listeners synchronously. The
 * provider always reports itself loaded, so setSelected by key resolves at once. One filter call
 * runs the whole cycle: start, the current selection first, then each matching pair, then
 * completion with the match count.
 */
package com.lanbelor.gwt.valueset.client.dataprov;

import com.lanbelor.codesystem.model.COBIteratorFilterIndexOf;

import java.util.ArrayList;
import java.util.Map;

public class SimpleDataProviderCustom<A extends KeyTextPair<?>,B> extends SComboDataProvider<A,B>
{
	/**
	 * Insertion order is kept and duplicate keys are allowed; a lookup returns the first pair with
	 * an equal key.
	 */
	private ArrayList<A> container = new ArrayList<A>();
	private String description;

	/**
	 * The description is used as the id as well.
	 */
	public SimpleDataProviderCustom(String description){
		this.id=description;
		this.description = description;
	}
	public SimpleDataProviderCustom(String id,String description){
		this.id = id;
		this.description = description;
	}
	
	public void add(A keyTextPair){
		container.add(keyTextPair);
	}
	
	@Override
	public boolean isLoaded() {
		return true;
	}
	@Override
	public ArrayList<String> values(){
		ArrayList<String> values = new ArrayList<String>();
		for (KeyTextPair<?> s : container){ values.add(s.text());}

		return values;
	}
	@Override
	public ArrayList<String> keys(){
		ArrayList<String> keys = new ArrayList<String>();
		for (KeyTextPair<?> s : container){ keys.add(s.key());	}

		return keys;
	}
	@Override
	public String description() {
		return description;
	}
	@Override
	public String selectedKey() {
		return selected!=null?((KeyTextPair<?>)selected).key():null;
	}
	@Override
	public String selectedValue(){
		return selected!=null?((KeyTextPair<?>)selected).text():null;
	}
	@Override
	public A objForKey(String key) {
		for (A s : container) {
			if(s.key().equals(key)){ return s; }
		}
		
		return null;
	}
	
	@Override
	public void init() {
		filter(".*",attributeFilter);
	}
	@Override
	public Map<String,String> filter(String regex,Map<String,String> attributeFilter) {
		// ".*" becomes "" here, and a null result is replaced by ".*" when the filter is built.
		regex = parseIndexOfString(regex);
		triggerFilterStart(regex,attributeFilter);
		
		// The selection is sent first so it heads the list; the loop below skips its key so it is
		// not sent twice.
		if(selected()!=null){
			for (DataProviderLoadingListener<A> listener : loadingListeners){ listener.nextValueLoaded(selected(),selected().key(),selected().text()); }
		}
		
		// Without a combo config both the key and the display text are searched.
		boolean searchText = getComboCfg()!=null?getComboCfg().isSearchInDisplay():true;
		boolean searchkey = getComboCfg()!=null?getComboCfg().isSearchInCode():true;
		int cnt= 0;
		COBIteratorFilterIndexOf filter = new COBIteratorFilterIndexOf(regex==null?".*":regex, searchkey, searchText);
		for (A s : container) {
			// A pair counts when isAndMatching accepts its text or, failing that, its key; cnt
			// includes the selected pair when it matches, even though it is not sent again.
			if(!filter.isAndMatching(s.text())){if(!filter.isAndMatching(s.key())){continue;}}cnt++;
			if(selected()!=null){
				if(s.key().equals(selected().key())){continue;}
			}
			for (DataProviderLoadingListener<A> listener : loadingListeners){ listener.nextValueLoaded(s,s.key(),s.text()); }
		}
		triggerFilterCompleted(cnt);
		// Returns the given map as is, not the map that triggerFilterStart produced.
		return  attributeFilter;
	}
	@Override
	public String textForKey(String key) {
		A kp = objForKey(key);
		// An unknown key gives null.
		if(kp==null){ return null; }
		return kp.text();
	}
	@Override
	public String keyForObj(A obj) {
		return obj.key();
	}
	@Override
	public String textForObj(A obj) {
		return obj.text();
	}

}
