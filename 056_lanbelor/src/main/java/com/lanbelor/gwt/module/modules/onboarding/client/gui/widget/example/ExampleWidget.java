/*
 * Holds a person's family and given names in a composite widget by forwarding every getter and
 * setter to its view, so the widget stores no name state of its own. The default constructor
 * supplies ExampleWidgetViewImpl, and the second constructor accepts any other implementation of
 * the view interface.
 */
package com.lanbelor.gwt.module.modules.onboarding.client.gui.widget.example;

import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritCompositeView;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetComposite;

/*-----------------------------------------------------------------------*/
public class ExampleWidget extends SpiritWidgetComposite<ExampleWidget.ExampleWidgetView> {
    /***********************************************************************/
    /** METHODS **/
    /** CONSTRUCTOR **/
    public ExampleWidget()
    {
        // Uses the UiBinder-backed view; the second constructor lets another ExampleWidgetView be
        // supplied instead.
        this(new ExampleWidgetViewImpl());
    }

    public ExampleWidget(ExampleWidgetView view)
    {
       super(view);
    }

    /** GUI EVENTS **/
    /** GETTER & SETTER **/
    public void setFamilyName(String familyName)
    {
        // The name lives only in the view, so getFamilyName returns whatever text the view
        // currently shows.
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

    /***********************************************************************/
    /** DATA **/
    /***********************************************************************/
    /** VIEW INTERFACE **/
    public interface ExampleWidgetView extends SpiritCompositeView<ExampleWidget> {
        /**
         * Each name has a setter and a getter, so a view is expected to give back the value it was
         * last given.
         */
        public void setFamilyName(String familyName);

        public String getFamilyName();

        public void setGivenName(String givenName);

        public String getGivenName();
    }
    /***********************************************************************/
}
/*-----------------------------------------------------------------------*/
