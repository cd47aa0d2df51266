/*
 * Renders a filled-in form, given as an XML DOM, into a PDF with PDFBox and writes it to a stream
 * supplied by the caller. createPDF draws a bold title, then either patient details or a
 * not-finished notice, then a rule. After that, for each formDataSection it draws a coloured title
 * bar followed by one label/value row per formInputGroup whose pdf label and collected value are
 * both non-empty. getInputValue gathers a row's value text by walking the group's child elements,
 * and addDataItem lays the row out as a bold label column at x=30 with the value column at x=250,
 * both wrapped by character count. The layout helpers take the current baseline initY and return
 * the new one, so the vertical position is threaded through the calls in order and decreases down
 * the page. Form and patient text passes through sanitizeText before showText, so only characters
 * the WinAnsi-encoded standard fonts can show are drawn.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.converter;

import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no instance fields, only the lineHeight constant. All per-document state lives in locals
 * of createPDF and is passed into the helpers as parameters: the PDDocument, the content stream
 * currently being written and the initY cursor.
 */
public class FormularPDFCreator {

	/**
	 * Vertical step in points used by addHeader and addSectionTitle. Patient lines and the wrapped
	 * label and value lines use a literal 15-point step instead, so changing this value moves only
	 * titles and section bars.
	 */
	private static final int lineHeight = 18;
	
	/**
	 * Sample entry point: parses the form returned by getForm and writes it to FormTest.pdf in the
	 * working directory, then prints ready. A patient object is filled with sample values, but
	 * createPDF receives null for patient and organisation, so the output takes the branch that
	 * prints the not-finished notice under the title instead of patient details. Any parse, file
	 * or PDF failure propagates out of main as an exception.
	 */
	public static void main(String args[]) throws FileNotFoundException, Exception {
		Document xmlForm = new XmlReader().read(FormularPDFCreator.getForm());
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.setFamilyName("familyName");
		patient.setGivenName("givenName");
		patient.setBirthdate("20241015");
		EhrPIDClientDto objPid = new EhrPIDClientDto();
		objPid.setDomain(new EhrDomainClientDto());
		// addPatient picks the number it shows after SVNR: by comparing each PID's domain
		// authority ID for exact string equality with this same literal.
		objPid.getDomain().setAuthUniversalID("1.2.40.0.10.1.4.3.1");
		objPid.setPatientID("1234010100");
		patient.setPid(new ArrayList<EhrPIDClientDto>());
		patient.getPid().add(objPid);
		new FormularPDFCreator().createPDF(xmlForm, null, null, new FileOutputStream(new File("FormTest.pdf")));
		System.out.println("ready");
	}

