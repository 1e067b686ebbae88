/*
 * Macro that passes a named call to the FunctionCallHandler given at construction. It reads the
 * function name and an optional additional-parameters value. The entries of that value are copied
 * into a String-keyed map, and whatever the handler returns is wrapped with v3.b. If the value is
 * not a map, or the handler throws any exception, the macro yields v3.e.
 */
package app.tagmanager;

import app.tagmanager.i1;
import app.tagmanager.j0;
import app.tagmanager.v3;

import java.util.HashMap;
import java.util.Map;

public final class FunctionCallMacro extends j0 {
  public static final String ID = a.g.a.b.h.g.a_2.FUNCTION_CALL.a;
  public static final String FUNCTION_NAME_KEY = a.g.a.b.h.g.y.FUNCTION_CALL_NAME.a;
  public static final String ADDITIONAL_PARAMS_KEY = a.g.a.b.h.g.y.ADDITIONAL_PARAMS.a;

  public final FunctionCallHandler handler;

  public FunctionCallMacro(FunctionCallHandler handler) {
    super(ID, FUNCTION_NAME_KEY);
    this.handler = handler;
  }

  @Override
  public final a.g.a.b.h.g.l2 a(Map<String, a.g.a.b.h.g.l2> parameters) {
    String functionName = v3.a(parameters.get(FUNCTION_NAME_KEY));
    Map<String, Object> rawArguments = new HashMap<>();
    a.g.a.b.h.g.l2 additionalParams = parameters.get(ADDITIONAL_PARAMS_KEY);
    if (additionalParams != null) {
      Object argument = v3.d(additionalParams);
      if (!(argument instanceof Map)) {
        int ignored = i1.a.a;
        return v3.e;
      }
      // Keys go through toString, so the keys 1 and "1" both become "1" and the later one in
      // iteration order overwrites the other; a null key throws NullPointerException.
      for (Map.Entry<Object, Object> object : ((Map<Object, Object>) argument).entrySet()) {
        rawArguments.put(object.getKey().toString(), object.getValue());
      }
    }
    // Runtime exceptions from the handler are caught too, so none of them propagates out of this
    // macro.
    try {
      return v3.b(handler.execute(functionName, rawArguments));
    } catch (Exception ex) {
      String message = ex.getMessage();
      String.valueOf(functionName).length();
      String.valueOf(message).length();
      int ignored = i1.a.a;
      return v3.e;
    }
  }

  @Override
  public final boolean a() {
    return false;
  }
}
