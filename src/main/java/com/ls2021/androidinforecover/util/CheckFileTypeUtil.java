package com.ls2021.androidinforecover.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Tells a file's real type from its leading bytes, so files that lost their extension (for
 * example in a recycle folder) can still be matched.
 */
public class CheckFileTypeUtil {

    /**
     * The lower-case type name such as "jpg", "mp4" or "amr"; "" when the file is unknown,
     * too short or cannot be read. Never null and never throws.
     */
    public static String getFileType(String filePath) {
        byte[] b = new byte[16];
        int n = 0;
        try (InputStream in = new FileInputStream(filePath)) {
            int r;
            while (n < b.length && (r = in.read(b, n, b.length - n)) > 0) {
                n += r;
            }
        } catch (Exception e) {
            return "";
        }
        return getType(b, n);
    }

    private static String getType(byte[] b, int n) {
        String head = new String(b, 0, n, StandardCharsets.ISO_8859_1);
        // 图片
        if (n >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) return "jpg";
        if (head.startsWith("\u0089PNG")) return "png";
        if (head.startsWith("GIF8")) return "gif";
        if (head.startsWith("II*\u0000") || head.startsWith("MM\u0000*")) return "tif";
        if (n >= 12 && head.startsWith("RIFF")) {
            String form = head.substring(8, 12);
            if ("WEBP".equals(form)) return "webp";
            if ("WAVE".equals(form)) return "wav";
            if ("AVI ".equals(form)) return "avi";
            return "";
        }
        // "BM" is a bmp only when its reserved bytes 6-9 are zero, so a text starting "BMW" is not.
        if (n >= 10 && head.startsWith("BM") && b[6] == 0 && b[7] == 0 && b[8] == 0 && b[9] == 0) return "bmp";
        // 视频
        if (n >= 12 && "ftyp".equals(head.substring(4, 8))) {
            String brand = head.substring(8, 12);
            if (brand.startsWith("3g")) return "3gp";
            if ("qt  ".equals(brand)) return "mov";
            if (brand.startsWith("M4A")) return "m4a";
            return "mp4";
        }
        if (n >= 8 && ("moov".equals(head.substring(4, 8)) || "mdat".equals(head.substring(4, 8))
                || "wide".equals(head.substring(4, 8)))) return "mov";
        if (n >= 4 && (b[0] & 0xff) == 0x30 && (b[1] & 0xff) == 0x26 && (b[2] & 0xff) == 0xb2 && (b[3] & 0xff) == 0x75) return "wmv";
        if (head.startsWith("FLV")) return "flv";
        if (head.startsWith(".RMF")) return "rmvb";
        // 音频; WeChat voice notes are SILK data saved as .amr
        if (head.startsWith("#!AMR") || head.startsWith("\u0002#!SILK") || head.startsWith("#!SILK")) return "amr";
        if (head.startsWith("OggS")) return "ogg";
        if (head.startsWith("ID3")) return "mp3";
        if (head.startsWith("ADIF")) return "aac";
        if (n >= 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xe0) == 0xe0) {
            // Frame sync: layer bits 00 mark an ADTS (AAC) header and 01 MPEG Layer III; any other
            // layer (as in a UTF-16 text's FF FE) names none.
            int layer = b[1] & 0x06;
            return layer == 0 ? "aac" : layer == 2 ? "mp3" : "";
        }
        // 文档; the OLE header shared by doc, xls and ppt names no one type
        if (head.startsWith("%PDF")) return "pdf";
        if (head.startsWith("PK\u0003\u0004")) return "zip";
        if (head.startsWith("Rar!")) return "rar";
        return "";
    }
}
