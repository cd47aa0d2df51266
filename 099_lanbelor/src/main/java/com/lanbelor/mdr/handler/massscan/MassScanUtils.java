/*
 * Static helpers for mass-scan processing. The execute methods run a checked lambda and turn any
 * Exception into an SException carrying the given info and message, with the original as cause.
 * Other helpers flatten a cause chain into text, find a cause by type, append lines to a file and
 * rebuild a Base64 SAML assertion as a DOM element.
 */
package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.hl7v3.util.CheckedBiConsumer;
import com.lanbelor.hl7v3.util.CheckedBiFunction;
import com.lanbelor.hl7v3.util.CheckedConsumer;
import com.lanbelor.hl7v3.util.CheckedFunction;
import com.lanbelor.hl7v3.util.CheckedSupplier;
import com.lanbelor.mdr.handler.massscan.patient.MultipleMatchException;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.xml.reader.XmlReader;

import java.io.BufferedWriter;
import java.nio.charset.Charset;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import org.w3c.dom.Element;

public class MassScanUtils {
	public static final String FILE_SEPARATOR = FileSystems.getDefault().getSeparator();
	/**
	 * The pattern gives year, month and day, a literal T, then hours, minutes and seconds, a dot
	 * and milliseconds.
	 */
	public static DateTimeFormatter FILE_NAME_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss.SSS");
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	/**
	 * The file is opened in append mode and created if absent, so each call adds one line ending
	 * with the platform line separator.
	 */
	public static void writeInfoFile(Path output, String exception, Charset charset) throws Exception {
		try (BufferedWriter writer = Files.newBufferedWriter(output, charset, StandardOpenOption.APPEND, StandardOpenOption.CREATE)) {
			writer.write(exception);
			writer.write(MassScanUtils.LINE_SEPARATOR);
			writer.flush();
		}
	}
	
	/**
	 * This joins the message of the throwable and then each cause with a non-null message, one per
	 * line. For example, an SException with code C and text T wrapping an IOException "disk full"
	 * gives "C: T", a line separator, then "disk full".
	 */
	public static String toString(Throwable e) {
		StringBuilder builder = new StringBuilder();
		
		if (e != null) {
			Throwable ex = e;
			
			builder.append(getMessage(ex));
			
			while (ex.getCause() != null) {
				ex = ex.getCause();
				
				if (ex.getMessage() != null) {
					builder.append(LINE_SEPARATOR);
					builder.append(getMessage(ex));
				}
			}
		}
		
		return builder.toString();
	}
	
	/**
	 * An SException is rendered as its info code and text, not its message; other throwables use
	 * getMessage.
	 */
	private static String getMessage(Throwable e) {
		String ret = null;
		
		if (e != null) {
			if (e instanceof SException) {
				SException se = (SException) e;
				ret = se.getInfo().getCode() + ": " + se.getInfo().getText();
			} else
				ret = e.getMessage();
		}
		
		return ret;
	}
	
	/**
	 * A CheckedFunction may throw; any Exception, including an SException, is wrapped again with
	 * the given info. The other execute methods below follow the same rule for two arguments,
	 * consumers and suppliers.
	 */
	public static <T, S> S executeFunction(CheckedFunction<T, S> function, T value, SExceptionInfo exceptionInfo, String msg) throws SException {
		try {
			return function.apply(value);
		} catch (Exception e) {
			throw new SException(exceptionInfo, msg, null, e);
		}
	}
	
	public static <T, K, S> S executeBiFunction(CheckedBiFunction<T, K, S> function, T value1, K value2, SExceptionInfo exceptionInfo, String msg) throws SException {
		try {
			return function.apply(value1, value2);
		} catch (Exception e) {
			throw new SException(exceptionInfo, msg, null, e);
		}
	}
	
	public static <T> void executeConsumer(CheckedConsumer<T> consumer, T value, SExceptionInfo exceptionInfo, String msg) throws SException {
		try {
			consumer.accept(value);
		} catch (Exception e) {
			throw new SException(exceptionInfo, msg, null, e);
		}
	}
	
	public static <T, K> void executeBiConsumer(CheckedBiConsumer<T, K> consumer, T value1, K value2, SExceptionInfo exceptionInfo, String msg) throws SException {
		try {
			consumer.accept(value1, value2);
		} catch (Exception e) {
			throw new SException(exceptionInfo, msg, null, e);
		}
	}
	
	public static <T> T executeSupplier(CheckedSupplier<T> supplier, SExceptionInfo exceptionInfo, String msg) throws SException {
		try {
			return supplier.get();
		} catch (Exception e) {
			throw new SException(exceptionInfo, msg, null, e);
		}
	}
	
	/**
	 * The walk starts at the exception itself and returns the first link in its cause chain that
	 * is an instance of the class. It returns null when there is none or when the exception is
	 * null.
	 */
	public static <T extends Throwable> T getCause(Throwable exception, Class<T> cause) {
		T ret = null;
		
		for (Throwable current = exception; current != null; current = current.getCause()) {
			if (cause.isInstance(current)) {
				ret = cause.cast(current);
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * This decodes the assertion's Base64 text, parses it as XML and returns a one-element array
	 * holding the document element. A null assertion yields null, and any decode or parse failure
	 * becomes an SException.
	 */
	public static Element[] reSerializeAssertion(WrappedSAMLAssertion assertion) throws SException {
		Element[] ret = null;
		
		try {
			if (assertion != null)
				ret = new Element[] {
					new XmlReader().read(Base64.getDecoder().decode(assertion.assertionB64())).getDocumentElement() 
				};
		} catch (Exception e) {
			throw new SException(SExceptionInfoWSSE.UnableToCreateAssertionFromElement, e.getMessage(), "KOSReferencePointerRetriever", e);
		}
		
		return ret;
	}
	
	/**
	 * This wraps a MultipleMatchException in an SException and prints what getCause finds in that
	 * chain.
	 */
	public static void main(String[] args) {
		try {
			MultipleMatchException e = new MultipleMatchException("More Than ONE Patient Found!", null);
			
			SException exception = new SException(SExceptionInfoMassScan.MSC_UNABLE_TO_FIND_PATIENT, "Patient could not be found in the PIX", null, e);
			
			System.out.println(getCause(exception, MultipleMatchException.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
