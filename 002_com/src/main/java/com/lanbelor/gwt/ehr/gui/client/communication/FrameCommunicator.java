package com.lanbelor.gwt.ehr.gui.client.communication;

import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONException;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.ui.Frame;

/**
 * Exchanges JSON messages with one iframe through postMessage. Incoming messages carry "c"
 * (command string), "i" (numeric id) and "p" (object payload). Replies echo the command under "r"
 * and the id under "i", and add an empty "p" and a success flag "s".
 */
public abstract class FrameCommunicator
{
	private IFrameElement iframe = null;

	private String origin = null;

	
	public FrameCommunicator()
	{
		// The window listener is registered at construction. Messages are dropped until setFrame
		// assigns the iframe, because the native handler returns when the frame is null or the
		// sender is not that iframe's window.
		registerCommandListener(this);
	}


	public void setFrame(Frame f)
	{
		iframe = IFrameElement.as(f.getElement());
	}


	/**
	 * Called if a message is received. This method will be called from a native javascript method registered via the constructor.
	 * 
	 * @param eventMessage
	 *            The message object (Expecting an object of type String.
	 */
	private void onReceiveMessage(Object eventMessage)
	{
		if (eventMessage == null) return;

		// Message data is expected to be a string; any other type fails this cast.
		JSONValue value;
		try
		{
			value = JSONParser.parseStrict((String) eventMessage);
		}
		catch (JSONException e)
		{
			return;
		}
		catch (IllegalArgumentException e)
		{
			return;
		}

		if (value == null) return;

		JSONObject message = value.isObject();

		if (message == null) return;

		executeCommand(message);
	}


	private void executeCommand(JSONObject message)
	{
		if (message.containsKey("c"))
		{
			JSONString command = message.get("c").isString();
			if (command == null) return;

			JSONNumber id = message.containsKey("i") ? message.get("i").isNumber() : null;
			if (id == null) return;

			String cmd = command.stringValue();

			// A handshake is answered with a success reply right away. If it also carries an
			// object payload, it is still passed on to processCommand.
			if (cmd.equalsIgnoreCase("handshake")) sendSuccessResponse("handshake", id);

			JSONObject paylod = message.containsKey("p") ? message.get("p").isObject() : null;
			// Commands without an object payload never reach processCommand.
			if (paylod == null) return;

			processCommand(cmd, id, paylod);
		}
	}


	/**
	 * A notification that a new command has been received.
	 * 
	 * @param cmd
	 *            A string representation of the command.
	 * @param id
	 *            A number identifier for the command.
	 * @param paylod
	 *            The actual data send along with this command.
	 */
	public abstract void processCommand(String cmd, JSONNumber id, JSONObject paylod);


	/**
	 * This method sends a successful reply on a command.
	 * 
	 * @param cmd
	 *            A string representation of the command. This field should identify the command the iframe is responding to.
	 * @param id
	 *            The command identifier given to the parent.
	 */
	public void sendSuccessResponse(String cmd, JSONNumber id)
	{
		sendResponse(cmd, id, true);
	}


	/**
	 * This method sends an unsuccessful reply on a command.
	 * 
	 * @param cmd
	 *            A string representation of the command. This field should identify the command the iframe is responding to.
	 * @param id
	 *            The command identifier given to the parent.
	 */
	public void sendFailureResponse(String cmd, JSONNumber id)
	{
		sendResponse(cmd, id, false);
	}


	/**
	 * This method sends a reply on a command.
	 * 
	 * @param cmd
	 *            A string representation of the command. This field should identify the command the iframe is responding to.
	 * @param id
	 *            The command identifier given to the parent.
	 * @param isSuccess
	 *            True if and only if this command has been successfully executed.
	 */
	private void sendResponse(String cmd, JSONNumber id, boolean isSuccess)
	{
		JSONObject response = new JSONObject();
		response.put("r", new JSONString(cmd));
		response.put("i", id);
		response.put("p", new JSONObject());
		response.put("s", JSONBoolean.getInstance(isSuccess));

		// The origin is the one recorded from the last accepted message. Before any message, or
		// when the browser reports an opaque origin as the string "null", the iframe's src is used
		// as the target instead.
		if (origin == null || origin.equals("null")) sendFrameCommand(iframe, response.toString());
		else sendFrameCommand(iframe, response.toString(), origin);
	}


	/**
	 * This registers a command listener on this frame application to send commands from the parent window to this frame window.
	 * 
	 * @param listener
	 *            The listener to be notified if messages are received.
	 */
	private native static void registerCommandListener(FrameCommunicator listener)
	/*-{
		var eventMethod = $wnd.addEventListener ? "addEventListener" : "attachEvent";
		var eventer = $wnd[eventMethod];
		var messageEvent = eventMethod == "attachEvent" ? "onmessage" : "message";

		eventer(messageEvent, function(e) {
			var frame = listener.@com.lanbelor.gwt.ehr.gui.client.communication.FrameCommunicator::iframe;
			if (frame == null || e.source == null || e.source !== frame.contentWindow) return;
			listener.@com.lanbelor.gwt.ehr.gui.client.communication.FrameCommunicator::origin = e.origin;
			listener.@com.lanbelor.gwt.ehr.gui.client.communication.FrameCommunicator::onReceiveMessage(Ljava/lang/Object;)(e.data);
		});
	}-*/;


	/**
	 * This sends a command via an iframe.
	 * 
	 * @param iframe
	 *            The iframe this message needs to be sent to.
	 * @param message
	 *            The message String to be sent.
	 */
	private native static void sendFrameCommand(IFrameElement iframe, String message)
	/*-{
		iframe.contentWindow.postMessage(message, iframe.src);
	}-*/;


	/**
	 * This sends a command via an iframe to the given origin.
	 * 
	 * @param iframe
	 *            The iframe this message needs to be sent to.
	 * @param message
	 *            The message String to be sent.
	 * @param targetOrigin
	 *            The origin the iframe's document must have to receive the message.
	 */
	private native static void sendFrameCommand(IFrameElement iframe, String message, String targetOrigin)
	/*-{
		iframe.contentWindow.postMessage(message, targetOrigin);
	}-*/;


}
