/*
 * Holds one rewrite rule read from a rewrite file: the search text and an ordered list of
 * find/replace pairs.
 */
package com.melvitro.dto.susi;

import java.util.ArrayList;

public class DtoSqlSqlReWriteCfg 
{
	private String searchString = null;
	private ArrayList<RplcString> listRplcStr = new ArrayList<RplcString>(); 
	
	public DtoSqlSqlReWriteCfg (String searchString)
	{
		this.searchString = searchString;
	}
	
	public void addRplcStr(String find, String rplc)
	{
		// Pairs are kept in insertion order, which matches their order in the file. Duplicate find
		// strings are not merged.
		listRplcStr.add(new RplcString(find, rplc));
	}
	/**
	 * An inner, non-static class, so each pair belongs to an enclosing config instance, as
	 * addRplcStr creates it.
	 */
	public  class RplcString
	{
		private String find = null;
		private String rplc = null;
		
		public RplcString(String find, String rplc)
		{
			this.find=find;
			this.rplc=rplc;
		}
		
		public String getFind() {
			return find;
		}
		public void setFind(String find) {
			this.find = find;
		}
		public String getRplc() {
			return rplc;
		}
		public void setRplc(String rplc) {
			this.rplc = rplc;
		}
	}
	
	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	/**
	 * Returns the live list, so changes made by a caller affect this config.
	 */
	public ArrayList<RplcString> getListRplcStr() {
		return listRplcStr;
	}

	public void setListRplcStr(ArrayList<RplcString> listRplcStr) {
		this.listRplcStr = listRplcStr;
	}
}
