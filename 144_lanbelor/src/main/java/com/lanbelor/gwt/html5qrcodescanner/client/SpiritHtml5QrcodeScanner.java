package com.lanbelor.gwt.html5qrcodescanner.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.javascript.client.api.media.MediaTrackConstraints;

/**
 * <p>
 * Wrapper around the html5-qrcode scanner library to scan QR-Codes with a
 * selected camera.
 * </p>
 */
public class SpiritHtml5QrcodeScanner {

	/**
	 * Created once in the constructor and never replaced, so isScanning() can always read it.
	 */
	protected Html5Qrcode scanner;

	protected MediaTrackConstraints constraints;
	protected Html5QrcodeCameraScanConfig scanConfig;
	protected QrcodeSuccessCallback callbackOnSuccess;
	protected QrcodeErrorCallback callbackOnFailure;
	protected CameraDevice[] cameras;
	protected CameraDevice cameraSelected;
	protected AsyncCallback<String> listenerOnScanned;

	/**
	 * Stays false here; no code shown in this class sets it to true.
	 */
	protected boolean isSetUp = false;
	protected boolean isStopping = false;
	protected boolean isStarting = false;
	/**
	 * Records a stop request that arrived during start, so that the stop runs once start has
	 * settled.
	 */
	protected boolean stoppedWhileStarting = false;

	public SpiritHtml5QrcodeScanner(String elementId) {
		this(elementId, null);
	}

	/**
	 * <p>
	 * Constructor of the Html5QrcodeScanner object for the given parameters
	 * </p>
	 * 
	 * @param elementId  the id of the element to render the scanner in
	 * @param scanConfig Configuration object. If not provided will have default
	 *                   values
	 */
	public SpiritHtml5QrcodeScanner(String elementId, Html5QrcodeCameraScanConfig scanConfig) {
		GWT.log("SpiritHtml5QrcodeScanner-Create new Scanner");

		// Check if the given element id is set and if not throw an error
		if (elementId != null && !elementId.isEmpty()) {

			// if a scan configuration was provided use it
			if (scanConfig != null) {
				GWT.log("SpiritHtml5QrcodeScanner-Use the given scan configuration");
				this.scanConfig = scanConfig;
			} else {
				GWT.log("SpiritHtml5QrcodeScanner-Use the default scan configuration");
				// build the default configuration
				this.scanConfig = new Html5QrcodeCameraScanConfig();
				// The default box is 250 by 250 at 10 frames per second.
				this.scanConfig.fps = 10;
				this.scanConfig.qrbox = new QrDimensions();
				this.scanConfig.qrbox.setDimensions(250);
			}

			// with the given constraints
			constraints = new MediaTrackConstraints();

			Html5QrcodeFullConfig config = new Html5QrcodeFullConfig();
			config.verbose = false; // no verbose mode
			config.formatsToSupport = new int[] {
				// Support QR-Codes only
				Html5QrcodeSupportedFormats.QR_CODE
			};

			// Create a new scanner
			scanner = new Html5Qrcode(elementId, config);

			// Set the callbacks
			// This is the callback when a scan was a success
			callbackOnSuccess = new QrcodeSuccessCallback() {
				@Override
				public void call(String decodedText, Html5QrcodeResult decodedResult) {
					GWT.log("SpiritHtml5QrcodeScanner-CallbackOnSuccess");
					GWT.log("SpiritHtml5QrcodeScanner-CallbackOnSuccess-decodedText: " + decodedText);
					GWT.log("SpiritHtml5QrcodeScanner-CallbackOnSuccess-decodedResult: " + decodedResult);

					// Transfer the scanned code with the listener
					if (listenerOnScanned != null) {
						GWT.log("SpiritHtml5QrcodeScanner-CallbackOnSuccess-Call listenerOnScanned");
						listenerOnScanned.onSuccess(decodedText);
					}
				}
			};
			// This is the callback when a scan failed (errors are ignored)
			callbackOnFailure = new QrcodeErrorCallback() {
				@Override
				public void call(String error) {
				}
			};
		} else {
			// Thrown before anything is created, so no half-built scanner is ever returned.
			throw new RuntimeException("The elementId must not be null or empty");
		}
	}

