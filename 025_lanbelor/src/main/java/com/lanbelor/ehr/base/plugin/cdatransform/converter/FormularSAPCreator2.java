/*
 * Turns a filled-in form, given as an XML DOM whose elements carry sapDBColumn, sapDBCode and
 * sapDBMultiCode attributes, into a two-line semicolon-separated file of column names and
 * collected values. createSAP visits each formInputGroup inside each formDataSection and hands
 * that group's children to getInputValue. getInputValue descends recursively and gathers checked
 * options and entered text into a sorted map, and the map subtype created for the first match
 * decides how later matches are keyed. createSAP stamps each map with its group's column name only
 * after collection, and write then emits one header cell and one data cell per map whose column is
 * non-empty. main runs this pipeline over three embedded sample forms, while addPatient and
 * parseDate format and print patient details and are not called by createSAP or write.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.converter;

import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The class declares no fields of its own, and each createSAP call builds a fresh list, so one
 * instance can convert several forms in turn, as main does with three. The three map types at the
 * end are non-static inner classes, so an instance of them can only be created with an enclosing
 * FormularSAPCreator2, which is why they are built inside the instance method getInputValue rather
 * than from static code such as main or parseDate.
 */
public class FormularSAPCreator2 {

    /**
     * Runs the whole pipeline for three sample forms in sequence: parse the embedded markup into a
     * DOM, collect the values with createSAP, and write a CSV file named after the form into the
     * current working directory. Nothing here catches an exception, so a failure while parsing,
     * collecting or writing one form stops the run and the later forms are not written. The forms
     * are independent of each other; changing the order of the three blocks only changes which
     * file is produced first.
     */
    public static void main(String[] args) throws FileNotFoundException, Exception {
        // One instance serves all three forms; createSAP keeps nothing between calls, so entries
        // collected for one form never appear in the file of the next.
        FormularSAPCreator2 sapCreator = new FormularSAPCreator2();

        // XmlReader.read receives the markup as a string and its result is used as a DOM Document;
        // the pressure-ulcer sample begins with an XML declaration, so the root element it yields
        // is the div that carries sapDBTable.
        Document xmlForm = new XmlReader().read(getDekubitusForm());
        // Patient and organisation are passed as null because createSAP does not read either
        // argument; the result depends only on the DOM.
        List<DBData> dbEntries = sapCreator.createSAP(xmlForm, null, null);
        // FileWriter creates or truncates dekubitus.csv relative to the working directory. For
        // this sample the header comes out as
        // uuid;klinikum;erhebung;quartal;geschlecht;geburtsjahr;datum;station;aufnahme_bestehend;klinikum_erworben;
        // because the Aufnahmezahl group, the enclosing group around the two ulcer groups and the
        // Kategorie group carry no sapDBColumn, so their collected maps reach write with an empty
        // column and are left out of both lines.
        sapCreator.write(dbEntries, new File("dekubitus.csv"));

        // Prints the raw aggression markup to standard output before it is parsed; unlike the
        // other two samples this one starts directly with the root div and has no XML declaration.
        System.out.println(getAggressionForm());
        // Reassigns xmlForm, so the DOM of the previous form is no longer referenced from here on.
        xmlForm = new XmlReader().read(getAggressionForm());
        // The aggression sample exercises the checkbox path: groups such as ausloeser,
        // zustand_person, art, ziel, auswirkung and stop hold sapDBMultiCode attributes, so their
        // first checked box creates a DBMultiData and every further checked box or coded text is
        // stored under its own complete code.
        dbEntries = sapCreator.createSAP(xmlForm, null, null);
        // Overwrites aggression.csv in the working directory. Its header has no bewegungsfreiheit
        // cell, because every checkbox of that group is false in the sample, getInputValue returns
        // null for it and createSAP never adds it to the list.
        sapCreator.write(dbEntries, new File("aggression.csv"));

        // The fall sample mixes single-choice radios with nested sub-choices, so several of its
        // columns yield dotted keys, for example umstand with 2 and 2.1, hindernis with 2 and 2.2,
        // and verletzungen with 2 and 2.1.
        xmlForm = new XmlReader().read(getSturzForm());
        // Produces one DBData per group that holds a value; nested groups without their own
        // column, such as the sub-choice groups under umstand, hindernis and verletzungen, are
        // part of this list too and are dropped only later by write.
        dbEntries = sapCreator.createSAP(xmlForm, null, null);
        // Overwrites sturz.csv; its header starts with
        // uuid;klinikum;geschlecht;geburtsjahr;aufnahmezahl;datum;uhrzeit;station;sturz6monate;
        // and continues in document order through the remaining sections.
        sapCreator.write(dbEntries, new File("sturz.csv"));

        // Printed only after all three files were written, since any exception before this point
        // leaves main early.
        System.out.println("ready");
    }

