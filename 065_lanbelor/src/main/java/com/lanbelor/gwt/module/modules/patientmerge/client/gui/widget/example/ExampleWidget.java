package com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.example;

import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritCompositeView;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetComposite;

/**
 * An example only, for the time being
 */
public class ExampleWidget extends SpiritWidgetComposite<ExampleWidget.ExampleWidgetView>
{
  /**
   * Default Constructor
   */
  public ExampleWidget()
  {
    // The default constructor builds the UiBinder-backed view. The second constructor accepts any
    // ExampleWidgetView, so another view can be passed in instead.
    this(new ExampleWidgetViewImpl());
  }

  /**
   * Constructor passing in a ExampleWidgetView
   *
   * @param view The ExampleWidgetView to use
   */
  public ExampleWidget(ExampleWidgetView view)
  {
    super(view);
  }

  /**
   * The name accessors only forward to the view. The text lives in the view's labels, and the
   * widget keeps no copy of it.
   */
  public void setFamilyName(String familyName)
  {
    view.setFamilyName(familyName);
  }

  public String getFamilyName()
  {
    return view.getFamilyName();
  }

  public void setGivenName(String givenName)
  {
    view.setGivenName(givenName);
  }

  public String getGivenName()
  {
    return view.getGivenName();
  }

  /**
   * The ExampleWidgetView Interface to define the setter/getters of the ExampleWidget
   */
  public interface ExampleWidgetView extends SpiritCompositeView<ExampleWidget>
  {
    void setFamilyName(String familyName);

    String getFamilyName();

    void setGivenName(String givenName);

    String getGivenName();
  }
}
