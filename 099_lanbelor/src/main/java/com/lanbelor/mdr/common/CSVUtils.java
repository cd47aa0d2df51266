/*
 * Appends one CSV row to a file in RFC 4180 format with every value quoted, creating the file if
 * it is absent.
 */
package com.lanbelor.mdr.common;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.QuoteMode;

public class CSVUtils
{
	public static void writeRecord (Path path, Charset charset, String [] header, Object [] content) throws IOException
	{
		try (BufferedWriter writer = Files.newBufferedWriter(path, charset, StandardOpenOption.APPEND, StandardOpenOption.CREATE))
		{
			CSVFormat csvFormat = CSVFormat.RFC4180;
			
			// A non-null header is printed as its own row whenever the printer is made, so each
			// call with a header writes it again before the record.
			if (header != null)
				csvFormat = csvFormat.withHeader(header);
			
			CSVPrinter printer = csvFormat.withQuoteMode(QuoteMode.ALL).print(writer);
			
			if (content != null)
				printer.printRecord(content);
			
		    printer.flush();
		}
	}
}
