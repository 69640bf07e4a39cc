/*
 * Converts objects to byte arrays and back with Java object streams. Every object in the graph
 * must be Serializable. The HashMap, ArrayList, String and number values that JSONParser produces
 * qualify.
 */
package com.mobile.android.siamsport.news.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Object to bytes and back with java.io object streams, for intent extras. Returns null on failure.
 */
public class SerializerObject {

    public static byte[] serializeObject(Object o) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(o);
            // Closing flushes the object stream's buffer into bos, so toByteArray must come after
            // it.
            out.close();
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object deserializeObject(byte[] b) {
        try {
            // A null or truncated array also ends in the catch below.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
            Object o = in.readObject();
            in.close();
            return o;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