	/**
	 * 
	 * @return the list of available cameras from the Scanner
	 */
	public CameraDevice[] getAvailableCameras() {
		return this.cameras;
	}

	/**
	 * Refreshes the list of cameras connected to the device.
	 * 
	 * @param callback This one is called after the cameras were refreshed
	 */
	public void getAvailableCameras(AsyncCallback<CameraDevice[]> callback) {
		GWT.log("SpiritHtml5QrcodeScanner-getAvailableCameras-start");
			// Get the list of cameras connected to the devices
			Html5Qrcode.getCameras().then((devices) -> {
				GWT.log("SpiritHtml5QrcodeScanner-getAvailableCameras-getCameras-promise-then");
				// Record the available cameras
				this.cameras = devices;

				// A null or empty result is still stored, and is also passed to the callback.
				if (this.cameras != null && this.cameras.length > 0) {
					// Log the cameras
					for (int i = 0; i < this.cameras.length; i++) {
						GWT.log("SpiritHtml5QrcodeScanner-getAvailableCameras-getCameras-promise-then-Camera: "
								+ this.cameras[i].id + " OO " + this.cameras[i].label);
					}
				}

				if (callback != null) {
					callback.onSuccess(cameras);
				}
				return null;
			}).catchException((error) -> {
				GWT.log(
						"SpiritHtml5QrcodeScanner-getAvailableCameras-getCameras-promise-catchException-An error occured: "
								+ error);
				if (callback != null) {
					// The cast assumes that the rejection value is a String; any other rejection
					// type would make the cast throw.
					callback.onFailure(new Exception((String) error));
				}
				return null;
			});
		// Logged before the promise settles, since the camera list arrives asynchronously.
		GWT.log("SpiritHtml5QrcodeScanner-getAvailableCameras-end");
	}

	public void startScan() {
		this.startScan(null);
	}

	public void startScan(AsyncCallback<Object> callbackStarted) {
		this.startScan(null, callbackStarted);
	}

	public void startScan(SimpleCallback callbackStarting, AsyncCallback<Object> callbackStarted) {
		GWT.log("SpiritHtml5QrcodeScanner-startScan-start");
		GWT.log("SpiritHtml5QrcodeScanner-startScan-isScanning: " + isScanning());

		// Check if the scanner exists, is not currently running and its camera is
		// correctly set
		if (scanner != null && !isScanning() && !isStarting && cameraSelected != null) {
			GWT.log("SpiritHtml5QrcodeScanner-startScan: scanner and camera available");
			// Try to start
			GWT.log("SpiritHtml5QrcodeScanner-startScan: starting...");

			// Record that it is starting
			isStarting = true;

			// Call the callback starting (if any)
			if (callbackStarting != null) {
				callbackStarting.call();
			}

			GWT.log("SpiritHtml5QrcodeScanner-startScan-isScanning: " + isScanning());
			scanner.start(constraints, scanConfig, callbackOnSuccess, callbackOnFailure).then((object) -> {

				GWT.log("SpiritHtml5QrcodeScanner-startScan: scanner has been started");
				GWT.log("SpiritHtml5QrcodeScanner-startScan-isScanning: " + isScanning());
				// Record that it is not starting any more
				isStarting = false;

				// The possible stop has been done -> reset the stoppedWhileStarting
				if (stoppedWhileStarting) {
					stoppedWhileStarting = false;
					// The stop operation has been called while starting was ongoing -> use the stopScan
					// function
					GWT.log(
							"SpiritHtml5QrcodeScanner-startScan: a stop has been triggered during starting process -> stop scanner");
					// A stop that was queued during start runs here, and callbackStarted is not
					// called. The stop itself is called without a callback.
					stopScan();
				} else if (callbackStarted != null) {
					// Call the callback once the scanner is started (if any)
					callbackStarted.onSuccess(null);
				}
				return null;
			}).catchException((error) -> {
				// an error occur while starting the scanner
				// Record that it is not starting any more
				GWT.log("SpiritHtml5QrcodeScanner-startScan: An error has occurred while starting the scanner: "
						+ error);
				// The isStarting flag is cleared on both outcomes so that later starts are not
				// blocked. On failure, stoppedWhileStarting is cleared as well.
				isStarting = false;
				stoppedWhileStarting = false;
				// Call the callback on failure (if any)
				if (callbackStarted != null) {
					String errorText;
					if (error != null) {
						errorText = error.toString();
					} else {
						errorText = "An error has occurred while starting the scanner!";
					}
					callbackStarted.onFailure(new Throwable(errorText));
				}
				return null;
			});
		} else if (callbackStarted != null && !isScanning()) {
			// The start was skipped (no camera selected or already starting)
			callbackStarted.onFailure(new Throwable("The scanner could not be started!"));
		}
		GWT.log("SpiritHtml5QrcodeScanner-startScan-end");
	}

