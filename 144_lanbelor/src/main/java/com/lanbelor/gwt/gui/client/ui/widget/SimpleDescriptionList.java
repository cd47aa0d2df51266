package com.lanbelor.gwt.gui.client.ui.widget;

import com.google.gwt.user.client.ui.Composite;
import com.lanbelor.gwt.gui.client.ui.widget.html.DescriptionList;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista de definiciones y sus términos
 *
 */
public class SimpleDescriptionList extends Composite {

	protected DescriptionList definitionList;
	/**
	 * Mirrors the children added to definitionList; every add, remove and clear updates both
	 * together.
	 */
	protected List<TermDescriptionGroup> items;

	/**
	 * Constructor
	 */
	public SimpleDescriptionList() {
		this.definitionList = new DescriptionList();
		this.initWidget( this.definitionList );

		this.items = new ArrayList<TermDescriptionGroup>( 0 );
	}

	/**
	 * Añade un nuevo {@link TermDescriptionGroup} a la lista
	 * @param item
	 */
	public void addItem( TermDescriptionGroup item ){
		// A null item is ignored rather than added.
		if( item != null ){
			this.items.add( item );
			this.definitionList.add( item );
		}
	}

	/**
	 * Elimina un {@link TermDescriptionGroup} de la lista
	 * @param item
	 */
	public void removeItem( TermDescriptionGroup item ){
		// Removing an item that was never added, or null, leaves both collections as they were.
		if( item != null ){
			this.items.remove( item );
			this.definitionList.remove( item );
		}
	}

	/**
	 * Limpia todos los {@link TermDescriptionGroup}s de la lista
	 */
	public void clearList(){
		this.items.clear();
		this.definitionList.clear();
	}
}
