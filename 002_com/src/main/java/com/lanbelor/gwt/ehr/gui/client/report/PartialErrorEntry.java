/*
 * Builds one entry of a partial-error report as a 2x2 grid, with an icon in cell 0,0 and a
 * clickable block holding the code and location in cell 0,1. The constructor picks the layout from
 * the error code: codes containing 4700, 4701 or 4703 get the access layout, whose click opens the
 * consent warning popup with a message key, and all other codes get a layout whose click shows or
 * hides a stack trace panel in row 1. The code label's text is set by changeLanguage on each
 * language event. That method also stores the language and direction that the consent click passes
 * on, so a click before any language event passes nulls.
 */
package com.lanbelor.gwt.ehr.gui.client.report;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.PatientConsentPopup;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritListEntryData;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

public class PartialErrorEntry extends Grid implements LanguageChangeListener {

    /**
     * Kept so that changeLanguage can choose the label text; it may be null.
     */
    private String code = null;
    /**
     * Set only for the access codes; it is the message key that the consent click passes.
     */
    private String errorKey = null;
    private Label labelErrorCode = null;
    /**
     * Created only in the partial-error layout; the click handler there toggles it.
     */
    private HTML stacktrace = null;


    /**
     * Filled only by changeLanguage, and read when the consent popup is opened.
     */
    private LanguageProperties language = null;
    private HasDirection.Direction direction = null;


    /**
     * Constructor.
     *
     * @param partialError The partial error data object.
     */
    public PartialErrorEntry(XdsQPartialError partialError) {
        super(2, 2);
        setWidth("100%");

        code = partialError.getErrorCode();

        // The checks run in this order, so a code holding more than one of these numbers takes the
        // first match. For example, "4700-4701" gives "message.access.denied".
        if (code != null && (code.contains("4700") || code.contains("4701") || code.contains("4703"))) {
            if (code.contains("4700")) {
                errorKey = "message.access.denied";
            } else if (code.contains("4701")) {
                errorKey = "consent.not.given";
            } else if (code.contains("4703")) {
                errorKey = "consent.insufficient.rights";
            }

            createAccessError(partialError);
        } else {
            createPartialError(partialError);
        }
    }


    /** Create the access error part; clicking it shows the consent warning. */
    private void createAccessError(XdsQPartialError partialError) {
        Grid errorImage = new Grid(1, 1);
        errorImage.setStyleName("messagePopupNoAccess");


        // Starts empty and gets its text only from changeLanguage.
        labelErrorCode = new SpiritLinkLabel("");
        labelErrorCode.setWidth("100%");

        Label labelErrorLocation = new Label();
        labelErrorLocation.setStyleName("label_normal");


        // Locations of 50 characters or more are left off the label, and nothing else in this
        // layout shows them.
        if (partialError.getLocation() != null && partialError.getLocation().length() < 50) {
            labelErrorLocation.setText(partialError.getLocation());
        }

        // Three rows and one column; rows 1 and 2 are filled below and row 0 is not filled here.
        SpiritListEntryData errorData = new SpiritListEntryData(3, 1);
        errorData.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // errorKey, language and direction are read when the click happens, so the latest
                // language event is used.
                PatientConsentPopup.getInstance().showConsentWarning(errorKey, language, direction);
            }
        });

        errorData.setWidget(1, 0, labelErrorCode);
        errorData.setWidget(2, 0, labelErrorLocation);

        setWidget(0, 0, errorImage);
        setWidget(0, 1, errorData);

        // Only the access layout also styles the icon cell itself.
        getCellFormatter().setStyleName(0, 0, "messagePopupNoAccess");
        getCellFormatter().setWidth(0, 0, "70");
        getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
        getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
    }

    /** Create the partial error part. */
    private void createPartialError(XdsQPartialError partial_error) {
        Grid errorImage = new Grid(1, 1);
        errorImage.setStyleName("messagePopupError");

        // This "code: context" text lasts only until a language event, because changeLanguage then
        // replaces it for any non-null code.
        labelErrorCode = new SpiritLinkLabel(partial_error.getErrorCode() + ": " + partial_error.getCodeContext());
        labelErrorCode.setWidth("100%");

        Label labelErrorLocation = new Label();
        labelErrorLocation.setStyleName("label_normal");


        // A location of 50 or more characters is not put on the label. It can show in the stack
        // trace panel instead (see below).
        if (partial_error.getLocation() != null && partial_error.getLocation().length() < 50) {
            labelErrorLocation.setText(partial_error.getLocation());
        }

        SpiritListEntryData errorData = new SpiritListEntryData(3, 1);
        errorData.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // The panel starts hidden (see createStacktrace), so the first click shows it.
                stacktrace.setVisible(!stacktrace.isVisible());
            }
        });

        errorData.setWidget(1, 0, labelErrorCode);
        errorData.setWidget(2, 0, labelErrorLocation);

        // The fallback is used when there is no stack trace and the location is null or shorter
        // than 50 characters. With an empty stack trace and a 60-character location, the location
        // fills the panel.
        String stack = "No Stacktrace available!";
        if (partial_error.getStacktrace() != null && partial_error.getStacktrace().length() != 0) {
            // Escaping comes before the newline replacement, so the inserted <br> tags are the
            // only markup; "a<b\nc" becomes "a&lt;b<br>c".
            stack = SafeHtmlUtils.htmlEscape(partial_error.getStacktrace()).replaceAll("\\n", "<br>");
        } else if (partial_error.getLocation() != null && partial_error.getLocation().length() >= 50) {
            stack = SafeHtmlUtils.htmlEscape(partial_error.getLocation()).replaceAll("\\n", "<br>");
        }

        stacktrace = createStacktrace(stack);

        setWidget(0, 0, errorImage);
        setWidget(0, 1, errorData);
        // Row 1, column 1 puts the panel under the clickable block; cell 1,0 stays empty.
        setWidget(1, 1, stacktrace);

        getCellFormatter().setWidth(0, 0, "70");
        getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
        getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
    }


    /** Create the stacktrace layer. */
    public HTML createStacktrace(String stack) {
        // The HTML widget renders its text as markup, so callers pass text that is already
        // escaped, as createPartialError does.
        HTML stacktrace = new HTML(stack);
        stacktrace.setStyleName("label_normal");
        stacktrace.setVisible(false);

        return stacktrace;
    }


    @Override
    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
        // The first language delivery and later changes share one path.
        changeLanguage(direction, languageProperties);
    }


    @Override
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
        changeLanguage(direction, languageProperties);
    }


    /** Change the language. */
    private void changeLanguage(HasDirection.Direction direction, LanguageProperties language) {
        this.language = language;
        this.direction = direction;

        // With a null code the label keeps whatever text it already has.
        if (code != null) {
            if (code.contains("4700")) {
                labelErrorCode.setText(language.getString("message.access.denied"));
            } else if (code.contains("4701")) {
                labelErrorCode.setText(language.getString("consent.not.given"));
            } else if (code.contains("4703")) {
                labelErrorCode.setText(language.getString("consent.insufficient.rights"));
            } else {
                // For any other code, the code itself is the translation key.
                labelErrorCode.setText(language.getString(code));
            }
        }
    }
}