	public void stopScan() {
		this.stopScan(null);
	}
		
	public void stopScan(AsyncCallback<Object> callbackStopped) {
		this.stopScan(null, callbackStopped);
	}
		
	public void stopScan(SimpleCallback callbackStopping, AsyncCallback<Object> callbackStopped) {
		GWT.log("SpiritHtml5QrcodeScanner-stopScan-start");
		GWT.log("SpiritHtml5QrcodeScanner-stopScan-isScanning: " + isScanning());

		// Check if the scanner exists and is currently running
		if (scanner != null && isScanning() && !isStopping) {
			GWT.log("SpiritHtml5QrcodeScanner-stopScan-1");
			GWT.log("SpiritHtml5QrcodeScanner-stopScan: scanner and camera available");
			// Try to stop
			GWT.log("SpiritHtml5QrcodeScanner-stopScan: stopping...");

			// Record that it is stopping
			isStopping = true;

			// Call the callback stopping (if any)
			if (callbackStopping != null) {
				callbackStopping.call();
			}

			GWT.log("SpiritHtml5QrcodeScanner-stopScan-isScanning: " + isScanning());
			scanner.stop().then((object) -> {
				GWT.log("SpiritHtml5QrcodeScanner-stopScan: scanner has been stopped");
				GWT.log("SpiritHtml5QrcodeScanner-stopScan-isScanning: " + isScanning());
				// Record that it is not stopping any more
				isStopping = false;

				if (callbackStopped != null) {
					// Call the callback once the scanner is stopped (if any)
					callbackStopped.onSuccess(null);
				}
				return null;
			}).catchException((error) -> {
				// an error occurred while stopping the scanner
				GWT.log("SpiritHtml5QrcodeScanner-stopScan: An error has occurred while stopping the scanner: "
						+ error);
				// Record that it is no more stopping
				isStopping = false;
				
				// Call the callback stopped
				if (callbackStopped != null) {
					String errorText;
					if (error != null) {
						errorText = error.toString();
					} else {
						errorText = "An error has occurred while stopping the scanner!";
					}
					callbackStopped.onFailure(new Throwable(errorText));
				}
				return null;
			});

		} else if (isStarting) {
			// The scanner is currently starting
			// The stop has been called while it is starting -> record it
			GWT.log("SpiritHtml5QrcodeScanner-stopScan: the stop has been triggered"
					+ " while the scanner is starting");
			// The start promise's then branch reads this flag and performs the stop.
			stoppedWhileStarting = true;
		}
		GWT.log("SpiritHtml5QrcodeScanner-stopScan-end");
	}