	/**
	 * Returns a complete sample form in the XML shape createPDF reads. The root element's pdf
	 * attribute is the document title, each formDataSection's pdf attribute is its section bar
	 * text and each formInputGroup's pdf attribute is its row label. Controls inside a group carry
	 * value, text and optional pdf attributes: value true or false marks a ticked or unticked box
	 * or radio, and any other value is shown as typed. A backslash-n pair inside a pdf attribute,
	 * written with a doubled backslash in the Java source, stacks a label onto several lines.
	 */
	private static String getForm() {
		// The first section has no pdf attribute and contains no formInputGroup, so createPDF
		// draws no bar and no rows for it and its html text never reaches the PDF. It still moves
		// the cursor down by the 5- and 10-point gaps that follow every section.
		return "<div class=\"form\" pdf=\"Aggressionsprotokol\">\r\n"
				+ "    <span class=\"formTopHeader\">Erfassung von Aggressionsereignissen</span>\r\n"
				+ "    <formDataSection class=\"formDataSection scrollspy\" id=\"1\" scrollspyText=\"Ziel dieses Formulars\">\r\n"
				+ "        <span class=\"formDataSectionHeader\">Ziel dieses Formulars</span>\r\n"
				+ "        <html style=\"padding: 10px;\">Wurde Ihnen von einer/einem PatientIn, BesucherIn oder sonstigen unternehmensfremden Person gedroht, wurden Sie verbal oder physisch belästigt, waren Sie sexistischen Bemerkungen ausgesetzt oder wurde Ihnen Gewalt angetan? Oder haben Sie dies aktuell in Ihrem Arbeitsbereich beobachtet?&lt;br/&gt;&lt;br/&gt;Dann füllen Sie bitte diesen Fragebogen aus! Sie helfen dadurch mit, einen Überblick zu verschaffen, wo und wann innerhalb der Organisation Aggressionsereignisse gehäuft auftreten. Darauf aufbauend können in Zukunft gezielt Maßnahmen gesetzt werden. Pro Ereignis ist grundsätzlich ein Formular auszufüllen (ggf. Abstimmung im Team!). Mehrfachnennungen können dort vorgenommen werden, wo es möglich ist.&lt;br/&gt;&lt;br/&gt;Dieser Erhebungsbogen enthält keine personenbezogenen Daten und ist daher absolut &lt;b&gt;anonym!&lt;/b&gt;&lt;br/&gt;Es können laufend Auswertungen auf Standort- und ggf. auch auf Bereichs-/Abteilungsebene vorgenommen werden, um daraus zielgerichtete Unterstützungs-, Beratungs- und Schulungsbedarfe erkennen und entsprechende Präventionsmaßnahmen ableiten zu können. In den jährlich anberaumten zentralen Arbeitsschutzausschuss (zASA) - Sitzungen werden Musterverbund-weite Auswertungen behandelt, um erforderlichenfalls unternehmensweite Präventionsmaßnahmen erörtern zu können.&lt;br/&gt;&lt;br/&gt;Bitte vergessen Sie nicht - falls notwendig - den Vorfall auch an anderer Stelle zu melden (bspw. im Falle von Verletzungsanzeigen, Unfallmeldungen, Meldungen nach Schadens- und Haftungsfällen, Meldungen gemäß UbG, HeimAufG etc).&lt;br/&gt;&lt;br/&gt;Vielen Dank für Ihre Unterstützung!</html>\r\n"
				+ "    </formDataSection>\r\n"
				+ "    <formDataSection class=\"formDataSection scrollspy\" id=\"2\" scrollspyText=\"Allgemeine Angaben\" pdf=\"Allgemeine Angaben zum Aggressionsereignis\">\r\n"
				+ "        <span class=\"formDataSectionHeader\">1. Allgemeine Angaben zum Aggressionsereignis</span>\r\n"
				+ "        <div class=\"formDataHorizontal\">\r\n"
				+ "            <div style=\"margin: auto 10px auto 10px;\">\r\n"
				+ "                <span>1.1</span>\r\n"
				+ "                <span class=\"formInputLabelLeft\">Datum Ereignis:</span>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup class=\"formInputHorizontal\" mandatory=\"true\" pdf=\"Datum Ereignis\">\r\n"
				+ "                <formDatePicker class=\"formDatePicker\" value=\"20.01.2025\"/>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "            <div style=\"margin: auto 10px auto 10px;\">\r\n"
				+ "                <span>1.2</span>\r\n"
				+ "                <span class=\"formInputLabelLeft\">Uhrzeit Ereignis:</span>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup class=\"formInputHorizontal\" mandatory=\"true\" pdf=\"Uhrzeit Ereignis\">\r\n"
				+ "                <formTimePicker class=\"formTimePicker\" value=\"12:39\"/>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "        <div style=\"padding: 10px;\">\r\n"
				+ "            <div>\r\n"
				+ "                <span>1.3</span>\r\n"
				+ "                <span class=\"formInputLabelLeft\">Ort des Ereignisses:</span>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup class=\"formComboBoxGroup\" mandatory=\"true\" pdf=\"Ort des Ereignisses\">\r\n"
				+ "                <formComboBox class=\"formComboBox\" value=\"Chirurgie\">\r\n"
				+ "                    <dataSelectionItem text=\"Chirurgie\"/>\r\n"
				+ "                    <dataSelectionItem text=\"Interne 1\"/>\r\n"
				+ "                    <dataSelectionItem text=\"Interne 2\"/>\r\n"
				+ "                    <dataSelectionItem text=\"Orthopädie\"/>\r\n"
				+ "                    <dataSelectionItem text=\"Remobilisation und Nachsorge\"/>\r\n"
				+ "                    <dataSelectionItem text=\"IMCU\"/>\r\n"
				+ "                    <dataSelectionItem text=\"Anästhesie/OP/Aufwachraum\"/>\r\n"
				+ "                    <dataSelectionItem text=\"Ambulanzen\"/>\r\n"
				+ "                    <dataSelectionItem text=\"anderer Ort\">\r\n"
				+ "                        <formInputGroup class=\"formInputGroupVertical\" mandatory=\"true\">\r\n"
				+ "                            <span class=\"formInputLabelLeft100pct\">Welcher andere Ort:</span>\r\n"
				+ "                            <formTextBox class=\"formTextBox\" style=\"margin-left: 10px;\" enable=\"\"/>\r\n"
				+ "                        </formInputGroup>\r\n"
				+ "                    </dataSelectionItem>\r\n"
				+ "                </formComboBox>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "        <div style=\"padding: 10px;\">\r\n"
				+ "            <div>\r\n"
				+ "                <span>1.4</span>\r\n"
				+ "                <span class=\"formInputLabelLeft\">Bereich:</span>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup class=\"formComboBoxGroup\" mandatory=\"true\" pdf=\"Bereich\">\r\n"
				+ "                <formComboBox class=\"formComboBox\" value=\"anderer Bereich\">\r\n"
				+ "                    <dataSelectionItem text=\"Zimmer\"/>\r\n"
				+ "                    <dataSelectionItem text=\"Behandlungsraum\"/>\r\n"
				+ "                    <dataSelectionItem text=\"Aufenthaltsraum\"/>\r\n"
				+ "                    <dataSelectionItem text=\"Wartezone\"/>\r\n"
				+ "                    <dataSelectionItem text=\"Gang\"/>\r\n"
				+ "                    <dataSelectionItem text=\"Stützpunkt\"/>\r\n"
				+ "                    <dataSelectionItem text=\"Aufnahmebereich\"/>\r\n"
				+ "                    <dataSelectionItem text=\"Park/Freigelände\"/>\r\n"
				+ "                    <dataSelectionItem text=\"Cafeteria/Speisesaal\"/>\r\n"
				+ "                    <dataSelectionItem text=\"Portier/Infocenter\"/>\r\n"
				+ "                    <dataSelectionItem text=\"anderer Bereich\">\r\n"
				+ "                        <formInputGroup class=\"formInputGroupVertical\" mandatory=\"true\">\r\n"
				+ "                            <span class=\"formInputLabelLeft100pct\">Welcher andere Bereich:</span>\r\n"
				+ "                            <formTextBox class=\"formTextBox\" style=\"margin-left: 10px;\" enable=\"\" value=\"ein anderer Bereich\"/>\r\n"
				+ "                        </formInputGroup>\r\n"
				+ "                    </dataSelectionItem>\r\n"
				+ "                </formComboBox>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "        <div class=\"formDataHorizontal\">\r\n"
				+ "            <div style=\"margin: auto 10px auto 10px; width: 450px;\">\r\n"
				+ "                <span>1.5</span>\r\n"
				+ "                <span class=\"formInputLabelLeft\">Dauer des Ereignisses in Minuten (gesamt):</span>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup class=\"formInputHorizontal\" mandatory=\"true\" pdf=\"Dauer des Ereignisses\\nin Minuten (gesamt)\">\r\n"
				+ "                <formNumberTextBox class=\"formTextBox\" enable=\"\" value=\"1\"/>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "        <div class=\"formDataHorizontal\">\r\n"
				+ "            <div style=\"margin: auto 10px auto 10px; display: flex; width: 450px;\">\r\n"
				+ "                <span>1.5.1</span>\r\n"
				+ "                <div style=\"display: grid; margin-left: 10px\">\r\n"
				+ "                    <span class=\"formInputLabel\" style=\"font-style: italic;\">Bei Aggressionsereignissen ohne Schadensfolge:</span>\r\n"
				+ "                    <span class=\"formInputLabel\">Anzahl von Wiederholungen innerhalb der Dienstzeit</span>\r\n"
				+ "                </div>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup class=\"formInputHorizontal\" mandatory=\"true\" pdf=\"Bei Aggressionsereignissen ohne\\nSchadensfolge Anzahl von Wiederholungen\\ninnerhalb der Dienstzeit\">\r\n"
				+ "                <formNumberTextBox class=\"formTextBox\" enable=\"\" value=\"2\"/>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "        <div class=\"formDataHorizontal\">\r\n"
				+ "            <div style=\"margin: auto 10px auto 10px; width: 450px;\">\r\n"
				+ "                <span>1.6</span>\r\n"
				+ "                <span class=\"formInputLabelLeft\">Anzahl der involvierten MitarbeiterInnen:</span>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup class=\"formInputHorizontal\" mandatory=\"true\" pdf=\"Anzahl der involvierten MitarbeiterInnen\">\r\n"
				+ "                <formNumberTextBox class=\"formTextBox\" enable=\"\" value=\"3\"/>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "    </formDataSection>\r\n"
				+ "    <formDataSection class=\"formDataSection scrollspy\" id=\"3\" scrollspyText=\"Angaben zur Person\" pdf=\"Angaben zur aggressiven Person\">\r\n"
				+ "        <span class=\"formDataSectionHeader\">2. Angaben zur aggressiven Person</span>\r\n"
				+ "        <div style=\"padding: 10px;\">\r\n"
				+ "            <div>\r\n"
				+ "                <span>2.1</span>\r\n"
				+ "                <span class=\"formInputLabelLeft\">Status der aggressiven Person:</span>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup class=\"formComboBoxGroup\" mandatory=\"true\" pdf=\"Status der aggressiven Person\">\r\n"
				+ "                <formComboBox class=\"formComboBox\" value=\"PatientIn\">\r\n"
				+ "                    <dataSelectionItem text=\"PatientIn\"/>\r\n"
				+ "                    <dataSelectionItem text=\"BesucherIn/Angehörige/r\"/>\r\n"
				+ "                </formComboBox>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "        <div style=\"padding: 10px;\">\r\n"
				+ "            <div>\r\n"
				+ "                <span>2.2</span>\r\n"
				+ "                <span class=\"formInputLabelLeft\">Geschlecht:</span>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup class=\"formComboBoxGroup\" mandatory=\"true\" pdf=\"Geschlecht\">\r\n"
				+ "                <formGeschlecht class=\"formComboBox\" enable=\"\" value=\"männlich\">\r\n"
				+ "                    <dataSelectionItem text=\"männlich\"/>\r\n"
				+ "                    <dataSelectionItem text=\"weiblich\"/>\r\n"
				+ "                    <dataSelectionItem text=\"divers\"/>\r\n"
				+ "                    <dataSelectionItem text=\"inter\"/>\r\n"
				+ "                    <dataSelectionItem text=\"offen\"/>\r\n"
				+ "                    <dataSelectionItem text=\"keine Angabe\"/>\r\n"
				+ "                </formGeschlecht>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "        <div class=\"formDataHorizontal\">\r\n"
				+ "            <div style=\"margin: auto 10px auto 10px;\">\r\n"
				+ "                <span>2.3</span>\r\n"
				+ "                <span class=\"formInputLabelLeft\">Alter</span>\r\n"
				+ "                <span>(in Jahren, ev. schätzen):</span>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup class=\"formInputHorizontal\" mandatory=\"true\" pdf=\"Alter\">\r\n"
				+ "                <formAlter class=\"formTextBox\" enable=\"\" value=\"27\"/>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "        <div class=\"formDataHorizontal\">\r\n"
				+ "            <div>\r\n"
				+ "                <div style=\"margin: auto 10px auto 10px; width: 200px;\">\r\n"
				+ "                    <span>2.4</span>\r\n"
				+ "                    <span class=\"formInputLabelLeft\">Auslöser der Aggression:</span>\r\n"
				+ "                </div>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup class=\"row width100pct\" mandatory=\"true\" pdf=\"Auslöser der Aggression\">\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"andere/r PatientIn\" enable=\"\" value=\"true\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"BesucherIn/Angehörige/r\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Unterstützung bei ATL: Waschen/Kleiden\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Unterstützung bei ATL: Mobilisieren/Lagern\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Unterstützung bei ATL: Essen/Trinken\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"diagnostische/therapeutische Maßnahme\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Aufnahme gegen Willen der/s PatientIn\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Entlassung\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"es wurde etwas verwehrt\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"wollte Station/Bereich verlassen\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Medikamenteneinnahme\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Sprachbarriere\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Wartezeit\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"unbekannt\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"anderer Grund\" enable=\"AuslöserAggression\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <formInputGroup class=\"formInputGroupHorizontal\" style=\"width: 100%;\" mandatory=\"true\" id=\"AuslöserAggression\">\r\n"
				+ "                    <span class=\"formInputLabelLeft100pct\">Welcher andere Grund:</span>\r\n"
				+ "                    <formTextBox class=\"formTextBox\" style=\"margin-left: 10px; width: 100%;\" group=\"AuslöserAggression\" value=\"\"/>\r\n"
				+ "                </formInputGroup>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "        <div class=\"formDataHorizontal\">\r\n"
				+ "            <div>\r\n"
				+ "                <div style=\"margin: auto 10px auto 10px; width: 200px;\">\r\n"
				+ "                    <span>2.5</span>\r\n"
				+ "                    <span class=\"formInputLabelLeft\">Zustand der aggressiven Person:</span>\r\n"
				+ "                </div>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup class=\"row width100pct\" mandatory=\"true\" pdf=\"Zustand der aggressiven Person\">\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"ängstlich\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Schmerzen\" enable=\"\" value=\"true\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"verwirrt/desorientiert\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"starke Emotionen (Ärger, Wut)\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Alkohol-/Suchtmitteleinfluss\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Medikamenteneinfluss\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Stress\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"unbekannt\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"anderer Zustand\" enable=\"ZustandPerson\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <formInputGroup class=\"formInputGroupHorizontal\" style=\"width: 100%;\" mandatory=\"true\" id=\"ZustandPerson\">\r\n"
				+ "                    <span class=\"formInputLabelLeft100pct\">Welcher andere Zustand:</span>\r\n"
				+ "                    <formTextBox class=\"formTextBox\" style=\"margin-left: 10px; width: 100%;\" group=\"ZustandPerson\" value=\"\"/>\r\n"
				+ "                </formInputGroup>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "    </formDataSection>\r\n"
				+ "    <formDataSection class=\"formDataSection scrollspy\" id=\"4\" scrollspyText=\"Angaben zum Aggressionsereignis\" pdf=\"Angaben zum Aggressionsereignis\">\r\n"
				+ "        <span class=\"formDataSectionHeader\">3. Angaben zum Aggressionsereignis</span>\r\n"
				+ "        <div class=\"formDataHorizontalPaddingTopBottom\">\r\n"
				+ "            <div>\r\n"
				+ "                <div style=\"margin: auto 10px auto 10px; width: 200px;\">\r\n"
				+ "                    <span>3.1</span>\r\n"
				+ "                    <span class=\"formInputLabelLeft\">Form der Aggression:</span>\r\n"
				+ "                </div>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup class=\"formDataSection\" mandatory=\"true\" pdf=\"Form der Aggression\">\r\n"
				+ "                <div class=\"formInputGroupHorizontal\">\r\n"
				+ "                    <div>\r\n"
				+ "                        <formRadioButton class=\"formInputHorizontal\" group=\"AggressionForm\" text=\"impulshaft\" enable=\"\" value=\"true\"/>\r\n"
				+ "                        <formTooltip style=\"cursor: pointer; vertical-align: bottom; margin-left: 5px; margin-right: 20px;\" text=\"&lt;h1&gt;Hier eine&lt;/h1&gt;&lt;/br&gt;Info\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <formRadioButton class=\"formInputHorizontal\" group=\"AggressionForm\" text=\"geplant\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "        <div style=\"margin: auto 10px auto 10px;\">\r\n"
				+ "            <div>\r\n"
				+ "                <div style=\"width: 200px;\">\r\n"
				+ "                    <span>3.2</span>\r\n"
				+ "                    <span class=\"formInputLabelLeft\">Art der Aggression:</span>\r\n"
				+ "                </div>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup style=\"padding: 10px\" mandatory=\"true\" >\r\n"
				+ "                <div class=\"formDataHorizontal\" style=\"padding: 0px 10px 0px 10px;\">\r\n"
				+ "                    <formCheckBox class=\"formInputVertical\" text=\"verbale Aggression\" enable=\"verbaleAggression\" value=\"true\"/>\r\n"
				+ "                    <formInputGroup class=\"row width100pct\" mandatory=\"true\" id=\"verbaleAggression\" pdf=\"Verbale Aggression\">\r\n"
				+ "                        <div class=\"col s12 m6 l3\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"verbaleAggression\" text=\"bedrohen\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l3\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"verbaleAggression\" text=\"beschimpfen\" value=\"true\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l3\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"verbaleAggression\" text=\"rassistisch\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l3\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"verbaleAggression\" text=\"sexistisch\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                    </formInputGroup>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"formDataHorizontal\" style=\"padding: 0px 10px 0px 10px;\">\r\n"
				+ "                    <formCheckBox class=\"formInputVertical\" text=\"Aggression mit Körpereinsatz\" enable=\"Körpereinsatz\" value=\"true\" pdf=\"Aggression mit Körpereinsatz\"/>\r\n"
				+ "                    <formInputGroup class=\"row width100pct\" mandatory=\"true\" id=\"Körpereinsatz\">\r\n"
				+ "                        <div class=\"col s12 m6 l4\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"Körpereinsatz\" text=\"schlagen/boxen\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l4\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"Körpereinsatz\" text=\"würgen\" value=\"true\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l4\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"Körpereinsatz\" text=\"reißen\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l4\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"Körpereinsatz\" text=\"treten\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l4\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"Körpereinsatz\" text=\"beißen\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l4\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"Körpereinsatz\" text=\"Drohgebärde\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l4\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"Körpereinsatz\" text=\"sexuelle Übergriffe\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l4\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"Körpereinsatz\" text=\"andere\" enable=\"andereKörpereinsatz\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <formInputGroup class=\"formInputGroupHorizontal\" style=\"width: 100%;\" mandatory=\"true\" id=\"andereKörpereinsatz\">\r\n"
				+ "                            <span class=\"formInputLabelLeft100pct\">Welche andere Art der Aggression mit Körpereinsatz:</span>\r\n"
				+ "                            <formTextBox class=\"formTextBox\" style=\"margin-left: 10px; width: 100%;\" group=\"andereKörpereinsatz\" value=\"\"/>\r\n"
				+ "                        </formInputGroup>\r\n"
				+ "                    </formInputGroup>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"formDataHorizontal\" style=\"padding: 0px 10px 0px 10px;\">\r\n"
				+ "                    <formCheckBox class=\"formInputVertical\" text=\"Aggression mit Gegenständen\" enable=\"Gegenständen\" value=\"false\"/>\r\n"
				+ "                    <formInputGroup class=\"row width100pct\" mandatory=\"true\" id=\"Gegenständen\" pdf=\"Aggression mit Gegenständen\">\r\n"
				+ "                        <div class=\"col s12 m6 l4\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"Gegenständen\" text=\"Möbel\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l4\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"Gegenständen\" text=\"Geschirr\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l4\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"Gegenständen\" text=\"Blut/Körperflüssigkeiten\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l4\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"Gegenständen\" text=\"andere Flüssigkeiten (z.B. Tee)\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l4\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"Gegenständen\" text=\"Messer\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l4\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"Gegenständen\" text=\"Feuer\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l4\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"Gegenständen\" text=\"Schusswaffe\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l4\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"Gegenständen\" text=\"andere\" enable=\"andereGegenständen\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <formInputGroup class=\"formInputGroupHorizontal\" style=\"width: 100%;\" mandatory=\"true\" id=\"andereGegenständen\">\r\n"
				+ "                            <span class=\"formInputLabelLeft100pct\">Welche andere Art der Aggression mit Gegenständen/Flüssigkeiten:</span>\r\n"
				+ "                            <formTextBox class=\"formTextBox\" style=\"margin-left: 10px; width: 100%;\" group=\"andereGegenständen\" value=\"\"/>\r\n"
				+ "                        </formInputGroup>\r\n"
				+ "                    </formInputGroup>\r\n"
				+ "                </div>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "        <div style=\"margin: auto 10px auto 10px;\">\r\n"
				+ "            <div>\r\n"
				+ "                <div>\r\n"
				+ "                    <span>3.3</span>\r\n"
				+ "                    <span class=\"formInputLabelLeft\">Ziel der Aggression:</span>\r\n"
				+ "                </div>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup style=\"padding: 10px;\" mandatory=\"true\" pdf=\"Ziel der Aggression\">\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"andere/r PatientIn\" enable=\"\" value=\"true\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Pflegeperson\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Arzt/Ärztin\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"PsychologIn\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"TherapeutIn\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Verwaltungspersonal\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Fremdfirma\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Ehrenamtliche/r\" enable=\"\" value=\"true\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Auszubildende/r\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"BesucherIn/Angehörige/r\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"aggressive Person gegen sich selbst\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Gegenstand\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"anderes Ziel\" enable=\"anderesZiel\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"ungerichtet\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <formInputGroup class=\"formInputGroupHorizontal\" style=\"width: 100%;\" mandatory=\"true\" id=\"anderesZiel\">\r\n"
				+ "                    <span class=\"formInputLabelLeft100pct\">Welches andere Ziel:</span>\r\n"
				+ "                    <formTextBox class=\"formTextBox\" style=\"margin-left: 10px; width: 100%;\" group=\"anderesZiel\" value=\"\"/>\r\n"
				+ "                </formInputGroup>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "        <div style=\"margin: auto 10px auto 10px;\">\r\n"
				+ "            <div>\r\n"
				+ "                <div>\r\n"
				+ "                    <span>3.4</span>\r\n"
				+ "                    <span class=\"formInputLabelLeft\">Auswirkung der Aggression:</span>\r\n"
				+ "                </div>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup style=\"padding: 10px\" mandatory=\"true\" pdf=\"Auswirkung der Aggression\">\r\n"
				+ "                <div class=\"formDataHorizontal\" style=\"padding: 0px 10px 0px 10px;\">\r\n"
				+ "                    <formCheckBox class=\"formInputVertical\" text=\"physische Folgen\" enable=\"physischeFolgen\" value=\"true\"/>\r\n"
				+ "                    <formInputGroup class=\"row width100pct\" mandatory=\"true\" id=\"physischeFolgen\">\r\n"
				+ "                        <div class=\"col s12 m6 l3\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"physischeFolgen\" text=\"Schmerzen &gt; 10 Min.\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l3\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"physischeFolgen\" text=\"Schmerzen &lt; 10 Min.\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l3\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"physischeFolgen\" text=\"sichtbare physische Verletzung\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l3\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"physischeFolgen\" text=\"Behandlung notwendig (physisch)\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l3\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"physischeFolgen\" text=\"unmittelbare Arbeitsunfähigkeit\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l3\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"physischeFolgen\" text=\"Kontakt mit Blut/Körperflüssigkeiten\" value=\"true\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                    </formInputGroup>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"formDataHorizontal\" style=\"padding: 0px 10px 0px 10px;\">\r\n"
				+ "                    <formCheckBox class=\"formInputVertical\" text=\"psychische Folgen\" enable=\"psychischeFolgen\" value=\"false\"/>\r\n"
				+ "                    <formInputGroup class=\"row width100pct\" mandatory=\"true\" id=\"psychischeFolgen\">\r\n"
				+ "                        <div class=\"col s12 m6 l3\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"psychischeFolgen\" text=\"Angst/Schock\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l3\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"psychischeFolgen\" text=\"Bedrohungsgefühl &gt; 10 Min.\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l3\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"psychischeFolgen\" text=\"Bedrohungsgefühl &lt; 10 Min.\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                        <div class=\"col s12 m6 l3\">\r\n"
				+ "                            <formCheckBox class=\"formInputHorizontal\" group=\"psychischeFolgen\" text=\"unmittelbare Arbeitsunfähigkeit\" value=\"false\"/>\r\n"
				+ "                        </div>\r\n"
				+ "                    </formInputGroup>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"formDataHorizontal\" style=\"padding: 0px 10px 0px 10px;\">\r\n"
				+ "                    <formCheckBox class=\"formInputVertical\" text=\"Beschädigung von Gegenständen\" enable=\"\" value=\"true\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"formDataHorizontal\" style=\"padding: 0px 10px 0px 10px;\">\r\n"
				+ "                    <formCheckBox class=\"formInputVertical\" text=\"keine Auswirkungen\" enable=\"Gegenständen\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "        <div style=\"margin: auto 10px auto 10px;\">\r\n"
				+ "            <div>\r\n"
				+ "                <div>\r\n"
				+ "                    <span>3.5</span>\r\n"
				+ "                    <span class=\"formInputLabelLeft\">Maßnahmen zum Aggressions-Stop:</span>\r\n"
				+ "                </div>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup style=\"padding: 10px;\" mandatory=\"true\" pdf=\"Maßnahmen zum Aggressions-Stop\">\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Gespräch mit aggressiver Person\" enable=\"\" value=\"true\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"mit Kraftaufwand weggeführt\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"personelle Unterstützung angefordert\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Deeskalationsalarm ausgelöst\" enable=\"\" value=\"true\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Notwehr/Nothilfe ausgeübt\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Sicherheitsdienst gerufen (wenn vorhanden)\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Polizei gerufen\" enable=\"\" value=\"true\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Perorale Medikation\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Parenterale Medikation\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Beschränkung der Bewegungsfreiheit\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"andere Maßnahme\" enable=\"andereMaßnahme\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"keine\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <formInputGroup class=\"formInputGroupHorizontal\" style=\"width: 100%;\" mandatory=\"true\" id=\"andereMaßnahme\">\r\n"
				+ "                    <span class=\"formInputLabelLeft100pct\">Welche andere Maßnahme:</span>\r\n"
				+ "                    <formTextBox class=\"formTextBox\" style=\"margin-left: 10px; width: 100%;\" group=\"andereMaßnahme\" value=\"\"/>\r\n"
				+ "                </formInputGroup>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "        <div style=\"margin: auto 10px auto 10px;\">\r\n"
				+ "            <div style=\"display: flex;\">\r\n"
				+ "                <span>3.5.1</span>\r\n"
				+ "                <div style=\"display: grid; margin-left: 10px\">\r\n"
				+ "                    <span class=\"formInputLabel\" style=\"font-style: italic;\">Bei Beschränkung der Bewegungsfreiheit:</span>\r\n"
				+ "                    <span class=\"formInputLabel\">Welche Art</span>\r\n"
				+ "                </div>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup style=\"padding: 10px;\" mandatory=\"true\" pdf=\"Bei Beschränkung der Bewegungsfreiheit\\nwelche Art\">\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Festhalten\" enable=\"\" value=\"true\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"5-Punkt-Fixierung\" enable=\"\" value=\"true\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"andere Gurtenfixierung\" enable=\"\" value=\"true\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Bettseitenteile\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Sitzhose an Sitzgelegenheit/Rollstuhl\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Therapietisch an Sitzgelegenheit/Rollstuhl\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Gurt/e an Sitzgelegenheit/Rollstuhl\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Beschränkung der Bewegungsfreiheit auf Einzelraum\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"Rollstuhlbremsen\" enable=\"\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <div class=\"col s12 m6 l4\">\r\n"
				+ "                    <formCheckBox class=\"formInputHorizontal\" text=\"sonstige Beschränkung der Bewegungsfreiheit\" enable=\"sonstigeBeschränkung\" value=\"false\"/>\r\n"
				+ "                </div>\r\n"
				+ "                <formInputGroup class=\"formInputGroupHorizontal\" style=\"width: 100%;\" mandatory=\"true\" id=\"sonstigeBeschränkung\">\r\n"
				+ "                    <span class=\"formInputLabelLeft100pct\">Welche sonstige Beschränkung der Bewegungsfreiheit:</span>\r\n"
				+ "                    <formTextBox class=\"formTextBox\" style=\"margin-left: 10px; width: 100%;\" group=\"sonstigeBeschränkung\" value=\"\"/>\r\n"
				+ "                </formInputGroup>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "        <div style=\"margin: auto 10px auto 10px;\">\r\n"
				+ "            <div style=\"display: flex;\">\r\n"
				+ "                <span>3.6</span>\r\n"
				+ "                <div style=\"margin-left: 10px\">\r\n"
				+ "                    <span class=\"formInputLabel\">Standortbezogene Ergänzungen/Bemerkungen zum Ereignis</span>\r\n"
				+ "                    <span class=\"formInputLabel\">(z.B. Details zum Ablauf, Teamzusammensetzung)</span>\r\n"
				+ "                </div>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup style=\"margin: 0px 20px 0px 20px;\" pdf=\"Standortbezogene Ergänzungen\">\r\n"
				+ "                <formTextArea enable=\"\" value=\"Bemerkungen\"/>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "        <div style=\"margin: auto 10px auto 10px;\">\r\n"
				+ "            <div>\r\n"
				+ "                <span>3.7</span>\r\n"
				+ "                <span class=\"formInputLabelLeft\">Wie schwerwiegend war dieses Ereignis insgesamt für Sie:</span>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup style=\"padding: 10px; width: fit-content;\" mandatory=\"true\" pdf=\"Wie schwerwiegend war dieses Ereignis\">\r\n"
				+ "                <div style=\"display: flex;\">\r\n"
				+ "                    <span style=\"margin: auto 10px; width: 150px;\">nicht schwerwiegend</span>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 24px; text-align: center;\">1</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"true\" pdf=\"1 (1 nicht schwerwiegend - 10 sehr schwerwiegend\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 24px; text-align: center;\">2</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"false\" pdf=\"2 (1 nicht schwerwiegend - 10 sehr schwerwiegend\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 24px; text-align: center;\">3</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"false\" pdf=\"3 (1 nicht schwerwiegend - 10 sehr schwerwiegend\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 24px; text-align: center;\">4</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"false\" pdf=\"4 (1 nicht schwerwiegend - 10 sehr schwerwiegend\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 24px; text-align: center;\">5</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"false\" pdf=\"5 (1 nicht schwerwiegend - 10 sehr schwerwiegend\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 24px; text-align: center;\">6</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"false\" pdf=\"6 (1 nicht schwerwiegend - 10 sehr schwerwiegend\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 24px; text-align: center;\">7</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"false\" pdf=\"7 (1 nicht schwerwiegend - 10 sehr schwerwiegend\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 24px; text-align: center;\">8</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"false\" pdf=\"8 (1 nicht schwerwiegend - 10 sehr schwerwiegend\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 24px; text-align: center;\">9</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"false\" pdf=\"9 (1 nicht schwerwiegend - 10 sehr schwerwiegend\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 22px; text-align: center;\">10</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"false\" pdf=\"10 (1 nicht schwerwiegend - 10 sehr schwerwiegend\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <span style=\"margin: auto 10px; width: 150px;\">sehr schwerwiegend</span>\r\n"
				+ "                </div>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "        <div style=\"margin: auto 10px auto 10px;\">\r\n"
				+ "            <div>\r\n"
				+ "                <span>3.8</span>\r\n"
				+ "                <span class=\"formInputLabelLeft\">Wie schwierig war es für das Team mit der Situation umzugehen:</span>\r\n"
				+ "            </div>\r\n"
				+ "            <formInputGroup style=\"padding: 10px; width: fit-content;\" mandatory=\"true\" pdf=\"Wie schwierig war es für das Team\">\r\n"
				+ "                <div style=\"display: flex;\">\r\n"
				+ "                    <span style=\"margin: auto 10px; width: 150px;\">nicht schwierig</span>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 24px; text-align: center;\">1</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"false\" pdf=\"1 (1 nicht schwierig - 10 sehr schwierig)\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 24px; text-align: center;\">2</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"false\" pdf=\"2 (1 nicht schwierig - 10 sehr schwierig)\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 24px; text-align: center;\">3</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"false\" pdf=\"3 (1 nicht schwierig - 10 sehr schwierig)\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 24px; text-align: center;\">4</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"false\" pdf=\"4 (1 nicht schwierig - 10 sehr schwierig)\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 24px; text-align: center;\">5</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"false\" pdf=\"5 (1 nicht schwierig - 10 sehr schwierig)\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 24px; text-align: center;\">6</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"false\" pdf=\"6 (1 nicht schwierig - 10 sehr schwierig)\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 24px; text-align: center;\">7</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"false\" pdf=\"7 (1 nicht schwierig - 10 sehr schwierig)\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 24px; text-align: center;\">8</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"false\" pdf=\"8 (1 nicht schwierig - 10 sehr schwierig)\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 24px; text-align: center;\">9</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"false\" pdf=\"9 (1 nicht schwierig - 10 sehr schwierig)\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <div style=\"display: grid;\">\r\n"
				+ "                        <span style=\"width: 22px; text-align: center;\">10</span>\r\n"
				+ "                        <formRadioButton text=\"\" enable=\"\" value=\"true\" pdf=\"10 (1 nicht schwierig - 10 sehr schwierig)\"/>\r\n"
				+ "                    </div>\r\n"
				+ "                    <span style=\"margin: auto 10px; width: 150px;\">sehr schwierig</span>\r\n"
				+ "                </div>\r\n"
				+ "            </formInputGroup>\r\n"
				+ "        </div>\r\n"
				+ "    </formDataSection>\r\n"
				+ "</div>";
	}

