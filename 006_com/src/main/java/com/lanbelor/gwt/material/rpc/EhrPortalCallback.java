/*
 * Wraps an RPC callback so that session timeouts and failures are reported in context windows
 * whose texts come from language properties. Each instance asks for those properties once, at
 * construction, by firing a request on the client factory's event bus and keeping the reply; every
 * constructor ends in the one that does this. Failures are matched against brace-delimited mapping
 * lists to choose an error, warning, info or access window, with a generic error window as
 * fallback. A session timeout opens a window whose login button either fires a logout event or
 * navigates to a logout address.
 */
package com.lanbelor.gwt.material.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.application.LogoutEvent;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.logger.client.SpiritGwtLoggerBase;
import com.lanbelor.gwt.material.window.SpiritContextWindow;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowSessionTimeout;
import com.lanbelor.gwt.rpc.client.EhrCallback;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.WavesType;
import gwt.material.design.client.ui.MaterialButton;

/**
 * RPC callback that reports failures in context windows, using language properties it requests
 * over the event bus.
 *
 * @param <T> The result type of the call.
 */
public class EhrPortalCallback<T> extends EhrCallback {

	/**
	 * Stays null when no handler answers the language request; showErrorMessageMapping then
	 * returns false without showing anything.
	 */
	private LanguageProvideEvent language = null;

	protected static SpiritMaterialWindowSessionTimeout windowSessionTimeout = null;

	/**
	 * Optional name of the operation in progress; when set, every context window shows it in an
	 * error.context header.
	 */
	private String context = null;

	/**
	 * When true, showErrorMessageMapping reports every failure as handled without opening any
	 * window.
	 */
	private boolean isMultiDestinationTransaction = false;

	public EhrPortalCallback(AsyncCallback callback) {
		this(callback, false);
	}

	public EhrPortalCallback(AsyncCallback callback, String context) {
		this(callback, context, false);
	}

	/**
	 * Chains to the boolean constructor for the language request, then stores the context and
	 * flag, which that constructor leaves at their defaults.
	 */
	public EhrPortalCallback(AsyncCallback callback, String context, boolean isMultiDestinationTransaction) {
		this(callback, false);

		this.context = context;

		this.isMultiDestinationTransaction = isMultiDestinationTransaction;
	}

