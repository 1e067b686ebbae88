/*
 * A Serializable ArrayList of FancyObject subclasses with the same byte round trip as a single
 * object. serialize writes the list and each element through ObjectOutputStream, optionally
 * gzip-compressed. deserialize reads it back and returns null instead of throwing when reading or
 * casting fails.
 */
package com.zallavia.app.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@SuppressWarnings("serial")
public class FancyObjectList<T extends FancyObject> extends ArrayList<T> implements Serializable {
    private static final long serialVersionUID =  20140527152400L;
    
    public byte[] serialize() {
        return serialize(true);
    }
    
    /**
     * As for a single object, a true gunzip means compress. Closing the stream finishes the gzip
     * data before the bytes are copied out, and an IOException yields null. Every element must
     * itself be serializable for writeObject to succeed.
     */
    public byte[] serialize(boolean gunzip) {
        byte[] data = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutput oos = new ObjectOutputStream(gunzip ? new GZIPOutputStream(baos) : baos); 
            oos.writeObject(this);
            oos.close();
            data = baos.toByteArray();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public static <T extends FancyObject> FancyObjectList<T> deserialize(byte[] data) {
        return deserialize(data, true);
    }
    
    @SuppressWarnings("unchecked")
    public static <T extends FancyObject> FancyObjectList<T> deserialize(byte[] data, boolean gunzip) {
        FancyObjectList<T> result = null;
        ObjectInputStream ois = null;
        try {
            try {
                ByteArrayInputStream buf = new ByteArrayInputStream(data);
                if (gunzip)
                    ois = new ObjectInputStream(new GZIPInputStream(buf));
                else
                    ois = new ObjectInputStream(buf);
            }
            catch (IOException e0) {
                // if the data is not gzipped, then just try read object from byte array
                ois = new ObjectInputStream(new ByteArrayInputStream(data));
            }
            result = (FancyObjectList<T>) ois.readObject();
            ois.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
        catch (ClassCastException e2) {
            e2.printStackTrace();
        }
        return result;        
    }

}