	/**
	 * Convenience overload: parses raw XML bytes with XmlReader and hands the resulting DOM to the
	 * Document overload. That overload closes outputStream whether it finishes or fails, so the
	 * same ownership rule holds for callers of this method.
	 */
	public void createPDF(byte[] xmlForm, EhrPatientClientDto patient, SpiritOrganisationClientDto organisation, OutputStream outputStream) throws Exception {
		this.createPDF(new XmlReader().read(xmlForm), patient, organisation, outputStream);
	}
	
	/**
	 * Renders the whole form and writes the PDF to outputStream. Layout runs from the top of the
	 * page downward through the initY cursor. A new page can begin only between sections, when the
	 * cursor has dropped below 150 points, and each page carries a small grey Seite footer near
	 * the bottom right. The document and outputStream are both closed in the finally block, so the
	 * caller hands over the stream and cannot write to it afterwards.
	 */
	public void createPDF(Document xmlForm, EhrPatientClientDto patient, SpiritOrganisationClientDto organisation, OutputStream outputStream) throws Exception {

		// The document is created before the try so that the finally block can close it and
		// release its resources, even when drawing or saving throws.
		PDDocument document = new PDDocument();
		try {
		// PDPage built without arguments uses PDFBox's default US Letter size of 612 by 792
		// points. With no explicit trim box, the trim box falls back to the media box, so
		// pageWidth becomes 612 and pageHeight becomes 792.
		PDPage page = new PDPage();
		document.addPage(page);
		int pageWidth = (int) page.getTrimBox().getWidth();
		int pageHeight = (int) page.getTrimBox().getHeight();
		// This stream is the only one open for the page while drawing. It has to be closed before
		// document.save for its content to be written into the page, which is why the close at the
		// end comes before save.
		PDPageContentStream contentStream = new PDPageContentStream(document, page);
		// The dark grey 1-point stroke settings govern the horizontal rule drawn under the header
		// block. addSectionTitle fills its bars and does not stroke them.
		contentStream.setStrokingColor(Color.DARK_GRAY);
		contentStream.setLineWidth(1f);
		int initX = 50;
		// initY is a baseline in PDF user space, where y grows upward. Starting it at the page
		// height means each helper computes its baseline downward from the top edge, starting at
		// 792 on the default page.
		int initY = pageHeight;
		int cellHeight = 25;
		int cellWidth = 100;
		int colCount = 3;
		int rowCount = 3;
			
		Element root = xmlForm.getDocumentElement();
		// Because DOM getAttribute returns an empty string when the attribute is missing, a root
		// element without a pdf attribute reaches addHeader as empty text. addHeader then draws
		// nothing and leaves the cursor at the top edge.
		String title = root.getAttribute("pdf");
		
		// On a 792-point page the title baseline, and with it initY, becomes 774. The extra
		// 10-point gap that follows brings the cursor to 764.
		initY = addHeader(contentStream, initY, title);
		initY = initY - 10;
		
		// With no patient, the notice is drawn in the same bold header style another 18 points
		// down, taking the cursor from 764 to 746. With a patient, addPatient instead adds one
		// 15-point line for each detail it finds.
		if (patient == null) {
			initY = addHeader(contentStream, initY, "Protokoll noch NICHT abgeschlossen");
		}else if (patient != null) {
			initY = addPatient(contentStream, initY, patient);
		}
		// Gap, rule, gap: starting from 746, the rule is drawn at 736 and the first section starts
		// at 726. drawLine also returns initY minus 10, but the cursor is lowered here by the same
		// 10 points instead.
		initY = initY - 10;
		drawLine(contentStream, pageWidth, initY);
		initY = initY - 10;
		
		// Records whether a second page was started. The check after the section loop uses it to
		// decide whether the Seite 1/1 footer is still needed.
		int pageSize = 1;
		// create sections
		NodeList formDataSectionList = root.getElementsByTagName("formDataSection");
		// getElementsByTagName returns every descendant formDataSection in document order, not
		// just the direct children of the root.
		if (formDataSectionList != null) {
			for (int x = 0; x < formDataSectionList.getLength(); x++) {
				// Items in a list from getElementsByTagName are always elements, so this cast
				// cannot fail.
				Element formDataSection = (Element) formDataSectionList.item(x);
				String header = formDataSection.getAttribute("pdf");
				// A section without a pdf attribute draws no bar and keeps initY. With one, the
				// bar moves the cursor 18 points and the 5 points below add space before the first
				// row, so a section header costs 23 points in total.
				initY = addSectionTitle(contentStream, pageWidth, initY, header);
				initY = initY - 5;
				
				// create section datas
				NodeList formInputGroupList = formDataSection.getElementsByTagName("formInputGroup");
				if (formInputGroupList != null) {
					// This list also holds groups nested inside other groups, in document order. A
					// nested group with its own pdf label gets its own row here and is skipped by
					// getInputValue while the outer group's value is collected. A nested group
					// without a label is collected into the outer row and, on its own turn in this
					// loop, produces no row because its label is empty.
					for (int y = 0; y < formInputGroupList.getLength(); y++) {
						Element formInputGroup = (Element) formInputGroupList.item(y);
						// The group's pdf attribute is the row label. A backslash-n pair inside it
						// is turned into stacked label lines by addLabelBlockText.
						String label = formInputGroup.getAttribute("pdf");
						// A new buffer is created for each group. getInputValue appends to it and
						// checks whether it is still empty to decide if a separator is needed.
						StringBuffer value = new StringBuffer();
						// For the Bereich group of the sample form, the combo box contributes its
						// value anderer Bereich. The text box inside the unlabelled nested group
						// then contributes ein anderer Bereich, so the row value becomes anderer
						// Bereich - ein anderer Bereich.
						getInputValue(value, formInputGroup.getChildNodes());
						// Rows follow the group list order. In the sample, the unlabelled Art der
						// Aggression group draws nothing, and its nested labelled group draws the
						// row Verbale Aggression with the value beschimpfen.
						initY = addDataItem(contentStream, initY, label, value.toString());
					}
				}
				
				// Ten points of space follow every section, including sections that drew no bar
				// and no rows.
				initY = initY - 10;
				// The page check runs only between sections: a section that starts above 150
				// points is drawn in full on that page, however many rows it has. The last section
				// never starts a new page, because nothing follows it.
				if (initY < 150 && x < formDataSectionList.getLength()-1) {
					// create new page
					pageSize = 2;
					// Writes the footer of the page being finished, 100 points in from the right
					// edge and 25 points above the bottom, in 8-point grey Helvetica, before that
					// page's stream is closed.
					contentStream.beginText();
					contentStream.newLineAtOffset(pageWidth - 100, 25);
					contentStream.setNonStrokingColor(Color.GRAY);
					contentStream.setFont(PDType1Font.HELVETICA, 8);
					contentStream.showText("Seite 1/2");
					contentStream.endText();
					contentStream.stroke();
					// Closing this stream finalises the current page's content. The local variable
					// is then reassigned, so all later drawing goes to the new page.
					contentStream.close();
					// The new page gets the same default size. pageHeight is read again from it,
					// and the cursor restarts 20 points below its top, at 772 on a Letter page.
					// The title, the patient block and the rule are not repeated.
					PDPage nextPage = new PDPage();
					document.addPage(nextPage);
					pageHeight = (int) nextPage.getTrimBox().getHeight();
					initY = pageHeight - 20;
					// Stroke colour and line width are part of each stream's graphics state, so
					// they are set again on the new stream rather than carried over from the
					// closed one.
					contentStream = new PDPageContentStream(document, nextPage);
					contentStream.setStrokingColor(Color.DARK_GRAY);
					contentStream.setLineWidth(1f);
					
					// The new page's footer is written straight away, before any section content,
					// so its position does not depend on how far the remaining sections reach.
					contentStream.beginText();
					contentStream.newLineAtOffset(pageWidth - 100, 25);
					contentStream.setNonStrokingColor(Color.GRAY);
					contentStream.setFont(PDType1Font.HELVETICA, 8);
					contentStream.showText("Seite 2/2");
					contentStream.endText();
				}
				
			}
		}
		
		
		// Only a document that never started a second page gets the Seite 1/1 footer. Otherwise
		// the footers were already written while the pages were being switched.
		if (pageSize == 1) {
			contentStream.beginText();
			contentStream.newLineAtOffset(pageWidth - 100, 25);
			contentStream.setNonStrokingColor(Color.GRAY);
			contentStream.setFont(PDType1Font.HELVETICA, 8);
			contentStream.showText("Seite 1/1");
			contentStream.endText();
		}
		contentStream.stroke();

		// The content stream still open at this point belongs to the last page. It is closed here
		// so its content is complete before save.
		contentStream.close();
		
		// save serialises the whole document, every page added above included, into outputStream.
		document.save(outputStream);
		} finally {
		// Runs on success and failure alike. The document is closed first and then the caller's
		// outputStream, so the caller is left with a closed stream either way.
		document.close();
		
		outputStream.close();
		}
		// Printed only after a successful save. An exception skips this line once the finally
		// block has run.
		System.out.println("table pdf created");
	}

