/*
 * UiBinder-backed view of a toggle panel that shows either the full panel or a collapsed bar
 * holding a Maximize button. The constructor stores the resources, injects the CSS and then binds
 * the template. init then creates the optional minimise, maximise and close buttons and hides
 * panelMinimized. The minimise and maximise buttons each flip the presenter's open flag.
 * openStateChangedToOpen and openStateChangedToClosed swap which of the two panels carries the
 * hidden style.
 */
package com.lanbelor.gwt.gui.client.widget.togglepanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiChild;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.widget.togglepanel.resources.ResourcesTogglePanel;
import com.lanbelor.gwt.resources.ResourcesFactoryGwtModuleBase;
import com.lanbelor.gwt.resources.ResourcesGwtModuleBase;

public class TogglePanelCompositeViewImpl extends Composite
        implements TogglePanelComposite.TogglePanelCompositeView {

    /**
     * Must be set through setPresenter before the minimise or maximise button is clicked, because
     * their handlers call it.
     */
    protected TogglePanelComposite presenter;

    private static TogglePanelCompositeViewImplUiBinder uiBinder = GWT
            .create(TogglePanelCompositeViewImplUiBinder.class);

    /**
     * Provided to the binder, so it has to be assigned before createAndBindUi runs.
     */
    @UiField(provided = true)
    protected ResourcesTogglePanel resources;

    @UiField
    protected ResourcesGwtModuleBase resourcesGwtModuleBase =
            GWT.<ResourcesFactoryGwtModuleBase>create(ResourcesFactoryGwtModuleBase.class).getResourcesGwtModuleBase();

    @UiField
    protected HTMLPanel panelHeader;

    @UiField
    protected HTMLPanel panelContent;

    @UiField
    protected HTMLPanel panelButton;
    
    @UiField
    protected HTMLPanel panelMinimized;
    
    @UiField
    protected HTMLPanel panelMaximized;

    protected Button buttonMinimize;
    
    protected Button buttonMaximize;

    protected Button buttonClose;

    /**
     * UiBinder Handled constructor.
     */
    public TogglePanelCompositeViewImpl() {
        this(ResourcesTogglePanel.INSTANCE);
    }


    public TogglePanelCompositeViewImpl(final ResourcesTogglePanel resources) {
        this.resources = resources;

        // Inject toggle panel css
        this.resources.css()
                      .ensureInjected();
        resourcesGwtModuleBase.css()
                              .ensureInjected();
        
        // Binding comes after the resources field is set and the styles are injected, so the
        // template can use both.
        initWidget(uiBinder.createAndBindUi(this));
    }


    interface TogglePanelCompositeViewImplUiBinder extends UiBinder<Widget, TogglePanelCompositeViewImpl> {
    }


    @Override
    public void setPresenter(TogglePanelComposite presenter) {
        this.presenter = presenter;
    }


    @Override
    public TogglePanelComposite getPresenter() {
        return presenter;
    }


    @Override
    public ResourcesTogglePanel getResources() {
        return resources;
    }

    @Override
    @UiChild
    public void addHeader(IsWidget widget) {
        // @UiChild lets a template that contains this view add widgets to the header through a
        // child element named after this method.
        panelHeader.add(widget);
    }

    @Override
    @UiChild
    public void addContent(IsWidget widget) {
        panelContent.add(widget);
    }
    
    @Override
    public void setButtonMaximizeText(String text) {
    	// Does nothing if init was called without minimize, since the button then does not exist.
    	if (buttonMaximize != null){
    		buttonMaximize.setText(text);
    	}
    }
    
    @Override
    public void openStateChangedToOpen() {
    	this.panelMinimized.addStyleName(this.resources.css().hidden());
    	this.panelMaximized.removeStyleName(this.resources.css().hidden());    	
    }

    @Override
    public void openStateChangedToClosed() {
    	this.panelMaximized.addStyleName(this.resources.css().hidden());
    	this.panelMinimized.removeStyleName(this.resources.css().hidden());    	
    }

    @Override
    public void addClickHandlerButtonMinimize(ClickHandler clickHandler) {
    	// Requires init with minimize set to true, since only that creates buttonMinimize and
    	// buttonMaximize.
    	buttonMinimize.addClickHandler(clickHandler);
    }
    
    @Override
    public void addClickHandlerButtonMaximize(ClickHandler clickHandler) {
    	buttonMaximize.addClickHandler(clickHandler);
    }
    
    @Override
    public void addClickHandlerButtonClose(ClickHandler clickHandler) {
        // A panel made without a close button gets it with its first close handler.
        if (buttonClose == null) {
            initButtonClose();
        }
        buttonClose.addClickHandler(clickHandler);
    }


    protected void initButtonMinimize() {
        buttonMinimize = new Button("_");
        buttonMinimize.setStyleName(resources.css().button());
        buttonMinimize.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// This button and the Maximize button both toggle the open state rather than
				// setting a fixed value.
				presenter.setOpen(!presenter.isOpen());
			}
		});
        panelButton.add(buttonMinimize);
    }
    
    protected void initButtonMaximize() {
    	buttonMaximize = new Button();
        buttonMaximize.setStyleName(resources.css().button());
        buttonMaximize.addStyleName(resources.css().buttonMaximize());
        buttonMaximize.setText("M a x i m i z e");
        buttonMaximize.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				presenter.setOpen(!presenter.isOpen());
			}
		});
        panelMinimized.add(buttonMaximize);
    }

    protected void initButtonClose() {
        buttonClose = new Button("X");
        buttonClose.setStyleName(resources.css().button());
        // The click behaviour comes only from handlers added through addClickHandlerButtonClose.
        buttonClose.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
			}
		});
        panelButton.add(buttonClose);
    }
    
    @Override
    public void init(boolean minimize, boolean close, String name) {
    	// Minimise and maximise buttons are created as a pair, so a panel that can collapse also
    	// gets a button to reopen it.
    	if (minimize){
    		initButtonMinimize();
    		initButtonMaximize();
    	}
    	if (close){
    		initButtonClose();
    	}
    	// Runs whatever the flags are, so panelMinimized starts hidden.
    	panelMinimized.addStyleName(this.resources.css().hidden());
	}

}
