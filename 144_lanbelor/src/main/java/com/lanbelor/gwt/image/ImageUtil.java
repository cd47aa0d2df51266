package com.lanbelor.gwt.image;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Image helpers that load an image from a URL and report the result asynchronously through an
 * AsyncCallback.
 */
public class ImageUtil {
	
	/**
	 * Resizes the image to fit into maxWidth x maxHeight and returns it as data URL.
	 * 
	 * @param imgUrl
	 * @param imgType
	 * @param maxWidth
	 * @param maxHeight
	 * @param callback
	 */
	public static native void resizeImage(
			String imgUrl, 
			String imgType, 
			int maxWidth, 
			int maxHeight, 
			AsyncCallback<String> callback) /*-{    
	    
	    var image = new Image();
	    
        var resizeImage = function(img, imgType, maxWidth, maxHeight) {
	        
	        // Get original width, height, aspect ratio	        
	        var imageSourceWidth = img.width;
	        var imageSourceHeight = img.height;
	        var aspectRatioSource = imageSourceWidth / imageSourceHeight;        
	        
	        // Set image target width, height		
			var imageTargetWidth = imageSourceWidth;
			var imageTargetHeight = imageSourceHeight;
			var aspectRatioTarget;
	        
			// If one of either width or height is zero, both are set to zero
			if (maxWidth == 0 || maxHeight == 0) {
				imageTargetWidth = 0;
				imageTargetHeight = 0;
			
			} else {
			
				if (imageTargetWidth > imageTargetHeight) {
				
					if (imageTargetWidth > maxWidth) {
						imageTargetWidth = maxWidth;
						imageTargetHeight = Math.ceil(imageTargetWidth / aspectRatioSource);
					}
					
					if (imageTargetHeight > maxHeight) {
						imageTargetHeight = maxHeight;
						imageTargetWidth = Math.ceil(imageTargetHeight * aspectRatioSource);
					}				
				
				} else if (imageTargetHeight > imageTargetWidth) {
				
					if (imageTargetHeight > maxHeight) {
						imageTargetHeight = maxHeight;
						imageTargetWidth = Math.ceil(imageTargetHeight * aspectRatioSource);
					}
					
					if (imageTargetWidth > maxWidth) {
						imageTargetWidth = maxWidth;
						imageTargetHeight = Math.ceil(imageTargetWidth / aspectRatioSource);
					}
				
				} else if (imageTargetHeight == imageTargetWidth) {
				
					if (maxHeight == maxWidth && imageTargetHeight > maxHeight) {
						imageTargetHeight = maxHeight;
						imageTargetWidth = maxWidth;
					} else if (maxHeight > maxWidth && imageTargetWidth > maxWidth) {
						imageTargetHeight = maxWidth;
						imageTargetWidth = maxWidth;
					} else if (maxHeight < maxWidth && imageTargetHeight > maxHeight) {
						imageTargetHeight = maxHeight
						imageTargetWidth = maxHeight;
					}
				
				}
				
				// check for negative sizes or sizes which go wrong with rounding values
				if (imageTargetHeight <= 0 || imageTargetWidth <= 0) {
					imageTargetHeight = imageSourceHeight;        
					imageTargetWidth = imageSourceWidth;
				}
				
			}       
	
			// Resize the image
	        var canvas = document.createElement('canvas');
	        canvas.width = imageTargetWidth;
	        canvas.height = imageTargetHeight;
	        canvas.getContext('2d')
	        	  .drawImage(img, 0, 0, imageTargetWidth, imageTargetHeight);
        	        
	        dataURL = canvas.toDataURL(imgType);
	        
	        callback.@com.google.gwt.user.client.rpc.AsyncCallback::onSuccess(Ljava/lang/Object;)(dataURL);
        	
        	//Dispose
        	if (image != null) {
        		image.src = '';
        		image.remove();
        		image.onload = null;
	        	image.onerror = null;
        	}
        	
        	image = null;
	
	    };
	    
	    image.onload = function(imageLoadEvent) {
	    	
		    resizeImage(image, imgType, maxWidth, maxHeight);
		    
	    };
	    
	    image.onerror = function(imageErrorEvent) {
	    
		    callback.@com.google.gwt.user.client.rpc.AsyncCallback::onFailure(Ljava/lang/Throwable;)(@java.lang.Exception::new(Ljava/lang/String;)("Error during resize of image '" + imgUrl + "': " + imageErrorEvent));
	    	
	    };
	    
	    image.src = imgUrl;
	
	}-*/;	
	
	/**
	 * Returns the dimensions of the image as "widthxheight".
	 * 
	 * @param imgUrl
	 * @param callback
	 */
	public static native void getImageDimensions(
			String imgUrl, 
			AsyncCallback<String> callback) /*-{    
		 
	    var image = new Image();
	    
        var getDimensions = function(img) {
	        
	        var widthHeight = img.width + "x" + img.height;
	        
	        callback.@com.google.gwt.user.client.rpc.AsyncCallback::onSuccess(Ljava/lang/Object;)(widthHeight); 
	
	    };
	    
	    image.onload = function(imageLoadEvent) {
	    	
		    getDimensions(image);	
		    
	    };
	    
	    image.onerror = function(imageErrorEvent) {
	    
		    callback.@com.google.gwt.user.client.rpc.AsyncCallback::onFailure(Ljava/lang/Throwable;)(@java.lang.Exception::new(Ljava/lang/String;)("Error during getting the dimensions of image '" + imgUrl + "': " + imageErrorEvent));
		    
	    };
	    
	    image.src = imgUrl;
	
	}-*/; 

}
