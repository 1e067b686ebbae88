/*
 * Callback that the function-call macro invokes with a function name and a String-keyed argument
 * map.
 */
package app.tagmanager;

import java.util.Map;

public interface FunctionCallHandler {
  Object execute(String s, Map<String, Object> map);
}
