/*
 * Two-way list box for choosing a DistinctField, built on GWT's ValueListBox. The no-argument
 * constructor shows each entry by its name and "NoFilterSelected" for a null entry, and uses each
 * DistinctField itself as its selection key.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.distinctvaluelistbox;

import com.google.gwt.text.shared.Renderer;
import com.google.gwt.user.client.ui.ValueListBox;
import com.google.gwt.view.client.ProvidesKey;
import com.google.gwt.view.client.SimpleKeyProvider;

import java.io.IOException;

public class DistinctValueListBox extends ValueListBox<DistinctField>
{
  public DistinctValueListBox(final Renderer<DistinctField> renderer, ProvidesKey<DistinctField> keyProvider)
  {
    super(renderer, keyProvider);
  }

  /**
   * SimpleKeyProvider is passed raw. Entries are then matched by equals on the DistinctField
   * objects themselves, not by any field of them.
   */
  public DistinctValueListBox()
  {
    this(new Renderer<DistinctField>(){
         @Override
         public String render(DistinctField object)
         {
           // Null stands for "no filter", so the list can show an unselected state.
           String string = "NoFilterSelected";
           if(object != null)
             string = object.getName();
             
           return string;
         }

         @Override
         public void render(DistinctField object, Appendable appendable) throws IOException
         {
           // The streaming overload goes through render(object), so both paths give the same
           // label.
           appendable.append(render(object));
         }
       }, 
       new SimpleKeyProvider()
    );
  }
}
