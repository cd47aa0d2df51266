/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Creates the control ids (MSH-10) of the HL7 v2 messages this program sends: the start time of
 * the program and a running number, unique within the program.
 */
public class Hl7V2MsgIDGenerator {

	private static final Hl7V2MsgIDGenerator INSTANCE = new Hl7V2MsgIDGenerator();

	private final String prefix = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	private final AtomicLong counter = new AtomicLong();

	public static Hl7V2MsgIDGenerator instance() {
		return INSTANCE;
	}

	public String createNewMsgID() {
		return prefix + counter.incrementAndGet();
	}
}
