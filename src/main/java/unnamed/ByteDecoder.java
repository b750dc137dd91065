package unnamed;

/**
 * Would turn the scanner's hidden strings back into bytes for BleScanner.decrypt. That decoding is
 * not part of this build: decode always fails, so decrypt answers null.
 */
final class ByteDecoder {

    private ByteDecoder() {
    }

    static byte[] decode(String encoded) {
        throw new UnsupportedOperationException("hidden strings are not decoded in this build");
    }
}
