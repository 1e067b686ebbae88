// Stand-in for the logging facade's internal error report: writes the message and its cause to standard error.
package o.a.e;

public final class h {
    private h() {
    }

    public static void a(String message, Throwable cause) {
        System.err.println(message);
        System.err.println("Reported exception:");
        cause.printStackTrace();
    }
}
