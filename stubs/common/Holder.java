// Stand-in for androidx.profileinstaller's profile writer: holds the callback that results go to.
package common;

public final class Holder {
    public Object callback;
}
