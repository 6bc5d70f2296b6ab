// Stand-in for the Flutter embedding's method channel reply, handed in by the Dart side.
package k1;

public interface j_2 {
    /** Success, with a result. */
    void d(Object result);

    /** Error, with a code, a message and details. */
    void a(String code, String message, Object details);

    /** The method is not implemented. */
    void b();
}
