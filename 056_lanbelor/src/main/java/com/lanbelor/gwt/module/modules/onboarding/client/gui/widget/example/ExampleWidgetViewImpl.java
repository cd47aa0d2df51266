/*
 * Implements the example widget's view with a UiBinder template that shows the family and given
 * names in two labels. The constructor takes the resource bundle, injects its styles, then binds
 * the template, which fills in the annotated fields; the setters and getters then read and write
 * those labels.
 */
package com.lanbelor.gwt.module.modules.onboarding.client.gui.widget.example;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetCompositeView;
import com.lanbelor.gwt.module.modules.onboarding.client.gui.widget.example.resources.ResourcesExampleWidget;

/*-----------------------------------------------------------------------*/
public class ExampleWidgetViewImpl extends SpiritWidgetCompositeView<ExampleWidget> implements ExampleWidget.ExampleWidgetView {
    /***********************************************************************/
    /** METHODS **/
    /** CONSTRUCTOR **/
    public ExampleWidgetViewImpl()
    {
        // Creates the widget's resource bundle through deferred binding when none is given.
        this((ResourcesExampleWidget) GWT.create(ResourcesExampleWidget.class));
    }

    public ExampleWidgetViewImpl(ResourcesExampleWidget resources)
    {
        this.resources = resources;
        // The styles are injected before binding so the template's class names resolve to loaded
        // rules.
        this.resources.gss().ensureInjected();
        // The resources field is marked provided, so it must be set before createAndBindUi, which
        // fills the other UiFields from the template.
        initWidget(uiBinder.createAndBindUi(this).asWidget());
    }

    /** GUI EVENTS **/
    /** GETTER & SETTER **/
    @Override
    public void setFamilyName(String familyName)
    {
        // The label text is the only store of the name, so getFamilyName returns what was last
        // set.
        labelFamilyName.setText(familyName);
    }

    @Override
    public String getFamilyName()
    {
        return labelFamilyName.getText();
    }

    @Override
    public void setGivenName(String givenName)
    {
        labelGivenName.setText(givenName);
    }

    @Override
    public String getGivenName()
    {
        return labelGivenName.getText();
    }
    /***********************************************************************/
    /** DATA **/
    /** UI **/
    private static ExampleWidgetViewImplUiBinder uiBinder = GWT.create(ExampleWidgetViewImplUiBinder.class);

    /**
     * Binds the template to this class; the template's root is returned as an IsWidget and wrapped
     * with asWidget.
     */
    interface ExampleWidgetViewImplUiBinder extends UiBinder<IsWidget, ExampleWidgetViewImpl> {
    }
    /** COMPONENTS **/
    @UiField(provided = true) protected ResourcesExampleWidget resources = null;
    /**
     * Filled by createAndBindUi from the template element with the matching name; the fields are
     * null until then.
     */
    @UiField protected HTMLPanel mainPanel = null;
    @UiField protected Label labelFamilyName = null;
    @UiField protected Label labelGivenName = null;
    /***********************************************************************/
}
/*-----------------------------------------------------------------------*/