	/**
	 * Depth-first walk over the element children of a group that appends display text to value,
	 * with " - " between entries. A child whose value is true contributes its pdf attribute, or
	 * its text attribute when pdf is empty. A child whose value is false contributes nothing, and
	 * any other non-empty value is appended as typed, as for the date, time, number, combo box and
	 * text inputs. Text and comment nodes are ignored. Each element child is then searched
	 * recursively, except nested groups that have their own pdf label.
	 */
	private void getInputValue(StringBuffer value, NodeList childs) {
		if (childs != null) {
			for (int i=0; i<childs.getLength();i++) {
				if (childs.item(i).getNodeType() == Node.ELEMENT_NODE) {
					// A nested formInputGroup with its own pdf label is left out, together with
					// all its descendants, because createPDF prints it as a separate row.
					// Unlabelled nested groups fall through and are collected here.
					if (childs.item(i).getNodeName().equals("formInputGroup")) {
						String formInputGroupPDF = ((Element)childs.item(i)).getAttribute("pdf");
						if (formInputGroupPDF != null && !formInputGroupPDF.isEmpty()) {
							continue;
						}
					}
					
					// An element without a value attribute yields an empty string and adds
					// nothing. Its children are still searched, which is how wrapper divs reach
					// the controls inside them.
					String selectedValue = ((Element)childs.item(i)).getAttribute("value");
					if (selectedValue != null && !selectedValue.isEmpty()) {
						// In the sample severity scale, the ticked radio has an empty text
						// attribute, so its pdf text 1 (1 nicht schwerwiegend - 10 sehr
						// schwerwiegend is what appears. Checkboxes without pdf show their text
						// instead, for example Schmerzen.
						if (selectedValue.equals("true") ) {
							String pdf = ((Element)childs.item(i)).getAttribute("pdf");
							String text = ((Element)childs.item(i)).getAttribute("text");
							// The separator depends on what the buffer already holds, so the row's
							// first entry has no leading dash and every later entry, at any depth,
							// gets one.
							if (value.toString().isEmpty()) {
								if (pdf != null && !pdf.isEmpty()) {
									value.append(pdf);
								}else {
									value.append(text);
								}
								
							}else {
								if (pdf != null && !pdf.isEmpty()) {
									value.append(" - "+pdf);
								}else {
									value.append(" - "+text);
								}
							}
							
						} else if (!selectedValue.equals("false")) {
							if (value.toString().isEmpty()) {
								value.append(selectedValue);
							}else {
								value.append(" - "+selectedValue);
							}
						}
					}
					// Recursion happens after the element's own value has been handled, so a
					// parent's value comes before its children's. That is how a combo box value
					// ends up in front of the text typed into its nested item.
					getInputValue(value, ((Element)childs.item(i)).getChildNodes());
				}
				
			}
		}
	}