    /**
     * Returns the fall-report sample as one concatenated string. The root div names the target
     * table in sapDBTable, each formInputGroup that should become a CSV column names it in
     * sapDBColumn, and the value attributes hold the sample answers that getInputValue reads;
     * attributes such as mandatory, visible, enable, group and class play no part in the
     * conversion.
     */
    public static String getSturzForm() {
        // Traced through createSAP, the sturz6monate group has its "ja" radio set to true with
        // sapDBCode 1, so its map becomes {1=ja}. The umstand group first meets code 2 "beim
        // Gehen/Stehen", then the nested "ohne Hilfsmittel" with code 1, which DBHirarchyData.add
        // files under the greatest key as 2.1. The ort combo box stores its selected text
        // Stationsbereich as a plain key, and the checked Teeküche radio below it adds nothing
        // because it carries neither sapDBCode nor sapDBMultiCode.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><div class=\"form\" pdf=\"Sturzprotokoll\" sapDBTable=\"sturz\">\r\n" +
                "    <span class=\"mandatoryText\">Das Absenden des Sturzprotokolls ist nur m\u00f6glich, wenn alle Felder (mit Ausnahme Punkt VII) ausgef\u00fcllt werden!</span>\r\n" +
                "    <formDataSection class=\"formDataSection scrollspy\" id=\"1\" pdf=\"Allgemeine Angaben\" scrollspyText=\"Allgemeine Angaben\">\r\n" +
                "        <formInputGroup class=\"formInputGroup\" mandatory=\"true\" style=\"width: 25%;\" visible=\"false\" sapDBColumn=\"uuid\">\r\n" +
                "            <formUUID class=\"formTextBox\" value=\"urn:uuid:45f5ce08-4750-475c-94e2-70cc4c00487f\"/>\r\n" +
                "        </formInputGroup>\r\n" +
                "        <formInputGroup class=\"formInputGroup\" mandatory=\"true\" style=\"width: 25%;\" visible=\"false\" sapDBColumn=\"klinikum\">\r\n" +
                "            <formKlinikum class=\"formTextBox\" value=\"K100.1-Musterklinik\"/>        </formInputGroup>\r\n" +
                "        <span class=\"formDataSectionHeader\">I Sturzprotokoll - Allgemeine Angaben</span>\r\n" +
                "        <div style=\"display: flex;\">\r\n" +
                "            <span class=\"formInputLabelLeft\">Geschlecht:</span>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Geschlecht\" style=\"width: 25%;\" sapDBColumn=\"geschlecht\">\r\n" +
                "                <formGeschlecht class=\"formComboBox\" enable=\"false\" value=\"m\u00e4nnlich\">\r\n" +
                "                    <dataSelectionItem text=\"m\u00e4nnlich\"/>\r\n" +
                "                    <dataSelectionItem text=\"weiblich\"/>\r\n" +
                "                </formGeschlecht>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div style=\"display: flex;\">\r\n" +
                "            <span class=\"formInputLabelLeft\">Geburtsjahr:</span>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Geburtsjahr\" style=\"width: 25%;\" sapDBColumn=\"geburtsjahr\">\r\n" +
                "                <formGeburtsjahr class=\"formTextBox\" enable=\"false\" value=\"1974\"/>\r\n" +
                "            </formInputGroup>\r\n" +
                "            <span class=\"formInputLabelLeft\">Aufnahmezahl:</span>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Aufnahmezahl\" style=\"width: 25%;\" sapDBColumn=\"aufnahmezahl\">\r\n" +
                "                <formAufnahmezahl class=\"formTextBox\" enable=\"\" value=\"123ABCDEF\"/>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div style=\"display: flex;\">\r\n" +
                "            <span class=\"formInputLabelLeft\">Datum Ereignis:</span>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Datum Ereignis\" style=\"width: 25%;\" sapDBColumn=\"datum\">\r\n" +
                "                <formDatePicker class=\"formDatePicker\" default=\"now\" enable=\"\" value=\"17.04.2025\"/>\r\n" +
                "            </formInputGroup>\r\n" +
                "            <span class=\"formInputLabelLeft\">Uhrzeit Ereignis:</span>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Uhrzeit Ereignis\" style=\"width: 25%;\" sapDBColumn=\"uhrzeit\">\r\n" +
                "                <formTimePicker class=\"formTimePicker\" enable=\"\" value=\"11:48\"/>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div style=\"display: flex;\">\r\n" +
                "            <span class=\"formInputLabelLeft\">Station/Bereich:</span>\r\n" +
                "            <formInputGroup class=\"formComboBoxGroup\" mandatory=\"true\" pdf=\"Station/Bereich\" style=\"width: 25%;\" sapDBColumn=\"station\">\r\n" +
                "                <formComboBox class=\"formComboBox\" id=\"department\" value=\"Station E\">\r\n" +
                "                    <dataSelectionItem text=\"Station A\"/>\r\n" +
                "                    <dataSelectionItem text=\"Station B\"/>\r\n" +
                "                    <dataSelectionItem text=\"Station C\"/>\r\n" +
                "                    <dataSelectionItem text=\"Station D\"/>\r\n" +
                "                    <dataSelectionItem text=\"Station E\"/>\r\n" +
                "                    <dataSelectionItem text=\"IMCU\"/>\r\n" +
                "                    <dataSelectionItem text=\"Ambulanzen\"/>\r\n" +
                "                </formComboBox>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "    </formDataSection>\r\n" +
                "    <formDataSection class=\"formDataSection scrollspy\" id=\"2\" pdf=\"Sturzvorgeschichte\" scrollspyText=\"Sturzvorgeschichte\">\r\n" +
                "        <span class=\"formDataSectionHeader\">II Sturzvorgeschichte</span>\r\n" +
                "        <span class=\"formInputLabelTop\">Sturz in den letzten sechs Monaten:</span>\r\n" +
                "        <formInputGroup class=\"formInputGroup\" style=\"display: grid;\" mandatory=\"true\" pdf=\"Sturz in den letzten sechs Monaten\" sapDBColumn=\"sturz6monate\">\r\n" +
                "            <div style=\"display: flex;\">\r\n" +
                "                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"Sturzvorgeschichte\" text=\"ja\" sapDBCode=\"1\" value=\"true\"/>\r\n" +
                "                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"Sturzvorgeschichte\" text=\"nein\" sapDBCode=\"2\" value=\"false\"/>\r\n" +
                "                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"Sturzvorgeschichte\" text=\"n.b.\" sapDBCode=\"3\" value=\"false\"/>\r\n" +
                "            </div>\r\n" +
                "        </formInputGroup>\r\n" +
                "    </formDataSection>\r\n" +
                "    <formDataSection class=\"formDataSection scrollspy\" id=\"3\" pdf=\"Angaben zum Sturz\" scrollspyText=\"Angaben zum Sturz\">\r\n" +
                "        <span class=\"formDataSectionHeader\">III Angaben zum Sturz</span>\r\n" +
                "        <span class=\"formInputLabelTop\">Sturz w\u00e4hrend einer pflegerischen/medizinischen oder Transport-Ma\u00dfnahme:</span>\r\n" +
                "        <formInputGroup class=\"formInputGroup\" style=\"display: grid;\" mandatory=\"true\" pdf=\"Sturz w\u00e4hrend einer pflegerischen\\nmedizinischen oder Transport-Ma\u00dfnahme\" sapDBColumn=\"transport\">\r\n" +
                "            <div style=\"display: flex;\">\r\n" +
                "                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"AngabenzumSturz\" text=\"ja\" sapDBCode=\"1\" value=\"false\"/>\r\n" +
                "                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"AngabenzumSturz\" text=\"nein\" sapDBCode=\"2\" value=\"true\"/>\r\n" +
                "                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"AngabenzumSturz\" text=\"n.b.\" sapDBCode=\"3\" value=\"false\"/>\r\n" +
                "            </div>\r\n" +
                "        </formInputGroup>\r\n" +
                "        <span class=\"formInputLabelTop\">Sturzort:</span>\r\n" +
                "        <formInputGroup class=\"formComboBoxGroup\" mandatory=\"true\" pdf=\"Sturzort\" sapDBColumn=\"ort\">\r\n" +
                "            <formComboBox class=\"formComboBox\" value=\"Stationsbereich\">\r\n" +
                "                <dataSelectionItem text=\"PatientInnenzimmer\">\r\n" +
                "                    <formInputGroup class=\"formInputGroup\" id=\"PatientInnenzimmer\" mandatory=\"true\">\r\n" +
                "                        <div class=\"formComboBoxSubInput\">\r\n" +
                "                            <div class=\"col s12 m6 l4\">\r\n" +
                "                                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"PatientInnenzimmer\" text=\"auf dem Weg zum/vom WC/Badezimmer\"/>\r\n" +
                "                            </div>\r\n" +
                "                            <div class=\"col s12 m6 l4\">\r\n" +
                "                                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"PatientInnenzimmer\" text=\"im WC/Badezimmer\"/>\r\n" +
                "                            </div>\r\n" +
                "                            <div class=\"col s12 m6 l4\">\r\n" +
                "                                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"PatientInnenzimmer\" text=\"sonstiger Bereich im Zimmer\"/>\r\n" +
                "                            </div>\r\n" +
                "                        </div>\r\n" +
                "                    </formInputGroup>\r\n" +
                "                </dataSelectionItem>\r\n" +
                "                <dataSelectionItem text=\"Balkon, Terrasse\"/>\r\n" +
                "                <dataSelectionItem text=\"Stationsbereich\">\r\n" +
                "                    <formInputGroup class=\"formInputGroup\" id=\"Stationsbereich\" mandatory=\"true\" pdf=\"Stationsbereich\">\r\n" +
                "                        <div class=\"formComboBoxSubInput\">\r\n" +
                "                            <div class=\"col s12 m6 l4\">\r\n" +
                "                                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"Stationsbereich\" text=\"St\u00fctzpunkt/Dienstzimmer\" value=\"false\"/>\r\n" +
                "                            </div>\r\n" +
                "                            <div class=\"col s12 m6 l4\">\r\n" +
                "                                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"Stationsbereich\" text=\"Teek\u00fcche\" value=\"true\"/>\r\n" +
                "                            </div>\r\n" +
                "                            <div class=\"col s12 m6 l4\">\r\n" +
                "                                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"Stationsbereich\" text=\"Gang\" value=\"false\"/>\r\n" +
                "                            </div>\r\n" +
                "                        </div>\r\n" +
                "                    </formInputGroup>\r\n" +
                "                </dataSelectionItem>\r\n" +
                "                <dataSelectionItem text=\"Aufenthalts-/Tagraum\"/>\r\n" +
                "                <dataSelectionItem text=\"Untersuchungs-/Therapie-/Behandlungsraum\"/>\r\n" +
                "                <dataSelectionItem text=\"OP-Bereich\"/>\r\n" +
                "                <dataSelectionItem text=\"Au\u00dfenbereich\">\r\n" +
                "                    <formInputGroup class=\"formInputGroup\" id=\"Au\u00dfenbereich\" mandatory=\"true\" pdf=\"Au\u00dfenbereich\">\r\n" +
                "                        <div class=\"formComboBoxSubInput\">\r\n" +
                "                            <div class=\"col s12 m6 l6\">\r\n" +
                "                                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"Au\u00dfenbereich\" text=\"im Klinikareal\"/>\r\n" +
                "                            </div>\r\n" +
                "                            <div class=\"col s12 m6 l6\">\r\n" +
                "                                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"Au\u00dfenbereich\" text=\"au\u00dferhalb Klinikareal\"/>\r\n" +
                "                            </div>\r\n" +
                "                        </div>\r\n" +
                "                    </formInputGroup>\r\n" +
                "                </dataSelectionItem>\r\n" +
                "                <dataSelectionItem text=\"Allgemeine Bereiche\">\r\n" +
                "                    <formInputGroup class=\"formInputGroup\" id=\"Allgemeine Bereiche\" mandatory=\"true\" pdf=\"Allgemeine Bereiche\">\r\n" +
                "                        <div class=\"formComboBoxSubInput\">\r\n" +
                "                            <div class=\"col s12 m6 l4\">\r\n" +
                "                                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"AllgemeineBereiche\" text=\"Eingangsbereich\"/>\r\n" +
                "                            </div>\r\n" +
                "                            <div class=\"col s12 m6 l4\">\r\n" +
                "                                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"AllgemeineBereiche\" text=\"Stiegenhaus\"/>\r\n" +
                "                            </div>\r\n" +
                "                            <div class=\"col s12 m6 l4\">\r\n" +
                "                                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"AllgemeineBereiche\" text=\"Aufzug\"/>\r\n" +
                "                            </div>\r\n" +
                "                            <div class=\"col s12 m6 l4\">\r\n" +
                "                                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"AllgemeineBereiche\" text=\"Wartebereich\"/>\r\n" +
                "                            </div>\r\n" +
                "                            <div class=\"col s12 m6 l4\">\r\n" +
                "                                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"AllgemeineBereiche\" text=\"Cafeteria\"/>\r\n" +
                "                            </div>\r\n" +
                "                            <div class=\"col s12 m6 l4\">\r\n" +
                "                                <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"AllgemeineBereiche\" text=\"Raucherbereich\"/>\r\n" +
                "                            </div>\r\n" +
                "                        </div>\r\n" +
                "                    </formInputGroup>\r\n" +
                "                </dataSelectionItem>\r\n" +
                "            </formComboBox>\r\n" +
                "        </formInputGroup>\r\n" +
                "        <span class=\"formInputLabelTop\">Sturzumstand:</span>\r\n" +
                "        <formInputGroup class=\"formInputGroup\" style=\"display: grid;\" mandatory=\"true\" pdf=\"Sturzumstand\" sapDBColumn=\"umstand\">\r\n" +
                "            <div class=\"formDataHorizontal\">\r\n" +
                "                <formRadioButton class=\"formInputVertical\" disable=\"_GehenStehen\" enable=\"_Mobilisation\" group=\"Sturzumstand\" text=\"Mobilisation\" sapDBCode=\"1\" value=\"false\"/>\r\n" +
                "                <formInputGroup class=\"width100pct\" mandatory=\"true\">\r\n" +
                "                    <div class=\"col s12 m6 l6\">\r\n" +
                "                        <formRadioButton class=\"formInputHorizontal\" group=\"_Mobilisation\" text=\"aus liegender Position\" sapDBCode=\"1\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div class=\"col s12 m6 l6\">\r\n" +
                "                        <formRadioButton class=\"formInputHorizontal\" group=\"_Mobilisation\" text=\"aus sitzender Position\" sapDBCode=\"2\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                </formInputGroup>\r\n" +
                "            </div>\r\n" +
                "            <div class=\"formDataHorizontal\">\r\n" +
                "                <formRadioButton class=\"formInputVertical\" disable=\"_Mobilisation\" enable=\"_GehenStehen\" group=\"Sturzumstand\" text=\"beim Gehen/Stehen\" sapDBCode=\"2\" value=\"true\"/>\r\n" +
                "                <formInputGroup class=\"width100pct\" mandatory=\"true\">\r\n" +
                "                    <div class=\"col s12 m6 l6\">\r\n" +
                "                        <formRadioButton class=\"formInputHorizontal\" group=\"_GehenStehen\" text=\"ohne Hilfsmittel\" sapDBCode=\"1\" value=\"true\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div class=\"col s12 m6 l6\">\r\n" +
                "                        <formRadioButton class=\"formInputHorizontal\" group=\"_GehenStehen\" text=\"mit Hilfsmittel\" sapDBCode=\"2\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                </formInputGroup>\r\n" +
                "            </div>\r\n" +
                "        </formInputGroup>\r\n" +
                "        <span class=\"formInputLabelTop\">Fu\u00dfbekleidung:</span>\r\n" +
                "        <formInputGroup class=\"formInputGroup\" style=\"display: grid;\" mandatory=\"true\" pdf=\"Fu\u00dfbekleidung\" sapDBColumn=\"fussbekleidung\">\r\n" +
                "            <formRadioButton enable=\"\" group=\"Fu\u00dfbekleidung\" text=\"Geschlossenes Schuhwerk mit gutem Halt\" sapDBCode=\"1\" value=\"false\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Fu\u00dfbekleidung\" text=\"Barfu\u00df\" sapDBCode=\"2\" value=\"true\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Fu\u00dfbekleidung\" text=\"Antirutschsocken\" sapDBCode=\"3\" value=\"false\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Fu\u00dfbekleidung\" text=\"Rutschgef\u00e4hrdende Fu\u00dfbekleidung\" sapDBCode=\"4\" value=\"false\"/>\r\n" +
                "        </formInputGroup>\r\n" +
                "        <span class=\"formInputLabelTop\">Beleuchtungssituation:</span>\r\n" +
                "        <formInputGroup class=\"formInputGroup\" style=\"display: grid;\" mandatory=\"true\" pdf=\"Beleuchtungssituation\" sapDBColumn=\"beleuchtung\">\r\n" +
                "            <formRadioButton enable=\"\" group=\"Beleuchtungssituation\" text=\"Tageslicht/Kunstlicht\" sapDBCode=\"1\" value=\"false\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Beleuchtungssituation\" text=\"Nachtlicht\" sapDBCode=\"2\" value=\"true\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Beleuchtungssituation\" text=\"keine Beleuchtung\" sapDBCode=\"3\" value=\"false\"/>\r\n" +
                "        </formInputGroup>\r\n" +
                "        <span class=\"formInputLabelTop\">Bodenbeschaffenheit:</span>\r\n" +
                "        <formInputGroup class=\"formInputGroup\" style=\"display: grid;\" mandatory=\"true\" pdf=\"Bodenbeschaffenheit\" sapDBColumn=\"bodenbeschaffenheit\">\r\n" +
                "            <formRadioButton disable=\"feucht\" enable=\"\" group=\"Bodenbeschaffenheit\" text=\"trocken\" sapDBCode=\"1\" value=\"true\"/>\r\n" +
                "            <div class=\"formDataHorizontal\">\r\n" +
                "                <formRadioButton class=\"formInputVertical\" enable=\"feucht\" group=\"Bodenbeschaffenheit\" text=\"feucht\" sapDBCode=\"2\" value=\"false\"/>\r\n" +
                "                <formInputGroup class=\"width100pct\" mandatory=\"true\">\r\n" +
                "                    <div class=\"col s12 m6 l3\">\r\n" +
                "                        <formRadioButton class=\"formInputHorizontal\" group=\"feucht\" text=\"Ausscheidung\" sapDBCode=\"1\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div class=\"col s12 m6 l3\">\r\n" +
                "                        <formRadioButton class=\"formInputHorizontal\" group=\"feucht\" text=\"K\u00f6rperpflege\" sapDBCode=\"2\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div class=\"col s12 m6 l3\">\r\n" +
                "                        <formRadioButton class=\"formInputHorizontal\" group=\"feucht\" text=\"Fl\u00fcssigkeiten\" sapDBCode=\"3\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div class=\"col s12 m6 l3\">\r\n" +
                "                        <formRadioButton class=\"formInputHorizontal\" group=\"feucht\" text=\"Reinigung\" sapDBCode=\"4\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                </formInputGroup>\r\n" +
                "            </div>\r\n" +
                "        </formInputGroup>\r\n" +
                "        <span class=\"formInputLabelTop\">Hindernis:</span>\r\n" +
                "        <formInputGroup class=\"formInputGroup\" style=\"display: grid;\" mandatory=\"true\" pdf=\"Hindernis\" sapDBColumn=\"hindernis\">\r\n" +
                "            <formRadioButton disable=\"HindernisJa\" enable=\"\" group=\"Hindernis\" text=\"nein\" sapDBCode=\"1\" value=\"false\"/>\r\n" +
                "            <div class=\"formDataHorizontal\">\r\n" +
                "                <formRadioButton class=\"formInputVertical\" enable=\"HindernisJa\" group=\"Hindernis\" text=\"ja\" sapDBCode=\"2\" value=\"true\"/>\r\n" +
                "                <formInputGroup mandatory=\"true\">\r\n" +
                "                    <div style=\"display: table;\">\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formRadioButton class=\"formInputHorizontal\" group=\"HindernisJa\" text=\"Bett-Seitenteile\" sapDBCode=\"1\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formRadioButton class=\"formInputHorizontal\" group=\"HindernisJa\" text=\"Bodenunebenheiten\" sapDBCode=\"2\" value=\"true\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formRadioButton class=\"formInputHorizontal\" group=\"HindernisJa\" text=\"Einrichtungsgegenst\u00e4nde\" sapDBCode=\"3\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formRadioButton class=\"formInputHorizontal\" group=\"HindernisJa\" text=\"Hilfsmittel Mobilisation (z.B. St\u00fctzkr\u00fccken)\" sapDBCode=\"4\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formRadioButton class=\"formInputHorizontal\" group=\"HindernisJa\" text=\"Hilfsmittel medizinisch/therapeutisch (z.B. Drainagen)\" sapDBCode=\"5\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                    </div>\r\n" +
                "                </formInputGroup>\r\n" +
                "            </div>\r\n" +
                "        </formInputGroup>\r\n" +
                "    </formDataSection>\r\n" +
                "    <formDataSection class=\"formDataSection scrollspy\" id=\"4\" pdf=\"Zustand vor dem Sturz\" scrollspyText=\"Zustand vor dem Sturz\">\r\n" +
                "        <span class=\"formDataSectionHeader\">IV ZUSTAND DER/DES PATIENTIN/PATIENTEN VOR DEM STURZ (beim letzten PatientInnenkontakt vor dem Sturz)</span>\r\n" +
                "        <span class=\"formInputLabelTop\">Bewegung: Fortbewegung</span>\r\n" +
                "        <formInputGroup class=\"formInputGroup\" style=\"display: grid;\" mandatory=\"true\" pdf=\"Fortbewegung\" sapDBColumn=\"fortbewegung\">\r\n" +
                "            <formRadioButton enable=\"\" group=\"Fortbewegung\" text=\"volle F\u00e4higkeit (z.B. alle Distanzen selbstst\u00e4ndig, geht viel herum)\" sapDBCode=\"1\" value=\"false\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Fortbewegung\" text=\"\u00fcberwiegend vorhandene F\u00e4higkeit (z.B. kurze Distanzen selbstst\u00e4ndig, bewegt sich wenig)\" sapDBCode=\"2\" value=\"true\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Fortbewegung\" text=\"gering vorhandene F\u00e4higkeit (z.B. kurze Distanzen mit umfangreicher Unterst\u00fctzung)\" sapDBCode=\"3\" value=\"false\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Fortbewegung\" text=\"keine F\u00e4higkeit (z.B. verordnete Bettruhe)\" sapDBCode=\"4\" value=\"false\"/>\r\n" +
                "        </formInputGroup>\r\n" +
                "        <span class=\"formInputLabelTop\">Bewegung: Gleichgewichtsst\u00f6rung</span>\r\n" +
                "        <formInputGroup class=\"formInputGroup\" style=\"display: grid;\" mandatory=\"true\" pdf=\"Gleichgewichtsst\u00f6rung\" sapDBColumn=\"gleichgewicht\">\r\n" +
                "            <formRadioButton enable=\"\" group=\"Gleichgewichtsst\u00f6rung\" text=\"nein\" sapDBCode=\"1\" value=\"false\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Gleichgewichtsst\u00f6rung\" text=\"ja\" sapDBCode=\"2\" value=\"true\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Gleichgewichtsst\u00f6rung\" text=\"n.b.\" sapDBCode=\"3\" value=\"false\"/>\r\n" +
                "        </formInputGroup>\r\n" +
                "        <span class=\"formInputLabelTop\">Kognition/Bewusstsein: Orientierung zu den vier Qualit\u00e4ten (Person, Ort, Zeit, Situation)</span>\r\n" +
                "        <formInputGroup class=\"formInputGroup\" style=\"display: grid;\" mandatory=\"true\" pdf=\"Kognition/Bewusstsein\\nOrientierung zu den vier Qualit\u00e4ten\" sapDBColumn=\"orientierung\">\r\n" +
                "            <formRadioButton enable=\"\" group=\"Orientierung\" text=\"zu allen Qualit\u00e4ten\" sapDBCode=\"1\" value=\"true\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Orientierung\" text=\"zu drei Qualit\u00e4ten\" sapDBCode=\"2\" value=\"false\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Orientierung\" text=\"zu einer oder zwei Qualit\u00e4ten\" sapDBCode=\"3\" value=\"false\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Orientierung\" text=\"zu keiner Qualit\u00e4t\" sapDBCode=\"4\" value=\"false\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Orientierung\" text=\"n.b.\" sapDBCode=\"5\" value=\"false\"/>\r\n" +
                "        </formInputGroup>\r\n" +
                "        <span class=\"formInputLabelTop\">Ausscheidung: Urinausscheidung kontrollieren</span>\r\n" +
                "        <formInputGroup class=\"formInputGroup\" style=\"display: grid;\" mandatory=\"true\" pdf=\"Ausscheidung\\nUrinausscheidung kontrollieren\" sapDBColumn=\"urin_kontrolle\">\r\n" +
                "            <formRadioButton enable=\"\" group=\"Urinausscheidung\" text=\"vollst\u00e4ndige Kontrolle\" sapDBCode=\"1\" value=\"false\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Urinausscheidung\" text=\"meistens kontrolliert (z.B. nur nachts Inkontinenzmaterialien)\" sapDBCode=\"2\" value=\"true\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Urinausscheidung\" text=\"selten kontrolliert (z.B. ben\u00f6tigt regelm\u00e4\u00dfig Inkontinenzmaterialien)\" sapDBCode=\"3\" value=\"false\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Urinausscheidung\" text=\"fehlende Kontrolle (ausnahmslos Inkontinenzmaterialien)\" sapDBCode=\"4\" value=\"false\"/>\r\n" +
                "        </formInputGroup>\r\n" +
                "        <span class=\"formInputLabelTop\">Ausscheidung: Stuhlausscheidung kontrollieren</span>\r\n" +
                "        <formInputGroup class=\"formInputGroup\" style=\"display: grid;\" mandatory=\"true\" pdf=\"Ausscheidung\\nStuhlausscheidung kontrollieren\" sapDBColumn=\"stuhl_kontrolle\">\r\n" +
                "            <formRadioButton enable=\"\" group=\"Stuhlausscheidung\" text=\"vollst\u00e4ndige Kontrolle\" sapDBCode=\"1\" value=\"true\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Stuhlausscheidung\" text=\"meistens kontrolliert (z.B. nur nachts Inkontinenzmaterialien)\" sapDBCode=\"2\" value=\"false\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Stuhlausscheidung\" text=\"selten kontrolliert (z.B. ben\u00f6tigt regelm\u00e4\u00dfig Inkontinenzmaterialien)\" sapDBCode=\"3\" value=\"false\"/>\r\n" +
                "            <formRadioButton enable=\"\" group=\"Stuhlausscheidung\" text=\"fehlende Kontrolle (ausnahmslos Inkontinenzmaterialien)\" sapDBCode=\"4\" value=\"false\"/>\r\n" +
                "        </formInputGroup>\r\n" +
                "    </formDataSection>\r\n" +
                "    <formDataSection class=\"formDataSection scrollspy\" id=\"5\" pdf=\"Sturzfolgen\" scrollspyText=\"Sturzfolgen\">\r\n" +
                "        <span class=\"formDataSectionHeader\">V Sturzfolgen</span>\r\n" +
                "        <span class=\"formInputLabelTop\">Unmittelbare Sturzfolgen - Verletzungen:</span>\r\n" +
                "        <formInputGroup class=\"formInputGroup\" style=\"display: grid;\" mandatory=\"true\" pdf=\"Unmittelbare Sturzfolgen\\nVerletzungen\" sapDBColumn=\"verletzungen\">\r\n" +
                "            <formRadioButton disable=\"VerletzungenJa\" enable=\"\" group=\"Verletzungen\" text=\"nein\" sapDBCode=\"1\" value=\"false\"/>\r\n" +
                "            <div class=\"formDataHorizontal\">\r\n" +
                "                <formRadioButton class=\"formInputVertical\" enable=\"VerletzungenJa\" group=\"Verletzungen\" text=\"ja\" sapDBCode=\"2\" value=\"true\"/>\r\n" +
                "                <formInputGroup class=\"width100pct\" mandatory=\"true\">\r\n" +
                "                    <div class=\"col s12 m6 l6\">\r\n" +
                "                        <formRadioButton class=\"formInputHorizontal\" group=\"VerletzungenJa\" text=\"Schmerzen\" sapDBCode=\"1\" value=\"true\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div class=\"col s12 m6 l6\">\r\n" +
                "                        <formRadioButton class=\"formInputHorizontal\" group=\"VerletzungenJa\" text=\"sichtbare Verletzungen\" sapDBCode=\"2\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                </formInputGroup>\r\n" +
                "            </div>\r\n" +
                "        </formInputGroup>\r\n" +
                "    </formDataSection>\r\n" +
                "    <formDataSection class=\"formDataSection scrollspy\" id=\"6\" pdf=\"Information, Begutachtung und Diagnostik\" scrollspyText=\"Information, Begutachtung und Diagnostik\">\r\n" +
                "        <span class=\"formDataSectionHeader\">VI Information, Begutachtung und Diagnostik durch den Arzt/die \u00c4rztin und Eintrag in die PatientInnendokumentationn</span>\r\n" +
                "        <span class=\"formInputLabelTop\">Name Arzt/\u00c4rztin:</span>\r\n" +
                "        <formInputGroup class=\"formInputGroup\" style=\"display: grid;\" mandatory=\"true\" pdf=\"Name Arzt/\u00c4rztin\" sapDBColumn=\"arzt\">\r\n" +
                "            <formTextBox class=\"formTextBox\" enable=\"\" value=\"Doktor Strange\"/>\r\n" +
                "        </formInputGroup>\r\n" +
                "        <div class=\"formDataHorizontalPaddingTopBottom\">\r\n" +
                "            <span class=\"formInputLabelLeft\">Datum der Weitergabe:</span>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" style=\"width: 25%;\" mandatory=\"true\" pdf=\"Datum der Weitergabe\" sapDBColumn=\"datum_weitergabe\">\r\n" +
                "                <formDatePicker class=\"formDatePicker\" enable=\"\" value=\"17.04.2025\"/>\r\n" +
                "            </formInputGroup>\r\n" +
                "            <span class=\"formInputLabelLeft\">Uhrzeit der Weitergabe:</span>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" style=\"width: 25%;\" mandatory=\"true\" pdf=\"Uhrzeit der Weitergabe\" sapDBColumn=\"uhrzeit_weitergabe\">\r\n" +
                "                <formTimePicker class=\"formTimePicker\" enable=\"\" value=\"11:49\"/>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "    </formDataSection>\r\n" +
                "    <formDataSection class=\"formDataSection scrollspy\" id=\"7\" pdf=\"Sonstiges\" scrollspyText=\"Sonstiges\">\r\n" +
                "        <span class=\"formDataSectionHeader\">VII Sonstiges</span>\r\n" +
                "        <span class=\"formInputLabelTop\">M\u00f6gliche weitere Informationen, die nicht erfasst werden konnten:</span>\r\n" +
                "        <formInputGroup class=\"formInputGroup\" mandatory=\"false\" pdf=\"M\u00f6gliche weitere Informationen\" sapDBColumn=\"zusatzinformation\">\r\n" +
                "            <formTextArea class=\"formTextArea\" enable=\"\" value=\"Weiter Info\"/>\r\n" +
                "        </formInputGroup>\r\n" +
                "    </formDataSection>\r\n" +
                "    <formDataSection class=\"formDataSection scrollspy\" id=\"8\" pdf=\"Protokollerstellung\" scrollspyText=\"Protokollerstellung\">\r\n" +
                "        <span class=\"formDataSectionHeader\">VIII Protokollerstellung</span>\r\n" +
                "        <span class=\"formInputLabelTop\">Protokolliert von:</span>\r\n" +
                "        <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Protokolliert von\" sapDBColumn=\"ersteller\">\r\n" +
                "            <formBenutzer class=\"formTextBox\" enable=\"\" value=\"Doctor Muster\"/>\r\n" +
                "        </formInputGroup>\r\n" +
                "        <div class=\"formDataHorizontal\" visible=\"true\">\r\n" +
                "            <span class=\"formInputLabelLeft\">Datum:</span>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" style=\"width: 25%;\" mandatory=\"true\" pdf=\"Datum\" sapDBColumn=\"datum_erstellt\">\r\n" +
                "                <formDatePicker class=\"formDatePicker\" default=\"now\" value=\"17.04.2025\"/>\r\n" +
                "            </formInputGroup>\r\n" +
                "            <span class=\"formInputLabelLeft\">Uhrzeit:</span>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" style=\"width: 25%;\" mandatory=\"true\" pdf=\"Uhrzeit\" sapDBColumn=\"uhrzeit_erstellt\">\r\n" +
                "                <formTimePicker class=\"formTimePicker\" default=\"now\" value=\"11:48\"/>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "    </formDataSection>\r\n" +
                "</div>";
    }

