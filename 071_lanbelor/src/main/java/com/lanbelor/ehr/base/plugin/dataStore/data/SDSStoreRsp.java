/*
 * Answers a store request with the id the entry was stored under and, optionally, a URI for a
 * loader servlet. createLoaderUri builds that URI from the area, storeID and a file extension,
 * then both saves it in loaderUri and returns it. storeID must therefore already be set when
 * createLoaderUri is called. setLoaderUri can instead set any URI directly.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPServletExecuter;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSArea;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class SDSStoreRsp extends EhrResponseBase
{
	//-------------------------------------------
	// Properties.
	//-------------------------------------------
	private static final long serialVersionUID = -5487580305089354443L;
	private String storeID = null;
	private String loaderUri = null;
	
	//-------------------------------------------
	// Construction.
	//-------------------------------------------
	public SDSStoreRsp()
	{
		
	}
	
	public SDSStoreRsp(String storeID)
	{
		this.storeID = storeID;
	}
	
	//-------------------------------------------
	// Functionality.
	//-------------------------------------------
	@Override
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("storeID= " + storeID);
		sb.append("loaderUri= " + loaderUri);
		sb.append("\n");	
		return sb.toString();
	}

	//-------------------------------------------
	// Get & Set.
	//-------------------------------------------
	public String getStoreID() {
		return storeID;
	}

	public void setStoreID(String storeID) {
		this.storeID = storeID;
	}
	
	public String getLoaderUri()
	{
		return loaderUri;
	}

	public void setLoaderUri(String loaderUri)
	{
		this.loaderUri = loaderUri;
	}
	
	/**
	 * Defaults isFileStream to true, so the resulting URI ends in &SDSFile=true.
	 */
	public String createLoaderUri(SDSArea area, String fileExt)throws Exception
	{
		return createLoaderUri(area, fileExt, true);
	}

    public String createLoaderUri(SDSArea area, String fileExt, boolean isFileStream)throws Exception
	{
        String fileE = "";

        // A null extension adds nothing; any other value gets a leading dot, so pdf becomes .pdf.
        if(fileExt != null)
            fileE = "." + fileExt;
            
        // The key comes from DataStoreEBPServletExecuter.getKey for this area and storeID, and any
        // exception it throws passes to the caller. With extension pdf and isFileStream false, the
        // result is LoaderServlet?Act=SDSLoad&SDSId=<key>.pdf&SDSFile=false.
        loaderUri = "LoaderServlet?Act=SDSLoad&SDSId=" + DataStoreEBPServletExecuter.getKey(area, storeID) + fileE + "&SDSFile=" + isFileStream;
		return loaderUri;
	}

}
