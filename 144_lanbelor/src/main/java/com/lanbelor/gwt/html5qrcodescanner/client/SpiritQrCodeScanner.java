package com.lanbelor.gwt.html5qrcodescanner.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.html5qrcodescanner.client.resources.SpiritQrcodeScannerResources;

import java.util.HashMap;

/**
 * Widget that hosts the scanner's scan region and an info panel for errors. Call setUpScanner
 * before any start, stop, camera or listener method, since each of them dereferences
 * html5QrcodeScanner without a null check.
 */
public class SpiritQrCodeScanner extends FlowPanel {
	
	/**
	 * HTML5 QR Code Scanner
	 */
	protected SpiritHtml5QrcodeScanner html5QrcodeScanner;
	
	/**
	 * <div id="scan-region"></div>
	 */
	protected FlowPanel panelScanRegion;
	
	/**
	 * HashMap for supporting at least two different languages
	 */
	protected HashMap<String, HashMap<String, String>> mapLanguageToTexts;
	
	/**
	 * Language code (default is German)
	 */
	protected String languageCode = "de";
	
	/**
	 * Panel for displaying info messages, e.g. errors (multi-usage)
	 */
	protected InfoPanel panelInfo;
	
	/**
	 * Constructor
	 */
	public SpiritQrCodeScanner() {
		super();
		
		// Inject CSS
		SpiritQrcodeScannerResources.INSTANCE.gss().ensureInjected();
	
		// Set unique id to panel
		String id = Document.get().createUniqueId();
		// The generated id keeps the scan-region id unique, so several scanners can live on one
		// page without sharing an element id.
		this.getElement().setId(id);
		this.getElement().addClassName("qrcode-scanner");
		// The scanner is bound to this element id, so the id must stay in step with the one given
		// to SpiritHtml5QrcodeScanner in setUpScanner.
		String scanRegionElementId = "scan-region_" + id;
		
		// Add <div id="scan-region"></div>
		panelScanRegion = new FlowPanel();
		panelScanRegion.getElement().addClassName("qrcode-scanner-scan-region");
		panelScanRegion.getElement().setId(scanRegionElementId);
		add(panelScanRegion);
		
		// Init FlowPanel for info texts
		panelInfo = new InfoPanel();
		
		// Init LanguageMap
		initLanguageMap();
		
	}
	
	/**
	 * Set up the QR Code scanner
	 */
	public void setUpScanner() {
		
		//Set up Html5QrcodeScanner
		if (html5QrcodeScanner == null) {
			// Created only once; later calls keep the first scanner and its config. 10 frames per
			// second with a square scan box of 250.
			Html5QrcodeCameraScanConfig config = new Html5QrcodeCameraScanConfig();
			config.fps = 10;
			config.qrbox = new QrDimensions();
			config.qrbox.setDimensions(250);
			// The scan-region panel is added in the constructor, so its element id exists before
			// the scanner is created.
			html5QrcodeScanner = new SpiritHtml5QrcodeScanner(panelScanRegion.getElement().getId(), config);
		}		
		
	}
	
	/**
	 * Wrapper for SpiritHtml5QrcodeScanner startScan without a callback
	 */
	public void startScan() {
		startScan(null);
	}
	
