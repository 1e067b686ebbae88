// Stand-in for the Facebook SDK's argument check.
package a.e.c0;

public final class n0 {
    private n0() {
    }

    public static void a(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }
}
