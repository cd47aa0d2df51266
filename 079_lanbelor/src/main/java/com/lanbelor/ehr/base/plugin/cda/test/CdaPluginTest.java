/*
 * Reads CDA XML documents from a documents folder relative to the working directory and either
 * builds a level 2 lab section from a template or merges several documents into one. The level 2
 * path writes the result to an output folder, while the merge path prints it to standard output
 * between separator lines. main runs only the merge path.
 */
package com.lanbelor.ehr.base.plugin.cda.test;

import com.lanbelor.cda.level2.CdaL2Creator;
import com.lanbelor.ehr.base.plugin.cda.merge.CdaMerge;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Manual test for CDA level 2 creation and CDA document merging.
 */
public class CdaPluginTest
{

	/**
	 * Runs the merge test.
	 *
	 * @param args Command line arguments
	 */
	public static void main(String[] args) throws InstantiationException, IllegalAccessException, ClassNotFoundException, EhrException, Exception
	{
		merge();
	}

	private static void createLabLevel2(String strFolder, String strFilename, String strTranslationLanguage, String strTemplateFilename) throws Exception
	{
		// No separator is added between strFolder and strFilename, so a non-empty folder must end
		// with File.separator.
		Document xmlDocument = (new XmlReader()).read(new File("." + File.separator + "documents" + File.separator + strFolder + strFilename + ".xml"));

		/* Anchor text Level 1 */
		Element elemText = XmlInspector.getSpecificElementByNameAndParent(xmlDocument.getDocumentElement(), "section", "text", false);

		/* Anchor entry Level 1 */
		ArrayList<Node> objEntryList = new ArrayList<Node>();
		// The helper fills objEntryList in place; the creator then receives these entries together
		// with the text anchor.
		XmlInspector.getSpecificElementsByNameAndParent(objEntryList, xmlDocument.getDocumentElement(), "section", "entry", false);

		System.out.println("Text=" + elemText.getNodeName() + ", entry=" + objEntryList.size());

		CdaL2Creator objLabCreator = CdaL2Creator.getInstance(strTemplateFilename);
		// Only xmlDocument is serialized afterwards, so the creator's changes reach the output
		// only through the text and entry nodes of that document.
		objLabCreator.createLevel2("lab", strTranslationLanguage, elemText, objEntryList);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		(new XmlSerializer()).serialize(xmlDocument, out);

		// The output path drops strFolder, so files with the same name from different folders
		// overwrite each other.
		File objCDA = new File(	"." + File.separator + "output" + File.separator + strFilename + ".xml");
		FileSystemUtil.writeBytesToFile(objCDA, out.toByteArray());
	}

	private static void merge() throws Exception
	{
		ArrayList<Document> objDocumentList = new ArrayList<>();
		// The documents go into the list in this order, and mergeCdaDocuments receives them in
		// that order.
		objDocumentList.add((new XmlReader()).read(new File("." + File.separator + "documents" + File.separator + "demo1" + File.separator + "MergePatientSummary1.xml")));
		objDocumentList.add((new XmlReader()).read(new File("." + File.separator + "documents" + File.separator + "demo1" + File.separator + "MergePatientSummary2.xml")));
		objDocumentList.add((new XmlReader()).read(new File("." + File.separator + "documents" + File.separator + "demo1" + File.separator + "MergePatientSummary3.xml")));

		String strMergeConfig = "merge_config-60591-5";
		String strLanguageCode = "en";
		CdaMerge objMerge = new CdaMerge();
		// The merge config name and language code are passed as plain strings.
		objMerge.mergeCdaDocuments(objDocumentList, strMergeConfig, strLanguageCode);

		System.out.println("-----------------------------------------------------");
		System.out.println("-----------------------------------------------------");
		(new XmlSerializer()).serialize(objMerge.getMergedDocument(), System.out);
		System.out.println("-----------------------------------------------------");
		System.out.println("-----------------------------------------------------");
	}

	/**
	 * Allocate instance
	 */
	public CdaPluginTest()
	{
		super();
	}
}
