package com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.example;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetCompositeView;
import com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.example.resources.ResourcesExampleWidget;

public class ExampleWidgetViewImpl extends SpiritWidgetCompositeView<ExampleWidget> implements ExampleWidget.ExampleWidgetView
{
  /**
   * The Static View UI Binder
   */
  private static ExampleWidgetViewImplUiBinder uiBinder = GWT.create(ExampleWidgetViewImplUiBinder.class);

  /**
   * The Main Class Style Resource (for quick access)
   */
  @UiField(provided = true)
  protected ResourcesExampleWidget resources = null;

  /**
   * HTML Panel (provides a wrapper/container for 'other' widgets)
   */
  @UiField
  protected HTMLPanel mainPanel = null;

  /**
   * The Main Label - Example
   */
  @UiField
  protected Label labelFamilyName = null;

  /**
   * The Second Label - Example
   */
  @UiField
  protected Label labelGivenName = null;

  /**
   * The Constructor
   */
  public ExampleWidgetViewImpl()
  {
    // Gets the Example Widget Resources
    this(GWT.<ResourcesExampleWidget>create(ResourcesExampleWidget.class));
  }

  /**
   * The Constructor
   *
   * @param resources The Example Widget Resources, typically GWT.create'd
   */
  public ExampleWidgetViewImpl(ResourcesExampleWidget resources)
  {
    // Sets the Resources
    this.resources = resources;

    // Ensures the Global CSS is Initialized
    this.resources.gss().ensureInjected();

    // Initializes the Widget
    initWidget(uiBinder.createAndBindUi(this).asWidget());
  }

  /**
   * This only works after construction, because labelFamilyName is filled in by UiBinder during
   * the constructor.
   */
  @Override
  public void setFamilyName(String familyName)
  {
    this.labelFamilyName.setText(familyName);
  }

  @Override
  public String getFamilyName()
  {
    // This reads back whatever text the label currently shows, so a value set through the setter
    // is returned from the label itself and not from a separate field.
    return this.labelFamilyName.getText();
  }

  @Override
  public void setGivenName(String givenName)
  {
    // The given name is kept only in labelGivenName; there is no separate field to keep in step
    // with it.
    this.labelGivenName.setText(givenName);
  }

  @Override
  public String getGivenName()
  {
    return this.labelGivenName.getText();
  }

  /**
   * The Example Widget View ui binder
   */
  interface ExampleWidgetViewImplUiBinder extends UiBinder<IsWidget, ExampleWidgetViewImpl> {}
}
