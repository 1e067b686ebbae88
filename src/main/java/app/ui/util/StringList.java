package app.ui.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list of strings that can be serialized; instances must keep a fixed serialVersionUID.
 */
public class StringList extends ArrayList<String> implements Serializable {

    /**
     * Changing this value stops lists serialized earlier from being deserialized.
     */
    public static final long serialVersionUID = 19770829L;

    public StringList() {
        super();
    }

    public StringList(int size) {
        super(size);
    }

    /** The list as bytes, for a cache file; null when it cannot be written. */
    public byte[] toBytes() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(out);
            os.writeObject(this);
            os.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** The list read back from toBytes; null for unreadable bytes. */
    public static StringList fromBytes(byte[] bytes) {
        try {
            return (StringList) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }
}
