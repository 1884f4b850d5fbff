// Stand-in for the APK expansion zip reader (not served): opens an OBB zip, reads its central
// directory itself and hands out the AssetFileDescriptor of a stored (uncompressed) entry, which is
// what EngineJNIVideo plays its video from.
package f.d.a.f.a.a;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class c {
    private static final int END_SIGNATURE = 0x06054b50;
    private static final int ENTRY_SIGNATURE = 0x02014b50;
    private static final int END_SIZE = 22;

    private final File file;
    /** Stored entries by name: {offset of the data in the file, length}. */
    private final HashMap<String, long[]> stored = new HashMap<>();

    public c(String zipFileName) throws IOException {
        file = new File(zipFileName);
        try (RandomAccessFile zip = new RandomAccessFile(file, "r")) {
            // The end record sits in the last 22 bytes, or before a comment of up to 64 KiB.
            int tail = (int) Math.min(zip.length(), END_SIZE + 0xFFFF);
            ByteBuffer end = read(zip, zip.length() - tail, tail);
            int at = tail - END_SIZE;
            while (at >= 0 && end.getInt(at) != END_SIGNATURE) {
                at--;
            }
            if (at < 0) {
                throw new IOException("Not a zip file: " + zipFileName);
            }

            int count = end.getShort(at + 10) & 0xFFFF;
            ByteBuffer dir = read(zip, end.getInt(at + 16) & 0xFFFFFFFFL, end.getInt(at + 12));
            int pos = 0;
            for (int i = 0; i < count; i++) {
                if (dir.getInt(pos) != ENTRY_SIGNATURE) {
                    throw new IOException("Bad central directory: " + zipFileName);
                }
                int nameLength = dir.getShort(pos + 28) & 0xFFFF;
                String name = new String(dir.array(), pos + 46, nameLength, StandardCharsets.UTF_8);
                // Method 0 is stored; only those entries can be read through a file descriptor.
                if (dir.getShort(pos + 10) == 0) {
                    long header = dir.getInt(pos + 42) & 0xFFFFFFFFL;
                    ByteBuffer local = read(zip, header, 30);
                    long data = header + 30 + (local.getShort(26) & 0xFFFF) + (local.getShort(28) & 0xFFFF);
                    stored.put(name, new long[] { data, dir.getInt(pos + 20) & 0xFFFFFFFFL });
                }
                pos += 46 + nameLength + (dir.getShort(pos + 30) & 0xFFFF) + (dir.getShort(pos + 32) & 0xFFFF);
            }
        }
    }

    private static ByteBuffer read(RandomAccessFile zip, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        zip.seek(offset);
        zip.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The descriptor of the stored entry of that name, or null when there is none. */
    public AssetFileDescriptor c(String name) {
        long[] entry = stored.get(name);
        if (entry == null) {
            return null;
        }
        try {
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), entry[0], entry[1]);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