    /**
     * Returns the pressure-ulcer sample. Unlike the other two, several of its value-bearing groups
     * sit inside an outer formInputGroup that has no column, and its Aufnahmezahl group has no
     * sapDBColumn at all, so its entered value is collected but never written.
     */
    public static String getDekubitusForm() {
        // The outer group without a column gathers everything below it: code 3 from the checked
        // "in einem anderen Klinikum erworben" radio, then 3.2 for Kategorie 3, then 3.2.1 for the
        // checked klinikum radio, since each add appends to the greatest key present; write drops
        // that merged map. The nested aufnahme_bestehend group yields {3=in einem anderen Klinikum
        // erworben, 3.2=Kategorie 3}, and klinikum_erworben yields {1=Kategorie 2}.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><div class=\"form\" pdf=\"Dekubitusprotokoll\" sapDBTable=\"dekubitus\">\r\n" +
                "    <formDataSection class=\"formDataSection scrollspy\" id=\"1\" scrollspyText=\"Dekubitusprotokoll\">\r\n" +
                "        <span class=\"formDataSectionHeader\">Dekubitusprotokoll</span>\r\n" +
                "        <div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" style=\"width: 25%;\" sapDBColumn=\"uuid\">\r\n" +
                "                <formUUID class=\"formTextBox\" value=\"urn:uuid:ffdc01ee-3635-47e6-8fd1-0aaf3dd3773b\"/>\r\n" +
                "            </formInputGroup>\r\n" +
                "            <div style=\"display: flex;\">\r\n" +
                "                <span class=\"formInputLabelLeft\">Klinikum:</span>\r\n" +
                "                <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Klinikum\" style=\"width: 25%;\" sapDBColumn=\"klinikum\">\r\n" +
                "                    <formKlinikum class=\"formTextBox\" enable=\"false\" value=\"K100.1-Musterklinik\"/>\r\n" +
                "                </formInputGroup>\r\n" +
                "            </div>\r\n" +
                "            <div style=\"display: flex;\">\r\n" +
                "                <span class=\"formInputLabelLeft\">Dekubituserhebung:</span>\r\n" +
                "                <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Dekubituserhebung\" style=\"width: 25%;\" sapDBColumn=\"erhebung\">\r\n" +
                "                    <formJahr class=\"formTextBox\" enable=\"false\" value=\"2025\"/>\r\n" +
                "                </formInputGroup>\r\n" +
                "                <span class=\"formInputLabelLeft\">Quartal:</span>\r\n" +
                "                <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Quartal\" style=\"width: 25%;\" sapDBColumn=\"quartal\">\r\n" +
                "                    <formQuartal class=\"formTextBox\" enable=\"false\" value=\"2\"/>\r\n" +
                "                </formInputGroup>\r\n" +
                "            </div>\r\n" +
                "        </div>\r\n" +
                "    </formDataSection>\r\n" +
                "    <formDataSection class=\"formDataSection scrollspy\" id=\"2\" pdf=\"Daten allgemein\" scrollspyText=\"Daten allgemein\">\r\n" +
                "        <span class=\"formDataSectionHeader\">Daten allgemein</span>\r\n" +
                "        <div>\r\n" +
                "            <div style=\"display: flex;\">\r\n" +
                "                <span class=\"formInputLabelLeft\">Geschlecht:</span>\r\n" +
                "                <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Geschlecht\" style=\"width: 25%;\" sapDBColumn=\"geschlecht\">\r\n" +
                "                    <formGeschlecht class=\"formComboBox\" enable=\"false\" value=\"m\u00e4nnlich\">\r\n" +
                "                        <dataSelectionItem text=\"m\u00e4nnlich\"/>\r\n" +
                "                        <dataSelectionItem text=\"weiblich\"/>\r\n" +
                "                    </formGeschlecht>\r\n" +
                "                </formInputGroup>\r\n" +
                "            </div>\r\n" +
                "            <div style=\"display: flex;\">\r\n" +
                "                <span class=\"formInputLabelLeft\">Geburtsjahr:</span>\r\n" +
                "                <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Geburtsjahr\" style=\"width: 25%;\" sapDBColumn=\"geburtsjahr\">\r\n" +
                "                    <formGeburtsjahr class=\"formTextBox\" enable=\"false\" value=\"1974\"/>\r\n" +
                "                </formInputGroup>\r\n" +
                "                <span class=\"formInputLabelLeft\">Aufnahmezahl:</span>\r\n" +
                "                <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Aufnahmezahl\" style=\"width: 25%;\">\r\n" +
                "                    <formAufnahmezahl class=\"formTextBox\" enable=\"\" value=\"ABC123\"/>\r\n" +
                "                </formInputGroup>\r\n" +
                "            </div>\r\n" +
                "            <div style=\"display: flex;\">\r\n" +
                "                <span class=\"formInputLabelLeft\">Datum Ereignis:</span>\r\n" +
                "                <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Datum Ereignis\" style=\"width: 25%;\" sapDBColumn=\"datum\">\r\n" +
                "                    <formDatePicker class=\"formDatePicker\" enable=\"\" value=\"17.04.2025\"/>\r\n" +
                "                </formInputGroup>\r\n" +
                "            </div>\r\n" +
                "            <div style=\"display: flex;\">\r\n" +
                "                <span class=\"formInputLabelLeft\">Station/Bereich:</span>\r\n" +
                "                <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Station/Bereich\" style=\"width: 25%;\" sapDBColumn=\"station\">\r\n" +
                "                    <formTextBox class=\"formTextBox\" enable=\"\" value=\"Quattro Statione\"/>\r\n" +
                "                </formInputGroup>\r\n" +
                "            </div>\r\n" +
                "            <div style=\"margin: 10px auto;\">\r\n" +
                "                <formInputGroup mandatory=\"true\" style=\"display: grid;\">\r\n" +
                "                    <formInputGroup style=\"margin-bottom: 10px;\" id=\"erworben\" pdf=\"Dekubitus bei Aufnahme bestehend\" sapDBColumn=\"aufnahme_bestehend\">\r\n" +
                "                        <div>\r\n" +
                "                            <span class=\"formInputLabelLeft\">Dekubitus schon bei Aufnahme bestehend:</span>\r\n" +
                "                            <div class=\"formInputGroupVertical\">\r\n" +
                "                                <formRadioButton class=\"formInputHorizontal\" enable=\"AufnahmeKategorie\" group=\"erworben\" text=\"Zuhause erworben\" sapDBCode=\"1\" value=\"false\"/>\r\n" +
                "                                <formRadioButton class=\"formInputHorizontal\" enable=\"AufnahmeKategorie\" group=\"erworben\" text=\"in einer Langzeitpflegeeinrichtung erworben\" sapDBCode=\"2\" value=\"false\"/>\r\n" +
                "                                <formRadioButton class=\"formInputHorizontal\" enable=\"AufnahmeKategorie\" group=\"erworben\" text=\"in einem anderen Klinikum erworben\" sapDBCode=\"3\" value=\"true\"/>\r\n" +
                "                            </div>\r\n" +
                "                        </div>\r\n" +
                "                        <formInputGroup mandatory=\"true\" pdf=\"Kategorie\">\r\n" +
                "                            <div class=\"formInputGroup\">\r\n" +
                "                                <div class=\"col s12 m6 l4\">\r\n" +
                "                                    <formRadioButton class=\"formInputHorizontal\" group=\"AufnahmeKategorie\" text=\"Kategorie 2\" sapDBCode=\"1\" value=\"false\"/>\r\n" +
                "                                </div>\r\n" +
                "                                <div class=\"col s12 m6 l4\">\r\n" +
                "                                    <formRadioButton class=\"formInputHorizontal\" group=\"AufnahmeKategorie\" text=\"Kategorie 3\" sapDBCode=\"2\" value=\"true\"/>\r\n" +
                "                                </div>\r\n" +
                "                                <div class=\"col s12 m6 l4\">\r\n" +
                "                                    <formRadioButton class=\"formInputHorizontal\" group=\"AufnahmeKategorie\" text=\"Kategorie 4\" sapDBCode=\"3\" value=\"false\"/>\r\n" +
                "                                </div>\r\n" +
                "                            </div>\r\n" +
                "                        </formInputGroup>\r\n" +
                "                    </formInputGroup>\r\n" +
                "                    <formInputGroup id=\"KlinikumKategorie\" pdf=\"Dekubitus in diesem Klinikum erworben\" sapDBColumn=\"klinikum_erworben\">\r\n" +
                "                        <div>\r\n" +
                "                            <span class=\"formInputLabelLeft\">Dekubitus in diesem Klinikum erworben:</span>\r\n" +
                "                            <div class=\"formInputGroup\">\r\n" +
                "                                <div class=\"col s12 m6 l4\">\r\n" +
                "                                    <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"KlinikumKategorie\" text=\"Kategorie 2\" sapDBCode=\"1\" value=\"true\"/>\r\n" +
                "                                </div>\r\n" +
                "                                <div class=\"col s12 m6 l4\">\r\n" +
                "                                    <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"KlinikumKategorie\" text=\"Kategorie 3\" sapDBCode=\"2\" value=\"false\"/>\r\n" +
                "                                </div>\r\n" +
                "                                <div class=\"col s12 m6 l4\">\r\n" +
                "                                    <formRadioButton class=\"formInputHorizontal\" enable=\"\" group=\"KlinikumKategorie\" text=\"Kategorie 4\" sapDBCode=\"3\" value=\"false\"/>\r\n" +
                "                                </div>\r\n" +
                "                            </div>\r\n" +
                "                        </div>\r\n" +
                "                    </formInputGroup>\r\n" +
                "                </formInputGroup>\r\n" +
                "            </div>\r\n" +
                "        </div>\r\n" +
                "    </formDataSection>\r\n" +
                "</div>";
    }

