// Stand-in for the GMS object-equality helper that app.util calls.
package c3;

public final class f_2 {
    public static boolean a(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
