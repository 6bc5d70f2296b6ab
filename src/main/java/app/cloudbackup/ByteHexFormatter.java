package app.cloudbackup;

import kotlin.jvm.functions.Function1;

/**
 * Formats one Byte as two lowercase hex digits, e.g. (byte) -1 becomes "ff".
 */
public final class ByteHexFormatter implements Function1<Byte, String> {
    @Override
    public final String invoke(Byte value) {
        // Two lowercase hex digits per byte.
        return String.format("%02x", value);
    }
}