    /**
     * Returns the aggression sample. Its checkbox groups use sapDBMultiCode with dotted codes for
     * sub-options such as 1.2 or 2.10.1, its "other" text boxes carry codes such as 9.1, and its
     * two rating scales use radios with empty text, so their pdf label becomes the stored value.
     */
    public static String getAggressionForm() {
        // Traced through getInputValue, zustand_person yields {2=Schmerzen, 4=starke Emotionen
        // (Ärger, Wut), 9=anderer Zustand, 9.1=ein undefinierter Zustand}; the last entry comes
        // from the text box, whose value is neither true nor false and whose sapDBMultiCode is
        // 9.1. The schwerwiegend scale selects code 1 with empty text, so its stored value is the
        // pdf label "1 (1 nicht schwerwiegend - 10 sehr schwerwiegend)". Text boxes with value=""
        // add nothing.
        return "<div class=\"form\" pdf=\"Aggressionsprotokoll\" sapDBTable=\"aggression\">\r\n" +
                "    <span class=\"formTopHeader\">Erfassung von Aggressionsereignissen</span>\r\n" +
                "    <formDataSection class=\"formDataSection scrollspy\" id=\"1\" scrollspyText=\"Ziel dieses Formulars\">\r\n" +
                "        <span class=\"formDataSectionHeader\">Ziel dieses Formulars</span>\r\n" +
                "        <html style=\"padding: 10px;\">Wurde Ihnen von einer/einem PatientIn, BesucherIn oder sonstigen unternehmensfremden Person gedroht, wurden Sie verbal oder physisch bel\u00e4stigt, waren Sie sexistischen Bemerkungen ausgesetzt oder wurde Ihnen Gewalt\r\n" +
                "            angetan? Oder haben Sie dies aktuell in Ihrem Arbeitsbereich beobachtet?&lt;br/&gt;&lt;br/&gt;Dann f\u00fcllen Sie bitte diesen Fragebogen aus! Sie helfen dadurch mit, einen \u00dcberblick zu verschaffen, wo und wann innerhalb der Organisation\r\n" +
                "            Aggressionsereignisse geh\u00e4uft auftreten. Darauf aufbauend k\u00f6nnen in Zukunft gezielt Ma\u00dfnahmen gesetzt werden. Pro Ereignis ist grunds\u00e4tzlich ein Formular auszuf\u00fcllen (ggf. Abstimmung im Team!). Mehrfachnennungen k\u00f6nnen dort vorgenommen\r\n" +
                "            werden, wo es m\u00f6glich ist.&lt;br/&gt;&lt;br/&gt;Dieser Erhebungsbogen enth\u00e4lt keine personenbezogenen Daten und ist daher absolut &lt;b&gt;anonym!&lt;/b&gt;&lt;br/&gt;Es k\u00f6nnen laufend Auswertungen auf Standort- und ggf. auch auf\r\n" +
                "            Bereichs-/Abteilungsebene vorgenommen werden, um daraus zielgerichtete Unterst\u00fctzungs-, Beratungs- und Schulungsbedarfe erkennen und entsprechende Pr\u00e4ventionsma\u00dfnahmen ableiten zu k\u00f6nnen. In den j\u00e4hrlich anberaumten zentralen\r\n" +
                "            Arbeitsschutzausschuss (zASA) - Sitzungen werden Musterverbund-weite Auswertungen behandelt, um erforderlichenfalls unternehmensweite Pr\u00e4ventionsma\u00dfnahmen er\u00f6rtern zu k\u00f6nnen.&lt;br/&gt;&lt;br/&gt;Bitte vergessen Sie nicht - falls notwendig -\r\n" +
                "            den Vorfall auch an anderer Stelle zu melden (bspw. im Falle von Verletzungsanzeigen, Unfallmeldungen, Meldungen nach Schadens- und Haftungsf\u00e4llen, Meldungen gem\u00e4\u00df UbG, HeimAufG etc).&lt;br/&gt;&lt;br/&gt;Vielen Dank f\u00fcr Ihre\r\n" +
                "            Unterst\u00fctzung!\r\n" +
                "        </html>\r\n" +
                "    </formDataSection>\r\n" +
                "    <formDataSection class=\"formDataSection scrollspy\" id=\"2\" scrollspyText=\"Allgemeine Angaben\" pdf=\"Allgemeine Angaben zum Aggressionsereignis\">\r\n" +
                "        <formInputGroup class=\"formInputGroup\" mandatory=\"true\" style=\"width: 25%;\" visible=\"false\" sapDBColumn=\"uuid\">\r\n" +
                "            <formUUID class=\"formTextBox\" value=\"urn:uuid:98c3902c-d826-4a6c-a423-be82e7d536c0\"/>\r\n" +
                "        </formInputGroup>\r\n" +
                "        <formInputGroup class=\"formInputGroup\" mandatory=\"true\" style=\"width: 25%;\" visible=\"false\" sapDBColumn=\"klinikum\">\r\n" +
                "            <formKlinikum class=\"formTextBox\" value=\"K100.1-Musterklinik\"/>        </formInputGroup>\r\n" +
                "        <span class=\"formDataSectionHeader\">1. Allgemeine Angaben zum Aggressionsereignis</span>\r\n" +
                "        <div style=\"display: flex;\">\r\n" +
                "            <div style=\"margin: auto 0px auto 10px;\">\r\n" +
                "                <span>1.1</span>\r\n" +
                "                <span class=\"formInputLabelLeft\">Datum Ereignis:</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Datum Ereignis\" sapDBColumn=\"datum\">\r\n" +
                "                <formDatePicker class=\"formDatePicker\" default=\"now\" value=\"17.04.2025\"/>\r\n" +
                "            </formInputGroup>\r\n" +
                "            <div style=\"margin: auto 0px auto 10px;\">\r\n" +
                "                <span>1.2</span>\r\n" +
                "                <span class=\"formInputLabelLeft\">Uhrzeit Ereignis:</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Uhrzeit Ereignis\" sapDBColumn=\"uhrzeit\">\r\n" +
                "                <formTimePicker class=\"formTimePicker\" value=\"11:53\"/>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div>\r\n" +
                "            <div class=\"formLabel\">\r\n" +
                "                <span>1.3</span>\r\n" +
                "                <span class=\"formInputLabelLeft\">Ort des Ereignisses:</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formComboBoxGroup\" mandatory=\"true\" pdf=\"Ort des Ereignisses\" sapDBColumn=\"ort\">\r\n" +
                "                <formComboBox class=\"formComboBox\" id=\"department\" value=\"Chirurgie 2\">\r\n" +
                "                    <dataSelectionItem text=\"Chirurgie 1\"/>\r\n" +
                "                    <dataSelectionItem text=\"Chirurgie 2\"/>\r\n" +
                "                    <dataSelectionItem text=\"Orthop\u00e4die 1\"/>\r\n" +
                "                    <dataSelectionItem text=\"Orthop\u00e4die 2\"/>\r\n" +
                "                    <dataSelectionItem text=\"Interne 1\"/>\r\n" +
                "                    <dataSelectionItem text=\"Interne 2\"/>\r\n" +
                "                    <dataSelectionItem text=\"Care\"/>\r\n" +
                "                    <dataSelectionItem text=\"Gyn\u00e4kologie/Geburtshilfe\"/>\r\n" +
                "                    <dataSelectionItem text=\"Kinder- und Jugendabteilung\"/>\r\n" +
                "                    <dataSelectionItem text=\"Tagesklinik\"/>\r\n" +
                "                    <dataSelectionItem text=\"An\u00e4sthesie/ OP/ Aufwachraum\"/>\r\n" +
                "                    <dataSelectionItem text=\"Ambulanzen\"/>\r\n" +
                "                    <dataSelectionItem text=\"anderer Ort\">\r\n" +
                "                        <formInputGroup class=\"formInputGroupVertical\" mandatory=\"true\">\r\n" +
                "                            <span class=\"formInputLabelLeft100pct\">Welcher andere Ort:</span>\r\n" +
                "                            <formTextBox class=\"formTextBox\" enable=\"\" style=\"margin-left: 10px;\"/>\r\n" +
                "                        </formInputGroup>\r\n" +
                "                    </dataSelectionItem>\r\n" +
                "                </formComboBox>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div>\r\n" +
                "            <div class=\"formLabel\">\r\n" +
                "                <span>1.4</span>\r\n" +
                "                <span class=\"formInputLabelLeft\">Bereich:</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formComboBoxGroup\" mandatory=\"true\" pdf=\"Bereich\" sapDBColumn=\"bereich\">\r\n" +
                "                <formComboBox class=\"formComboBox\" value=\"Behandlungsraum\">\r\n" +
                "                    <dataSelectionItem text=\"Zimmer\"/>\r\n" +
                "                    <dataSelectionItem text=\"Behandlungsraum\"/>\r\n" +
                "                    <dataSelectionItem text=\"Aufenthaltsraum\"/>\r\n" +
                "                    <dataSelectionItem text=\"Wartezone\"/>\r\n" +
                "                    <dataSelectionItem text=\"Gang\"/>\r\n" +
                "                    <dataSelectionItem text=\"St\u00fctzpunkt\"/>\r\n" +
                "                    <dataSelectionItem text=\"Aufnahmebereich\"/>\r\n" +
                "                    <dataSelectionItem text=\"Park/Freigel\u00e4nde\"/>\r\n" +
                "                    <dataSelectionItem text=\"Cafeteria/Speisesaal\"/>\r\n" +
                "                    <dataSelectionItem text=\"Portier/Infocenter\"/>\r\n" +
                "                    <dataSelectionItem text=\"anderer Bereich\">\r\n" +
                "                        <formInputGroup class=\"formInputGroupVertical\" mandatory=\"true\">\r\n" +
                "                            <span class=\"formInputLabelLeft100pct\">Welcher andere Bereich:</span>\r\n" +
                "                            <formTextBox class=\"formTextBox\" style=\"margin-left: 10px;\" enable=\"\"/>\r\n" +
                "                        </formInputGroup>\r\n" +
                "                    </dataSelectionItem>\r\n" +
                "                </formComboBox>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div style=\"display: flex;\">\r\n" +
                "            <div style=\"margin: auto 0px auto 10px; width: 450px;\">\r\n" +
                "                <span>1.5</span>\r\n" +
                "                <span class=\"formInputLabelLeft\">Dauer des Ereignisses in Minuten (gesamt):</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Dauer des Ereignisses\\nin Minuten (gesamt)\" sapDBColumn=\"dauer\">\r\n" +
                "                <formNumberBox class=\"formTextBox\" enable=\"\" min=\"1\" max=\"999\" value=\"1\"/>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div style=\"display: flex;\">\r\n" +
                "            <div style=\"margin: auto 0px auto 10px; width: 450px; display: flex;\">\r\n" +
                "                <span>1.5.1</span>\r\n" +
                "                <div style=\"display: grid; margin-left: 10px\">\r\n" +
                "                    <span class=\"formInputLabel\" style=\"font-style: italic;\">Bei Aggressionsereignissen ohne Schadensfolge:</span>\r\n" +
                "                    <span class=\"formInputLabel\">Anzahl von Wiederholungen innerhalb der Dienstzeit</span>\r\n" +
                "                </div>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Bei Aggressionsereignissen ohne\\nSchadensfolge Anzahl von Wiederholungen\\ninnerhalb der Dienstzeit\" sapDBColumn=\"wiederholungen\">\r\n" +
                "                <formNumberBox class=\"formTextBox\" enable=\"\" min=\"1\" max=\"99\" value=\"2\"/>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div style=\"display: flex;\">\r\n" +
                "            <div style=\"margin: auto 0px auto 10px; width: 450px;\">\r\n" +
                "                <span>1.6</span>\r\n" +
                "                <span class=\"formInputLabelLeft\">Anzahl der involvierten MitarbeiterInnen:</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Anzahl der involvierten MitarbeiterInnen\" sapDBColumn=\"involvierte_mitarbeiter\">\r\n" +
                "                <formNumberBox class=\"formTextBox\" enable=\"\" min=\"1\" max=\"99\" value=\"3\"/>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "    </formDataSection>\r\n" +
                "    <formDataSection class=\"formDataSection scrollspy\" id=\"3\" scrollspyText=\"Angaben zur Person\" pdf=\"Angaben zur aggressiven Person\">\r\n" +
                "        <span class=\"formDataSectionHeader\">2. Angaben zur aggressiven Person</span>\r\n" +
                "        <div style=\"display: flex;\">\r\n" +
                "            <div style=\"margin: auto 10px auto 10px; width: 200px;\">\r\n" +
                "                <span>2.1</span>\r\n" +
                "                <span class=\"formInputLabelLeft\">UBG-Patient/in:</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Form der Aggression\" sapDBColumn=\"patient_in\">\r\n" +
                "                <div class=\"formInputGroupHorizontal\">\r\n" +
                "                    <formRadioButton class=\"formInputHorizontal\" group=\"UBG\" text=\"Ja\" enable=\"\" style=\"margin-left: 15px;\" sapDBCode=\"1\" value=\"false\"/>\r\n" +
                "                    <formRadioButton class=\"formInputHorizontal\" group=\"UBG\" text=\"Nein\" enable=\"\" style=\"margin-left: 15px;\" sapDBCode=\"2\" value=\"true\"/>\r\n" +
                "                </div>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div>\r\n" +
                "            <div class=\"formLabel\">\r\n" +
                "                <span>2.2</span>\r\n" +
                "                <span class=\"formInputLabelLeft\">Geschlecht:</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formComboBoxGroup\" mandatory=\"true\" pdf=\"Geschlecht\" sapDBColumn=\"geschlecht\">\r\n" +
                "                <formGeschlecht class=\"formComboBox\" enable=\"\" value=\"divers\">\r\n" +
                "                    <dataSelectionItem text=\"m\u00e4nnlich\"/>\r\n" +
                "                    <dataSelectionItem text=\"weiblich\"/>\r\n" +
                "                    <dataSelectionItem text=\"divers\"/>\r\n" +
                "                    <dataSelectionItem text=\"inter\"/>\r\n" +
                "                    <dataSelectionItem text=\"offen\"/>\r\n" +
                "                    <dataSelectionItem text=\"keine Angabe\"/>\r\n" +
                "                </formGeschlecht>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div style=\"display: flex;\">\r\n" +
                "            <div style=\"margin: auto 0px auto 10px;\">\r\n" +
                "                <span>2.3</span>\r\n" +
                "                <span class=\"formInputLabelLeft\">Alter</span>\r\n" +
                "                <span>(in Jahren, ev. sch\u00e4tzen):</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Alter\" sapDBColumn=\"alter\">\r\n" +
                "                <formAlter class=\"formTextBox\" enable=\"\" value=\"11\"/>\r\n" +
                "            </formInputGroup>\r\n" +
                "            <div class=\"formInputGroupHorizontal\">\r\n" +
                "                <span class=\"formInputLabelLeft\">Aufnahmezahl:</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Aufnahmezahl\" sapDBColumn=\"aufnahmezahl\">\r\n" +
                "                <formAufnahmezahl class=\"formTextBox\" enable=\"\" value=\"123\"/>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div>\r\n" +
                "            <div class=\"formLabel\">\r\n" +
                "                <span>2.4</span>\r\n" +
                "                <span class=\"formInputLabelLeft\">Ausl\u00f6ser der Aggression:</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Ausl\u00f6ser der Aggression\" sapDBColumn=\"ausloeser\">\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"andere/r PatientIn\" enable=\"\" sapDBColumn=\"patient_in\" sapDBMultiCode=\"1\" value=\"true\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"BesucherIn/Angeh\u00f6rige/r\" enable=\"\" sapDBMultiCode=\"2\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Unterst\u00fctzung bei ATL: Waschen/Kleiden\" enable=\"\" sapDBMultiCode=\"3\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Unterst\u00fctzung bei ATL: Mobilisieren/Lagern\" enable=\"\" sapDBMultiCode=\"4\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Unterst\u00fctzung bei ATL: Essen/Trinken\" enable=\"\" sapDBMultiCode=\"5\" value=\"true\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"diagnostische/therapeutische Ma\u00dfnahme\" enable=\"\" sapDBMultiCode=\"6\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Aufnahme gegen Willen der/s PatientIn\" enable=\"\" sapDBMultiCode=\"7\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Entlassung\" enable=\"\" sapDBMultiCode=\"8\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"es wurde etwas verwehrt\" enable=\"\" sapDBMultiCode=\"9\" value=\"true\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"wollte Station/Bereich verlassen\" enable=\"\" sapDBMultiCode=\"10\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Medikamenteneinnahme\" enable=\"\" sapDBMultiCode=\"11\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Sprachbarriere\" enable=\"\" sapDBMultiCode=\"12\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Wartezeit\" enable=\"\" sapDBMultiCode=\"13\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"unbekannt\" enable=\"\" sapDBMultiCode=\"14\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"anderer Grund\" enable=\"Ausl\u00f6serAggression\" sapDBMultiCode=\"15\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <formInputGroup class=\"formInputGroupHorizontal\" style=\"width: 100%;\" mandatory=\"true\" id=\"Ausl\u00f6serAggression\">\r\n" +
                "                    <span class=\"formInputLabelLeft100pct\">Welcher andere Grund:</span>\r\n" +
                "                    <formTextBox class=\"formTextBox\" style=\"margin-left: 10px; width: 100%;\" group=\"Ausl\u00f6serAggression\" sapDBMultiCode=\"15.1\" value=\"\"/>\r\n" +
                "                </formInputGroup>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div>\r\n" +
                "            <div class=\"formLabel\">\r\n" +
                "                <span>2.5</span>\r\n" +
                "                <span class=\"formInputLabelLeft\">Zustand der aggressiven Person:</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Zustand der aggressiven Person\" sapDBColumn=\"zustand_person\">\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"\u00e4ngstlich\" enable=\"\" sapDBMultiCode=\"1\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Schmerzen\" enable=\"\" sapDBMultiCode=\"2\" value=\"true\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"verwirrt/desorientiert\" enable=\"\" sapDBMultiCode=\"3\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"starke Emotionen (\u00c4rger, Wut)\" enable=\"\" sapDBMultiCode=\"4\" value=\"true\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Alkohol-/Suchtmitteleinfluss\" enable=\"\" sapDBMultiCode=\"5\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Medikamenteneinfluss\" enable=\"\" sapDBMultiCode=\"6\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Stress\" enable=\"\" sapDBMultiCode=\"7\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"unbekannt\" enable=\"\" sapDBMultiCode=\"8\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"anderer Zustand\" enable=\"ZustandPerson\" sapDBMultiCode=\"9\" value=\"true\"/>\r\n" +
                "                </div>\r\n" +
                "                <formInputGroup class=\"formInputGroupHorizontal\" style=\"width: 100%;\" mandatory=\"true\" id=\"ZustandPerson\">\r\n" +
                "                    <span class=\"formInputLabelLeft100pct\">Welcher andere Zustand:</span>\r\n" +
                "                    <formTextBox class=\"formTextBox\" style=\"margin-left: 10px; width: 100%;\" group=\"ZustandPerson\" sapDBMultiCode=\"9.1\" value=\"ein undefinierter Zustand\"/>\r\n" +
                "                </formInputGroup>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "    </formDataSection>\r\n" +
                "    <formDataSection class=\"formDataSection scrollspy\" id=\"4\" scrollspyText=\"Angaben zum Aggressionsereignis\">\r\n" +
                "        <span class=\"formDataSectionHeader\">3. Angaben zum Aggressionsereignis</span>\r\n" +
                "        <div style=\"display: flex;\">\r\n" +
                "            <div style=\"margin: auto 10px auto 10px; width: 200px;\">\r\n" +
                "                <span>3.1</span>\r\n" +
                "                <span class=\"formInputLabelLeft\">Form der Aggression:</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Form der Aggression\" sapDBColumn=\"form\">\r\n" +
                "                <div class=\"formInputGroupHorizontal\">\r\n" +
                "                    <div class=\"formInputHorizontal\">\r\n" +
                "                        <formRadioButton group=\"AggressionForm\" text=\"impulshaft\" enable=\"\" sapDBCode=\"1\" value=\"true\"/>\r\n" +
                "                        <formTooltip style=\"cursor: pointer; vertical-align: bottom; margin-left: 5px; margin-right: 20px; color: rgb(65, 119, 157);\" text=\"Hier eine Info&lt;/br&gt;was genau mit Impulshaft gemeint ist\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <formRadioButton class=\"formInputHorizontal\" group=\"AggressionForm\" text=\"geplant\" enable=\"\" sapDBCode=\"2\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div>\r\n" +
                "            <div class=\"formLabel\" style=\"width: 200px;\">\r\n" +
                "                <span>3.2</span>\r\n" +
                "                <span class=\"formInputLabelLeft\">Art der Aggression:</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Art der Aggression\" sapDBColumn=\"art\">\r\n" +
                "                <div class=\"formDataHorizontal\" style=\"padding: 0.75%;\">\r\n" +
                "                    <formCheckBox class=\"formInputVertical\" text=\"verbale Aggression\" enable=\"verbaleAggression\" sapDBMultiCode=\"1\" value=\"true\"/>\r\n" +
                "                    <formInputGroup class=\"row width100pct\" mandatory=\"true\" id=\"verbaleAggression\">\r\n" +
                "                        <div class=\"col s12 m6 l3\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"verbaleAggression\" text=\"bedrohen\" sapDBMultiCode=\"1.1\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l3\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"verbaleAggression\" text=\"beschimpfen\" sapDBMultiCode=\"1.2\" value=\"true\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l3\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"verbaleAggression\" text=\"rassistisch\" sapDBMultiCode=\"1.3\" value=\"true\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l3\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"verbaleAggression\" text=\"sexistisch\" sapDBMultiCode=\"1.4\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                    </formInputGroup>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"formDataHorizontal\" style=\"padding: 0.75%;\">\r\n" +
                "                    <formCheckBox class=\"formInputVertical\" text=\"Aggression mit K\u00f6rpereinsatz\" enable=\"K\u00f6rpereinsatz\" sapDBMultiCode=\"2\" value=\"true\"/>\r\n" +
                "                    <formInputGroup class=\"row width100pct\" mandatory=\"true\" id=\"K\u00f6rpereinsatz\">\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"K\u00f6rpereinsatz\" text=\"schlagen/boxen\" sapDBMultiCode=\"2.1\" value=\"true\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"K\u00f6rpereinsatz\" text=\"w\u00fcrgen\" sapDBMultiCode=\"2.2\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"K\u00f6rpereinsatz\" text=\"rei\u00dfen\" sapDBMultiCode=\"2.3\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"K\u00f6rpereinsatz\" text=\"treten\" sapDBMultiCode=\"2.4\" value=\"true\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"K\u00f6rpereinsatz\" text=\"bei\u00dfen\" sapDBMultiCode=\"2.5\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"K\u00f6rpereinsatz\" text=\"kratzen\" sapDBMultiCode=\"2.6\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"K\u00f6rpereinsatz\" text=\"zwicken\" sapDBMultiCode=\"2.7\" value=\"true\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"K\u00f6rpereinsatz\" text=\"Drohgeb\u00e4rde\" sapDBMultiCode=\"2.8\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"K\u00f6rpereinsatz\" text=\"sexuelle \u00dcbergriffe\" sapDBMultiCode=\"2.9\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"K\u00f6rpereinsatz\" text=\"andere\" enable=\"andereK\u00f6rpereinsatz\" sapDBMultiCode=\"2.10\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <formInputGroup class=\"formInputGroupHorizontal\" style=\"width: 100%;\" mandatory=\"true\" id=\"andereK\u00f6rpereinsatz\">\r\n" +
                "                            <span class=\"formInputLabelLeft100pct\">Welche andere Art der Aggression mit K\u00f6rpereinsatz:</span>\r\n" +
                "                            <formTextBox class=\"formTextBox\" style=\"margin-left: 10px; width: 100%;\" group=\"andereK\u00f6rpereinsatz\" sapDBMultiCode=\"2.10.1\" value=\"\"/>\r\n" +
                "                        </formInputGroup>\r\n" +
                "                    </formInputGroup>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"formDataHorizontal\" style=\"padding: 0.75%;\">\r\n" +
                "                    <formCheckBox class=\"formInputVertical\" text=\"Aggression mit Gegenst\u00e4nden\" enable=\"Gegenst\u00e4nden\" sapDBMultiCode=\"3\" value=\"true\"/>\r\n" +
                "                    <formInputGroup class=\"row width100pct\" mandatory=\"true\" id=\"Gegenst\u00e4nden\">\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"Gegenst\u00e4nden\" text=\"M\u00f6bel\" sapDBMultiCode=\"3.1\" value=\"true\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"Gegenst\u00e4nden\" text=\"Geschirr\" sapDBMultiCode=\"3.2\" value=\"true\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"Gegenst\u00e4nden\" text=\"Blut/K\u00f6rperfl\u00fcssigkeiten\" sapDBMultiCode=\"3.3\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"Gegenst\u00e4nden\" text=\"andere Fl\u00fcssigkeiten (z.B. Tee)\" sapDBMultiCode=\"3.4\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"Gegenst\u00e4nden\" text=\"Messer\" sapDBMultiCode=\"3.5\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"Gegenst\u00e4nden\" text=\"Feuer\" sapDBMultiCode=\"3.6\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"Gegenst\u00e4nden\" text=\"Schusswaffe\" sapDBMultiCode=\"3.7\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l4\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"Gegenst\u00e4nden\" text=\"andere\" enable=\"andereGegenst\u00e4nden\" sapDBMultiCode=\"3.8\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <formInputGroup class=\"formInputGroupHorizontal\" style=\"width: 100%;\" mandatory=\"true\" id=\"andereGegenst\u00e4nden\">\r\n" +
                "                            <span class=\"formInputLabelLeft100pct\">Welche andere Art der Aggression mit Gegenst\u00e4nden/Fl\u00fcssigkeiten:</span>\r\n" +
                "                            <formTextBox class=\"formTextBox\" style=\"margin-left: 10px; width: 100%;\" group=\"andereGegenst\u00e4nden\" sapDBMultiCode=\"3.8.1\" value=\"\"/>\r\n" +
                "                        </formInputGroup>\r\n" +
                "                    </formInputGroup>\r\n" +
                "                </div>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div>\r\n" +
                "            <div class=\"formLabel\">\r\n" +
                "                <span>3.3</span>\r\n" +
                "                <span class=\"formInputLabelLeft\">Ziel der Aggression:</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Ziel der Aggression\" sapDBColumn=\"ziel\">\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"andere/r PatientIn\" enable=\"\" sapDBMultiCode=\"1\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Pflegeperson\" enable=\"\" sapDBMultiCode=\"2\" value=\"true\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Arzt/\u00c4rztin\" enable=\"\" sapDBMultiCode=\"3\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"PsychologIn\" enable=\"\" sapDBMultiCode=\"4\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"TherapeutIn\" enable=\"\" sapDBMultiCode=\"5\" value=\"true\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Verwaltungspersonal\" enable=\"\" sapDBMultiCode=\"6\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Fremdfirma\" enable=\"\" sapDBMultiCode=\"7\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Ehrenamtliche/r\" enable=\"\" sapDBMultiCode=\"8\" value=\"true\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Auszubildende/r\" enable=\"\" sapDBMultiCode=\"9\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"BesucherIn/Angeh\u00f6rige/r\" enable=\"\" sapDBMultiCode=\"10\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"aggressive Person gegen sich selbst\" enable=\"\" sapDBMultiCode=\"11\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Gegenstand\" enable=\"\" sapDBMultiCode=\"12\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"ungerichtet\" enable=\"\" sapDBMultiCode=\"13\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"anderes Ziel\" enable=\"anderesZiel\" sapDBMultiCode=\"14\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <formInputGroup class=\"formInputGroupHorizontal\" style=\"width: 100%;\" mandatory=\"true\" id=\"anderesZiel\">\r\n" +
                "                    <span class=\"formInputLabelLeft100pct\">Welches andere Ziel:</span>\r\n" +
                "                    <formTextBox class=\"formTextBox\" style=\"margin-left: 10px; width: 100%;\" group=\"anderesZiel\" sapDBMultiCode=\"14.1\" value=\"\"/>\r\n" +
                "                </formInputGroup>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div>\r\n" +
                "            <div class=\"formLabel\">\r\n" +
                "                <span>3.4</span>\r\n" +
                "                <span class=\"formInputLabelLeft\">Auswirkung der Aggression:</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Auswirkung der Aggression\" sapDBColumn=\"auswirkung\">\r\n" +
                "                <div class=\"formDataHorizontal\" style=\"padding: 0.75%;\">\r\n" +
                "                    <formCheckBox class=\"formInputVertical\" text=\"physische Folgen\" enable=\"physischeFolgen\" sapDBMultiCode=\"1\" value=\"true\"/>\r\n" +
                "                    <formInputGroup class=\"row width100pct\" mandatory=\"true\" id=\"physischeFolgen\">\r\n" +
                "                        <div class=\"col s12 m6 l3\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"physischeFolgen\" text=\"Schmerzen &gt; 10 Min.\" sapDBMultiCode=\"1.1\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l3\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"physischeFolgen\" text=\"Schmerzen &lt; 10 Min.\" sapDBMultiCode=\"1.2\" value=\"true\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l3\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"physischeFolgen\" text=\"sichtbare physische Verletzung\" sapDBMultiCode=\"1.3\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l3\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"physischeFolgen\" text=\"Behandlung notwendig (physisch)\" sapDBMultiCode=\"1.4\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l3\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"physischeFolgen\" text=\"unmittelbare Arbeitsunf\u00e4higkeit\" sapDBMultiCode=\"1.5\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l3\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"physischeFolgen\" text=\"Kontakt mit Blut/ K\u00f6rperfl\u00fcssigkeiten\" sapDBMultiCode=\"1.6\" value=\"true\"/>\r\n" +
                "                        </div>\r\n" +
                "                    </formInputGroup>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"formDataHorizontal\" style=\"padding: 0.75%;\">\r\n" +
                "                    <formCheckBox class=\"formInputVertical\" text=\"psychische Folgen\" enable=\"psychischeFolgen\" sapDBMultiCode=\"2\" value=\"true\"/>\r\n" +
                "                    <formInputGroup class=\"row width100pct\" mandatory=\"true\" id=\"psychischeFolgen\">\r\n" +
                "                        <div class=\"col s12 m6 l3\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"psychischeFolgen\" text=\"Angst/Schock\" sapDBMultiCode=\"2.1\" value=\"true\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l3\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"psychischeFolgen\" text=\"Bedrohungsgef\u00fchl &gt; 10 Min.\" sapDBMultiCode=\"2.2\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l3\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"psychischeFolgen\" text=\"Bedrohungsgef\u00fchl &lt; 10 Min.\" sapDBMultiCode=\"2.3\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                        <div class=\"col s12 m6 l3\">\r\n" +
                "                            <formCheckBox class=\"formInputHorizontal\" group=\"psychischeFolgen\" text=\"unmittelbare Arbeitsunf\u00e4higkeit\" sapDBMultiCode=\"2.4\" value=\"false\"/>\r\n" +
                "                        </div>\r\n" +
                "                    </formInputGroup>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"formDataHorizontal\" style=\"padding: 0.75%;\">\r\n" +
                "                    <formCheckBox class=\"formInputVertical\" text=\"Besch\u00e4digung von Gegenst\u00e4nden\" enable=\"\" sapDBMultiCode=\"3\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"formDataHorizontal\" style=\"padding: 0.75%;\">\r\n" +
                "                    <formCheckBox class=\"formInputVertical\" text=\"keine Auswirkungen\" enable=\"Gegenst\u00e4nden\" sapDBMultiCode=\"4\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div>\r\n" +
                "            <div class=\"formLabel\">\r\n" +
                "                <span>3.5</span>\r\n" +
                "                <span class=\"formInputLabelLeft\">Ma\u00dfnahmen zum Aggressions-Stop:</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Ma\u00dfnahmen zum Aggressions-Stop\" sapDBColumn=\"stop\">\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Gespr\u00e4ch mit aggressiver Person\" enable=\"\" sapDBMultiCode=\"1\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"mit Kraftaufwand weggef\u00fchrt\" enable=\"\" sapDBMultiCode=\"2\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"personelle Unterst\u00fctzung angefordert\" enable=\"\" sapDBMultiCode=\"3\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Deeskalationsalarm ausgel\u00f6st\" enable=\"\" sapDBMultiCode=\"4\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Notwehr/Nothilfe ausge\u00fcbt\" enable=\"\" sapDBMultiCode=\"5\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Sicherheitsdienst gerufen (wenn vorhanden)\" enable=\"\" sapDBMultiCode=\"6\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Polizei gerufen\" enable=\"\" sapDBMultiCode=\"7\" value=\"true\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Perorale Medikation\" enable=\"\" sapDBMultiCode=\"8\" value=\"true\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Parenterale Medikation\" enable=\"\" sapDBMultiCode=\"9\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Beschr\u00e4nkung der Bewegungsfreiheit\" enable=\"Beschr\u00e4nkungBewegungsfreiheit\" sapDBMultiCode=\"10\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"keine\" enable=\"\" sapDBMultiCode=\"11\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"andere Ma\u00dfnahme\" enable=\"andereMa\u00dfnahme\" sapDBMultiCode=\"12\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <formInputGroup class=\"formInputGroupHorizontal\" style=\"width: 100%;\" mandatory=\"true\" id=\"andereMa\u00dfnahme\">\r\n" +
                "                    <span class=\"formInputLabelLeft100pct\">Welche andere Ma\u00dfnahme:</span>\r\n" +
                "                    <formTextBox class=\"formTextBox\" style=\"margin-left: 10px; width: 100%;\" group=\"andereMa\u00dfnahme\" sapDBMultiCode=\"12.1\" value=\"\"/>\r\n" +
                "                </formInputGroup>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div>\r\n" +
                "            <div class=\"formLabel\" style=\"display: flex;\">\r\n" +
                "                <span>3.5.1</span>\r\n" +
                "                <div style=\"display: grid; margin-left: 10px\">\r\n" +
                "                    <span class=\"formInputLabel\" style=\"font-style: italic;\">Bei Beschr\u00e4nkung der Bewegungsfreiheit:</span>\r\n" +
                "                    <span class=\"formInputLabel\">Welche Art</span>\r\n" +
                "                </div>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" mandatory=\"true\" pdf=\"Bei Beschr\u00e4nkung der Bewegungsfreiheit,\\nwelche Art\" id=\"Beschr\u00e4nkungBewegungsfreiheit\" sapDBColumn=\"bewegungsfreiheit\">\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Festhalten\" enable=\"\" group=\"Beschr\u00e4nkungBewegungsfreiheit\" sapDBMultiCode=\"1\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"5-Punkt-Fixierung\" enable=\"\" group=\"Beschr\u00e4nkungBewegungsfreiheit\" sapDBMultiCode=\"2\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"andere Gurtenfixierung\" enable=\"\" group=\"Beschr\u00e4nkungBewegungsfreiheit\" sapDBMultiCode=\"3\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Bettseitenteile\" enable=\"\" group=\"Beschr\u00e4nkungBewegungsfreiheit\" sapDBMultiCode=\"4\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Sitzhose an Sitzgelegenheit/Rollstuhl\" enable=\"\" group=\"Beschr\u00e4nkungBewegungsfreiheit\" sapDBMultiCode=\"5\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Therapietisch an Sitzgelegenheit/Rollstuhl\" enable=\"\" group=\"Beschr\u00e4nkungBewegungsfreiheit\" sapDBMultiCode=\"6\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Gurt/e an Sitzgelegenheit/Rollstuhl\" enable=\"\" group=\"Beschr\u00e4nkungBewegungsfreiheit\" sapDBMultiCode=\"7\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Beschr\u00e4nkung der Bewegungsfreiheit auf Einzelraum\" enable=\"\" group=\"Beschr\u00e4nkungBewegungsfreiheit\" sapDBMultiCode=\"8\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"Rollstuhlbremsen\" enable=\"\" group=\"Beschr\u00e4nkungBewegungsfreiheit\" sapDBMultiCode=\"9\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <div class=\"col s12 m6 l4\">\r\n" +
                "                    <formCheckBox class=\"formInputHorizontal\" text=\"sonstige Beschr\u00e4nkung der Bewegungsfreiheit\" enable=\"sonstigeBeschr\u00e4nkung\" group=\"Beschr\u00e4nkungBewegungsfreiheit\" sapDBMultiCode=\"10\" value=\"false\"/>\r\n" +
                "                </div>\r\n" +
                "                <formInputGroup class=\"formInputGroupHorizontal\" style=\"width: 100%;\" mandatory=\"true\" id=\"sonstigeBeschr\u00e4nkung\">\r\n" +
                "                    <span class=\"formInputLabelLeft100pct\">Welche sonstige Beschr\u00e4nkung der Bewegungsfreiheit:</span>\r\n" +
                "                    <formTextBox class=\"formTextBox\" style=\"margin-left: 10px; width: 100%;\" group=\"sonstigeBeschr\u00e4nkung\" sapDBMultiCode=\"10.1\" value=\"\"/>\r\n" +
                "                </formInputGroup>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div>\r\n" +
                "            <div class=\"formLabel\" style=\"display: flex;\">\r\n" +
                "                <span>3.6</span>\r\n" +
                "                <div style=\"margin-left: 10px\">\r\n" +
                "                    <span class=\"formInputLabel\">Standortbezogene Erg\u00e4nzungen/Bemerkungen zum Ereignis</span>\r\n" +
                "                    <span class=\"formInputLabel\">(z.B. Details zum Ablauf, Teamzusammensetzung)</span>\r\n" +
                "                </div>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" pdf=\"Standortbezogene Erg\u00e4nzungen\" sapDBColumn=\"ergaenzung\">\r\n" +
                "                <formTextArea style=\"margin: 0px; padding: 0.75%;\" enable=\"\" value=\"Erg\u00e4nzung\"/>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div>\r\n" +
                "            <div class=\"formLabel\">\r\n" +
                "                <span>3.7</span>\r\n" +
                "                <span class=\"formInputLabelLeft\">Wie schwerwiegend war dieses Ereignis insgesamt f\u00fcr Sie:</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" style=\"width: fit-content;\" mandatory=\"true\" pdf=\"Wie schwerwiegend war dieses Ereignis\" sapDBColumn=\"schwerwiegend\">\r\n" +
                "                <div style=\"display: flex;\">\r\n" +
                "                    <span style=\"margin: auto 10px; width: 150px;\">nicht schwerwiegend</span>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 24px; text-align: center;\">1</span>\r\n" +
                "                        <formRadioButton group=\"EreignisSie\" text=\"\" enable=\"\" pdf=\"1 (1 nicht schwerwiegend - 10 sehr schwerwiegend)\" sapDBCode=\"1\" value=\"true\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 24px; text-align: center;\">2</span>\r\n" +
                "                        <formRadioButton group=\"EreignisSie\" text=\"\" enable=\"\" pdf=\"2 (1 nicht schwerwiegend - 10 sehr schwerwiegend)\" sapDBCode=\"2\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 24px; text-align: center;\">3</span>\r\n" +
                "                        <formRadioButton group=\"EreignisSie\" text=\"\" enable=\"\" pdf=\"3 (1 nicht schwerwiegend - 10 sehr schwerwiegend)\" sapDBCode=\"3\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 24px; text-align: center;\">4</span>\r\n" +
                "                        <formRadioButton group=\"EreignisSie\" text=\"\" enable=\"\" pdf=\"4 (1 nicht schwerwiegend - 10 sehr schwerwiegend)\" sapDBCode=\"4\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 24px; text-align: center;\">5</span>\r\n" +
                "                        <formRadioButton group=\"EreignisSie\" text=\"\" enable=\"\" pdf=\"5 (1 nicht schwerwiegend - 10 sehr schwerwiegend)\" sapDBCode=\"5\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 24px; text-align: center;\">6</span>\r\n" +
                "                        <formRadioButton group=\"EreignisSie\" text=\"\" enable=\"\" pdf=\"6 (1 nicht schwerwiegend - 10 sehr schwerwiegend)\" sapDBCode=\"6\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 24px; text-align: center;\">7</span>\r\n" +
                "                        <formRadioButton group=\"EreignisSie\" text=\"\" enable=\"\" pdf=\"7 (1 nicht schwerwiegend - 10 sehr schwerwiegend)\" sapDBCode=\"7\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 24px; text-align: center;\">8</span>\r\n" +
                "                        <formRadioButton group=\"EreignisSie\" text=\"\" enable=\"\" pdf=\"8 (1 nicht schwerwiegend - 10 sehr schwerwiegend)\" sapDBCode=\"8\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 24px; text-align: center;\">9</span>\r\n" +
                "                        <formRadioButton group=\"EreignisSie\" text=\"\" enable=\"\" pdf=\"9 (1 nicht schwerwiegend - 10 sehr schwerwiegend)\" sapDBCode=\"9\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 22px; text-align: center;\">10</span>\r\n" +
                "                        <formRadioButton group=\"EreignisSie\" text=\"\" enable=\"\" pdf=\"10 (1 nicht schwerwiegend - 10 sehr schwerwiegend)\" sapDBCode=\"10\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <span style=\"margin: auto 10px; width: 150px;\">sehr schwerwiegend</span>\r\n" +
                "                </div>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "        <div>\r\n" +
                "            <div class=\"formLabel\">\r\n" +
                "                <span>3.8</span>\r\n" +
                "                <span class=\"formInputLabelLeft\">Wie schwierig war es f\u00fcr das Team mit der Situation umzugehen:</span>\r\n" +
                "            </div>\r\n" +
                "            <formInputGroup class=\"formInputGroup\" style=\"width: fit-content;\" mandatory=\"true\" pdf=\"Wie schwierig war es f\u00fcr das Team\" sapDBColumn=\"schwierig\">\r\n" +
                "                <div style=\"display: flex;\">\r\n" +
                "                    <span style=\"margin: auto 10px; width: 150px;\">nicht schwierig</span>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 24px; text-align: center;\">1</span>\r\n" +
                "                        <formRadioButton group=\"EreignisTeam\" text=\"\" enable=\"\" pdf=\"1 (1 nicht schwierig - 10 sehr schwierig)\" sapDBCode=\"1\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 24px; text-align: center;\">2</span>\r\n" +
                "                        <formRadioButton group=\"EreignisTeam\" text=\"\" enable=\"\" pdf=\"2 (1 nicht schwierig - 10 sehr schwierig)\" sapDBCode=\"2\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 24px; text-align: center;\">3</span>\r\n" +
                "                        <formRadioButton group=\"EreignisTeam\" text=\"\" enable=\"\" pdf=\"3 (1 nicht schwierig - 10 sehr schwierig)\" sapDBCode=\"3\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 24px; text-align: center;\">4</span>\r\n" +
                "                        <formRadioButton group=\"EreignisTeam\" text=\"\" enable=\"\" pdf=\"4 (1 nicht schwierig - 10 sehr schwierig)\" sapDBCode=\"4\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 24px; text-align: center;\">5</span>\r\n" +
                "                        <formRadioButton group=\"EreignisTeam\" text=\"\" enable=\"\" pdf=\"5 (1 nicht schwierig - 10 sehr schwierig)\" sapDBCode=\"5\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 24px; text-align: center;\">6</span>\r\n" +
                "                        <formRadioButton group=\"EreignisTeam\" text=\"\" enable=\"\" pdf=\"6 (1 nicht schwierig - 10 sehr schwierig)\" sapDBCode=\"6\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 24px; text-align: center;\">7</span>\r\n" +
                "                        <formRadioButton group=\"EreignisTeam\" text=\"\" enable=\"\" pdf=\"7 (1 nicht schwierig - 10 sehr schwierig)\" sapDBCode=\"7\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 24px; text-align: center;\">8</span>\r\n" +
                "                        <formRadioButton group=\"EreignisTeam\" text=\"\" enable=\"\" pdf=\"8 (1 nicht schwierig - 10 sehr schwierig)\" sapDBCode=\"8\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 24px; text-align: center;\">9</span>\r\n" +
                "                        <formRadioButton group=\"EreignisTeam\" text=\"\" enable=\"\" pdf=\"9 (1 nicht schwierig - 10 sehr schwierig)\" sapDBCode=\"9\" value=\"false\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <div style=\"display: grid;\">\r\n" +
                "                        <span style=\"width: 22px; text-align: center;\">10</span>\r\n" +
                "                        <formRadioButton group=\"EreignisTeam\" text=\"\" enable=\"\" pdf=\"10 (1 nicht schwierig - 10 sehr schwierig)\" sapDBCode=\"10\" value=\"true\"/>\r\n" +
                "                    </div>\r\n" +
                "                    <span style=\"margin: auto 10px; width: 150px;\">sehr schwierig</span>\r\n" +
                "                </div>\r\n" +
                "            </formInputGroup>\r\n" +
                "        </div>\r\n" +
                "    </formDataSection>\r\n" +
                "</div>";
    }

