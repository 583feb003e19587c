package viva.reader.magazine.oldmag;

import java.io.IOException;

/**
 * Reads the entries of a magazine package by their relative name ("vmag.json", "p3.html",
 * "img/p3.jpg"), wherever the package lives.
 */
public abstract class VMagReader {

    public abstract byte[] read(String name) throws IOException;
}
