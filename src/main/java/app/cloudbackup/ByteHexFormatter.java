package app.cloudbackup;

import kotlin.jvm.functions.Function1;

import eu.bravemex.flightlog.MainActivity;

import java.util.Arrays;

/**
 * Formats one Byte as two lowercase hex digits, e.g. (byte) -1 becomes "ff".
 */
public final class ByteHexFormatter implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        // The value is wrapped in an array so String.format gets it as its single vararg.
        Object[] objArr = {(Byte) obj};
        int noFlags = MainActivity.noFlags;
        // Two lowercase hex digits per byte.
        return String.format("%02x", Arrays.copyOf(objArr, 1));
    }
}