    /**
     * Writes one header line of column names and one data line of rendered maps. Every cell is
     * followed by a semicolon, so both lines end in a separator, and cell N of the header belongs
     * to cell N of the data. Entries that are null or have a null or empty column are left out of
     * both lines by the same test, which keeps the lines aligned. An empty list produces a file
     * holding only a line separator.
     */
    public void write(List<DBData> dbEntries, File csvFile) throws Exception {
        // FileWriter creates the file or truncates an existing one; the writer is closed at the
        // end of this method, after both lines have been written.
        BufferedWriter bw = new BufferedWriter(new FileWriter(csvFile));
        // Both lines are assembled in memory before anything is written, so the file receives its
        // content only after both passes over the list are done.
        StringBuffer headerLine = new StringBuffer();
        // Collects every rendered cell of the data line; cells are separated by semicolons, while
        // the entries inside one cell follow each other without a separator.
        StringBuffer dataLine = new StringBuffer();

        // The first pass builds only the header, in list order; createSAP fills the list in
        // document order, so the header follows the order of the groups in the form.
        for (DBData dbData : dbEntries) {
            // Groups nested inside a column-bearing group, and groups holding values without a
            // column of their own, reach this list with an empty column; this test leaves them
            // out. For the fall sample that drops, for example, the sub-choice group that yields
            // {2=Bodenunebenheiten}, whose content already appears under hindernis.
            if (dbData != null && dbData.getDbColumn() != null && !dbData.getDbColumn().isEmpty()) {
                // Example: entries with columns uuid and klinikum give the header text
                // "uuid;klinikum;".
                headerLine.append(dbData.getDbColumn() + ";");
                // Echoes each accepted column name to standard output as a trace; the file content
                // is not affected.
                System.out.println("sapDBColumn -> " + dbData.getDbColumn());
            }
        }

        // The second pass must keep the same filter as the first one, or the data cells would
        // shift against the header names.
        for (DBData dbData : dbEntries) {
            if (dbData != null && dbData.getDbColumn() != null && !dbData.getDbColumn().isEmpty()) {
                // The map is a TreeMap, so the entries come out in ascending String order of their
                // keys: "1" before "1.2" before "2", and "10" before "2". The order inside a cell
                // is therefore the sorted key order, not the order in which getInputValue found
                // the entries.
                for (Iterator<Map.Entry<String, String>> it = dbData.entrySet().iterator(); it.hasNext();) {
                    Map.Entry<String, String> dbEntry = it.next();
                    // The key is a sapDBCode path such as 2.1, a sapDBMultiCode such as 9.1, or,
                    // for free input without a multi code, the entered text itself.
                    String code = dbEntry.getKey();
                    String value = dbEntry.getValue();
                    // Empty values come from free input without a multi code, where getInputValue
                    // stores the entered text as key with an empty value, and from DBData.add on
                    // the base type, which stores every added key with an empty value.
                    if (value.isEmpty()) {
                        // Example: the birth year text box holding 1974 is rendered as {1974}; a
                        // combo box holding Stationsbereich is rendered as {Stationsbereich}.
                        dataLine.append("{" + code + "}");
                        System.out.println(code);
                    } else {
                        // A coded entry renders as {code=value}; several entries of one map stand
                        // side by side in the same cell, for example {2=beim
                        // Gehen/Stehen}{2.1=ohne Hilfsmittel} for the umstand column.
                        dataLine.append("{" + code + "=" + value + "}");
                        System.out.println(code + "=" + value);
                    }
                }
                // Closes the cell of this map. A cell is never empty, because getInputValue only
                // returns maps built through a constructor that puts one entry, so each cell holds
                // at least one braced entry before its semicolon.
                dataLine.append(";");
                // Trace output only; the separator reaches the file through dataLine.
                System.out.println(";");
            }
        }
        // The header goes first; the data line follows after the line separator, and no separator
        // is written after the data line, so the file ends right after the last semicolon.
        bw.write(headerLine.toString());
        // BufferedWriter.newLine writes the platform line separator, so the split between the two
        // lines depends on the system the program runs on.
        bw.newLine();
        // Writes all data cells as one line, however many columns and entries the form produced.
        bw.write(dataLine.toString());
        // Closing flushes the buffer into the file and releases it; the text stays in the buffer
        // and may not reach the file until this call.
        bw.close();
    }

