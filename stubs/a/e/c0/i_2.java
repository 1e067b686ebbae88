// Stand-in for the Facebook SDK's dialog base: its automatic mode.
package a.e.c0;

public final class i_2 {
    public static final Object e_3 = new Object();

    private i_2() {
    }
}