	/**
	 * Wrapper for SpiritHtml5QrcodeScanner startScan(SpiritHtml5QrcodeScanner.SimpleCallback simpleCallback, AsyncCallback<Object> callback)
	 * 
	 * @param callback optional callback, may be null
	 */
	public void startScan(AsyncCallback<Object> callback) {
		
		GWT.log("SpiritQrCodeScanner-startScan");
		
		// The first callback runs while the scan is starting and clears any earlier error, so a
		// stale message does not stay on screen.
		html5QrcodeScanner.startScan(new SpiritHtml5QrcodeScanner.SimpleCallback() {
			
			@Override
			public void call() {
				
				GWT.log("SpiritQrCodeScanner-startScan-CallbackStarting");
				
				//Remove info panel
				removeInfoPanel();
								
			}
		}, new AsyncCallback<Object>() {
			
			@Override
			public void onSuccess(Object result) {
				
				GWT.log("SpiritQrCodeScanner-startScan-CallbackStarted-onSuccess");
				
				if (callback != null) {
					callback.onSuccess(result);
				}				
				
			}
			
			@Override
			public void onFailure(Throwable caught) {
				
				GWT.log("SpiritQrCodeScanner-startScan-CallbackStarted-onFailure");
												
				//Set error
				setError(getTextForWrappedError(caught.getMessage()));
				
				if (callback != null) {
					callback.onFailure(caught);
				}				
				
			}
		});
		
	}
	
	/**
	 * Wrapper for SpiritHtml5QrcodeScanner stopScan without a callback
	 */
	public void stopScan() {
		stopScan(null);
	}
	
	/**
	 * Wrapper for SpiritHtml5QrcodeScanner stopScan(SpiritHtml5QrcodeScanner.SimpleCallback simpleCallback, AsyncCallback<Object> callback)
	 * 
	 * @param callback optional callback, may be null
	 */
	public void stopScan(AsyncCallback<Object> callback) {
		
		GWT.log("SpiritQrCodeScanner-stopScan");
		
		html5QrcodeScanner.stopScan(new SpiritHtml5QrcodeScanner.SimpleCallback() {
			
			@Override
			public void call() {
				
				GWT.log("SpiritQrCodeScanner-stopScan-CallbackStopping");
				
				//Remove info panel
				removeInfoPanel();
				
			}
		}, new AsyncCallback<Object>() {
			
			@Override
			public void onSuccess(Object result) {

				// The caller is notified before the scan area is cleared, so the caller's
				// onSuccess still sees the scanner before clear runs.
				if (callback != null) {
					callback.onSuccess(result);
				}
				
				//Clear QR Code area
				GWT.log("SpiritQrCodeScanner-stopScan-clear");
				// Cleared only after a successful stop. On failure the area is left as it is.
				html5QrcodeScanner.getScanner().clear();
				
			}
			
			@Override
			public void onFailure(Throwable caught) {

				if (callback != null) {
					callback.onFailure(caught);
				}
				
			}
		});
		
	}
	
	/**
	 * Wrapper for SpiritHtml5QrcodeScanner getAvailableCameras(AsyncCallback<CameraDevice[]> callback)
	 * 
	 * @param callback optional callback, may be null
	 */
	public void getAvailableCameras(AsyncCallback<CameraDevice[]> callback) {
		
		GWT.log("SpiritQrCodeScanner-getAvailableCameras");
		
		//Remove info panel
		removeInfoPanel();
		
		html5QrcodeScanner.getAvailableCameras(new AsyncCallback<CameraDevice[]>() {
			
			@Override
			public void onSuccess(CameraDevice[] result) {
				
				GWT.log("SpiritQrCodeScanner-getAvailableCameras-onSuccess");
				
				if (callback != null) {
					callback.onSuccess(result);
				}	
				
			}
			
			@Override
			public void onFailure(Throwable caught) {

				GWT.log("SpiritQrCodeScanner-getAvailableCameras-onFailure");
												
				//Set error
				setError(getTextForError(caught.getMessage()));
				
				if (callback != null) {
					callback.onFailure(caught);
				}				
				
			}
		});
		
	}
	
	public void setSelectedCamera(CameraDevice cameraToSelect) {
		html5QrcodeScanner.setSelectedCamera(cameraToSelect, false);
	}
	
	public void setSelectedCamera(CameraDevice cameraToSelect, boolean restartScanner) {
		html5QrcodeScanner.setSelectedCamera(cameraToSelect, restartScanner);
	}
	