	/**
	 * Draws the text as a bold 10-point line at x=20, one lineHeight below initY, and returns that
	 * baseline. For example, an initY of 792 gives a baseline and return value of 774. Null or
	 * empty text draws nothing and returns initY unchanged.
	 */
	private int addHeader(PDPageContentStream contentStream, int initY, String text) throws IOException {
		
		if (text != null && !text.isEmpty()) {
			contentStream.beginText();
			contentStream.newLineAtOffset(20, initY - lineHeight);
			contentStream.setFont(PDType1Font.HELVETICA_BOLD, 10);
			contentStream.showText(sanitizeText(text));
			contentStream.endText();
			return initY - lineHeight;
		}else {
			return initY;
		}
	}
	
	/**
	 * Writes up to four 15-point lines: the name, the street, zip with city, and a birth-date line
	 * that can also carry the SVNR: number. A line whose data is missing is skipped without using
	 * space, so the returned cursor is initY minus 15 for each line drawn.
	 */
	private int addPatient(PDPageContentStream contentStream, int initY, EhrPatientClientDto patient) throws Exception {
		// The name line is always drawn. String concatenation turns a null given or family name
		// into the text null rather than leaving that part out.
		initY = addHeaderData(contentStream, initY, patient.getGivenName()+" "+patient.getFamilyName());
		
		if (patient.getStreetAddress() != null) {
			initY = addHeaderData(contentStream, initY, patient.getStreetAddress());
		}
		// Zip and city are printed together on one line only when both are set. Either one on its
		// own is not shown.
		if (patient.getZip() != null && patient.getCity() != null) {
			initY = addHeaderData(contentStream, initY, patient.getZip()+" "+patient.getCity());
		}
		
		// svnr takes the patient ID of a PID whose domain authority ID equals the literal. The
		// loop does not stop at a match, so when several PIDs match, the last one in list order
		// wins.
		String svnr = null;
		if (patient.getPid() != null) {
			for (EhrPIDClientDto objPid : patient.getPid()) {
				// The comparison is exact string equality on the authority ID. A PID from any
				// other domain never contributes, whatever its patient ID contains.
				if (objPid.getDomain().getAuthUniversalID().equals("1.2.40.0.10.1.4.3.1")) {
					svnr = objPid.getPatientID();
				}
			}
		}
		
		// parseDate picks a pattern from the length of the birthdate string, and the result is
		// printed again as dd.MM.yyyy. An eight-digit yyyyMMdd value therefore becomes day, month
		// and year separated by dots. A parse failure propagates out of createPDF.
		if (patient.getBirthdate() != null) {
			// A new SimpleDateFormat is created on each call, so no formatter state is shared.
			// Formatting uses the same default time zone that parseDate used, so the printed day
			// is the day in the input.
			String birthdate = new SimpleDateFormat("dd.MM.yyyy").format(parseDate(patient.getBirthdate()));
			// Without a matching PID the birth-date line leaves out the SVNR part instead of
			// printing null.
			if (svnr != null) {
				initY = addHeaderData(contentStream, initY, "Geb.Dat.: "+birthdate+", SVNR: "+svnr);
			}else {
				initY = addHeaderData(contentStream, initY, "Geb.Dat.: "+birthdate);
			}
		}
		
		return initY;
	}
	
