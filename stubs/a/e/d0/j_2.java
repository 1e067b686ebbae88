// Stand-in for the Facebook SDK's login behaviour.
package a.e.d0;

public enum j_2 {
    NATIVE_WITH_FALLBACK
}
