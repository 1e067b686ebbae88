// Stand-in for the Facebook SDK's reason to flush app events.
package a.e.a0;

public enum t {
    EXPLICIT
}