	private static void addImageToPage(PDDocument pdDoc, PDPageContentStream contents, int initY) throws Exception {
		PDImageXObject pdImage = PDImageXObject.createFromFile("logoMusterklinik.jpg", pdDoc);
		contents.drawImage(pdImage, 420, initY, 155, 42);
	}
	
	/**
	 * Draws a regular 10-point line at x=20, 15 points below initY, and returns that baseline as
	 * the new cursor. Only null skips drawing; an empty string still draws an empty line and uses
	 * 15 points.
	 */
	private int addHeaderData(PDPageContentStream contentStream, int initY, String value) throws IOException {
		if (value != null) {
			contentStream.beginText();
			contentStream.newLineAtOffset(20, initY - 15);
			contentStream.setFont(PDType1Font.HELVETICA, 10);
			contentStream.showText(sanitizeText(value));
			contentStream.endText();
			return initY - 15;
		}
		return initY;
	}
	
	/**
	 * Strokes a horizontal rule at height initY, inset 20 points from both edges, with the stroke
	 * colour and width already set on the stream. On a 612-point page it runs from x=20 to x=592.
	 * The return value is initY minus 10.
	 */
	private int drawLine(PDPageContentStream contentStream, int pageWidth, int initY) throws IOException {
		contentStream.moveTo(20, initY);
		contentStream.lineTo(pageWidth-20, initY);
		contentStream.stroke();
		return initY-10;
	}
	
