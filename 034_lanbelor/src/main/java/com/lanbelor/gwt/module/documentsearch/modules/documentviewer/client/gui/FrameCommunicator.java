/*
 * Bridges this page and one embedded iframe through window messages carrying JSON. The constructor
 * registers a window listener that accepts only messages whose source is the content window of the
 * frame given to setFrame; text that does not parse strictly into a JSON object is dropped. A
 * handshake is answered here with the names from setFunctions, and any other command with a
 * numeric id and object payload goes to processCommand. Replies are posted back to the same
 * iframe, so setFrame must precede any send.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONException;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.ui.Frame;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;

import java.util.List;

/**
 * Exchanges JSON command messages with the content window of an iframe.
 */
public abstract class FrameCommunicator {

	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
	protected SpiritGwtLogger logger = clientFactory.getLogger();

    /**
     * Names reported in the handshake reply; null or empty yields an empty array under key f.
     */
    private List<String> functions = null;

	/**
	 * Null until setFrame; while null, the native listener ignores every incoming message.
	 */
	private IFrameElement iframe = null;

	public abstract void processCommand(String cmd, JSONNumber id, JSONObject paylod);

	/**
	 * Each instance adds its own window message listener, filtered by that instance's frame.
	 */
	public FrameCommunicator() {
		registerCommandListener(this);
	}

	public void setFunctions(List<String> functions) {
		logger.debug("FrameCommunicator.setFunctions " + functions);
		this.functions = functions;
	}

	public void setFrame(Frame frame) {
		this.iframe= IFrameElement.as(frame.getElement());
	}

    private void onReceiveMessage(Object eventMessage) {

		if (eventMessage == null) { return; }
		JSONValue value;
		try {
			// Malformed text raises JSONException or IllegalArgumentException, and both simply
			// discard the message.
			value = JSONParser.parseStrict((String) eventMessage);
		} catch (JSONException e) {
			return;
		} catch (IllegalArgumentException e) {
			return;
		}
		if (value == null) { return; }
		JSONObject message = value.isObject();
		if (message == null) { return; }

		// Here we have message as JSONObject.
		executeCommand(message);
    }

	private void executeCommand(JSONObject message) {
		logger.debug("FrameCommunicator.executeCommand " + message);

		if (message.containsKey("c")) {

			JSONString command = message.get("c").isString();
			if (command == null) { return; }

			// A missing or non-numeric i drops the message, since every reply must echo the id.
			JSONNumber id = message.containsKey("i") ? message.get("i").isNumber() : null;
			if (id == null) { return; }

			final String cmd = command.stringValue();

			// Matched case-insensitively and needs no payload; for example {"c":"handshake","i":1}
			// with functions ["open"] is answered with r handshake, i 1, an empty p, s true and f
			// ["open"].
			if (cmd.equalsIgnoreCase("handshake")) {
				// Received handshake request.
				sendHandshakeResponse("handshake", id, functions);
				return;
			}

			// All other commands must carry an object under p, else they are silently dropped.
			JSONObject paylod = message.containsKey("p") ? message.get("p").isObject() : null;
			if (paylod == null) { return; }

			processCommand(cmd, id, paylod);
		}
	}

	private void sendHandshakeResponse(String cmd, JSONNumber id, List<String> functions) {
		logger.debug("FrameCommunicator.sendHandshakeResponse");
		final JSONObject response = createResponse(cmd, id, true);
		final JSONArray functionsArray = new JSONArray();
		if (functions != null && !functions.isEmpty()) {
			for (int i = 0; i < functions.size(); i++) {
				functionsArray.set(i, new JSONString(functions.get(i)));
			}
		}
		response.put("f", functionsArray);
		logger.debug("FrameCommunicator.sendHandshakeResponse response: " + response);
		sendFrameCommand(iframe, response.toString());
	}

	public void sendSuccessResponse(String cmd, JSONNumber id) {
		logger.debug("FrameCommunicator.sendSuccessResponse");
		final JSONObject response = createResponse(cmd, id, true);
		logger.debug("FrameCommunicator.sendSuccessResponse response: " + response);
		sendFrameCommand(iframe, response.toString());
	}

	public void sendFailureResponse(String cmd, JSONNumber id) {
		logger.debug("FrameCommunicator.sendFailureResponse");
		final JSONObject response = createResponse(cmd, id, false);
		logger.debug("FrameCommunicator.sendFailureResponse response: " + response);
		sendFrameCommand(iframe, response.toString());
	}

	/**
	 * Common reply shape: r echoes the command, i the request id, p an empty object, s the success
	 * flag.
	 */
	private JSONObject createResponse(String cmd, JSONNumber id, boolean isSuccess) {
		final JSONObject response = new JSONObject();
		response.put("r", new JSONString(cmd));
		response.put("i", id);
		response.put("p", new JSONObject());
		response.put("s", JSONBoolean.getInstance(isSuccess));
		return response;
	}

	private static native void registerCommandListener(FrameCommunicator listener) /*-{
		$wnd.addEventListener("message", function (event) {
			var frame = listener.@com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.gui.FrameCommunicator::iframe;
			if (frame == null || event.source !== frame.contentWindow) { return; }
			listener.@com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.gui.FrameCommunicator::onReceiveMessage(Ljava/lang/Object;)(event.data);
		}, false);
	}-*/;

	private static native void sendFrameCommand(IFrameElement frame, String command) /*-{
		frame.contentWindow.postMessage(command, '*');
	}-*/;
}
