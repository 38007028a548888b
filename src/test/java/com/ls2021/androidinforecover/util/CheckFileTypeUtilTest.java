package com.ls2021.androidinforecover.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The leading-bytes rule that finds files without an extension in recycle folders (J4). */
public class CheckFileTypeUtilTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String typeOf(String head) throws Exception {
        File f = dir.newFile();
        Files.write(f.toPath(), head.getBytes(StandardCharsets.ISO_8859_1));
        return CheckFileTypeUtil.getFileType(f.getPath());
    }

    @Test
    public void tellsEachKindTheScannerComparesFromItsLeadingBytes() throws Exception {
        String[][] cases = {
                {"\0\0\0\u0018ftypisom\0\0\2\0", "mp4"}, {"\0\0\0\u0014ftyp3gp4\0\0\0\0", "3gp"},
                {"\0\0\0\u0014ftypqt  \0\0\2\0", "mov"}, {"\0\0\0\u0020ftypM4A \0\0\0\0", "m4a"},
                {"RIFF\u0010\0\0\0AVI LIST", "avi"}, {"RIFF\u0010\0\0\0WAVEfmt ", "wav"},
                {"RIFF\u0010\0\0\0WEBPVP8 ", "webp"}, {"\u0030\u0026\u00b2\u0075\u008e\u0066\u00cf\u0011", "wmv"},
                {"FLV\u0001\u0005\0\0\0", "flv"}, {".RMF\0\0\0\u0012", "rmvb"},
                {"ID3\u0003\0\0\0\0", "mp3"}, {"\u00ff\u00fb\u0090\u0064", "mp3"},
                {"#!AMR\n", "amr"}, {"\u0002#!SILK_V3", "amr"}, {"\u00ff\u00f1\u0050\u0080", "aac"},
                {"OggS\0\u0002\0\0", "ogg"}, {"\u00ff\u00d8\u00ff\u00e0\0\u0010JFIF", "jpg"},
                {"\u0089PNG\r\n\u001a\n", "png"}, {"BMF\0\0\0\0\0\0\0>\0", "bmp"}, {"GIF89a", "gif"},
                {"II*\0\u0008\0\0\0", "tif"}, {"MM\0*\0\0\0\u0008", "tif"},
                {"%PDF-1.4\n", "pdf"}, {"PK\u0003\u0004\u0014\0\0\0", "zip"}, {"Rar!\u001a\u0007\0", "rar"},
        };
        for (String[] c : cases) {
            assertEquals(c[1], typeOf(c[0]));
        }
    }

    @Test
    public void unknownShortEmptyOrUnreadableGivesEmptyWithoutThrowing() throws Exception {
        assertEquals("", typeOf("hello, plain text"));
        // A UTF-16 text (FF FE), a text starting "BMW" and the OLE header of doc, xls and ppt.
        assertEquals("", typeOf("\u00ff\u00feh\0i\0"));
        assertEquals("", typeOf("BMW 320i, 2019"));
        assertEquals("", typeOf("\u00d0\u00cf\u0011\u00e0\u00a1\u00b1\u001a\u00e1"));
        assertEquals("", typeOf("RIFF"));
        assertEquals("", typeOf("G"));
        assertEquals("", typeOf(""));
        assertEquals("", CheckFileTypeUtil.getFileType(new File(dir.getRoot(), "missing").getPath()));
        assertEquals("", CheckFileTypeUtil.getFileType(dir.getRoot().getPath()));
        assertEquals("", CheckFileTypeUtil.getFileType(null));
    }
}
