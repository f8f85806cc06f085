package com.galridex.reader.utility;

import android.content.Context;
import android.util.Base64;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import storage.StorageDocument;
import utils.AppUtils;

/**
 * Reads a downloaded course: its folder holds each item (a file named by the item id, and the
 * item's resources in a folder of that name), encrypted with AES/CBC/PKCS5Padding under the
 * course's key, which the download saved in the folder's ".key" file (key and IV in Base64, one
 * a line).
 */
public final class CourseDecryptManager {

    private interface Folder {
        InputStream open(String relativePath) throws IOException;
    }

    private final String courseId;
    private final Folder folder;

    private CourseDecryptManager(String courseId, Folder folder) {
        this.courseId = courseId;
        this.folder = folder;
    }

    public static CourseDecryptManager fromPath(String courseId, String path) {
        String dir = path.startsWith("file://") ? path.substring("file://".length()) : path;
        return new CourseDecryptManager(courseId, name -> new FileInputStream(new File(dir, name)));
    }

    public static CourseDecryptManager fromDocument(Context context, String courseId, StorageDocument courseDir) {
        return new CourseDecryptManager(courseId, name -> {
            StorageDocument d = courseDir;
            for (String part : name.split("/")) {
                d = d == null ? null : d.findFile(part);
            }
            if (d == null) throw new FileNotFoundException(name);
            return context.getContentResolver().openInputStream(d.getUri());
        });
    }

    private byte[] decrypt(String relativePath) throws IOException, NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        String[] keyLines;
        try (InputStream in = folder.open(".key")) {
            keyLines = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().split("\\s+");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(keyLines[0], Base64.DEFAULT), "AES"),
                new IvParameterSpec(Base64.decode(keyLines[1], Base64.DEFAULT)));
        try (InputStream in = folder.open(relativePath)) {
            return cipher.doFinal(in.readAllBytes());
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("Cannot decrypt " + relativePath + " of course " + courseId, e);
        }
    }

    /** The item's content (JSON text). */
    public String decryptItem(String itemId) throws IOException, NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        return new String(decrypt(itemId), StandardCharsets.UTF_8);
    }

    /** One of the item's resources (image, stylesheet...) for the web view. */
    public WebResourceResponse getResource(String url, String itemId, String fileName) throws IOException,
            NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        return new WebResourceResponse(AppUtils.getMimeType(url), "UTF-8",
                new ByteArrayInputStream(decrypt(itemId + "/" + fileName)));
    }

    /** The downloaded course's table of contents (the "toc" file: the course JSON as courses/{id}/get gives it). */
    public String readToc(String courseId) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException {
        try {
            return new String(decrypt("toc"), StandardCharsets.UTF_8);
        } catch (InvalidAlgorithmParameterException e) {
            throw new IOException("Bad key file of course " + courseId, e);
        }
    }

    /** Nothing is held between screens: each manager reads the key file when it decrypts. */
    public static void release(Context context) {
    }

    /**
     * A downloaded video (the file named by the item id in the course folder), decrypted into the
     * app's cache for the player; null when it cannot be read.
     */
    public android.net.Uri getDecryptedVideoUri(String itemId) {
        try {
            java.io.File out = new java.io.File(com.galridex.applicationlevel.ApplicationLevel.getInstance().getCacheDir(),
                    "video-" + courseId + "-" + itemId + ".mp4");
            java.nio.file.Files.write(out.toPath(), decrypt(itemId));
            return android.net.Uri.fromFile(out);
        } catch (Exception e) {
            return null;
        }
    }

    /** The open course's manager when a player shares one (null: each builds its own). */
    public static CourseDecryptManager instance;
}
