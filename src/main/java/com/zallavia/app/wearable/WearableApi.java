/*
 * Shared vocabulary for messages between the wearable and the phone side. PATH_ constants name
 * request types, and the RES_ and REQ_ constants name keys in responses, requests and their
 * headers. Param is the map that carries those keys and values; it turns into uncompressed
 * Java-serialized bytes and back. Its getters convert loosely typed values, falling back to a
 * caller default for missing or unparsable input.
 */
package com.zallavia.app.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class WearableApi {

    public static final String PATH_SHOW_MORE = "/things/showmore";
    public static final String PATH_DO_FANCY = "/things/fancy";
    public static final String PATH_DO_UNFANCY = "/things/unfancy";
    public static final String PATH_COMMENT = "/things/comment";
    public static final String PATH_BUY = "/things/buy";
    public static final String PATH_OPEN_ON_PHONE = "/open";
    public static final String PATH_GET_ADDRESS_LIST = "/address/info";
    public static final String PATH_GET_SALE_OPTION_LIST = "/sales/options";
    public static final String PATH_GET_SALE = "/sales/info";
    public static final String PATH_SHOW_CART = "/wearable/cart";
    public static final String PATH_SHOW_ADDRESS_SETTING = "/wearable/link/settings/address";
    public static final String PATH_GET_THING_FEED = "/things/feed";
    public static final String PATH_GET_BITMAP = "/wearable/bitmap";
    public static final String PATH_SHOW_THING_DETAIL = "/things/info";
    
    public static final String RES_RESULT_ERROR = "result_error";
    public static final String RES_RESULT_MESSAGE = "result_message";
    public static final String RES_RESULT_OBJECT = "result_object";
    public static final String RES_RESULT_LIST = "result_list";
    public static final String RES_RESULT_BOOLEAN = "result_boolean";
    public static final String RES_RESULT_INTEGER = "result_integer";
    public static final String RES_RESULT_STRING = "result_string";
    public static final String RES_RESULT_BITMAP = "result_bitmap";

    public static final String RES_HEADER_EXPIRE = "expire";
    public static final String RES_HEADER_CACHABLE = "cachable";
    public static final String RES_HEADER_SESSION_SEQ = "session_seq";
    public static final String RES_HEADER_SESSION_TIMESTAMP = "session_timestamp";
    
    public static final String REQ_PARAM_TYPE = "type";
    public static final String REQ_PARAM_COUNT = "count";
    public static final String REQ_PARAM_DO_REFRESH = "do_refresh";
    public static final String REQ_PARAM_THING_ID = "thing_id";
    public static final String REQ_PARAM_COMMENT = "comment";
    public static final String REQ_PARAM_ADDRESS_ID = "address_id";
    public static final String REQ_PARAM_SALE_OPTION_ID = "option_id";
    public static final String REQ_PARAM_SALE_ID = "sale_id";
    public static final String REQ_PARAM_DEEPLINK = "deeplink";
    public static final String REQ_PARAM_THING_FEED_TYPE = "feed_type";
    public static final String REQ_PARAM_THING_FEED_USERID = "feed_id";
    public static final String REQ_PARAM_THING_FEED_PARAM = "feed_param";
    public static final String REQ_PARAM_IS_ALARM_FEED = "alarm_feed";
    public static final String REQ_PARAM_PREFERRED_WIDTH = "preferred_width";
    public static final String REQ_PARAM_PREFERRED_HEIGHT = "preferred_height";
    public static final String REQ_PARAM_SELLER_ID = "seller_id";
    public static final String REQ_PARAM_IMAGE_URL = "image_url";
    
    public static final String REQ_HEADER_SESSION_SEQ = "session_seq";
    public static final String REQ_HEADER_SESSION_TIMESTAMP = "session_timestamp";
    
    public static class Param extends HashMap<String, Object> {
        
        private static final long serialVersionUID = 1239821L;
        
        /**
         * Unlike the FancyObject helpers, this never compresses. On an IOException it prints the
         * trace and returns null. The bytes pair with Param.deserialize, which also expects plain
         * input.
         */
        public byte[] serialize() {
            byte[] data = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                ObjectOutput oos = new ObjectOutputStream(baos); 
                oos.writeObject(this);
                oos.close();
                data = baos.toByteArray();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }
        
        @SuppressWarnings("unused")
        private void writeObject(java.io.ObjectOutputStream out) {            
        }
        
        @SuppressWarnings("unused")
        private void readObject(java.io.ObjectInputStream in) {
        }
        
        /**
         * The cast requires a String value; an absent key gives null.
         */
        public String getString(String param) {
            return (String) get(param);
        }
        
        /**
         * Returns null both for an absent key and for a value that is not a nested Param.
         */
        public Param getItem(String param) {
            Object rawVal = get(param);
            if (rawVal != null && rawVal instanceof Param)
                return (Param) rawVal;
            else
                return null;
        }
        
        /**
         * A String value is parsed, and dft is kept if parsing fails: "42" gives 42, while "4x"
         * gives dft. Any other non-null value must be an Integer, since it is cast directly. A
         * missing key returns dft.
         */
        public int getInt(String param, int dft) {
            int rv = dft;            
            Object rawVal = get(param);
            if (rawVal != null) {
                if (rawVal instanceof String) {
                    try {
                        rv = Integer.parseInt(String.valueOf(rawVal)); 
                    }
                    catch (NumberFormatException e) { }
                }
                else 
                    rv = (Integer) rawVal;
            }
            return rv;
        }
        
        /**
         * A present key must hold an actual Boolean; a text value such as "true" is not parsed.
         */
        public boolean getBoolean(String param, boolean dft) {
            boolean rv = dft;            
            Object rawVal = get(param);
            if (rawVal != null)
                rv = (Boolean) rawVal;
            return rv;
        }
        
        /**
         * Broader than getInt: strings are parsed and any Number is widened, so Integer 7 gives
         * 7L. Parse and cast failures are swallowed and leave dft.
         */
        public long getLong(String param, long dft) {
            long rv = dft;            
            Object rawVal = get(param);
            if (rawVal != null) {
                if (rawVal instanceof String) {
                    try {
                        rv = Long.parseLong(String.valueOf(rawVal)); 
                    }
                    catch (NumberFormatException e) { }
                }
                else try { 
                    rv = ((Number) rawVal).longValue();
                } 
                catch (Throwable t) {}
                    
            }
            return rv;
        }
        
        /**
         * Expects uncompressed bytes as written by serialize above, and returns null if reading
         * fails.
         */
        public static Param deserialize(byte[] data) {
            Param param = null;
            try {
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
                param = (Param) ois.readObject();
                ois.close();
            } 
            catch (IOException e) {
                e.printStackTrace();
            } 
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return param;
        }
        
    }
}
