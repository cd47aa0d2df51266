/*
 * Wraps an Instascan scanner bound to a video element and tracks its lifecycle with flags, so that
 * asynchronous start and stop requests do not overlap. Setup creates the scanner once and forwards
 * each decoded text to listenerOnScanned. Setup can also look up the cameras and preselect the
 * first one. Start and stop run on promises and are guarded by started, isStarting and isStopping.
 * A stop that arrives during a start is recorded in stoppedWhileStarting and carried out once the
 * start resolves. Restart chains a stop and then a start, so the expected order is setup, then
 * camera selection, then start.
 */
package com.lanbelor.gwt.qrcodescanner.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class QrCodeScanner {
	
	/**
	 * Created once by setUpVideoInstascan; while it is null, start and stop do nothing.
	 */
	protected InstascanScanner scanner;
	
	/**
	 * Filled only when a camera lookup resolves with a non-null array; setSelectedCameraIndex
	 * reads it.
	 */
	protected InstascanCamera[] camerasAvailable;
	
	/**
	 * The camera passed to scanner.start; start and stop are skipped while this is null.
	 */
	protected InstascanCamera cameraSelected;
	
	/**
	 * True from a resolved start until a resolved stop; a failed stop leaves it true, so the stop
	 * can be retried.
	 */
	protected boolean started = false;
	
	/**
	 * Read at scan time, so a listener set after setup still receives results; only onSuccess is
	 * called on it here.
	 */
	protected AsyncCallback<String> listenerOnScanned;
	
	/**
	 * When cameras are requested, this turns true only inside the lookup callback, including when
	 * the lookup fails and yields null.
	 */
	protected boolean isSetUp = false;
	
	protected boolean isStopping = false;
	
	protected boolean isStarting = false;
	
	/**
	 * Set by stopVideoInstascan while a start is pending; checked and cleared when that start
	 * settles.
	 */
	protected boolean stoppedWhileStarting = false;

	
	/**
	 * May receive null when the camera lookup fails.
	 */
	public interface CallbackJsFunctionCameras {
		
		void call(InstascanCamera[] cameras);
		
	}
	
	
	/**
	 * Without a camera lookup, isSetUp turns true at once, but cameraSelected stays unset until a
	 * camera is chosen.
	 */
	public void setUpVideoInstascan(Element videoElement){
		setUpVideoInstascan(videoElement, null);
	}
	
	
	/**
	 * A second call keeps the existing scanner but still runs the lookup. A null element creates
	 * no scanner, yet isSetUp still becomes true.
	 */
	public void setUpVideoInstascan(Element videoElement, CallbackJsFunctionCameras callback) {
		GWT.log("QrCodeScanner-setUpVideoInstascan");
		//Create new instascan if none is present
		if( this.scanner == null && videoElement != null ){
			
			GWT.log("QrCodeScanner-Create new Scanner");
			
			InstascanScannerOptions options = new InstascanScannerOptions();
			options.video = videoElement;
			options.continuous = true;
			options.mirror = false;
			options.captureImage = false;
			options.backgroundScan = false;
			// In Instascan, refractoryPeriod is the wait in milliseconds before the same code is
			// reported again, and a scanPeriod of 1 scans every frame.
			options.refractoryPeriod = 5000;
			options.scanPeriod = 1;
			
			this.scanner = new InstascanScanner(options);
			
			//Add scanner listener callback
			this.scanner.addListener("scan", new InstascanScanner.CallbackJsFunctionScanner(){
				
				@Override
				public void call(Object content) {
					
					GWT.log("QrCodeScanner-Scanner-Listener-Callback");
					
					if( listenerOnScanned != null ){
						GWT.log("QrCodeScanner-Scanner-Listener-Callback-listenerOnScanned-onSuccess");
						// The cast assumes the library delivers the decoded content as a string.
						listenerOnScanned.onSuccess((String) content);
						
					}
				}
				
			});
			
		}
		
		if( callback != null ){
			
			GWT.log("QrCodeScanner-Scanner-getAvailableCameras");
			
			//Get available cameras
			getAvailableCameras(new CallbackJsFunctionCameras(){
				
				@Override
				public void call(InstascanCamera[] cameras) {
					
					GWT.log("QrCodeScanner-Scanner-getAvailableCameras-callback");
					
					// A null or empty list leaves any earlier selection in place.
					if( cameras != null && cameras.length > 0 ){
						//Set first camera as selected camera
						cameraSelected = cameras[0];

					}
					
					// Set before the caller's callback runs, so that callback already sees isSetUp
					// as true.
					isSetUp = true;
					
					callback.call(cameras);
				}
				
			});
			
		}else{
			
			isSetUp = true;
			
		}
		
	}

	
	/**
	 * Returns the cached array, which is null until a lookup has succeeded.
	 */
	public InstascanCamera[] getAvailableCameras() {
		return camerasAvailable;
	}
	
	
	/**
	 * Runs asynchronously: the end log is written before the promise settles. The callback gets
	 * the array on success and null on error.
	 */
	public void getAvailableCameras(CallbackJsFunctionCameras callback) {
		
		GWT.log("QrCodeScanner-getAvailableCameras-start");
		
		InstascanCamera.getCameras().then((InstascanCamera[] cameras)->{
			
			GWT.log("QrCodeScanner-getAvailableCameras-getCameras-promise-then");
			
			// A null result is still passed on but does not overwrite the cache.
			if( cameras != null ){
				for( int i=0; i<cameras.length; i++ ){
					GWT.log("QrCodeScanner-getAvailableCameras-getCameras-promise-then-Camera: " + cameras[i].id + " OO " + cameras[i].name);
				}
				
				this.camerasAvailable = cameras;
			}
			
			callback.call(cameras);
			
			return null;
			
		}).catchException((error)->{
		    GWT.log("QrCodeScanner-getAvailableCameras-getCameras-promise-catchException-An error occured! " + error);
		    
		    callback.call(null);
			
			return null;
			
		});
		
		GWT.log("QrCodeScanner-getAvailableCameras-end");
		
	}
	
	
	public void startVideoInstascan(){
		this.startVideoInstascan(null);
	}
	
	
	public void startVideoInstascan(AsyncCallback<Object> callback){
		
		GWT.log("QrCodeScanner-startVideoInstascan-start");
		
		// If the scanner is already started or starting, or if the scanner or camera is missing,
		// nothing happens and the callback is never called.
		if( !this.started && !this.isStarting && this.scanner != null ){
			if( this.cameraSelected != null ){
				
				GWT.log("QrCodeScanner-startVideoInstascan: scanner and camera available");
				GWT.log("QrCodeScanner-startVideoInstascan: starting...");
				// Set before the asynchronous start, so repeated calls in the meantime are
				// ignored.
				this.isStarting = true;
				
				this.scanner.start(this.cameraSelected)
				
					.then((Object object) -> {
					
							GWT.log("QrCodeScanner-startVideoInstascan: scanner has been started");
							
							this.isStarting = false;
							this.started = true;

							//If during the startup a stop has been triggered
							if( this.stoppedWhileStarting ) {
								this.stoppedWhileStarting = false;
								GWT.log("QrCodeScanner-startVideoInstascan: a stop has been triggered during starting process -> stop scanner");
								this.stopVideoInstascan();
							}else {
								
								if( callback != null ){
									
									callback.onSuccess(null);
									
								}
								
							}
							
						return null;
						
					})
				
					.catchException((Object error) -> {
						
						GWT.log("QrCodeScanner-startVideoInstascan: an error has occurred while starting the scanner! " + error);
						
						this.isStarting = false;
						// Drops a pending stop, since nothing started.
						this.stoppedWhileStarting = false;
						
						if( callback != null ){
							
							String errorText;
							if( error != null ) {
								errorText = error.toString();
							}else {
								errorText = "An error has occured while starting the scan!";
							}
							
							callback.onFailure(new Throwable(errorText));
							
						}
						
						return null;
						
					});
				
			}
		}
		
		GWT.log("QrCodeScanner-startVideoInstascan-end");
		
	}
	
	
	public void stopVideoInstascan(){
		this.stopVideoInstascan(null);
	}
	
	
	public void stopVideoInstascan(AsyncCallback<Object> callback){
		
		GWT.log("QrCodeScanner-stopVideoInstascan-start");
		
		// A stop also needs a selected camera; clearing the camera after a start makes this call
		// do nothing.
		if( this.started && !this.isStopping && this.scanner != null ){
			if( this.cameraSelected != null ){
				GWT.log("QrCodeScanner-stopVideoInstascan-1");
				
				GWT.log("QrCodeScanner-stopVideoInstascan: scanner and camera available");
				GWT.log("QrCodeScanner-stopVideoInstascan: stopping...");
				this.isStopping = true;
				
				this.scanner.stop()
				
					.then((Object object) -> {
							
						GWT.log("QrCodeScanner-stopVideoInstascan: scanner has been stopped");
						
						this.isStopping = false;
						this.started = false;
						
						if( callback != null ){
							
							callback.onSuccess(null);
							
						}
						
						return null;
						
					}).catchException((Object error) -> {
						
						GWT.log("QrCodeScanner-stopVideoInstascan: an error has occurred while stopping the scanner: " + error);
						
						// started stays true, so a later stop can try again.
						this.isStopping = false;
						
						if( callback != null ){
							
							String errorText;
							if( error != null ) {
								errorText = error.toString();
							}else {
								errorText = "An error has occured while stopping the scan!";
							}
							
							callback.onFailure(new Throwable(errorText));
							
						}
						
					    return null;
					});
				
			}
		}else if( this.isStarting ) {
			
			GWT.log("QrCodeScanner-stopVideoInstascan: the stop has been triggered while the scanner is starting");
			
			this.stoppedWhileStarting = true;
			
		}
		
		GWT.log("QrCodeScanner-stopVideoInstascan-end");
		
	}
	
	
	public void restartVideoInstascan(){
		this.restartVideoInstascan(null);
	}
	
	
	/**
	 * If a stop or start is already in progress, the inner call is ignored and the callback never
	 * fires. For example, a restart during a pending start sees started as false and isStarting as
	 * true, so nothing runs.
	 */
	public void restartVideoInstascan(AsyncCallback<Object> callback){
		
		GWT.log("QrCodeScanner-restartVideoInstascan-start");
		
		if( this.started ) {
			
			GWT.log("QrCodeScanner-restartVideoInstascan-Scanner is currently running -> stop scanner");
			GWT.log("QrCodeScanner-restartVideoInstascan-Stopping...");
			
			this.stopVideoInstascan(new AsyncCallback<Object>(){

				@Override
				public void onSuccess(Object result) {
					
					GWT.log("QrCodeScanner-restartVideoInstascan-Scanner has been stopped");
					GWT.log("QrCodeScanner-restartVideoInstascan-Starting...");
					
					startVideoInstascan(new AsyncCallback<Object>(){

						@Override
						public void onSuccess(Object result) {
							GWT.log("QrCodeScanner-restartVideoInstascan-Scanner has been started");
							
							if( callback != null ) {
								callback.onSuccess(null);
							}
						}

						@Override
						public void onFailure(Throwable caught) {
							GWT.log("QrCodeScanner-restartVideoInstascan-An error occurred while starting the scanner: " + caught);
							
							if( callback != null ) {
								callback.onFailure(caught);
							}
						}
						
					});
					
				}

				@Override
				public void onFailure(Throwable caught) {
					GWT.log("QrCodeScanner-restartVideoInstascan-An error occurred while stopping the scanner: " + caught);
					
					if( callback != null ) {
						callback.onFailure(caught);
					}
				}
				
			});
			
		}else {
			
			GWT.log("QrCodeScanner-restartVideoInstascan-Scanner is currently not running -> start scanner");
			GWT.log("QrCodeScanner-restartVideoInstascan-Starting...");
			
			this.startVideoInstascan(new AsyncCallback<Object>(){

				@Override
				public void onSuccess(Object result) {
					GWT.log("QrCodeScanner-restartVideoInstascan-Scanner has been started");
					
					if( callback != null ) {
						callback.onSuccess(null);
					}
				}

				@Override
				public void onFailure(Throwable caught) {
					GWT.log("QrCodeScanner-restartVideoInstascan-An error occurred while starting the scanner: " + caught);
					
					if( callback != null ) {
						callback.onFailure(caught);
					}
				}
				
			});
			
		}
		
		GWT.log("QrCodeScanner-restartVideoInstascan-end");
		
	}
	
	
	public boolean isStarted(){
		return started;
	}
	
	
	public void setListenerOnScanned(AsyncCallback<String> listenerOnScanned) {
		this.listenerOnScanned = listenerOnScanned;
	}
	
	
	/**
	 * Defaults to no restart, unlike setSelectedCameraIndex, which defaults to a restart.
	 */
	public void setSelectedCamera(InstascanCamera selectedCamera){
		this.setSelectedCamera(selectedCamera, false);
	}
	
	
	public void setSelectedCamera(InstascanCamera selectedCamera, boolean restartVideo) {
		
		GWT.log("QrCodeScanner-setSelectedCamera-start");
		
		// A null camera is accepted; start and stop then do nothing.
		this.cameraSelected = selectedCamera;
		
		if( restartVideo ){
			this.restartVideoInstascan();
		}
		
		GWT.log("QrCodeScanner-setSelectedCamera-end");
	}
	
	
	public InstascanScanner getScanner() {
		return scanner;
	}
	
	
	public void setSelectedCameraIndex(int selectedIndex){
		this.setSelectedCameraIndex(selectedIndex, true);
	}
	
	/**
	 * Needs camerasAvailable from a completed lookup. Only indexes past the end are clamped: with
	 * 3 cameras, index 5 selects cameras[2].
	 */
	public void setSelectedCameraIndex(int selectedIndex, boolean restartVideo) {
		
		GWT.log("QrCodeScanner-setSelectedCameraIndex-start");
		
		GWT.log("QrCodeScanner-selectedIndex: " + selectedIndex);
		
		GWT.log("QrCodeScanner-Number of available cameras: " + this.camerasAvailable.length);
		
		if( selectedIndex >= this.camerasAvailable.length ){
			GWT.log("QrCodeScanner-setSelectedCameraIndex: Given index exceeds number of available cameras -> Select last camera");
			this.cameraSelected = this.camerasAvailable[this.camerasAvailable.length-1];
		}else{
			GWT.log("QrCodeScanner-setSelectedCameraIndex: Select index: " + selectedIndex);
			this.cameraSelected = this.camerasAvailable[selectedIndex];
		}
		
		
		if( restartVideo ){
			this.restartVideoInstascan();
		}
		
		GWT.log("QrCodeScanner-setSelectedCameraIndex-end");
	}
	
	
	public boolean isSetUp() {
		return isSetUp;
	}

	
	/**
	 * Builds a one-line diagnostic such as "isSetUp: true; started: false; ...", listing every
	 * cached camera or "None".
	 */
	protected String getStats() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("QrCodeScanner-Stats: ");
		
		sb.append("isSetUp: ");
		sb.append(this.isSetUp);
		
		sb.append("; started: ");
		sb.append(this.started);
		
		sb.append("; isStarting: ");
		sb.append(this.isStarting);
		
		sb.append("; isStopping: ");
		sb.append(this.isStopping);
		
		sb.append("; stoppedDuringStarting: ");
		sb.append(this.stoppedWhileStarting);
		
		sb.append("; camerasAvailable: ");
		if( camerasAvailable != null && camerasAvailable.length > 0 ) {
			
			for( int i=0; i<camerasAvailable.length; i++ ){
				if( i > 0 ){
					sb.append("; ");
				}
				sb.append(cameraStats(camerasAvailable[i]));
			}
			
		}else {
			sb.append("None");
		}
		
		sb.append("; cameraSelected: ");
		sb.append(cameraStats(cameraSelected));
		
		return sb.toString();
		
	}
	
	/**
	 * Prints "No stats" for a null camera.
	 */
	protected String cameraStats(InstascanCamera camera) {
		
		StringBuilder sb = new StringBuilder();
		
		if( camera != null ){
			sb.append("Camera");
			sb.append(" (id: "); 
			sb.append(camera.id); 
			sb.append(", name: ");
			sb.append(camera.name);
			sb.append(")");
		}else{
			sb.append("No stats");
		}
		
		return sb.toString();
		
	}
	
	
}
