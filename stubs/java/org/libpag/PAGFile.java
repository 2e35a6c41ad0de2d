// Stand-in for libpag (native code, not loadable here): called members only. Holds the bytes of a
// .pag file from the assets.
package org.libpag;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PAGFile {
    private final String path;
    private final byte[] data;

    private PAGFile(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    /** Null when the asset is missing or empty, like the library. */
    public static PAGFile Load(AssetManager manager, String path) {
        try (InputStream in = manager.open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.size() == 0 ? null : new PAGFile(path, out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    public String path() {
        return path;
    }

    public int length() {
        return data.length;
    }
}
