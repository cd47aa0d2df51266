/*
 * Generates patient identifier strings that are unique within the running process, built from a
 * caller prefix, the current millisecond and a small wrap-around counter, optionally rendered in
 * base 36 by toHarryHEX. The string-configured entry point parses its settings and hands them to
 * the synchronized generator. The generator shares the static counter, last-seen time and ID map
 * across all calls, so a duplicate produced within one millisecond is caught and regenerated.
 */
package com.lanbelor.ehr.base.mapper.hl7;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;

import java.util.HashMap;

public class Hl7PatIDCreator {

    /**
     * Wraps back to 0 once its decimal length exceeds maxCounterLen; with maxCounterLen 2 the
     * appended suffix runs 1..99, then 0.
     */
    private static int counter = 0;
    /**
     * Holds only IDs issued in the current millisecond; keys matter, values are always null.
     */
    private static HashMap<String, Object> mapIDs = new HashMap<String, Object>();
    private static long lastTime = -1;

    /**
     * A single comma-free value such as "001." is taken as the prefix in the old style; otherwise
     * exactly four values are required, and a non-numeric length makes Integer.parseInt throw
     * NumberFormatException. Any first value other than HEX or HEXTIME, such as LONG, gives a
     * plain decimal ID.
     */
    public static String createNewPatID(String ident, STL log) throws Exception {
        if (ident == null) {
            throw new Exception("No Identifier given");
        }
        String[] parts = ident.split(",");

        if (parts.length == 1) {
            return createNewPatID_OldStyle(ident, log);
        } else if (parts.length != 4) {
            throw new Exception("need four values [WhatID,Prefix,counterLen,maxIdLen],eg. LONG,001.,2,20 OR HEXTIME,001.,2,15 OR HEX,001,2,15");
        }

        String what = parts[0];
        String prefix = parts[1];
        int maxCounterLen = Integer.parseInt(parts[2]);
        int maxIdLen = Integer.parseInt(parts[3]);

        boolean hexTime = false;
        boolean hexCompleteID = false;
        if (what.equalsIgnoreCase("HEXTIME")) {
            hexTime = true;
        }
        if (what.equalsIgnoreCase("HEX")) {
            hexCompleteID = true;
        }
        return createNewPatID(prefix, maxCounterLen, maxIdLen, hexTime, hexCompleteID, log);
    }

    public static String createNewPatID_OldStyle(String ident, STL log) throws Exception {
        return createNewPatID(ident, 2, 20, false, false, log);
    }

    public static String createNewPatID_Hex(String ident, STL log) throws Exception {
        // A '.' cannot survive Long.parseLong of prefix plus time, so it is rejected here.
        if (ident.indexOf(".") != -1) {
            throw new Exception("Hl7PatIDCreator.createNewPatID_Hex No chars allowed if HEX is used, ident: " + ident);
        }
        // hexCompleteID takes precedence in the generator, so the true hexTime flag has no
        // separate effect.
        return createNewPatID(ident, 2, 15, true, true, log);
    }

    public static String createNewPatID_HexTime(String ident, STL log) throws Exception {
        return createNewPatID(ident, 2, 15, true, false, log);
    }

    /**
     * @param hexTime - wenn zeit hex codiert wird
     * @param hexCompleteID - wenn die ganze ID (ident + zeit) codiert wird
     */
    public static synchronized String createNewPatID(String ident, int maxCounterLen, int maxIdLen, boolean hexTime, boolean hexCompleteID, STL log) throws Exception {
        long time = System.currentTimeMillis();
        // Clearing on every new millisecond keeps the map small; uniqueness is only checked
        // against IDs from the same millisecond.
        if (lastTime != time) {
            mapIDs.clear();
        }
        lastTime = time;

        counter++;
        // With maxCounterLen 0 every call resets the counter to 0 and no suffix is appended.
        if (("" + counter).length() > maxCounterLen) {
            log.debug("Hl7PatIDCreator.createNewPatID: clear counter: " + counter + ", set to 0");
            counter = 0;
        }
        String timeS = "" + time;
        if (maxCounterLen > 0) {
            timeS += counter;
        }

        String id = null;
        if (hexCompleteID) {
            // Prefix, time and counter must fit in a long, or Long.parseLong throws
            // NumberFormatException.
            id = toHarryHEX(36, Long.parseLong(ident + timeS));
        } else if (hexTime) {
            id = ident + toHarryHEX(36, Long.parseLong(timeS));
        } else {
            id = ident + timeS;
        }

        // For example "001." plus 13 time digits plus 2 counter digits is 19 characters, within a
        // limit of 20.
        if (id.length() > maxIdLen) {
            throw new Exception("Hl7PatIDCreator.createNewPatID: patID > maxIdLen: " + maxIdLen + ", ID len: " + id.length() + " !!!!");
        }
        if (mapIDs.containsKey(id)) {
            log.debug("Hl7PatIDCreator.createNewPatID: ID duplication: " + id + ", wait one milli ...");
            // Sleeping moves to a new millisecond, so the recursive call clears the map and builds
            // a new time value; the lock is reentrant.
            Thread.sleep(1);
            return createNewPatID(ident, maxCounterLen, maxIdLen, hexTime, hexCompleteID, log);
        }
        log.info("Hl7PatIDCreator.createNewPatID: created newID ID: " + id + "(ident: " + ident + ", time: " + time + ", counter: " + counter + ")");
        mapIDs.put(id, null);
        return id;
    }

    /**
     * Writes the number in the given base, using 0-9 and then A, B, ... as digits.
     */
    public static String toHarryHEX(int base, long number) {
        // Digits are produced least significant first by recursion; for base 36 and 71, the
        // remainder 35 becomes 'Z' (65 + 25) and 71 / 36 = 1 gives "1", so the result is "1Z".
        long rest = number % base;
        String singleDigit;

        if (rest < 10) {
            singleDigit = String.valueOf(rest);
        } else {
            singleDigit = String.valueOf((char) (65 + rest - 10));
        }

        if (number > base - 1) {
            return toHarryHEX(base, number / base) + singleDigit;
        } else {
            return singleDigit;
        }
    }

    /**
     * Prints Long.MAX_VALUE for comparison, generates 100 HEX IDs with their lengths, reports
     * elapsed milliseconds, and calls commitCatched on the log even on failure.
     */
    public static void main(String arg[]) throws Exception {
        STL out = new STLSysOut();
        try {
            System.out.println(Long.MAX_VALUE);

            long mill = System.currentTimeMillis();
            for (int i = 0; i < 100; i++) {
                String id = Hl7PatIDCreator.createNewPatID("HEX,001,2,15", out);
                System.out.println("ID: " + id + ", len: " + id.length());
            }
            System.out.println("done it :" + (System.currentTimeMillis() - mill));
        } finally {
            out.commitCatched();
        }
    }
}