	public void setListenerOnScanned(AsyncCallback<String> listenerOnScanned) {
		html5QrcodeScanner.setListenerOnScanned(listenerOnScanned);
	}
	
	public SpiritHtml5QrcodeScanner getScanner() {
		return html5QrcodeScanner;
	}
	
	public boolean isScanning() {
		return html5QrcodeScanner.isScanning();
	}
	
	protected void setError(String errorText) {
		GWT.log("SpiritQrCodeScanner-setError: " + errorText);
		setInfo(getErrorHeading(), errorText);
	}
	
	/**
	 * Old texts are cleared first. If both heading and text are null or blank, nothing is shown
	 * and the panel is not re-added, so an earlier message is not left half-replaced.
	 */
	protected void setInfo(String heading, String text) {
		
		GWT.log("SpiritQrCodeScanner-setInfo");
		
		//Clear panel for info messages
		panelInfo.clearTexts();
		
		boolean headingAvailable = (heading != null && ! heading.trim().isEmpty());
		boolean textAvailable = (text != null && ! text.trim().isEmpty());		
		
		//heading
		if (headingAvailable) {
			panelInfo.setHeadingText(heading);
		}
		
		//description
		if (textAvailable) {
			panelInfo.setDescriptionText(text);
		}
		
		//if either heading or text is available add info panel
		if (headingAvailable || textAvailable) {
			addInfoPanel();
		}
		
	}
	
	protected void addInfoPanel() {
		GWT.log("SpiritQrCodeScanner-addInfoPanel");
		// The parent check keeps the panel from being added twice when several errors arrive in a
		// row.
		if (panelInfo != null && panelInfo.getParent() == null) {
			add(panelInfo);
		}		
	}
	
	protected void removeInfoPanel() {
		GWT.log("SpiritQrCodeScanner-removeInfoPanel");
		//Remove texts from info panel
		panelInfo.clearTexts();
		//Remove info panel
		panelInfo.removeFromParent();
	}
	
	/**
	 * Resolves the text for an error wrapped as "...=Type: message"
	 * 
	 * @param error
	 * @return
	 */
	protected String getTextForWrappedError(String error) {
		
		String errorTextToReturn = null;		
		
		if (error != null && ! error.trim().isEmpty() && error.contains("=")) {			
			String[] split = error.split("=");
			if (split != null && split.length == 2) {
				String errorText = (split[1] != null ? split[1].trim() : null);			
				errorTextToReturn = getTextForError(errorText);				
			}
		}	
		
		//If specific error texts are unknown, show a default message
		if (errorTextToReturn == null) {
			errorTextToReturn = (error != null && ! error.trim().isEmpty() ? error : "An error has occurred");
		}		
		
		return errorTextToReturn;
		
	}
	
	/**
	 * Resolves the text for an error of the form "Type: message"
	 * 
	 * @param error
	 * @return
	 */
	protected String getTextForError(String error) {
		
		String errorTextToReturn = null;		
		
		if (error != null && ! error.trim().isEmpty() && error.contains(":")) {
			String[] split = error.split(":");
			if (split != null && split.length == 2) {
				String errorType = (split[0] != null ? split[0].trim() : null);
				if (errorType != null) {
					String errorTextFromMap = getTextFromLanguageMap(errorType);
					if (errorTextFromMap != null) {
						errorTextToReturn = errorTextFromMap;
					}
				}
			}
		}	
		
		//If specific error texts are unknown, show a default message
		if (errorTextToReturn == null) {
			errorTextToReturn = (error != null && ! error.trim().isEmpty() ? error : "An error has occurred");
		}		
		
		return errorTextToReturn;
		
	}
	
