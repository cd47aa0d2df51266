/*
 * Response carrying an image count and a list of loader URI strings. The class has no setters, so
 * both values come only from the two-argument constructor. An instance built with no arguments
 * reports 0 images and a null list.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.List;

public class EhrXdsTiffResponse extends EhrResponseBase
{
	private static final long serialVersionUID = -8617273670301059586L;

	/**
	 * Zero is also what the no-argument constructor leaves, so 0 cannot tell "no images" apart
	 * from "never filled".
	 */
	private int imageCount = 0;
	private List<String> loaderURIs = null;
	
    // --------------------------------------------------------------------------------------------

	public EhrXdsTiffResponse()
	{
	}
	
    // --------------------------------------------------------------------------------------------
	
	public EhrXdsTiffResponse(int imageCount, List<String> loaderURIs)
	{
		this.imageCount = imageCount;
		// The list is kept by reference, so later changes by the caller show through
		// getLoaderURIs.
		this.loaderURIs = loaderURIs;
	}

    // --------------------------------------------------------------------------------------------

	public int getImageCount()
	{
		return imageCount;
	}

	public List<String> getLoaderURIs()
	{
		return loaderURIs;
	}

    // --------------------------------------------------------------------------------------------

	@Override
	public String toString()
	{
    	StringBuilder sb = toStringBaseRsp(this.getClass());

    	sb.append("imageCount: " + imageCount + "\n");
		// Uses List.toString, giving a form like "[a, b]" for two URIs, or "null" when unset.
		sb.append("loaderURIs: " + loaderURIs + "\n");
    	
		return sb.toString();
	}
}
