/*
 * UiBinder-driven implementation of ExampleWidgetView that keeps the two names as the text of two
 * Labels. Construction first injects the bundle's GSS, then lets the generated binder build the
 * template, fill the @UiField members and return the root, which becomes this view's widget. The
 * resources field is marked provided, so it has to be assigned before createAndBindUi runs, or the
 * binder would read a null bundle.
 */
package com.lanbelor.gwt.module.modules.smartonboarding.client.gui.widget.example;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetCompositeView;
import com.lanbelor.gwt.module.modules.smartonboarding.client.gui.widget.example.resources.ResourcesExampleWidget;

public class ExampleWidgetViewImpl extends SpiritWidgetCompositeView<ExampleWidget> implements ExampleWidget.ExampleWidgetView{


    // _____________________________________________________________________________________________ Instance

    private static ExampleWidgetViewImplUiBinder uiBinder = GWT.create(ExampleWidgetViewImplUiBinder.class);

    interface ExampleWidgetViewImplUiBinder extends UiBinder<IsWidget, ExampleWidgetViewImpl> {
    }

    // _____________________________________________________________________________________________ UI

    @UiField(provided = true)
    protected ResourcesExampleWidget resources = null;

    /**
     * Filled in by createAndBindUi from the template element with the matching ui:field name; it
     * stays null until the constructor has bound.
     */
    @UiField
    protected HTMLPanel mainPanel = null;

    @UiField
    protected Label labelFamilyName = null;
    @UiField
    protected Label labelGivenName = null;

    // _____________________________________________________________________________________________ Constructor

    public ExampleWidgetViewImpl(){
        // Creates a fresh bundle with GWT.create rather than reusing
        // ResourcesExampleWidget.INSTANCE.
        this(GWT.create(ResourcesExampleWidget.class));
    }
    public ExampleWidgetViewImpl(ResourcesExampleWidget resources){
        this.resources = resources;
        // ensureInjected adds the stylesheet to the document only once, however many views are
        // built, and it runs before binding so the styles are present when the widgets appear.
        this.resources.gss().ensureInjected();

        // use the generator create and bind this instance (this)
        // and set the root-widget for the web tree (asWidget)
        final IsWidget rootWidget = uiBinder.createAndBindUi(this);
        // Makes the bound root this view's widget; the label accessors below depend on the binding
        // above having completed.
        initWidget(rootWidget.asWidget());
    }

    // _____________________________________________________________________________________________ View Interface

    @Override
    public void setFamilyName(String familyName) {
        // The label is the only store of the name, so getFamilyName returns whatever text the
        // label currently shows.
        labelFamilyName.setText(familyName);
    }
    @Override
    public String getFamilyName() {
        return labelFamilyName.getText();
    }


    @Override
    public void setGivenName(String givenName) {
        labelGivenName.setText(givenName);
    }
    @Override
    public String getGivenName() {
        return labelGivenName.getText();
    }



}