	/**
	 * Draws a filled bar across the page width minus 20-point margins on each side, with the title
	 * on it in 12-point bold, and returns initY minus lineHeight. Null or empty text draws nothing
	 * and keeps initY.
	 */
	private int addSectionTitle(PDPageContentStream contentStream, int pageWidth, int initY, String text) throws IOException {
		if (text != null && !text.isEmpty()) {
			// This integer overload takes RGB components on a 0 to 255 scale. The colour fills the
			// bar and is replaced by the text colour before showText.
			contentStream.setNonStrokingColor(0,69,120);
			// A negative height makes the rectangle extend downward from initY, so the bar covers
			// initY down to initY minus 20.
			contentStream.addRect(20, initY, pageWidth-40, -20);
			contentStream.fill();
			contentStream.beginText();
			// The baseline sits 13 points below the top of the bar (18 minus 5), which places the
			// 12-point glyphs inside the 20-point bar. x=25 indents the text 5 points into the
			// bar.
			contentStream.newLineAtOffset(25, initY - lineHeight + 5);
			contentStream.setFont(PDType1Font.HELVETICA_BOLD, 12);
			// This fill colour stays set after the method returns. The label and value helpers set
			// black before they draw, while addHeader and addHeaderData set no colour of their
			// own.
			contentStream.setNonStrokingColor(255,213,0);
			contentStream.showText(sanitizeText(text));
			contentStream.endText();
			// The cursor moves only 18 points although the bar is 20 points tall. The caller's
			// extra 5-point gap keeps the first row's text below the bar.
			return initY - lineHeight;
		} else {
			return initY;
		}
	}
	
	/**
	 * Draws one label/value row and returns the cursor below it. The label is drawn first, and
	 * calculateLineBreak starts one step higher so the value's first line shares the baseline of
	 * the label's last line. For example, from a starting cursor s, a three-part label uses
	 * baselines s-15, s-30 and s-45. A one-line value then sits on s-45, and the row returns s-50
	 * after the 5-point gap.
	 */
	private int addDataItem(PDPageContentStream contentStream, int initY, String label, String value) throws IOException {
		// All four checks are needed. An unlabelled group, or a labelled group whose controls are
		// all false or empty, produces no row and keeps initY unchanged.
		if (label != null && !label.isEmpty() && value != null && !value.isEmpty()) {
			
			// label
			initY = addLabelBlockText(contentStream, initY, label+":");
			
			// value
			initY = calculateLineBreak(contentStream, initY, sanitizeText(value));
			// Five points of space between consecutive rows.
			initY = initY - 5;
			return initY;
		}else {
			return initY;
		}
	}
	
