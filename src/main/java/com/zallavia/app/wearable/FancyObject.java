/*
 * Base for the wearable data objects, each both Parcelable and Java-serializable. serialize writes
 * the whole object graph through ObjectOutputStream, gzip-compressed by default, and deserialize
 * reads it back; when asked to decompress, it also accepts input that was never compressed.
 * Subclasses supply the Parcelable half and fill their own fields from a ResponseMap.
 */
package com.zallavia.app.wearable;

import android.os.Parcelable;

import app.api.request.FancyApi.ResponseMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class FancyObject implements Parcelable, Serializable {
    
    private static final long serialVersionUID = 5091543500L;

    public FancyObject() {        
    }
    
    public FancyObject(ResponseMap data) {
    }
    
    public byte[] serialize() {
        return serialize(true);
    }
    
    /**
     * A true gunzip means the output is gzip-compressed. close() must run before toByteArray() so
     * the gzip trailer is written into the buffer. On an IOException the stack trace is printed
     * and null is returned.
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
    public static <T extends FancyObject> T deserialize(byte[] data) {
        return deserialize(data, true);
    }
    
    @SuppressWarnings("unchecked")
    public static <T extends FancyObject> T deserialize(byte[] data, boolean gunzip) {
        T result = null;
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
                // not gzipped, read the object from the plain byte array
                ois = new ObjectInputStream(new ByteArrayInputStream(data));
            }
            result = (T) ois.readObject();
            ois.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
        return result;
    }
}