	public void restartScan() {
		this.restartScan(null);
	}

	
	/**
	 * <p>
	 * Restarts the scanner:
	 * </p>
	 * <ul>
	 * <li>if it is running, stop it</li>
	 * <li>start scan again</li>
	 * </ul>
	 */
	public void restartScan(AsyncCallback<Object> callback) {
		GWT.log("SpiritHtml5QrcodeScanner-restartScan-start");

		// The running state is checked once at this point. If the scanner is still starting, the
		// else branch calls startScan, and that call is skipped and reports a failure.
		if (isScanning()) {
			GWT.log("SpiritHtml5QrcodeScanner-restartScan-Scanner is currently running -> stop scanner");
			GWT.log("SpiritHtml5QrcodeScanner-restartScan-Stopping...");
			// Stop the scanner
			stopScan(new AsyncCallback<Object>() {

				@Override
				public void onSuccess(Object result) {
					GWT.log("SpiritHtml5QrcodeScanner-restartScan-Scanner has been stopped");
					GWT.log("SpiritHtml5QrcodeScanner-restartScan-Starting...");
					
					// Start the scanner again
					startScan(new AsyncCallback<Object>() {

						@Override
						public void onSuccess(Object result) {
							GWT.log("SpiritHtml5QrcodeScanner-restartScan-Scanner has been started");
							
							// Call the callback (if any)
							if (callback != null) {
								callback.onSuccess(null);
							}
						}

						@Override
						public void onFailure(Throwable caught) {
							GWT.log("SpiritHtml5QrcodeScanner-restartScan-An error occurred while starting the scanner: " + caught);
							
							// Call the callback (if any) on failure
							if (callback != null) {
								callback.onFailure(caught);
							}
						}
					});
				}

				@Override
				public void onFailure(Throwable caught) {
					GWT.log("SpiritHtml5QrcodeScanner-restartScan-An error occurred while stopping the scanner: " + caught);
					
					// Call the callback (if any) on failure
					if (callback != null) {
						callback.onFailure(caught);
					}
				}
			});
		} else {
			GWT.log("SpiritHtml5QrcodeScanner-restartScan-Scanner is currently not running -> start scanner");
			GWT.log("SpiritHtml5QrcodeScanner-restartScan-Starting...");
			
			// Scanner not running, start it straight away
			startScan(new AsyncCallback<Object>() {

				@Override
				public void onSuccess(Object result) {
					GWT.log("SpiritHtml5QrcodeScanner-restartScan-Scanner has been started");
					
					// Call the callback (if any)
					if (callback != null) {
						callback.onSuccess(null);
					}
				}

				@Override
				public void onFailure(Throwable caught) {
					GWT.log("SpiritHtml5QrcodeScanner-restartScan-An error occurred while starting the scanner: " + caught);
					
					// Call the callback (if any) on failure
					if (callback != null) {
						callback.onFailure(caught);
					}
				}
			});
		}
		
		GWT.log("SpiritHtml5QrcodeScanner-restartScan-end");
	}
	
	public boolean isScanning() {
		// Read straight from the native object; the scanner is never null after construction.
		return this.scanner.isScanning;
	}

	public void setListenerOnScanned(AsyncCallback<String> listenerScanned) {
		this.listenerOnScanned = listenerScanned;
	}
	
	public Html5Qrcode getScanner() {
		return this.scanner;
	}

	/**
	 * 
	 * @param cameraToSelect sets the camera to use for scanning
	 */
	public void setSelectedCamera(CameraDevice cameraToSelect) {
		this.setSelectedCamera(cameraToSelect, false);
	}
	
	/**
	 * 
	 * @param cameraToSelect sets the camera to use for scanning
	 * @param restartScanner if true, then it restarts its scanning after applying the new camera for scanning
	 */
	public void setSelectedCamera(CameraDevice cameraToSelect, boolean restartScanner) {
		GWT.log("SpiritHtml5QrcodeScanner-setSelectedCamera");
		
		// Record the given camera
		this.cameraSelected = cameraToSelect;
		String deviceId;
		if (cameraToSelect != null) {
			deviceId = cameraToSelect.id;
		} else {
			deviceId = null;
		}

		// Apply the camera device id to the constraints
		GWT.log("SpiritHtml5QrcodeScanner-setSelectedCamera-Set deviceId: " + deviceId);
		// Only the constraints are changed, and a scanner that is already running keeps its old
		// camera until it is restarted.
		this.constraints.deviceId = deviceId;
		
		// Restart the scanner so that the new camera is used
		if (restartScanner) {
			// No callback is passed, so restart errors are only logged.
			this.restartScan();
		}
	}

	/**
	 * 
	 * @return true if the scanner is set up
	 */
	public boolean isSetUp() {
		return this.isSetUp;
	}

	/**
	 * A very simple callback without parameters.
	 */
	public interface SimpleCallback {
		/**
		 * Triggered when the operation is about to begin
		 */
		public abstract void call();
	}
}
