/*
 * Part of the stand-in backend (see StandInServer): packs the download archives on request from the
 * plain folders of stubs/server/data/ and generates the binary pieces that are not committed
 * (the vehicle version files, Link.bin, PNG pictures). Not the real service.
 */
package standin.server;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Packer {

    /** Fixed entry date, so that the same package always packs to the same bytes. */
    private static final Date ENTRY_DATE = new Date(1704067200000L); // 2024-01-01
    private static final Pattern LANG_FILE = Pattern.compile("^(?:Data_([A-Z]{2})\\..*|([A-Z]{2})\\.txt)$");

    private final Path data;

    Packer(Path data) {
        this.data = data;
    }

    /**
     * A vehicle package: the files of data/packages/CODE/ (which hold Diagnosis/SCAN/CODE/...) and
     * the generated version file Diagnosis/SCAN/CODE/LANG.txt (UTF-16, first line "V" + version),
     * which the app reads with FileUtils.readTxtFile. With a language, files of other languages
     * (Data_XX.*, XX.txt) are left out; with null, all languages are packed.
     */
    byte[] vehicle(String code, String version, String enname, List<String> languages, String lang) throws IOException {
        Map<String, byte[]> entries = folder(data.resolve("packages").resolve(code), lang);
        for (String l : languages) {
            if (lang == null || l.equals(lang)) {
                String name = "Diagnosis/SCAN/" + code + "/" + l + ".txt";
                if (!entries.containsKey(name)) {
                    entries.put(name, ("V" + version + "\r\n" + enname + "\r\n").getBytes(StandardCharsets.UTF_16));
                }
            }
        }
        return sevenZ(entries);
    }

    /**
     * A base-data package: the files of its folder (Diagnosis/Data/root_*.json ...), plus a
     * generated logo for every logoPath of a root_*.json menu file that the folder lacks
     * (the wiring-picture indexes root_*Picture_* name pictures of the file host instead).
     */
    byte[] baseData(String folder) throws IOException {
        Map<String, byte[]> entries = folder(data.resolve(folder), null);
        Map<String, byte[]> logos = new TreeMap<>();
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            String name = e.getKey();
            if (!name.matches("Diagnosis/Data/root_.*\\.json") || name.contains("Picture")) {
                continue;
            }
            JsonObject root = JsonParser.parseString(new String(e.getValue(), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement menu : root.getAsJsonArray("menu")) {
                for (JsonElement soft : menu.getAsJsonObject().getAsJsonArray("software")) {
                    JsonElement logo = soft.getAsJsonObject().get("logoPath");
                    if (logo != null && logo.getAsString().endsWith(".png")) {
                        String path = "Diagnosis/Data/" + logo.getAsString();
                        if (!entries.containsKey(path)) {
                            logos.put(path, png(logo.getAsString(), 96, 96, 0));
                        }
                    }
                }
            }
        }
        entries.putAll(logos);
        return sevenZ(entries);
    }

    /** A LINK firmware package: Diagnosis/Data/Link.bin, unpacked by the app into getPath(2). */
    byte[] firmware(String version, int firmwareVersion) throws IOException {
        Map<String, byte[]> entries = new TreeMap<>();
        entries.put("Diagnosis/Data/Link.bin", linkBin(version, firmwareVersion));
        return sevenZ(entries);
    }

    /** A wiring-picture chunk: Diagnosis/Menu/PIC/<file> for each picture. */
    byte[] pictures(List<String> files) throws IOException {
        Map<String, byte[]> entries = new TreeMap<>();
        for (String f : files) {
            entries.put("Diagnosis/Menu/PIC/" + f, wiringPicture(f));
        }
        return sevenZ(entries);
    }

    /**
     * A stand-in firmware image of 4096 bytes: a text header, the version as a little-endian
     * uint32 at offset 1024 (where ResetEcu reads it), then a fixed byte pattern.
     */
    static byte[] linkBin(String version, int firmwareVersion) {
        byte[] bin = new byte[4096];
        Arrays.fill(bin, 0, 1024, (byte) 0xFF);
        byte[] head = ("STAND-IN LINK FIRMWARE V" + version + "\n").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, bin, 0, head.length);
        for (int i = 0; i < 4; i++) {
            bin[1024 + i] = (byte) (firmwareVersion >>> (8 * i));
        }
        for (int i = 1028; i < bin.length; i++) {
            bin[i] = (byte) (i * 31 + 7);
        }
        return bin;
    }

    /** A wiring picture, 640x400 with a noisy background so that it is well over 10 KB. */
    static byte[] wiringPicture(String name) {
        return png(name, 640, 400, 6);
    }

    private Map<String, byte[]> folder(Path root, String lang) throws IOException {
        Map<String, byte[]> entries = new TreeMap<>();
        if (!Files.isDirectory(root)) {
            throw new IOException("no folder " + root);
        }
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                Matcher m = LANG_FILE.matcher(p.getFileName().toString());
                if (lang != null && m.matches()) {
                    String tag = m.group(1) != null ? m.group(1) : m.group(2);
                    if (!tag.equals(lang)) {
                        continue;
                    }
                }
                entries.put(root.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
            }
        }
        return entries;
    }

    static byte[] sevenZ(Map<String, byte[]> entries) throws IOException {
        SeekableInMemoryByteChannel channel = new SeekableInMemoryByteChannel();
        SevenZOutputFile out = new SevenZOutputFile(channel);
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName(e.getKey());
            entry.setDirectory(false);
            entry.setLastModifiedDate(ENTRY_DATE);
            out.putArchiveEntry(entry);
            out.write(e.getValue());
            out.closeArchiveEntry();
        }
        out.finish();
        byte[] bytes = Arrays.copyOf(channel.array(), (int) channel.size());
        out.close();
        return bytes;
    }

    /**
     * A plain RGB PNG drawn from the name: a light background (with per-pixel noise of the given
     * amplitude), a connector block on the left and coloured wires running to the right.
     */
    static byte[] png(String name, int w, int h, int noise) {
        long seed = name.hashCode() * 0x9E3779B97F4A7C15L + 1;
        byte[] raw = new byte[h * (1 + 3 * w)];
        int[][] colors = {{200, 30, 30}, {30, 120, 200}, {40, 160, 60}, {230, 180, 20}, {20, 20, 20}, {150, 60, 180}};
        int wires = 3 + (int) Math.floorMod(seed, 4L);
        for (int y = 0; y < h; y++) {
            int row = y * (1 + 3 * w);
            raw[row] = 0;
            for (int x = 0; x < w; x++) {
                seed ^= seed << 13;
                seed ^= seed >>> 7;
                seed ^= seed << 17;
                int n = noise == 0 ? 0 : (int) Math.floorMod(seed, (long) (2 * noise + 1)) - noise;
                int r = 235 + n;
                int g = 235 + n;
                int b = 228 + n;
                if (x > w / 10 && x < w / 4 && y > h / 6 && y < h - h / 6) {
                    r = 60; g = 60; b = 70; // connector block
                } else {
                    for (int i = 0; i < wires; i++) {
                        int wy = h / 6 + (i + 1) * (h - h / 3) / (wires + 1);
                        if (x >= w / 4 && x < w - w / 10 && Math.abs(y - wy) <= Math.max(1, h / 80)) {
                            int[] c = colors[(i + name.length()) % colors.length];
                            r = c[0]; g = c[1]; b = c[2];
                        }
                    }
                }
                raw[row + 1 + 3 * x] = (byte) r;
                raw[row + 2 + 3 * x] = (byte) g;
                raw[row + 3 + 3 * x] = (byte) b;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        ihdr[8] = 8;  // bit depth
        ihdr[9] = 2;  // colour type RGB
        chunk(out, "IHDR", ihdr);
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] len = new byte[4];
        putInt(len, 0, body.length);
        out.writeBytes(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.writeBytes(c);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