    /**
     * Collects one DBData per formInputGroup that yields a value, in document order. Sections are
     * taken in order and, within each, getElementsByTagName lists all descendant groups
     * depth-first, nested ones included, so a nested group is visited both on its own and as part
     * of each enclosing group's walk. The patient and organisation arguments are not read. The
     * returned list is empty when no group holds a checked or entered value, and its length varies
     * with the answers, since groups without a value are left out.
     */
    public List<DBData> createSAP(Document xmlForm, EhrPatientClientDto patient,
            SpiritOrganisationClientDto organisation) throws Exception {
        // Only descendants of the root element are searched; a formInputGroup outside any
        // formDataSection is not collected.
        Element root = xmlForm.getDocumentElement();
        root.getAttribute("sapDBTable");
        // Each call builds its own list, so entries of an earlier form are never mixed into the
        // result.
        List<DBData> dbEntries = new ArrayList<>();

        // getElementsByTagName matches by exact tag name at any depth below the root, in document
        // order, so sections wrapped in other elements are found as well.
        NodeList formDataSectionList = root.getElementsByTagName("formDataSection");
        // The DOM returns a list here, possibly empty; an empty list runs the loop zero times and
        // the method returns an empty result.
        if (formDataSectionList != null) {
            // Sections are handled one after another, so every group of section 1 precedes every
            // group of section 2 in the result.
            for (int x = 0; x < formDataSectionList.getLength(); x++) {
                // The cast holds because the list holds only elements that match the tag name.
                Element formDataSection = (Element) formDataSectionList.item(x);
                // Collects each formInputGroup below this section at any depth, in document order,
                // including groups nested inside dataSelectionItem options or inside other groups;
                // the nested ones are reached again through the walk of their enclosing group.
                NodeList formInputGroupList = formDataSection.getElementsByTagName("formInputGroup");
                if (formInputGroupList != null) {
                    // Each group is converted on its own, with its own map, even when it lies
                    // inside a group that was converted before it.
                    for (int y = 0; y < formInputGroupList.getLength(); y++) {
                        // The cast holds because only elements named formInputGroup are in the
                        // list.
                        Element formInputGroup = (Element) formInputGroupList.item(y);
                        // DOM getAttribute returns an empty string for a missing attribute, so a
                        // group without sapDBColumn arrives here as an empty string and takes the
                        // second branch.
                        String sapDBColumn = formInputGroup.getAttribute("sapDBColumn");
                        // Each group starts without a map; getInputValue creates one only when it
                        // meets the first checked or entered value, and the subtype it creates
                        // depends on that first match.
                        DBData dbData = null;
                        if (sapDBColumn != null && !sapDBColumn.isEmpty()) {
                            // Trace marker printed before the values of a named column are
                            // collected, so the console shows which column the following output
                            // belongs to.
                            System.out.println("------> " + sapDBColumn);
                            // Passes the child nodes rather than the group itself, so the group's
                            // own attributes never count as a value; only its descendants are
                            // examined.
                            dbData = getInputValue(sapDBColumn, formInputGroup.getChildNodes(), dbData);
                        } else {
                            // Groups without a column are collected the same way; their maps are
                            // kept in the list with an empty column, and write leaves them out.
                            dbData = getInputValue(sapDBColumn, formInputGroup.getChildNodes(), dbData);
                        }
                        // A group with no checked option and no entered value yields null and is
                        // left out, so the list can be shorter than the number of groups. In the
                        // aggression sample the bewegungsfreiheit group has only unchecked boxes
                        // and therefore produces no column at all.
                        if (dbData != null) {
                            // The column is attached only after collection, because getInputValue
                            // creates the map deep in the recursion without knowing which group it
                            // belongs to; groups without sapDBColumn get an empty string here.
                            dbData.setDbColumn(sapDBColumn);
                            // The order of this list is the order of the header and data cells
                            // that write produces.
                            dbEntries.add(dbData);
                        }
                    }
                }
            }
        }
        // Trace marker printed once all sections are done; the list is returned as collected.
        System.out.println("table sap created");
        return dbEntries;
    }

