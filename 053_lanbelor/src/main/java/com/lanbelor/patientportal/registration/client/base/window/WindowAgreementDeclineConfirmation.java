package com.lanbelor.patientportal.registration.client.base.window;

import com.google.gwt.core.client.GWT;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;

import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.html.Pre;

import java.util.ArrayList;

/**
 * Confirmation window whose description text may contain bold tags and link placeholders of the
 * form {LINK|n|text}.
 */
public class WindowAgreementDeclineConfirmation extends SpiritMaterialWindowConfirmation
{

    //--ATTRIBUTES--\\
    // **** LABELS **** //
    protected Pre preformatted;

    // **** HELPERS **** //
    protected String urlHelp;

    public WindowAgreementDeclineConfirmation(String languageKeyDescription)
    {
        super(languageKeyDescription);
    }

    public WindowAgreementDeclineConfirmation(String languageKeyTitle, String languageKeyDescription)
    {
        this(languageKeyTitle, languageKeyDescription, null);
    }

    public WindowAgreementDeclineConfirmation(String languageKeyTitle, String languageKeyDescription, String urlHelp)
    {
        super(languageKeyTitle, languageKeyDescription);
        GWT.log("WindowAgreementDeclineConfirmation");

        addStyleName("window-maximize-on-small-only");
        iconButtonMaximize.addStyleName("hide-on-small-only");
        iconButtonMaximize.addStyleName("hide-on-small-height-only");

        getBody().addStyleName(resources.gss().spiritMaterialWindowInfoPanelHtml());

        GWT.log("WindowAgreementDeclineConfirmation-UrlHelp: " + urlHelp);
        // This is stored before onLanguageChange runs, because link replacement reads urlHelp.
        this.urlHelp = urlHelp;

        // Renders the description once at construction, in the current language.
        onLanguageChange(language);
    }


    //--POST_CONSTRUCT_METHODS--\\
    protected void initLabels()
    {
        labelDescription = new MaterialLabel();

        preformatted = new Pre();
        preformatted.getElement().getStyle().setProperty("fontSize", "1rem");

        getBody().add(preformatted);
    }


    /**
     * Rebuilds the text on every language switch.
     */
    @Override
    public void onLanguageChange(LanguageEvent languageEvent)
    {
        super.onLanguageChange(languageEvent);

        // The whole text is escaped first, then only <b> and </b> are restored, so bold is the
        // only markup the language text can carry. Links are inserted afterwards. Example: "See
        // {LINK|0|help}" with urlHelp "u" becomes See <a target="_blank" href="u">help</a>.
        preformatted.getElement().setInnerHTML(getStringLinks(SafeHtmlUtils.fromString(languageEvent.getLanguageProperties().getString(languageKeyDescription)).asString()
                .replace("&lt;b&gt;", "<b>").replace("&lt;/b&gt;", "</b>"), new String[] {urlHelp}));
    }


    //--HELPER_METHODS--\\
    protected String getStringLinks(String value, String[] args)
    {
        String finalString = value;

        // get all links from LanguageProperties
        ArrayList<String> matches = getMatches(value, "\\{LINK\\|[0-9]\\|[^}]*\\}");

        for(String currentMatch : matches)
        {
            GWT.log("getMatches: " + currentMatch);
            // remove {, } to split text
            String withoutBrackets = currentMatch.substring(currentMatch.indexOf("{") + 1, currentMatch.lastIndexOf("}"));
            GWT.log("WithoutBrackets: " + withoutBrackets);

            // split string at |
            String[] splittedString = withoutBrackets.split("\\|");

            for(int i = 0; i < splittedString.length; i++)
            {
                GWT.log("Index '" + i + ": " + splittedString[i]);
            }

            for(int i = 0; i < args.length; i++)
            {
                GWT.log("args[" + i + "]: " + args[i]);
            }

            /*
            Parts after splitting
                -Index 1 = key to access urls in args
                -Index 2 = text which has to be replaced
             */

            // get Link to use for this match
            String urlToUse = args[Integer.parseInt(splittedString[1])];
            GWT.log("UrlToUse: " + urlToUse);

            // get text to be replaced
            String replacementString;
            // A missing or blank URL leaves just the placeholder text, with no link.
            if(urlToUse == null || urlToUse.trim().isEmpty())
            {
                // no url provided -> only replace with text without links
                replacementString = splittedString[2];
            }
            else
            {
                // url provided -> create link html with text between opening and closing tag to replace
                replacementString = "<a target=\"_blank\" href=\""+ SafeHtmlUtils.fromString(urlToUse).asString() +"\">"
                        + splittedString[2] + "</a>";
            }
            GWT.log("ReplacementString: " + replacementString);

            // replace current match in string with link to use
            finalString = finalString.replace(currentMatch, replacementString);
        }

        return finalString;
    }

    private ArrayList<String> getMatches(String input, String pattern)
    {
        ArrayList<String> matches = new ArrayList<>();

        // create local RegExp with pattern and use it to loop through all matches
        RegExp regExp = RegExp.compile(pattern, "g");

        // get first hit
        MatchResult matcher = regExp.exec(input);
        while (matcher != null)
        {
            // add currently hit result to list of matches and get next
            matches.add(matcher.getGroup(0));
            matcher = regExp.exec(input);
        }

        return matches;
    }
}
