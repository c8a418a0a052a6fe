/*
 * Part of the stand-in for the app's remote hosts (see StandInServer): the files the static hosts
 * and web pages would serve, generated as plain placeholders: a small solid PNG (colour from the
 * file name) for images, a 1x1 GIF, an empty SWF movie, a second of silent AMR for voices, an empty
 * ZIP for the update APK, the gift list XML in the shape GiftXmlParser reads, and a minimal HTML
 * page titled after the path.
 */
package com.welvidor.standin.server;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Placeholders {
    private Placeholders() {
    }

    static final class File {
        final String type;
        final byte[] bytes;

        File(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    static File file(String host, String path, State state) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        switch (ext) {
            case "png":
            case "jpg":
            case "jpeg":
                // A .jpg or .jpeg path gets PNG bytes sent as image/png, not a JPEG, so only
                // callers that go by the content rather than the extension can decode it.
                return new File("image/png", png(32, 32, colour(path)));
            case "gif":
                return new File("image/gif", gif(colour(path)));
            case "swf":
                return new File("application/x-shockwave-flash", swf());
            case "amr":
                return new File("audio/amr", amr());
            case "apk":
            case "zip":
                // The update APK is an empty ZIP with no entries. It has no manifest or code, so
                // Android cannot install it as a real package.
                return new File("application/vnd.android.package-archive", emptyZip());
            case "xml":
                return new File("text/xml; charset=UTF-8", giftXml(state).getBytes(StandardCharsets.UTF_8));
            default:
                String title = name.isEmpty() ? host : name.replaceAll("\\.[a-z]+$", "");
                return html(title);
        }
    }

    static File html(String title) {
        String t = title.replace("&", "&amp;").replace("<", "&lt;");
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t
                + "</title></head><body><h1>" + t + "</h1></body></html>";
        return new File("text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** An RGB colour picked from the name, so different files look different. */
    private static int colour(String key) {
        int h = key.hashCode();
        return 0x404040 | (h & 0xbfbfbf);
    }

    static byte[] png(int w, int h, int rgb) {
        try {
            byte[] raw = new byte[h * (1 + w * 3)];
            for (int y = 0, p = 0; y < h; y++) {
                raw[p++] = 0;
                for (int x = 0; x < w; x++) {
                    raw[p++] = (byte) (rgb >> 16);
                    raw[p++] = (byte) (rgb >> 8);
                    raw[p++] = (byte) rgb;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) {
                z.write(buf, 0, deflater.deflate(buf));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** A 1x1 GIF89a of one colour. */
    private static byte[] gif(int rgb) {
        return new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, 0, 0, 0,
                ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, ';'};
    }

    /** An uncompressed SWF header with an empty stage, one frame and the End tag. */
    private static byte[] swf() {
        return new byte[] {'F', 'W', 'S', 10, 15, 0, 0, 0, 0, 0, 12, 1, 0, 0, 0};
    }

    /** An AMR-NB file (RFC 4867 storage format) of 50 NO_DATA frames: one second of silence. */
    private static byte[] amr() {
        byte[] b = new byte[6 + 50];
        System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 6);
        Arrays.fill(b, 6, b.length, (byte) 0x7c);
        return b;
    }

    /** A ZIP file with no entries (just the end-of-central-directory record). */
    private static byte[] emptyZip() {
        byte[] b = new byte[22];
        b[0] = 'P';
        b[1] = 'K';
        b[2] = 5;
        b[3] = 6;
        return b;
    }

    /** The gift list in the Atom-namespaced shape GiftXmlParser reads. */
    private static String giftXml(State state) {
        StringBuilder sb = new StringBuilder(
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<gift xmlns=\"http://www.w3.org/2005/Atom\">\n");
        for (JSONObject g : state.gifts.values()) {
            int category = g.optInt("categoryId");
            if (category < 1 || category > 5) {
                continue;
            }
            sb.append("    <entry id=\"").append(g.optInt("giftSn"))
                    .append("\" name=\"").append(g.optString("giftName").replace("\"", "&quot;"))
                    .append("\" price=\"").append(g.optInt("price"))
                    .append("\" type=\"").append(g.optInt("lotteryType"))
                    .append("\" categoryType=\"").append(category)
                    .append("\" giftType=\"").append(g.optInt("giftType")).append("\"/>\n");
        }
        return sb.append("</gift>\n").toString();
    }
}
