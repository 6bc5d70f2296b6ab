/*
 * Builds one MainActivity and one LocalFolderProvider per instance and offers helpers that send
 * method-channel calls the way the Dart side does. treeUri points at the provider's root folder,
 * using the folder's absolute path as the tree's document id. send hands a call to the activity
 * and returns at once. call also runs the main looper and yields until the reply arrives or five
 * seconds pass. chooseFolder plays the picker's part, so later calls find a granted folder.
 */
package eu.bravemex.flightlog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;

import cloudstorage.LocalFolderProvider;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * The hosts' part for the tests and the example: Robolectric builds MainActivity, the documents provider
 * stand-in serves a folder, calls are sent as the Dart side sends them and the folder picker's result is
 * delivered to the activity.
 */
public final class FlightLogHost {
    /**
     * A channel name with no registered handler is answered notImplemented by the activity.
     */
    public static final String CLOUD = "com.example.flightlog/cloud_folder";
    public static final String STATISTICS = "com.example.flightlog/device_statistics";

    /**
     * setup() runs the activity through create, start and resume, so onCreate has run before any
     * call is sent.
     */
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final LocalFolderProvider provider;
    public final Uri treeUri;

    public FlightLogHost() {
        // DocumentsProvider refuses to attach unless the provider is exported, grants URI
        // permissions and requires MANAGE_DOCUMENTS for both reading and writing, so all four
        // fields are set.
        ProviderInfo info = new ProviderInfo();
        info.authority = LocalFolderProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = "android.permission.MANAGE_DOCUMENTS";
        // create(info) runs the provider's onCreate, which makes the root folder under the app's
        // cache directory.
        provider = Robolectric.buildContentProvider(LocalFolderProvider.class).create(info).get();
        treeUri = DocumentsContract.buildTreeDocumentUri(LocalFolderProvider.AUTHORITY, provider.root.getAbsolutePath());
    }

    /** Sends a call with its arguments given as key, value, ... and waits for the reply. */
    public Reply call(String channel, String method, Object... keysAndValues) {
        Reply reply = send(channel, method, keysAndValues);
        // Each round runs whatever is due on the main looper, then yields so that other threads
        // can finish a reply; the loop gives up after 5000 ms.
        for (long deadline = System.currentTimeMillis() + 5000; !reply.done && System.currentTimeMillis() < deadline; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // A call that never replies fails the test instead of hanging it.
        if (!reply.done) {
            throw new AssertionError("No reply to " + method);
        }
        return reply;
    }

    public Reply send(String channel, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Keys and values alternate, so ("name", "a.flb", "size", 3) gives {name=a.flb, size=3}.
        // An odd count throws ArrayIndexOutOfBoundsException, a non-String key throws
        // ClassCastException, and a repeated key keeps its later value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Reply reply = new Reply();
        // If the handler answers synchronously, the reply is already done when this returns.
        activity.send(channel, method, arguments, reply);
        return reply;
    }

    /** Sends chooseFolder and lets the picker answer with the provider's folder, read and write granted. */
    public Reply chooseFolder() {
        Reply reply = send(CLOUD, "chooseFolder");
        // Takes the picker intent the activity has just started; if none was started this throws a
        // NullPointerException.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker answers with treeUri, the same URI the channel replies with and persists.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(treeUri).addFlags(3));
        return reply;
    }

    /** A reply as the Dart side receives it. */
    public static final class Reply implements MethodChannel.Result {
        /**
         * Volatile because call's polling loop reads it while another thread may answer. Each
         * answer method writes done last, so the other fields are visible once done reads true.
         */
        public volatile boolean done;
        public Object result;
        public String code;
        public boolean notImplemented;
        /**
         * Text for toString, set by whichever answer came; it stays null before any.
         */
        private String text;

        @Override
        public void success(Object result) {
            this.result = result;
            // A byte array prints only its length, for example "success 3 bytes".
            text = "success " + (result instanceof byte[] ? ((byte[]) result).length + " bytes" : result);
            done = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            this.code = code;
            text = "error " + code + ": " + message;
            done = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            text = "notImplemented";
            done = true;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
