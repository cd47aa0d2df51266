package com.lanbelor.gwt.material.window;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.google.gwt.user.client.ui.RootPanel;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialDialog;
import gwt.material.design.client.ui.MaterialDialogContent;
import gwt.material.design.client.ui.MaterialDialogFooter;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialTitle;
import gwt.material.design.client.ui.html.Pre;

/**
 * Window that shows a title and a message, with one button that closes it. The message is plain
 * text, HTML or preformatted text; the maximize icon switches the window to full screen and back.
 */
public class SpiritMaterialWindowInfo extends MaterialDialog
{
    protected ActionHandlerSimple handlerOnClose;

    /**
     * The kinds of message the window shows.
     */
    public enum ContentType
    {
        TEXT, HTML, PREFORMATTED
    }

    protected MaterialTitle title;
    protected MaterialLabel labelMessage;
    protected Pre preText;
    protected MaterialIcon iconButtonMaximize;
    protected MaterialButton buttonClose;
    protected MaterialDialogFooter footer;
    protected String languageKeyButtonClose = "general.close";

    public SpiritMaterialWindowInfo(String title, String message)
    {
        this(title, message, ContentType.TEXT);
    }

    public SpiritMaterialWindowInfo(String title, String message, boolean asHtml)
    {
        this(title, message, asHtml ? ContentType.HTML : ContentType.TEXT);
    }

    public SpiritMaterialWindowInfo(String title, String message, ContentType contentType)
    {
        this.title = new MaterialTitle(title);
        initContent();
        switch (contentType)
        {
            case HTML:
                labelMessage.getElement().setInnerHTML(message);
                preText.setVisible(false);
                break;
            case PREFORMATTED:
                preText.setText(message);
                labelMessage.setVisible(false);
                break;
            default:
                labelMessage.setText(message);
                preText.setVisible(false);
                break;
        }

        footer = new MaterialDialogFooter();
        buttonClose = new MaterialButton();
        // The text of the loaded language, while none is loaded the key itself
        LanguageProperties languageProperties = LanguageManager.getInstance().getLanguageProperties();
        buttonClose.setText(languageProperties != null ? languageProperties.getString("general.close") : "general.close");
        buttonClose.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                close();
                removeFromParent();
                if (handlerOnClose != null)
                {
                    handlerOnClose.onAction();
                }
            }
        });
        footer.add(buttonClose);
        add(footer);
    }

    /**
     * Builds the content below the title: the maximize icon, the message label and the preformatted
     * text; called by the constructor.
     */
    protected void initContent()
    {
        MaterialDialogContent content = new MaterialDialogContent();
        iconButtonMaximize = new MaterialIcon(IconType.FULLSCREEN);
        iconButtonMaximize.addClickHandler(event -> setFullscreen(!isFullscreen()));
        this.title.insert(iconButtonMaximize, 0);
        labelMessage = new MaterialLabel();
        preText = new Pre();
        content.add(this.title);
        content.add(labelMessage);
        content.add(preText);
        add(content);
    }

    /**
     * Runs after the Close button closed the window.
     */
    public void setHandlerOnClose(ActionHandlerSimple handlerOnClose)
    {
        this.handlerOnClose = handlerOnClose;
    }

    public MaterialDialogFooter getFooter()
    {
        return footer;
    }

    /**
     * Labels the close button with the text of this language key in the loaded language (the key itself while
     * none is loaded).
     */
    public void setLanguageKeyButtonClose(String languageKeyButtonClose)
    {
        this.languageKeyButtonClose = languageKeyButtonClose;
        LanguageProperties languageProperties = LanguageManager.getInstance().getLanguageProperties();
        buttonClose.setText(languageProperties != null ? languageProperties.getString(languageKeyButtonClose) : languageKeyButtonClose);
    }

    /**
     * Labels the close button in the new language; a null event keeps the text.
     */
    public void onLanguageChange(LanguageEvent languageEvent)
    {
        if (languageEvent != null)
        {
            buttonClose.setText(languageEvent.getLanguageProperties().getString(languageKeyButtonClose));
        }
    }

    /**
     * Replaces the message with this plain text.
     */
    public void setText(String message)
    {
        labelMessage.setText(message);
        labelMessage.setVisible(true);
        preText.setVisible(false);
    }

    /**
     * Whether the window closes when the browser navigates back in the history.
     */
    public void setCloseOnHistoryChange(boolean closeOnHistoryChange)
    {
        setCloseOnBrowserBackNavigation(closeOnHistoryChange);
    }

    /**
     * Adds the window to the page and opens it.
     */
    @Override
    public void open()
    {
        if (!isAttached())
        {
            RootPanel.get().add(this);
        }
        super.open();
    }
}
