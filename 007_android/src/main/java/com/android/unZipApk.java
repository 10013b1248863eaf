/*
 * Walks an input folder tree for .apk files and, for each one, writes a repacked copy plus the
 * native libraries for one chosen ABI into an output folder. main parses options into static state
 * (arch, sv_dir), which unZipIt reads later, so parsing must finish before showFiles runs.
 * showFiles recurses, derives a display name from each archive's file name and hands the file to
 * unZipIt. unZipIt streams the entries, either extracting them or copying them into a new archive.
 */
package com.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class unZipApk {
    private final static String VERSION = "1.1.2";
    private final static String MASK = ".apk";
    /**
     * Set by main from -arm64 and read by unZipIt both for the lib/<arch> folder name and for the
     * entry prefix to match.
     */
    private static String arch = "arm";
    private static boolean sv_dir = false;

    public static void main(String[] args) {
        String in = null, out = null;
        // The first non-option argument becomes the input, and every later one overwrites out, so
        // "a b c" gives in=a and out=c.
        int argState = 1;
        boolean createFc = false;
        for (int i = 0; i < args.length; i++) {
            String current = args[i];
            if (!current.startsWith("-")) {
                if (argState == 1) {
                    in = current;
                    argState++;
                } else if (argState == 2) {
                    out = current;
                }
            } else if (current.equals("--version") || current.equals("-v")) {
                // usage never returns, so -v or -h ends parsing at once and ignores the later
                // arguments.
                usage(1);
            } else if (current.equals("--help") || current.equals("-h")) {
                usage(0);
            } else if (current.equals("--create") || current.equals("-c")) {
                createFc = true;
            } else if (current.equals("--arm") || current.equals("-arm")) {
                // "arm" is already the default architecture
            } else if (current.equals("--arm64") || current.equals("-arm64")) {
                arch = "arm64";
            } else if (current.equals("--save-directory") || current.equals("-s")) {
                sv_dir = true;
            } else {
                usage(2);
            }
        }
        try {
            File inputF = new File(in);
            if (!inputF.exists() && !inputF.isDirectory()) {
                System.err.println("input directory does not exist:\n " + inputF);
                System.exit(2);
            }
            File outF = new File(out);
            if (createFc) {
                outF.mkdirs();
            } else if (!outF.exists() && !outF.isDirectory()) {
                System.err.println("output directory does not exist:\n " + outF);
                System.exit(2);
            }
            showFiles(inputF, outF);
        } catch (Exception e) {
            System.err.println(e);
            usage(0);
        }
        System.out.println("Done");
    }

    private static void unZipIt(File zipFile, File outF, String fName) {
        byte[] buffer = new byte[4096];
        try {
            String outFolder;
            // The output folder is out/<fName>, or with -s out/<parent folder name>/<fName>; for
            // example input/games/com.foo.bar.apk gives out/games/Bar, with Bar.apk inside it and
            // the libraries in out/games/Bar/lib/arm.
            if (!sv_dir) {
                outFolder = modurl(outF.getPath(), fName);
            } else {
                String inParent = zipFile.getParent();
                String parentName = inParent.substring(inParent.lastIndexOf(File.separator) + 1);
                outFolder = modurl(outF.getPath(), parentName, fName);
            }
            String outStr = modurl(outFolder, "lib", arch);
            new File(outFolder).mkdirs();
            // A ZipInputStream hands on every entry, META-INF/MANIFEST.MF included.
            ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
            JarOutputStream out = new JarOutputStream(new FileOutputStream(outFolder + File.separator + fName + ".apk"));
            out.setLevel(Deflater.BEST_COMPRESSION);
            FileOutputStream fos = null;
            ZipEntry ze;
            File newFile;
            int len;
            while ((ze = zis.getNextEntry()) != null) {
                String eName = ze.getName();
                // native libraries of the chosen arch are extracted flat into lib/<arch>, everything
                // else is repacked; directory entries and other ABIs' libraries under lib/ are passed over
                if (eName.startsWith("lib/")) {
                    // With arm the prefix "lib/armeabi" matches both armeabi/ and armeabi-v7a/, so
                    // their libraries share one folder and a later entry with the same file name
                    // replaces an earlier one.
                    if (ze.isDirectory() || !eName.startsWith(arch.equals("arm64") ? "lib/arm64-v8a/" : "lib/armeabi")) continue;
                    // Only the file name after the last slash is kept, so the libraries land flat in
                    // lib/<arch>.
                    newFile = new File(outStr + File.separator + eName.substring(eName.lastIndexOf('/') + 1));
                    new File(outStr).mkdirs();
                    fos = new FileOutputStream(newFile);

                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                } else {
                    // Each copied entry is built from the name alone, so it is compressed with the
                    // level set above rather than taking the source entry's settings.
                    JarEntry entry = new JarEntry(eName);
                    out.putNextEntry(entry);
                    while ((len = zis.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                }
            }
            zis.closeEntry();
            zis.close();
            out.closeEntry();
            // Closing the jar stream writes the archive's central directory; until then the .apk
            // on disk is incomplete.
            out.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private static void showFiles(File folder, File outputF) {
        // listFiles returns null when the path is not a directory, so a plain file given as input
        // throws here and is handled by main's catch.
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                showFiles(file, outputF);
            } else {
                String str = file.getName();
                if (str.endsWith(MASK)) {
                    // Example: "com.foo.bar.apk" gives "com.foo.bar", then "bar", then "Bar";
                    // "game.apk" has no inner dot, so lastIndexOf gives -1 and the whole "game" is
                    // kept. A bare ".apk" leaves an empty string, and substring(0, 1) then throws.
                    String fNameWR = str.substring(0, str.lastIndexOf('.'));
                    String fName = fNameWR.substring(fNameWR.lastIndexOf('.') + 1);
                    fName = fName.substring(0, 1).toUpperCase() + fName.substring(1);

                    System.out.println(fName + ":\n unpacking...");
                    unZipIt(file, outputF, fName);
                }
            }
        }
    }

    /**
     * Joins the parts with the platform separator, so ("out", "lib", "arm") becomes out/lib/arm on
     * Unix.
     */
    private static String modurl(String... u) {
        String url = u[0];
        for (int i = 1; i < u.length; i++) {
            url += File.separator + u[i];
        }
        return url;
    }

    /**
     * Code 1 prints the version, 2 reports bad arguments on stderr, and any other code prints
     * help; every path exits with status 1.
     */
    private static void usage(int errno) {
        switch (errno) {
            case 1:
                System.out.println("unZipApk ver. " + VERSION);
                break;
            case 2:
                System.err.println("Invalid arguments");
                break;
            default:
                System.out.println("Usage: unzipapk <INPUT_FOLDER> <OUTPUT_FOLDER>\n"
                        + "options:\n -arm64 (--arm64) - if apps include an arm64 architecture\n -c (--create) - create an output directory if it does not exist\n -s (--save-directory) save struct f/s\n -h (--help) - help\n -v (--version) - version\n");
                break;
        }
        System.exit(1);
    }
}
