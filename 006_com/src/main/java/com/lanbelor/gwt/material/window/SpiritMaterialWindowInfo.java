package com.lanbelor.gwt.material.window;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.RootPanel;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialDialog;
import gwt.material.design.client.ui.MaterialDialogContent;
import gwt.material.design.client.ui.MaterialDialogFooter;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialTitle;

/**
 * Window that shows a title and a message, with one button that closes it.
 */
public class SpiritMaterialWindowInfo extends MaterialDialog
{
    protected MaterialTitle title;
    protected MaterialLabel labelMessage;
    protected MaterialButton buttonClose;

    public SpiritMaterialWindowInfo(String title, String message)
    {
        MaterialDialogContent content = new MaterialDialogContent();
        this.title = new MaterialTitle(title);
        labelMessage = new MaterialLabel(message);
        content.add(this.title);
        content.add(labelMessage);
        add(content);

        MaterialDialogFooter footer = new MaterialDialogFooter();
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
            }
        });
        footer.add(buttonClose);
        add(footer);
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
