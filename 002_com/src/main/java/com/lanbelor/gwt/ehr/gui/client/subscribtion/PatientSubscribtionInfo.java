/*
 * Displays three subscription counters in one row as (total/unread/unread during session), with
 * each number in a tooltip label. The counters show "-" until onSubscriptionQuery supplies
 * numbers. The tooltips start with fixed English text, which the language callbacks replace with
 * localized strings.
 */
package com.lanbelor.gwt.ehr.gui.client.subscribtion;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.gui.client.widget.mirror.CustomLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipLabel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

public class PatientSubscribtionInfo extends Grid implements PatientSubscriptionListener,LanguageChangeListener,CustomLayoutMirror
{
	
	private SpiritTooltipLabel labelTotal = null;
	private SpiritTooltipLabel labelUnread = null;
	private SpiritTooltipLabel labelUnreadDuringSession = null;
	
	public PatientSubscribtionInfo()
	{
		// Seven cells: bracket, total, slash, unread, slash, session count, bracket; for example
		// (5/1/0).
		super(1,7);
	
		setCellPadding(0);
		setCellSpacing(0);
		
		// A "-" marks a count not yet received.
		labelTotal = new SpiritTooltipLabel("-", "total");
		labelTotal.setStyleName("label_normal");
		labelUnread = new SpiritTooltipLabel("-", "unread");
		labelUnread.setStyleName("label_normal");
		labelUnreadDuringSession = new SpiritTooltipLabel("-", "unread during this session");
		labelUnreadDuringSession.setStyleName("label_normal");

		setWidget(0,0,createLabel("("));
		setWidget(0,1,labelTotal);
		setWidget(0,2,createLabel("/"));
		setWidget(0,3,labelUnread);
		setWidget(0,4,createLabel("/"));
		setWidget(0,5,labelUnreadDuringSession);
		setWidget(0,6,createLabel(")"));		
	}
	
	private Label createLabel(String text){
		Label lab = new Label(text);
		lab.setStyleName("label_normal"); 
		return (lab);
	}

	
	public void onSubscriptionQuery(int total, int unread, int unreadDuringSession)
	{
		// Each int is shown in decimal as given, with no range check.
		labelTotal.setText(total + "");
		labelUnread.setText(unread + "");
		labelUnreadDuringSession.setText(unreadDuringSession + "");
	
	}
	
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties)
	{
		changeLanguage(mainLanguageProperties);
	}
	
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties)
	{
		changeLanguage(mainLanguageProperties);	
	}
	
	/**
	 * Both language callbacks end here. The properties object must not be null, and the direction
	 * is ignored.
	 */
	private void changeLanguage(LanguageProperties language)
	{
		labelTotal.setTooltipText(language.getString("subscribe.total"));
		labelUnread.setTooltipText(language.getString("subscribe.unread"));
		labelUnreadDuringSession.setTooltipText(language.getString("subscribe.unread.during.session"));
	}

	public void mirror(HasDirection.Direction direction)
	{
		
	}
	
	
	
}
