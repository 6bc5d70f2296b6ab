// Stand-in for the Flutter engine's image decode target: the native handle the decoded size is reported to.
package common;

public final class DecodeTarget {
    public final long handle;

    public DecodeTarget(long handle) {
        this.handle = handle;
    }
}