    // Walks the child elements recursively and collects selected entries ("true") by their
    // sapDBCode/sapDBMultiCode, and free values (neither "true" nor "false") as they are.
    private DBData getInputValue(String sapDBColumn, NodeList childs, DBData dbData) {
        // The current map is threaded through the recursion: each call receives the map built so
        // far, may create or extend it, and returns it. The first matching element in document
        // order thus decides the subtype for the whole group, and every later match is added
        // through that subtype's add.
        if (childs != null) {
            // Visits the children in document order, and each element is examined before its own
            // children are walked, a depth-first pre-order traversal of the whole subtree below
            // the group.
            for (int i = 0; i < childs.getLength(); i++) {
                // Text nodes, such as the whitespace between tags, are skipped and not descended
                // into; only elements are examined.
                if (childs.item(i).getNodeType() == Element.ELEMENT_NODE) {
                    // DOM returns an empty string for a missing value attribute, so containers
                    // such as div, span and dataSelectionItem fall through to the recursion below
                    // without adding anything.
                    String selectedValue = ((Element) childs.item(i)).getAttribute("value");
                    // Elements with value="" are skipped as well, which is how the empty "other"
                    // text boxes of the aggression form contribute nothing.
                    if (selectedValue != null && !selectedValue.isEmpty()) {
                        // A value of exactly true marks a checked radio button or checkbox; its
                        // label, not its value, becomes the stored value.
                        if (selectedValue.equals("true")) {
                            // The visible text is preferred as the stored label; the scale radios
                            // of the aggression form carry text="" and so fall back to their pdf
                            // attribute.
                            String value = ((Element) childs.item(i)).getAttribute("text");
                            if (value == null || value.isEmpty()) {
                                // Example: a scale radio with empty text and pdf label "10 (1
                                // nicht schwierig - 10 sehr schwierig)" stores that whole label as
                                // its value.
                                value = ((Element) childs.item(i)).getAttribute("pdf");
                            }
                            // A sapDBCode marks a single choice. The first one found makes the map
                            // a DBHirarchyData, so later codes in the same group are keyed beneath
                            // the greatest existing key, for example 2 and then 2.1.
                            String code = ((Element) childs.item(i)).getAttribute("sapDBCode");
                            // A checked element without sapDBCode skips this step and is still
                            // checked for sapDBMultiCode just below.
                            if (code != null && !code.isEmpty()) {
                                if (dbData == null) {
                                    // Example: the checked radio "ja" with code 1 yields the map
                                    // {1=ja}.
                                    dbData = new DBHirarchyData(code, value);
                                } else {
                                    // Which add runs depends on the subtype created first:
                                    // hierarchical placement on a DBHirarchyData, a plain put on a
                                    // DBMultiData, and an empty-valued put on a base DBData.
                                    dbData.add(code, value);
                                }
                            }
                            // The same element is checked for sapDBMultiCode as well, so an
                            // element that carries both attributes is recorded twice, once by each
                            // branch.
                            code = ((Element) childs.item(i)).getAttribute("sapDBMultiCode");
                            // A checked element with neither attribute, such as the Teeküche radio
                            // in the fall form, adds nothing but its children are still walked
                            // below.
                            if (code != null && !code.isEmpty()) {
                                if (dbData == null) {
                                    // Example: the checked box "andere/r PatientIn" with multi
                                    // code 1 yields {1=andere/r PatientIn}; the further checked
                                    // boxes of that group are then put under their own codes 5 and
                                    // 9.
                                    dbData = new DBMultiData(code, value);
                                } else {
                                    // On a DBMultiData the code is stored as given, so dotted
                                    // multi codes such as 1.2 keep their own value next to 1.
                                    dbData.add(code, value);
                                }
                            }
                        } else if (!selectedValue.equals("false")) {
                            // Free input: a non-empty value other than true or false, such as text
                            // box content, a combo box selection, a year or a number, is taken as
                            // the entered answer and stored as it stands.
                            String value = ((Element) childs.item(i)).getAttribute("value");
                            if (value == null || value.isEmpty()) {
                                value = ((Element) childs.item(i)).getAttribute("pdf");
                            }
                            // Only sapDBMultiCode is looked at for free input; a sapDBCode on such
                            // an element is not read.
                            String code = ((Element) childs.item(i)).getAttribute("sapDBMultiCode");
                            // Without a multi code the free value falls to the else branch and
                            // becomes a key of its own.
                            if (code != null && !code.isEmpty()) {
                                if (dbData == null) {
                                    // Example: a text box with multi code 9.1 starts the map
                                    // {9.1=ein undefinierter Zustand} when it is the first match,
                                    // as happens for the nested ZustandPerson group, whose map
                                    // write later drops for its empty column.
                                    dbData = new DBMultiData(code, value);
                                } else {
                                    // Example: in zustand_person the same text box meets the
                                    // DBMultiData started by checkbox 2, so 9.1 is added next to
                                    // 2, 4 and 9.
                                    dbData.add(code, value);
                                }
                            } else {
                                if (dbData == null) {
                                    // Example: the birth year text box holding 1974 yields
                                    // {1974=""}, and a combo box holding Chirurgie 2 yields
                                    // {Chirurgie 2=""}; write renders these as {1974} and
                                    // {Chirurgie 2}.
                                    dbData = new DBData(value, "");
                                } else {
                                    // A second free value in the same group becomes another key
                                    // with an empty value; two identical texts end up as one key,
                                    // since the map holds each key once.
                                    dbData.add(value, "");
                                }
                            }
                        }
                    }
                    // Descends into each element, checked or not, so sub-options nested under a
                    // radio, a checkbox or a combo box item are found. The returned map replaces
                    // the local reference, so the loop continues with the map the subtree created
                    // or extended, and the next sibling sees every entry found so far.
                    dbData = getInputValue(sapDBColumn, childs.item(i).getChildNodes(), dbData);
                }
            }
        }
        // Returns null when no element below the group held a checked or entered value; otherwise
        // the one map built for the whole subtree.
        return dbData;
    }

