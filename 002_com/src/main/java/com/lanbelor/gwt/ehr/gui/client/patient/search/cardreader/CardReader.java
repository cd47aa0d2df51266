/*
 * Single-cell grid around a button that starts a card-reader patient search. A click disables
 * search and sets the triggered flag, then runs any handlers that subclasses add through
 * addCardReaderHandler. Subclasses supply setSearchEnabled and provideSearchArguments, and keep
 * the patient read from the card through setPatient. The button label comes from the language
 * properties key patient.search.card.reader, both when the language first arrives and whenever it
 * changes.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.search.cardreader;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public abstract class CardReader extends Grid implements LanguageChangeListener {

    /**
     * Created in this constructor, so subclass constructors can already call addCardReaderHandler
     * and setEnabled.
     */
    private Button cardReader = null;
    /**
     * Set by every click and never cleared in this class; only setCardReaderTriggered(false)
     * resets it.
     */
    private boolean cardReaderTrigger = false;
    private EhrPatientClientDto patient = null;

    public CardReader() {
        super(1, 1);
        setCellPadding(0);
        setCellSpacing(0);

        this.cardReader = new Button("CardReader");
        // Registered before any handler added through addCardReaderHandler.
        this.cardReader.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent clickEvent) {
                setSearchEnabled(false);
                setCardReaderTriggered(true);
            }
        });
        setWidget(0, 0, this.cardReader);
    }

    public abstract void setSearchEnabled(boolean enabled);

    public abstract void provideSearchArguments(EhrPatientRq searchRequest);

    public void addCardReaderHandler(ClickHandler clickHandler) {
        this.cardReader.addClickHandler(clickHandler);
    }

    public void setCardReaderTriggered(boolean cardReaderTrigger) {
        this.cardReaderTrigger = cardReaderTrigger;
    }

    public boolean isCardReaderTriggered() {
        return cardReaderTrigger;
    }

    public void setPatient(EhrPatientClientDto patient) {
        this.patient = patient;
    }

    public EhrPatientClientDto getPatient() {
        return this.patient;
    }

    /**
     * Switches only the button; the search itself is toggled through setSearchEnabled.
     */
    public void setEnabled(boolean enabled) {
        this.cardReader.setEnabled(enabled);
    }

    @Override
    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
    	cardReader.setText(languageProperties.getString("patient.search.card.reader"));
    }

    @Override
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
    	cardReader.setText(languageProperties.getString("patient.search.card.reader"));
    }
}
