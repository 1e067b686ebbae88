/*
 * Static string-to-string map shared by the whole process, null until some code assigns it.
 */
package app.ui.util;

import java.util.HashMap;

public class LookupTable {
    public static HashMap<String,String> entries = null;
}