	/**
	 * The handler is registered before the request is fired, so a reply delivered during fireEvent
	 * is not missed, and removed after it, as the reply comes during fireEvent or not at all.
	 */
	public EhrPortalCallback(AsyncCallback callback, boolean ignoreError) {
		super(callback, ignoreError);

		EventBus eventBus = GWT.<ClientFactory>create(ClientFactoryImpl.class).getEventBus();

		HandlerRegistration languageRegistration = eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
			@Override
			public void onLanguageProvide(LanguageProvideEvent event) {
				language = event;
			}
		});

		eventBus.fireEvent(new LanguageRequestEvent(this));
		languageRegistration.removeHandler();
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanbelor.gwt.rpc.client.EhrCallback#redirectToLogin()
	 */
	@Override
	public void redirectToLogin() {
		showWindowSessionTimeout(language);
	}

	@Override
	public void redirectToPatientConsent(String message) {
		// nothing
	}

	public void showAccessDenied() {
		showContextMessage("general.access", IconType.ACCESS_ALARM, "general.access.denied", IconType.PAN_TOOL, null);
	}

	public void showErrorMessage(Throwable caught) {
		// The exception's class name becomes the title and its message the body, and the throwable
		// is passed on so its stack trace is shown.
		showContextMessage(caught.getClass().getName(), IconType.CANCEL, caught.getMessage(), IconType.CANCEL, caught);
	}

	@Override
	public boolean showErrorMessageMapping(Throwable caught) {
		if (isMultiDestinationTransaction) {
			return true;
		}

		if (language == null) {
			return false;
		}

		// find specific error messages & return or show generic error message
		String errorMappings = language.getLanguageProperties().getString("general.error.mapping");
		String warningMappings = language.getLanguageProperties().getString("general.warning.mapping");
		String infoMappings = language.getLanguageProperties().getString("general.info.mapping");
		String accessMappings = language.getLanguageProperties().getString("general.access.mapping");
		String stacktraceString = SpiritGwtLoggerBase.stackTraceToString(caught);
		// throwables without a message match no mapping by their message
		String caughtMessage = caught.getMessage() != null ? caught.getMessage() : "";

		// Each mapping list is split on curly braces, so {Timeout}{Locked} yields an empty piece,
		// Timeout, another empty piece and Locked; empty pieces are skipped, and the first other
		// piece found in the message or stack trace is shown and ends the search.
		if (errorMappings != null) {
			String[] errorMapping = errorMappings.split("[\\{\\}]");
			for (int i = 0; i < errorMapping.length; i++) {
				if (errorMapping[i].length() != 0 && (caughtMessage.contains(errorMapping[i]) || stacktraceString.contains(errorMapping[i]))) {
					showContextMessage("general.error", IconType.CANCEL, errorMapping[i], IconType.CANCEL, null);
					return true;
				}
			}
		}

		// Reached only when no error piece matched; the order error, warning, info, access decides
		// which window a failure matching several lists gets.
		if (warningMappings != null) {
			String[] warningMapping = warningMappings.split("[\\{\\}]");
			for (int i = 0; i < warningMapping.length; i++) {
				if (warningMapping[i].length() != 0 && (caughtMessage.contains(warningMapping[i]) || stacktraceString.contains(warningMapping[i]))) {
					showContextMessage("general.warning", IconType.WARNING, warningMapping[i], IconType.WARNING, null);
					return true;
				}
			}
		}

		if (infoMappings != null) {
			String[] infoMapping = infoMappings.split("[\\{\\}]");
			for (int i = 0; i < infoMapping.length; i++) {
				if (infoMapping[i].length() != 0 && (caughtMessage.contains(infoMapping[i]) || stacktraceString.contains(infoMapping[i]))) {
					showContextMessage("general.info", IconType.INFO, infoMapping[i], IconType.INFO, null);
					return true;
				}
			}
		}

		if (accessMappings != null) {
			String[] accessMapping = accessMappings.split("[\\{\\}]");
			for (int i = 0; i < accessMapping.length; i++) {
				if (accessMapping[i].length() != 0 && (caughtMessage.contains(accessMapping[i]) || stacktraceString.contains(accessMapping[i]))) {
					// Unlike the other categories, an access match passes the throwable, so its
					// stack trace appears in the window.
					showContextMessage("general.access", IconType.ACCESS_ALARM, accessMapping[i], IconType.PAN_TOOL, caught);
					return true;
				}
			}
		}

		// Fallback when nothing matched: the dissatisfied icon is used when the stack trace text
		// is non-empty, otherwise the cancel icon. The title is the looked-up general.error text,
		// while the mapped cases pass the key itself.
		IconType icon = (stacktraceString != null && !stacktraceString.isEmpty()) ? IconType.SENTIMENT_DISSATISFIED : IconType.CANCEL;
		showContextMessage(language.getLanguageProperties().getString("general.error"), IconType.CANCEL, "general.unexpected.error", icon, caught);

		return true;
	}

	public void showContextMessage(String title, IconType titleIcon, String message, IconType messageIcon, Throwable throwable) {
		showContextMessage(title, titleIcon, message, messageIcon, false, throwable);
	}

	public void showContextMessage(String title, IconType titleIcon, String message, IconType messageIcon, boolean isTypeMessage, Throwable throwable) {
		SpiritContextWindow window = new SpiritContextWindow(titleIcon, title, messageIcon, null);

		// With a context, the message always becomes a sub-header below the context header and
		// isTypeMessage is ignored; without one, isTypeMessage chooses between body text and a
		// sub-header.
		if (context != null) {
			window.addHeader("error.context", new String[] {context});
			window.addSubHeader(message);
		} else {
			if (isTypeMessage) {
				window.addText(message);
			} else {
				window.addSubHeader(message);
			}
		}

		// Callers pass null here for the mapped error, warning and info cases.
		window.addStacktrace(throwable);
		window.addButtonClose(null, true, true);

		window.open();
	}

	/**
	 * The login button's label is read from the properties, so language must not be null here.
	 */
	public static void showWindowSessionTimeout(LanguageEvent language, String logoutUrl) {
		SpiritContextWindow window = new SpiritContextWindow(IconType.ACCESS_ALARM, "Timeout", IconType.ACCESS_TIME, null);
		window.addText("general.session.timeout");

		MaterialButton buttonLogin = new MaterialButton(language.getLanguageProperties().getString("general.login"));
		buttonLogin.setWaves(WavesType.LIGHT);
		buttonLogin.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// A null or blank address fires a LogoutEvent on the event bus; any other address
				// is loaded with Window.Location.assign.
				if (logoutUrl == null || logoutUrl.trim().length() == 0) {
					EventBus eventBus = GWT.<ClientFactory>create(ClientFactoryImpl.class).getEventBus();
					eventBus.fireEvent(new LogoutEvent());
				} else {
					Window.Location.assign(logoutUrl);
				}
			}
		});
		window.addButton(buttonLogin, true, true);

		window.open();
	}

	/**
	 * Passing no logout address makes the login button fire a LogoutEvent.
	 */
	public static void showWindowSessionTimeout(LanguageEvent language) {
		showWindowSessionTimeout(language, null);
	}

}
