package com.lanbelor.gwt.gui.client.ui.widget;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.lanbelor.gwt.gui.client.ui.widget.html.DescriptionListDescription;
import com.lanbelor.gwt.gui.client.ui.widget.html.DescriptionListTerm;

/**
 * Item de una lista de definiciones, formado por el término y su definición
 *
 */
public class TermDescriptionGroup extends Composite {

	/**
	 * The term is added first and the description second, so this is the order in which they are
	 * shown.
	 */
	protected FlowPanel panelRoot;
	protected DescriptionListTerm term;
	protected DescriptionListDescription defintion;

	/**
	 * Constructor
	 */
	public TermDescriptionGroup() {
		this.panelRoot = new FlowPanel();
		this.initWidget( this.panelRoot );

		this.term = new DescriptionListTerm();
		this.panelRoot.add( this.term );

		this.defintion = new DescriptionListDescription();
		this.panelRoot.add( this.defintion );
	}

	/**
	 * Establece el texto del término
	 * @param text
	 */
	public void setTermText( String text ){
		this.term.setText( text );
	}

	/**
	 * Establece el texto de la definición
	 * @param text
	 */
	public void setDefinitionText( String text ){
		this.defintion.setText( text );
	}
}
