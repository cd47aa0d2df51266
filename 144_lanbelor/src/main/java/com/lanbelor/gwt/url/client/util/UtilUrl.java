package com.lanbelor.gwt.url.client.util;

import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilUrl {

	/** The Constant DELIMITER_MULTI_VALUE_PARAM. */
	protected static final String DELIMITER_MULTI_VALUE_PARAM = ",";

	/** The Constant URL_HASH. */
	protected static final String URL_HASH = "#";

	/**
	 * Adds the parameters to the url.
	 * 
	 * @param parameters
	 *            the new parameters
	 */
	public static void addParameters(final String parameters) {
		// The current time serves as the key so each pushed entry gets a distinct query parameter.
		addParameters(String.valueOf(System.currentTimeMillis()), parameters);
	}

	/**
	 * Adds the parameters to the url.
	 * 
	 * @param key
	 *            a unique key, e.g. the current time
	 * @param parameters
	 *            the new parameters
	 */
	public static native void addParameters(String key, String parameters)
	/*-{
		$wnd.history.pushState(null, null, $wnd.location.pathname + '?' + key + '=' + parameters + $wnd.location.hash);
	}-*/;

	/**
	 * Clear parameters.
	 */
	public static void clearParameters() {
		// The key is not used by the native variant; the call exists for symmetry with
		// addParameters.
		clearParameters(String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Clear all parameters.
	 * 
	 * @param key
	 *            a unique key, e.g. the current time
	 */
	public static native void clearParameters(String key)
	/*-{
		$wnd.history.pushState(null, null, $wnd.location.pathname + $wnd.location.hash);
	}-*/;

	/**
	 * Url append query parameters. @see
	 * #urlAppendQueryParameters(String,Map<String,String>)
	 * 
	 * @param url
	 *            the current url
	 * @param parameterName
	 *            the parameter name
	 * @param parameterValue
	 *            the parameter value
	 * @return the url
	 */
	public static String urlAppendQueryParameters(final String url, final String parameterName, final String parameterValue) {
		String urlToReturn = url;
		// Blank url, name or value leaves the url unchanged instead of producing an empty
		// parameter.
		if (url != null && !url.trim().isEmpty() && parameterName != null && !parameterName.trim().isEmpty() && parameterValue != null
				&& !parameterValue.trim().isEmpty()) {
			final Map<String, String> parameters = new HashMap<String, String>(1);
			parameters.put(parameterName, parameterValue);
			urlToReturn = urlAppendQueryParameters(urlToReturn, parameters);
		}
		return urlToReturn;
	}

	/**
	 * Loads the url into the frame. A secret parameter (e.g. the user's identity assertion) is posted to the url
	 * in the form body, so that it stays out of the frame's address, the history, server logs and referrers;
	 * without a value the frame loads the url as it is.
	 * 
	 * @param frame
	 *            the frame to load
	 * @param url
	 *            the url with its query parameters
	 * @param parameterName
	 *            the name of the secret parameter
	 * @param parameterValue
	 *            its value, or null
	 */
	public static void loadFrame(final Frame frame, final String url, final String parameterName, final String parameterValue) {
		if (parameterValue == null) {
			frame.setUrl(url);
			return;
		}
		final IFrameElement iframe = IFrameElement.as(frame.getElement());
		if (iframe.getName().isEmpty()) {
			iframe.setName(DOM.createUniqueId());
			setWindowName(iframe, iframe.getName());
		}
		final FormPanel form = new FormPanel(iframe.getName());
		form.setMethod(FormPanel.METHOD_POST);
		form.setAction(url);
		form.add(new Hidden(parameterName, parameterValue));
		RootPanel.get().add(form);
		form.submit();
		form.removeFromParent();
	}

	/**
	 * Names the window of the shown frame: a name given to the frame element once it is shown does not reach its window,
	 * which a form's target looks for.
	 * 
	 * @param iframe
	 *            the frame, its page of this origin
	 * @param name
	 *            the name
	 */
	private static native void setWindowName(IFrameElement iframe, String name)
	/*-{
		iframe.contentWindow.name = name;
	}-*/;

	/**
	 * Copy parameter map (shallow copy).
	 * 
	 * @param parameters
	 *            Map to copy
	 * @return the copy of the parameter map
	 */
	public static Map<String, List<String>> copyParameterMap(final Map<String, List<String>> parameters) {
		// Shallow copy: the value lists are shared with the input map, so mutating a list affects
		// both maps.
		final Map<String, List<String>> parametersCopy = new HashMap<String, List<String>>(0);
		if (parameters != null && !parameters.isEmpty()) {
			parametersCopy.putAll(parameters);
		}
		return parametersCopy;
	}

	/**
	 * Convert multi params to single params.
	 * 
	 * @param parameters
	 *            Map of the multi parameter
	 * @return HashMap of parameters with their non-empty values joined by the delimiter
	 */
	public static Map<String, String> convertMultiParamsToSingleParams(final Map<String, List<String>> parameters) {
		final Map<String, String> parametersSingle = new HashMap<String, String>(0);
		if (parameters != null && !parameters.isEmpty()) {
			for (final Map.Entry<String, List<String>> currentParameter : parameters.entrySet()) {
				final String attrName = currentParameter.getKey();
				final List<String> attrValues = currentParameter.getValue();
				// Keys with null or empty lists are dropped entirely; keys whose values are all
				// blank keep an empty string.
				if (attrValues != null && attrValues.size() > 0) {
					String valueToAdd = "";
					boolean firstValue = true;
					for (final String currentValue : attrValues) {
						// Blank values are skipped and the delimiter is written only between kept
						// values, e.g. ["a", " ", "b"] gives "a,b".
						if (currentValue != null && !currentValue.trim().isEmpty()) {
							if (!firstValue) {
								valueToAdd += DELIMITER_MULTI_VALUE_PARAM;
							} else {
								firstValue = false;
							}
							valueToAdd += currentValue;
						}
					}
					parametersSingle.put(attrName, valueToAdd);
				}
			}
		}
		return parametersSingle;
	}

	/**
	 * Url append query parameters how @see
	 * #urlAppendQueryParameters(String,Map<String,String>)
	 * 
	 * @param url
	 *            the current url
	 * @param parameters
	 *            the parameters
	 * @return the url.
	 */
	public static String urlAppendQueryParametersMulti(final String url, final Map<String, List<String>> parameters) {
		final Map<String, String> parametersSingle = convertMultiParamsToSingleParams(parameters);
		return urlAppendQueryParameters(url, parametersSingle);
	}

	/**
	 * Url append query parameters
	 * 
	 * @param url
	 *            the current url
	 * @param parameters
	 *            the parameters
	 * @return the url.
	 */
	public static String urlAppendQueryParameters(final String url, final Map<String, String> parameters) {
		String urlToReturn = url;
		if (url != null && !url.trim().isEmpty() && parameters != null && !parameters.isEmpty()) {
			// The fragment is cut off first so new parameters go into the query part, then
			// reattached unchanged; e.g. "p?a=1#x" plus b=2 gives "p?a=1&b=2#x".
			final int indexHash = url.lastIndexOf(URL_HASH);
			String hashPart = "";
			if (indexHash >= 0) {
				hashPart = url.substring(indexHash);
				urlToReturn = url.substring(0, indexHash);
			}
			// HashMap iteration order is unspecified, so the order of appended parameters is not
			// stable.
			for (final Map.Entry<String, String> currentParameter : parameters.entrySet()) {
				final String attrName = currentParameter.getKey();
				final String attrValue = currentParameter.getValue();
				urlToReturn = urlAppendQueryParameter(urlToReturn, attrName, attrValue);
			}
			urlToReturn += hashPart;
		}
		return urlToReturn;
	}

	/**
	 * Url append query parameter.
	 * 
	 * @param url
	 *            the current url
	 * @param parameterName
	 *            the parameter name
	 * @param parameterValue
	 *            the parameter value
	 * @return the url.
	 */
	protected static String urlAppendQueryParameter(final String url, final String parameterName, final String parameterValue) {
		String urlToReturn = url;
		if (url != null && !url.trim().isEmpty() && parameterName != null && !parameterName.trim().isEmpty() && parameterValue != null
				&& !parameterValue.trim().isEmpty() && !url.contains("?" + parameterName + "=") && !url.contains("&" + parameterName + "=")) {
			// Any '?' decides the joiner; values are appended without URL encoding.
			if (url.contains("?")) {
				urlToReturn += "&" + parameterName + "=" + parameterValue;
			} else {
				urlToReturn += "?" + parameterName + "=" + parameterValue;
			}
		}
		return urlToReturn;
	}

}
