package app.ui.util;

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
}