	/**
	 * Both languages must define the same keys; a key missing in one language falls back to the
	 * raw error text.
	 */
	protected void initLanguageMap() {
		
		//Map with predefined texts
		mapLanguageToTexts = new HashMap<String, HashMap<String, String>>(2); 
		
		//English
		HashMap<String, String> mapTextsEnglish = new HashMap<String, String>();
		mapLanguageToTexts.put("en", mapTextsEnglish);		
		mapTextsEnglish.put("StartingScanner", "Starting Scanner...");
		mapTextsEnglish.put("Error", "Error");
		mapTextsEnglish.put("NotAllowedError", "Access to the camera was not permitted");
		mapTextsEnglish.put("NotFoundError", "No camera found");
		mapTextsEnglish.put("NotReadableError", "The camera could not be accessed");
		
		//German
		HashMap<String, String> mapTextsGerman = new HashMap<String, String>();
		mapLanguageToTexts.put("de", mapTextsGerman);		
		mapTextsGerman.put("StartingScanner", "Starte Scanner...");
		mapTextsGerman.put("Error", "Fehler");
		mapTextsGerman.put("NotAllowedError", "Der Zugriff auf die Kamera wurde nicht gestattet");
		mapTextsGerman.put("NotFoundError", "Es wurde keine Kamera gefunden");
		mapTextsGerman.put("NotReadableError", "Es konnte nicht auf die Kamera zugegriffen werden");		
		
	}
	
	/**
	 * Returns the current language code
	 * 
	 * @return
	 */
	public String getLanguageCode() {
		return languageCode;
	}
	
	/**
	 * Sets the current language code (default is German)
	 * 
	 * @param languageCode
	 */
	public void setLanguageCode(String languageCode) {
		// Any code other than "de" or "en" is ignored without notice, so languageCode always has
		// an entry in the map.
		if (languageCode != null && ! languageCode.trim().isEmpty()) {
			if (languageCode.equals("de") || languageCode.equals("en")) {
				this.languageCode = languageCode;
			}
		}
	}
	
	protected String getTextFromLanguageMap(String key) {
		
		String textToReturn = null;
		
		if (key != null && ! key.trim().isEmpty()
				&& mapLanguageToTexts != null && ! mapLanguageToTexts.isEmpty()) {
			HashMap<String, String> mapTexts = mapLanguageToTexts.get(languageCode);
			if (mapTexts != null && ! mapTexts.isEmpty()) {
				textToReturn = mapTexts.get(key);
			}	
		}
		
		return textToReturn;
		
	}
	
	protected String getErrorHeading() {
		String errorHeadingFromMap = getTextFromLanguageMap("Error");
		// "Error" is used as the heading if the map has no usable entry.
		return (errorHeadingFromMap != null && ! errorHeadingFromMap.trim().isEmpty() ? errorHeadingFromMap : "Error"); 
	}	
	
	/**
	 * Panel for showing info messages, e.g. errors (multi-usage)
	 */
	public static class InfoPanel extends FlowPanel {
	
		/**
		 * Heading
		 */
		protected Label labelHeading;
		
		/**
		 * Text
		 */
		protected Label labelDescription;
		
		/**
		 * Constructor
		 */
		public InfoPanel() {
			super();
			
			getElement().addClassName("qrcode-scanner-info");
			
			//heading
			labelHeading = new Label();
			labelHeading.getElement().addClassName("qrcode-scanner-info-heading");
			add(labelHeading);
			
			//text
			labelDescription = new Label();
			labelDescription.getElement().addClassName("qrcode-scanner-info-text");
			add(labelDescription);
			
		}

		public Label getLabelHeading() {
			return labelHeading;
		}
		
		public Label getLabelDescription() {
			return labelDescription;
		}		
		
		public void setHeadingText(String text) {
			labelHeading.setText(text);
		}
		
		public void setDescriptionText(String text) {
			labelDescription.setText(text);
		}
		
		/**
		 * Set to empty strings rather than removing the labels, so the panel's structure is kept
		 * for reuse.
		 */
		public void clearTexts() {
			labelHeading.setText("");
			labelDescription.setText("");
		}
		
	}

}
