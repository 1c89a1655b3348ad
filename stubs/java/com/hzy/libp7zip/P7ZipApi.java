// Stand-in for AndroidP7zip (com.hzy.libp7zip.P7ZipApi), written from this app's callers; not the library's code.
package com.hzy.libp7zip;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a 7z command line. Only extraction is known here:
 * {@code 7z x <archive> [-o<outdir>] [-aoa]} extracts a .7z archive with its folders into outdir
 * (the current directory without -o); -aoa overwrites files that exist, otherwise they are kept.
 * Arguments may be quoted with ' or ". The work is done by commons-compress.
 */
public class P7ZipApi {

    /** Exit codes, as 7z's. */
    private static final int EXIT_OK = 0;
    private static final int EXIT_FATAL = 2;
    private static final int EXIT_CMD_ERROR = 7;
    private static final int EXIT_MEMORY_ERROR = 8;

    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * Runs the command and returns its exit code: 0 done, 2 fatal error (archive missing, corrupt
     * or not writable out), 7 command line error, 8 out of memory.
     */
    public static int executeCommand(String command) {
        List<String> args = splitCommand(command);
        // args[0] is the program name, args[1] the command.
        if (args == null || args.size() < 3 || !"x".equals(args.get(1))) {
            return EXIT_CMD_ERROR;
        }
        String archive = null;
        String outDir = ".";
        boolean overwrite = false;
        for (int i = 2; i < args.size(); i++) {
            String arg = args.get(i);
            if (arg.startsWith("-o")) {
                outDir = arg.substring(2);
            } else if (arg.equals("-aoa")) {
                overwrite = true;
            } else if (arg.startsWith("-") || archive != null) {
                return EXIT_CMD_ERROR;
            } else {
                archive = arg;
            }
        }
        if (archive == null || outDir.isEmpty()) {
            return EXIT_CMD_ERROR;
        }
        File archiveFile = new File(archive);
        if (!archiveFile.isFile()) {
            return EXIT_FATAL;
        }
        try {
            extract(archiveFile, new File(outDir), overwrite);
            return EXIT_OK;
        } catch (IOException e) {
            return EXIT_FATAL;
        } catch (OutOfMemoryError e) {
            return EXIT_MEMORY_ERROR;
        }
    }

    private static void extract(File archive, File outDir, boolean overwrite) throws IOException {
        String outRoot = outDir.getCanonicalPath();
        String outPath = outRoot + File.separator;
        SevenZFile sevenZFile = new SevenZFile(archive);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            SevenZArchiveEntry entry;
            while ((entry = sevenZFile.getNextEntry()) != null) {
                if (entry.isAntiItem()) {
                    continue;
                }
                File target = new File(outDir, entry.getName());
                String targetPath = target.getCanonicalPath();
                if (!targetPath.startsWith(outPath) && !targetPath.equals(outRoot)) {
                    throw new IOException("entry outside the output folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("cannot create " + target);
                    }
                    continue;
                }
                if (target.exists() && !overwrite) {
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    if (entry.hasStream()) {
                        InputStream in = sevenZFile.getInputStream(entry);
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                } finally {
                    out.close();
                }
                if (entry.getHasLastModifiedDate()) {
                    target.setLastModified(entry.getLastModifiedDate().getTime());
                }
            }
        } finally {
            sevenZFile.close();
        }
    }

    /**
     * Splits a command line at blanks; text in '...' or "..." stays one argument, without the
     * quotes. Returns null for an unclosed quote.
     */
    private static List<String> splitCommand(String command) {
        if (command == null) {
            return null;
        }
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inArg = false;
        char quote = 0;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                inArg = true;
            } else if (Character.isWhitespace(c)) {
                if (inArg) {
                    args.add(current.toString());
                    current.setLength(0);
                    inArg = false;
                }
            } else {
                current.append(c);
                inArg = true;
            }
        }
        if (quote != 0) {
            return null;
        }
        if (inArg) {
            args.add(current.toString());
        }
        return args;
    }
}