    /**
     * Looks up one patient identifier and a formatted birth date, then prints given name, family
     * name, street address, postal code, city, birth date and that identifier to standard output,
     * each line prefixed with the two form identifiers. The patient must be non-null; a null
     * identifier list or a null birth date leaves the matching printed value as null.
     */
    private void addPatient(String sapFormID, String sapFormUniqueID, EhrPatientClientDto patient) throws Exception {
        // Stays null when no identifier has the matching domain, and null is then printed.
        String svnr = null;
        // A null identifier list skips the search entirely instead of failing.
        if (patient.getPid() != null) {
            // Checks every identifier; when several match, the last one in list order wins,
            // because each match overwrites the variable.
            for (EhrPIDClientDto objPid : patient.getPid()) {
                // Compares the domain's universal ID by exact string equality; each identifier
                // must have a domain with a non-null universal ID for this call chain to run.
                if (objPid.getDomain().getAuthUniversalID().equals("1.2.40.0.10.1.4.3.1")) {
                    // Keeps only the identifier string; no other field of the identifier is
                    // printed.
                    svnr = objPid.getPatientID();
                }
            }
        }

        // Stays null when the patient has no birth date, and null is then printed.
        String birthdate = null;
        if (patient.getBirthdate() != null) {
            // parseDate picks the input pattern from the string length, and the result is
            // reformatted as two-digit day, two-digit month and four-digit year joined by dots; a
            // string parseDate cannot read raises a ParseException out of this method.
            birthdate = new SimpleDateFormat("dd.MM.yyyy").format(parseDate(patient.getBirthdate()));
        }
        // These values go only to standard output; none of them is written to a CSV file.
        System.out.println(sapFormID + " - " + sapFormUniqueID + " - Vorname: " + patient.getGivenName());
        System.out.println(sapFormID + " - " + sapFormUniqueID + " - Familienname: " + patient.getFamilyName());
        System.out.println(sapFormID + " - " + sapFormUniqueID + " - Addresse: " + patient.getStreetAddress());
        System.out.println(sapFormID + " - " + sapFormUniqueID + " - Postleitzahl: " + patient.getZip());
        System.out.println(sapFormID + " - " + sapFormUniqueID + " - Stadt: " + patient.getCity());
        System.out.println(sapFormID + " - " + sapFormUniqueID + " - Geburtsdatum: " + birthdate);
        // Prints the identifier found by the loop above, or null when no identifier had the
        // matching domain.
        System.out.println(sapFormID + " - " + sapFormUniqueID + " - SVNR: " + svnr);
    }

    /**
     * Chooses a SimpleDateFormat pattern from the string length: 4 characters are read as year, 6
     * as year and month, 8 add the day, 10 the hour, 12 the minute and 14 the second. Each case
     * builds a new formatter, so no formatter instance is shared between calls. The input must be
     * non-null, because its length is read first.
     */
    private static Date parseDate(String dateTime) throws Exception {
        // The length alone selects the pattern; the characters are not checked beforehand, so a
        // wrong character surfaces as a ParseException from parse.
        switch (dateTime.length()) {
        case 4:
            // A four-digit year alone is read as the first day of that year at midnight, since
            // SimpleDateFormat fills missing fields with their defaults.
            return new SimpleDateFormat("yyyy").parse(dateTime);
        case 6:
            // Six characters: year and month, with the day set to the first of the month.
            return new SimpleDateFormat("yyyyMM").parse(dateTime);
        case 8:
            // Eight characters: year, month and day, with the time at midnight.
            return new SimpleDateFormat("yyyyMMdd").parse(dateTime);
        case 10:
            // Ten characters: the date plus the hour of day in 24-hour form.
            return new SimpleDateFormat("yyyyMMddHH").parse(dateTime);
        case 12:
            // Twelve characters: the date plus hour and minute.
            return new SimpleDateFormat("yyyyMMddHHmm").parse(dateTime);
        case 14:
            // Fourteen characters: the full pattern down to the second, the same one the default
            // branch uses.
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(dateTime);

        default:
            // Any other length, including an empty string, prints a warning with the raw input and
            // then tries the full fourteen-character pattern.
            System.out.println("WARNING invalid Date " + dateTime + " expected 'yyyyMMddHHmmss' try to parse!");
            // SimpleDateFormat.parse throws a ParseException when the start of the string cannot
            // be read with this pattern; that exception leaves parseDate and addPatient unchanged.
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(dateTime);
        }
    }

    /**
     * A sorted map from code to label, plus the column name of the group it came from. TreeMap
     * keeps the keys in String order, which gives write its cell layout and lets DBHirarchyData
     * find its parent as the greatest key. getInputValue creates this base type only for free
     * input without a multi code, keyed by the entered text.
     */
    public class DBData extends TreeMap<String, String> {
        /**
         * Null until createSAP sets it after collection; write treats null and empty alike and
         * leaves such a map out of both lines.
         */
        private String dbColumn = null;

        /**
         * Read by write for both the header and the filter that decides which maps appear in the
         * file.
         */
        public String getDbColumn() {
            return dbColumn;
        }

        /**
         * Called by createSAP once per collected map, with an empty string for groups that have no
         * sapDBColumn.
         */
        public void setDbColumn(String dbColumn) {
            this.dbColumn = dbColumn;
        }

        /**
         * Each map starts with exactly one entry, the match that caused its creation, so a DBData
         * is never empty when it is handed back.
         */
        public DBData(String code, String value) {
            put(code, value);
        }

        /**
         * On the base type each added key gets an empty value, whatever the value argument holds,
         * and write renders such an entry as {code}; the two subclasses replace this method and
         * keep the value.
         */
        public void add(String code, String value) {
            put(code, "");
        }
    }

    /**
     * Map for single-choice groups marked with sapDBCode: each further code is attached beneath
     * the greatest key present, building dotted paths for sub-choices such as 2 and 2.1.
     */
    public class DBHirarchyData extends DBData {

        /**
         * The first code is stored as given, without a parent prefix, for example {2=ja}.
         */
        public DBHirarchyData(String code, String value) {
            super(code, value);
        }

        /**
         * Finds the greatest key, since entrySet walks a TreeMap in ascending key order, and
         * stores the new entry under that key plus a dot plus the code. Example: with {2=ja},
         * add("2", "Bodenunebenheiten") stores 2.2; with keys 3 and 3.2, add("1", ...) stores
         * 3.2.1. The comparison is by String, so with keys 10 and 9 present the greatest is 9.
         */
        public void add(String code, String value) {
            // Ends up as the greatest entry after the loop, or stays null for an empty map.
            Map.Entry<String, String> lastEntry = null;
            // Walks the whole map to reach the last entry, so each add costs time in proportion to
            // the number of entries already present.
            for (Iterator<Map.Entry<String, String>> it = this.entrySet().iterator(); it.hasNext();) {
                lastEntry = it.next();
            }
            // After construction the map holds at least one entry; for an empty map nothing would
            // be stored and the call would return quietly.
            if (lastEntry != null) {
                // The parent is the greatest key, which is not necessarily the key added last:
                // after 2 and 10 it is 2, since "2" sorts after "10".
                String parentCode = lastEntry.getKey();
                // An equal dotted key replaces the earlier value, so two sub-choices with the same
                // code under one parent keep only the later label.
                put(parentCode + "." + code, value);
            }
        }
    }

    /**
     * Map for checkbox groups marked with sapDBMultiCode: the codes are complete already, such as
     * 1, 1.2 or 2.10.1, so they are stored as given without any parent lookup.
     */
    public class DBMultiData extends DBData {
        /**
         * The first checked box or coded text of the group becomes the only entry, for example
         * {1=verbale Aggression}.
         */
        public DBMultiData(String code, String value) {
            super(code, value);
        }

        /**
         * Replaces the base add so the label is kept as value; a repeated code replaces its
         * earlier value, so the map holds one entry per distinct code.
         */
        public void add(String code, String value) {
            put(code, value);
        }
    }
}
