/*
 * Maps dcm4che UID strings and status codes back to the names of their constants by reflecting
 * over the public static fields of UIDs and Status.
 */
package com.lanbelor.susi.dcm.srv.util;

import java.lang.reflect.Field;

import org.dcm4che.dict.Status;
import org.dcm4che.dict.UIDs;

public class ProxyUtil {

    /**
     * Returns the name of the first public field, in getFields order, whose value equals uid. Null
     * fields are skipped, and a missing match throws IllegalArgumentException.
     */
    public static String nameForUID(String uid) {
        try {
            Field[] fields = UIDs.class.getFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                String fieldValue = (String) field.get(null);
                if (fieldValue == null)
                    continue;

                if (fieldValue.equals(uid))
                    return field.getName();
            }
        } catch (IllegalAccessException e) {
            throw new Error(e);
        }
        throw new IllegalArgumentException("Unkown UID: " + uid);
    }

    /**
     * Same reverse lookup for status codes. Each public field is unboxed as an Integer.
     */
    public static String nameForStatus(int status) {
        try {
            Field[] fields = Status.class.getFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                int fieldValue = (Integer) field.get(null);
                if (fieldValue == status)
                    return field.getName();
            }
        } catch (IllegalAccessException e) {
            throw new Error(e);
        }
        throw new IllegalArgumentException("Unkown Status: " + status);
    }

}
