/*
 * List box of DistinctField entries built on the project's ObjectListBox. It shows each entry by
 * its name, or "Empty" for null, and identifies entries by their getKey value. Entries with the
 * same getKey result are treated as the same item, even when they are different objects.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.distinctvaluelistbox;

import com.google.gwt.text.shared.Renderer;
import com.google.gwt.view.client.ProvidesKey;
import com.lanbelor.gwt.gui.client.widget.listbox.objectlistbox.ObjectListBox;

import java.io.IOException;

public class DistinctValueObjectListBox extends ObjectListBox<DistinctField>
{
  public DistinctValueObjectListBox()
  {
    super(new Renderer<DistinctField>(){
            @Override
            public String render(DistinctField object)
            {
              if(object != null)
                return object.getName();
              else
                return "Empty";
            }

            @Override
            public void render(DistinctField object, Appendable appendable) throws IOException
            {
              appendable.append(render(object));
            }
          }, 
          new ProvidesKey<DistinctField>(){
            // The key comes from getKey, not from the object itself. This provider dereferences
            // item, so it expects a non-null entry.
            @Override
            public Object getKey(DistinctField item)
            {
              return item.getKey();
            }
          },
          false
         ); 
  }
  
}
