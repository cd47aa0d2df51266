/*
 * Rebuilds a stored data file as two length-prefixed parts, the header first and then the SOAP
 * envelope body, and updates the header's Content-Length entry to the body's new byte count. The
 * input counts as SOAP only if it contains the SOAPAction entry; any other input is returned
 * unchanged, and null returns null. Each part is written as its decimal byte count in ASCII, then
 * zero bytes up to 10 bytes, then the part itself. When stl is non-null, the work is logged inside
 * a part that starts on entry and is stopped in the finally block.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.datafileupdater;

import com.lanbelor.translog.soap.STLSoap;

import java.io.ByteArrayOutputStream;

public class DataFileUpdater {

  public byte[] handleSOAPMessage(byte[] oldSoapMessage, STLSoap stl) throws Exception {
    final String SOAP = "<entry key=\"SOAPAction\">";
    final String ENCODING = "UTF-8";
    final int LENGTH_DIGITS = 10;
    final String HEADER_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    final String BODY_START = "<env:Envelope";
    final String ENTRY_CONTENT_LENGTH = "<entry key=\"Content-Length\">";
    final String ENTRY_END = "</entry>";

    if (stl != null) {
      stl.startPart(getClass(), "handleSOAPMessage");
    }
    ByteArrayOutputStream bOut = null;
    try {
      if (stl != null) {
        stl.info("ForwardQueuePlugin: Starting handleSOAPMessage");
        // Console output is printed only when stl is non-null, so a call without a logger prints
        // nothing.
        System.out.println("ForwardQueuePlugin: Starting handleSOAPMessage");
      }
      if (oldSoapMessage == null) {
        return null;
      }
      String completeSoap = new String(oldSoapMessage, ENCODING);
      if (completeSoap.indexOf(SOAP) != -1) {

        // Each defaults to a 10-digit prefix and drops to 0 when the check below finds none; only
        // the body value changes where the header is cut.
        int lengthDigitsInHeaderUsed = LENGTH_DIGITS;
        int lendthDigitsInBodyUsed = LENGTH_DIGITS;
        // a part may be prefixed by its length, written in LENGTH_DIGITS characters
        if (completeSoap.substring(0, LENGTH_DIGITS).matches("[\\^[0-9][0-9]{0,"
            + (LENGTH_DIGITS - 1) + "}[\\s]{0," + (LENGTH_DIGITS - 1) + "}]{" + LENGTH_DIGITS + "}")) {
          if (stl != null) {
            stl.info("ForwardQueuePlugin: HEADER has LENGTHDIGITS");
            System.out.println("ForwardQueuePlugin: HEADER has LENGTHDIGITS");
          }
        } else {
          if (stl != null) {
            stl.info("ForwardQueuePlugin: HEADER has no LENGTHDIGITS");
            System.out.println("ForwardQueuePlugin: HEADER has no LENGTHDIGITS");
          }
          lengthDigitsInHeaderUsed = 0;
        }
        // This tests the 10 characters just before the envelope start, and it also accepts zero
        // bytes because the prefixes written below are padded with them. If the text has
        // SOAPAction but no envelope start, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        if (completeSoap.substring(completeSoap.indexOf(BODY_START) - LENGTH_DIGITS,
            completeSoap.indexOf(BODY_START)).matches(
                "[\\^[0-9][0-9]{0," + (LENGTH_DIGITS - 1) + "}[\\s\\x00]{0," + (LENGTH_DIGITS - 1)
                    + "}]{" + LENGTH_DIGITS + "}")) {
          if (stl != null) {
            stl.info("ForwardQueuePlugin: BODY has LENGTHDIGITS");
            System.out.println("ForwardQueuePlugin: BODY has LENGTHDIGITS");
          }
        } else {
          if (stl != null) {
            stl.info("ForwardQueuePlugin: BODY has no LENGTHDIGITS");
            System.out.println("ForwardQueuePlugin: BODY has no LENGTHDIGITS");
          }
          lendthDigitsInBodyUsed = 0;
        }
        // The header runs from the XML declaration up to the body's old prefix, so the stale body
        // length is left out. Any text before the declaration, such as the header's own prefix, is
        // dropped.
        String header = completeSoap
            .substring(completeSoap.indexOf(HEADER_START),
                completeSoap.indexOf(BODY_START) - lendthDigitsInBodyUsed);
        if (stl != null) {
          stl.info("ForwardQueuePlugin: Found HEADER:");
          System.out.println("ForwardQueuePlugin: Found HEADER:");
          stl.info(header);
          System.out.println(header);
        }
        String body = completeSoap.substring(completeSoap.indexOf(BODY_START));
        if (stl != null) {
          stl.info("ForwardQueuePlugin: Found BODY:");
          System.out.println("ForwardQueuePlugin: Found BODY:");
          stl.info(body);
          System.out.println(body);
        }

        bOut = new ByteArrayOutputStream();

        ByteArrayOutputStream bodyPart = new ByteArrayOutputStream();
        // The length counts UTF-8 bytes, not characters, so multi-byte characters make it larger
        // than body.length().
        byte[] bodyPartBuffer = body.getBytes(ENCODING);
        // For example, a 1234-byte body gives "1234" (4 bytes) followed by 6 zero bytes. A length
        // of 11 or more digits would make the padding size negative and throw
        // NegativeArraySizeException.
        byte[] bLen = ("" + bodyPartBuffer.length).getBytes(ENCODING);
        bodyPart.write(bLen);
        bodyPart.write(new byte[LENGTH_DIGITS - bLen.length]);
        bodyPart.write(bodyPartBuffer);

        ByteArrayOutputStream headerPart = new ByteArrayOutputStream();

        int contentLengthPos = header.indexOf(ENTRY_CONTENT_LENGTH);
        int contentLengthPosEnd = header.indexOf(ENTRY_END, contentLengthPos);
        String contentLength = header.substring(
            contentLengthPos + ENTRY_CONTENT_LENGTH.length(), contentLengthPosEnd);
        if (stl != null) {
          stl.info("ForwardQueue: OldContentLength: " + contentLength);
          System.out.println("ForwardQueue: OldContentLength: " + contentLength);
          stl.info("ForwardQueue: NewContentLength: " + new String(bLen, ENCODING));
          System.out.println("ForwardQueue: NewContentLength: " + new String(bLen, ENCODING));
        }
        // The text between the Content-Length tags is replaced by the new value.
        header = header.substring(0, contentLengthPos + ENTRY_CONTENT_LENGTH.length())
            + new String(bLen, ENCODING) + header.substring(contentLengthPosEnd);

        // The header's length is measured only after the Content-Length text is replaced, so its
        // prefix matches the bytes actually written.
        byte[] headerPartBuffer = header.getBytes(ENCODING);
        byte[] hLen = ("" + headerPartBuffer.length).getBytes(ENCODING);
        headerPart.write(hLen);
        headerPart.write(new byte[LENGTH_DIGITS - hLen.length]);
        headerPart.write(headerPartBuffer);

        // The header part must come before the body part, which is the layout the checks above
        // expect when they read a file.
        headerPart.writeTo(bOut);
        bodyPart.writeTo(bOut);

        // This decoded copy is used only for logging; the return value is read again from bOut.
        completeSoap = new String(bOut.toByteArray(), ENCODING);
        if (stl != null) {
          stl.info(completeSoap);
          System.out.println("Completed SOAP:");
          stl.info(completeSoap);
          System.out.println(completeSoap);
        }
        return bOut.toByteArray();

      }
      if (stl != null) {
        stl.info("ForwardQueuePlugin: DataFile is no SOAP!");
        System.out.println("ForwardQueuePlugin: DataFile is no SOAP!");
      }
      // Non-SOAP input is returned as the same array, not a copy.
      return oldSoapMessage;

    } finally {
      // This runs on every exit, including the null return and any thrown exception, so each
      // startPart is matched by stopActPart.
      if (stl != null) {
        stl.info("handleSOAPMessage finished");
        stl.stopActPart();
      }
    }
  }
}
