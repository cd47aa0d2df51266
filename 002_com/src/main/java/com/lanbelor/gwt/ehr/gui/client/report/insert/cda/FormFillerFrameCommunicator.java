/*
 * Exchanges JSON commands with the form iframe through window messaging. The constructor installs
 * a window message listener bound to this instance; a message is handled only after setFrame
 * supplies the iframe and only when it comes from that iframe's content window. Accepted messages
 * must parse as JSON objects and are dispatched by command name: a handshake is answered back to
 * the frame, while finish and cancel are passed to the submission listener.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.cda;

import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONException;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.ui.Frame;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

public class FormFillerFrameCommunicator
{
	private IFrameElement iframe = null;
	private DocumentClientDto document = null;
	private FormSubmissionListener formListener = null;
	
	public FormFillerFrameCommunicator(
		DocumentClientDto document,
		FormSubmissionListener formListener
	)
	{
		// Registered before setFrame, so until a frame is set every message is dropped by the
		// source check in the native listener.
		this.registerCommandListener(this);
		this.document = document;
		this.formListener = formListener;
	}
	
	public void setFrame(Frame f)
	{
		// The raw iframe element serves both the source check and posting replies.
		this.iframe = IFrameElement.as(f.getElement());
	}
	
	private void onReceiveMessage(Object eventMessage)
	{
		if(eventMessage == null){ return; }

		// Message data must be a JSON string holding an object. Anything else is ignored or
		// rejected by the cast; text the strict parser refuses is ignored.
		String messageText = (String)eventMessage;
		final JSONValue value;
		try
		{
			value = JSONParser.parseStrict(messageText);
		}
		catch(JSONException e)
		{
			return;
		}
		catch(IllegalArgumentException e)
		{
			return;
		}
		if(value == null){ return; }
		
		final JSONObject message = value.isObject();
		if(message == null){ return; }
		
		executeCommand(message);
	}
	
	/**
	 * Handles a command ("c") with id ("i") sent by the form frame.
	 */
	private void executeCommand(final JSONObject message)
	{
		// A message needs a string c and a numeric i or it is dropped without reply; command names
		// match case-insensitively.
		if(message.containsKey("c"))
		{
			final JSONString command = message.get("c").isString();
			if(command == null){ return; }
			
			final JSONNumber id = message.containsKey("i") ? message.get("i").isNumber() : null;
			if(id == null){ return; }
			
			String cmd = command.stringValue();
			if(cmd.equalsIgnoreCase("form.handshake"))
			{
				// Each reply echoes the command as r and the id as i, with an empty p and s true;
				// s is false for unknown commands. Only the handshake reply is posted to the
				// frame.
				final JSONObject response = new JSONObject();
				response.put("r", new JSONString(cmd));
				response.put("i", new JSONNumber(id.doubleValue()));
				response.put("p", new JSONObject());
				response.put("s", JSONBoolean.getInstance(true));
				
				if(this.iframe != null)
				{ sendFrameCommand(iframe, response.toString()); }
			}
			else if(cmd.equalsIgnoreCase("form.finish"))
			{
				final JSONObject response = new JSONObject();
				response.put("r", new JSONString(cmd));
				response.put("i", new JSONNumber(id.doubleValue()));
				response.put("p", new JSONObject());
				response.put("s", JSONBoolean.getInstance(true));
				
				if(this.formListener != null){ this.formListener.onFormSubmission(); }
			}
			else if(cmd.equalsIgnoreCase("form.cancel"))
			{
				final JSONObject response = new JSONObject();
				response.put("r", new JSONString(cmd));
				response.put("i", new JSONNumber(id.doubleValue()));
				response.put("p", new JSONObject());
				response.put("s", JSONBoolean.getInstance(true));
				
				if(this.formListener != null){ this.formListener.onFormSubmissionCancel(); }
			}
			else
			{
				final JSONObject response = new JSONObject();
				response.put("r", new JSONString(cmd));
				response.put("i", new JSONNumber(id.doubleValue()));
				response.put("p", new JSONObject());
				response.put("s", JSONBoolean.getInstance(false));
			}
		}
	}
	
	/**
	 * Each call adds a message listener and replaces the global receiveMessage property with the
	 * new handler.
	 */
	private static native void registerCommandListener(FormFillerFrameCommunicator communicator) /*-{
		$wnd.receiveMessage = function(event)
		{
			// Only accept messages coming from the form frame
			var frame = communicator.@com.lanbelor.gwt.ehr.gui.client.report.insert.cda.FormFillerFrameCommunicator::iframe;
			if(frame == null || event.source !== frame.contentWindow) { return; }
			
			communicator.@com.lanbelor.gwt.ehr.gui.client.report.insert.cda.FormFillerFrameCommunicator::onReceiveMessage(Ljava/lang/Object;)(event.data);
		};
		$wnd.addEventListener("message", $wnd.receiveMessage, false);
	}-*/;
	
	/**
	 * The target origin comes from the iframe's src, resolved against the page URL when relative,
	 * so the message is delivered only to a document of that origin.
	 */
	private static native void sendFrameCommand(IFrameElement frameElement, String message) /*-{
		var targetOrigin = new $wnd.URL(frameElement.src, $wnd.location.href).origin;
		frameElement.contentWindow.postMessage(message, targetOrigin);
	}-*/;
}
