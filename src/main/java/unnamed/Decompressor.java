package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Expands the map (.m) and sprite (.an) resources, which are stored run-length packed.
 * The packed bytes are a series of blocks, each starting with a control byte c (0..255):
 * c below 128 is followed by c + 1 literal bytes that are copied as they are;
 * c of 128 or more is followed by one byte that is repeated c - 125 times (3 to 130).
 */
public class Decompressor {

    public static byte[] decompress(byte[] packed) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(packed.length * 2);
        int pos = 0;
        while (pos < packed.length) {
            int control = packed[pos++] & 0xff;
            if (control < 128) {
                out.write(packed, pos, control + 1);
                pos += control + 1;
            } else {
                byte value = packed[pos++];
                for (int i = control - 125; i > 0; i--) {
                    out.write(value);
                }
            }
        }
        return out.toByteArray();
    }
}
