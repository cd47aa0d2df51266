package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import java.io.Serializable;

/**
 * Holds an image as base64 text and keeps uri in step with its parts. Every setter that changes
 * the scheme, media type, extension or data rebuilds it.
 */
public class ImageBase64 implements Serializable
{
	private static final long serialVersionUID = -3015365237387697488L;
	
	protected String fileExtension;
	protected String scheme;
	protected String mediaType;
	protected String extension;
	protected String data;
	protected String uri;
	
	//------------------------------------------------------------------------------------------------------------------------
	//CONSTRUCTOR
	//------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Create a new instance of the type.
	 */
	public ImageBase64()
	{
		
	}
	
	/**
	 * Create a new instance of the type.
	 * 
	 * @param fileExtension The file extension one of png, svg, jpg, jpeg or gif
	 * @param data The base64 image as string
	 */
	public ImageBase64(String fileExtension, String data)
	{
		this.fileExtension = fileExtension;
		this.mediaType = getMediaTypeFromFileExtension(fileExtension);
		this.data = data;
		
		// Set before updateUri so the built uri contains them. The no-argument constructor leaves
		// both null.
		this.scheme = "data"; //default = data
		this.extension = "base64"; //base64 = default
		
		updateUri();
	}	
	
	//------------------------------------------------------------------------------------------------------------------------
	//GETTER/SETTER
	//------------------------------------------------------------------------------------------------------------------------
	
	public String getFileExtension()
	{
		return this.fileExtension;
	}
	
	public void setFileExtension(String fileExtension)
	{
		this.fileExtension = fileExtension;
		// Goes through setMediaType so uri is rebuilt too. An unknown extension yields a null
		// media type, and therefore a null uri.
		setMediaType(getMediaTypeFromFileExtension(fileExtension));
	}	
	
	public String getScheme()
	{
		return this.scheme;
	}
	
	public void setScheme(String scheme)
	{
		this.scheme = scheme;
		updateUri();
	}
	
	public String getMediaType()
	{
		return this.mediaType;
	}
	
	public void setMediaType(String mediaType)
	{
		this.mediaType = mediaType;
		updateUri();
	}
	
	public String getExtension()
	{
		return this.extension;
	}
	
	public void setExtension(String extension)
	{
		this.extension = extension;
		updateUri();
	}
	
	public String getData()
	{
		return this.data;
	}
	
	public void setData(String data)
	{
		this.data = data;
		updateUri();
	}
	
	/**
	 * Returns the uri schema of the image as string.
	 * 
	 * @return The built uri or null, if the data for the uri is not avaible.
	 */
	public String getUri()
	{
		return this.uri;
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	//MISC
	//------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Updates the uri after a setter was called.
	 * 
	 */
	public void updateUri()
	{
		//data:image/png;base64,[base64-image]
		if(this.mediaType == null || this.mediaType.isEmpty() || this.data == null || this.data.isEmpty())
		{
			// No uri is built unless both the media type and the data are non-empty.
			this.uri = null;
		}
		else
		{
			// For example, fileExtension "png" with data "AAAA" gives
			// "data:image/png;base64,AAAA".
			this.uri = this.scheme + ":" + this.mediaType + ";" + this.extension + "," + this.data; 
		}
	}
	
	/**
	 * Returns the mediatype string of the file extension.
	 * 
	 * @return The mediatype.
	 */
	protected String getMediaTypeFromFileExtension(String fileExtension)
	{
		String mediaType = null;
		
		// Matching is exact and case-sensitive, so "PNG" or ".png" map to null. Both "jpg" and
		// "jpeg" give "image/jpg".
		if(fileExtension != null && !fileExtension.isEmpty())
		{
			if(fileExtension.equals("png"))
			{
				mediaType = "image/png";
			}
			else if(fileExtension.equals("svg"))
			{
				mediaType = "image/svg+xml";
			}
			else if(fileExtension.equals("jpg") || fileExtension.equals("jpeg"))
			{
				mediaType = "image/jpg";
			}
			else if(fileExtension.equals("gif"))
			{
				mediaType = "image/gif";
			}
		}
		
		return mediaType;
	}
}
