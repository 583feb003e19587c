/*
 * Serves the entries of a magazine kept on the device: each entry name resolves to a file under
 * the root folder, whose whole content is returned.
 */
package viva.reader.magazine.oldmag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import viva.reader.util.BytesUtil;

/**
 * Reads a downloaded magazine: the package entries are files under its folder.
 */
public class FileVMagReader extends VMagReader {
    private final File mRoot;

    public FileVMagReader(File root) {
        mRoot = root;
    }

    @Override
    public byte[] read(String name) throws IOException {
        File file = new File(mRoot, name);
        // A missing entry, or a name that is a folder, fails as FileNotFoundException, which Zine
        // handles as any other IOException.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        InputStream in = new FileInputStream(file);
        try {
            return BytesUtil.readBytes(in, (int) file.length());
        } finally {
            in.close();
        }
    }
}