	private int addLabelBlockText(PDPageContentStream contentStream, int initY, String text) throws IOException {
		if (text != null) {
			// After Java unescaping the regex reads \r?\n?\\n. It matches the two characters
			// backslash and n, optionally preceded by CR and LF, so newline characters on their
			// own do not split the text.
			String[] textParts = text.split("\\r?\\n?\\\\n");
			if (textParts != null) {
				// Both branches call calculateLabelBreak once per part, in order. A label without
				// the separator is a single part.
				if (textParts.length == 1) {
					initY = calculateLabelBreak(contentStream, initY, textParts[0]);
				}else {
					for (String textPart : textParts) {
						initY = calculateLabelBreak(contentStream, initY, textPart);
					}
				}
			}
		}
		
		return initY;
		
	}
	
	/**
	 * Draws one bold label part at x=30, wrapped by character count rather than by measured glyph
	 * width. The number of lines starts at ceil(length / 230) and grows when text is left over
	 * after the last planned cut: 500 characters gives 2 full lines plus 40 left over, so at least
	 * 3 lines. Each line is cut at the last
	 * blank within the first 230 characters, or hard-cut at 230 when there is no blank. The line
	 * baselines are 15, 30, 45… points below initY, and the result is the last baseline. Empty
	 * text still uses one 15-point line.
	 */
	private int calculateLabelBreak(PDPageContentStream contentStream, int initY, String value) throws IOException {
		int lines = 1;
		int lineWidth = 230;
		if (value != null && !value.isEmpty()){
			lines = value.length() / lineWidth;
			if (value.length() % lineWidth !=0) {
				lines = lines +1;
			}
		}
		
		// line breaks
		for (int line=1; line <= lines; line++) {
			String label = "";
			String subValue = null;
			if (value.length() < lineWidth) { // remaining text fits on one line
				label = value;
			} else {
				subValue = value.substring(0,lineWidth);
				int blankIndex = subValue.lastIndexOf(" ");
				if (blankIndex == -1) {
					label = subValue.substring(0, subValue.length());
					value = value.substring(subValue.length(), value.length());
				}else {
					label = subValue.substring(0,blankIndex);
					value = value.substring(blankIndex+1,value.length());
				}
				if (line == lines && !value.isEmpty()) {
					lines = lines + 1;
				}
               
			}
			label = label.trim();
			
			// label
			contentStream.beginText();
			// Each baseline is computed from the unchanged initY plus the line index, so initY
			// itself moves only once, after the loop.
			contentStream.newLineAtOffset(30, initY + (-15 * line));
			contentStream.setFont(PDType1Font.HELVETICA_BOLD, 10);
			// Black is set for every line because addSectionTitle leaves the fill colour yellow.
			contentStream.setNonStrokingColor(0, 0, 0);
			contentStream.showText(sanitizeText(label));
			contentStream.endText();
		}
		
		if (lines <= 1) {
			initY = initY - 15;
		}else {
			initY = initY + (-15 * lines);
		}
		return initY;
	}
	
	/**
	 * Same wrapping scheme as calculateLabelBreak, but for the value column: regular 10-point text
	 * at x=250, at most 75 characters per line, cut at the last blank within that span or hard-cut
	 * at 75. For example, 150 characters plan 2 lines. Cuts at blanks at index 60 and then 70
	 * leave 89 and then 18 characters, so a third line is added and drawn.
	 */
	private int calculateLineBreak(PDPageContentStream contentStream, int initY, String value) throws IOException {
		// Undoes one 15-point step. addLabelBlockText returned the label's last baseline, and
		// raising the start by 15 makes this method's first line land exactly on that baseline.
		initY = initY+15; // back line for the label
		int lines = 1;
		int lineWidth = 75;
		// lines starts as the length divided by 75, rounded up. For example, 160 characters give 2
		// full spans plus 10 left over, so 3 lines.
		if (value != null && !value.isEmpty()){
			lines = value.length() / lineWidth;
			if (value.length() % lineWidth !=0) {
				lines = lines +1;
			}
		}
		
		// line breaks
		for (int line=1; line <= lines; line++) {
			String label = "";
			String subValue = null;
			if (value.length() < lineWidth) { // remaining text fits on one line
				label = value;
			} else {
				subValue = value.substring(0,lineWidth);
				int blankIndex = subValue.lastIndexOf(" ");
				// When there is no blank within the first 75 characters, the text is cut at
				// exactly 75, splitting a long word across two lines.
				if (blankIndex == -1) {
					label = subValue.substring(0, subValue.length());
					value = value.substring(subValue.length(), value.length());
				}else {
					label = subValue.substring(0,blankIndex);
					value = value.substring(blankIndex+1,value.length());
				}
				// A line is added when text remains after the planned last line because the cuts
				// fell before position 75. The loop condition reads lines again, so the added line
				// is drawn in the same loop.
				if (line == lines && !value.isEmpty()) {
					lines = lines + 1;
				}
               
			}
			// Trimming removes blanks left at the ends of the piece, for example from runs of
			// several spaces around a cut.
			label = label.trim();
			
			// value
			contentStream.beginText();
			// x=250 is where the value column starts. Each baseline is 15 points times the line
			// index below the raised start.
			contentStream.newLineAtOffset(250, initY + (-15 * line));
			contentStream.setFont(PDType1Font.HELVETICA, 10);
			contentStream.setNonStrokingColor(0, 0, 0);
			contentStream.showText(sanitizeText(label));
			contentStream.endText();
		}
		
		// Returns the raised start minus 15 points per line drawn. A one-line value returns
		// exactly the label's last baseline.
		if (lines <= 1) {
			initY = initY - 15;
		}else {
			initY = initY + (-15 * lines);
		}
		return initY;
	}
	
	/**
	 * Chooses a SimpleDateFormat pattern from the string length: 4 for yyyy, 6 adds the month, 8
	 * the day, 10 the hour, 12 the minute and 14 the second. Missing fields default to the start
	 * of their range, so a 4-digit year parses to midnight on the first day of that year in the
	 * default time zone. SimpleDateFormat is lenient by default, so an out-of-range month or day
	 * rolls over into the next unit. Any other length logs a warning and is tried with the
	 * 14-digit pattern. A ParseException from any branch propagates, and null throws on length().
	 */
	private static Date parseDate(String dateTime) throws Exception {
		switch (dateTime.length()) {
			case 4: return new SimpleDateFormat("yyyy").parse(dateTime);
			case 6: return new SimpleDateFormat("yyyyMM").parse(dateTime);
			case 8: return new SimpleDateFormat("yyyyMMdd").parse(dateTime);
			case 10: return new SimpleDateFormat("yyyyMMddHH").parse(dateTime);
			case 12: return new SimpleDateFormat("yyyyMMddHHmm").parse(dateTime);
			case 14: return new SimpleDateFormat("yyyyMMddHHmmss").parse(dateTime);
			default: System.out.println("WARNING invalid Date "+dateTime+" expected 'yyyyMMddHHmmss' try to parse!"); return new SimpleDateFormat("yyyyMMddHHmmss").parse(dateTime);
		}
	}
	
	/**
	 * Filters text down to what the standard Type 1 fonts can show through WinAnsiEncoding, since
	 * PDFBox's showText throws for characters that encoding cannot map. A no-break space becomes
	 * an ordinary space. Every other char is kept only when its Adobe glyph name is in
	 * WinAnsiEncoding and is dropped otherwise, so German umlauts and ß survive. The check runs on
	 * each UTF-16 unit, so the two surrogate halves of a supplementary character are judged
	 * separately.
	 */
	public static String sanitizeText(String text) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < text.length(); i++)
        {
            if(text.charAt(i) == '\u00a0'){
            	b.append(" "); // Muss leeres zeichen sein!
            }else if (WinAnsiEncoding.INSTANCE.contains(GlyphList.getAdobeGlyphList().codePointToName(text.charAt(i))))
            {
            	// Kept characters are appended unchanged, so text sanitised twice, as values are
            	// by addDataItem and then calculateLineBreak, comes out the same both times.
            	b.append(text.charAt(i));
            }
        }
        
        // Returns a new string that may be shorter than the input when characters were dropped.
        return b.toString();
    }
	
}
