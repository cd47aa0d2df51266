/*
 * Composite widget that shows a family name and a given name, passing every getter and setter
 * straight through to a pluggable view that holds the actual display. The no-argument constructor
 * wires in ExampleWidgetViewImpl, while the second constructor accepts any ExampleWidgetView and
 * hands it to the superclass. The widget itself stores no state of its own.
 */
package com.lanbelor.gwt.module.modules.smartonboarding.client.gui.widget.example;

import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritCompositeView;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetComposite;

public class ExampleWidget extends SpiritWidgetComposite<ExampleWidget.ExampleWidgetView> {


    // _____________________________________________________________________________________________ Constructor

    public ExampleWidget(){
        // Defaults to the UiBinder-backed implementation, which builds its widget tree inside its
        // own constructor.
        this(new ExampleWidgetViewImpl());
    }
    public ExampleWidget(ExampleWidgetView view){
        super(view);
    }

    // _____________________________________________________________________________________________ Setter + Getter

    public void setFamilyName(String familyName){
        // Delegates to the view handed to the superclass; the name is kept only there.
        view.setFamilyName(familyName);
    }
    public String getFamilyName(){
        return view.getFamilyName();
    }

    public void setGivenName(String givenName){
        view.setGivenName(givenName);
    }
    public String getGivenName(){
        return view.getGivenName();
    }

    // _____________________________________________________________________________________________ View

    public interface ExampleWidgetView extends SpiritCompositeView<ExampleWidget>{
        /**
         * Contract any replacement view must meet: both names are written and read back as plain
         * strings.
         */
        void setFamilyName(String familyName);
        String getFamilyName();

        void setGivenName(String givenName);
        String getGivenName();
    }

}
