package de.quadato.common.types;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import de.quadato.common.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Every helper returns null on null input or on failure instead of throwing. Hex results are
 * lowercase.
 */
@SuppressWarnings("unused")
public class Md5 {

    /**
     * Computes the md5 hash for a byte array
     *
     * @param data the byte to be hashed
     * @return the resulting md5 hash
     */
    public static @Nullable byte[] ComputeHash(byte[] data) {
        if(data == null) {
            return null;
        }
        try {
            // A new digest is made per call because MessageDigest instances are not shared between
            // threads.
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            return algorithm.digest(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Computes the md5 hash for a string
     *
     * @param data the string to be hashed
     * @return the resulting md5 hash
     */
    public static @Nullable String GetHash(String data) {
        if(data == null) {
            return null;
        }
        byte[] array;
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            // UTF-8 encoding makes the hash independent of the platform default charset.
            array = algorithm.digest(data.getBytes("UTF-8"));
        } catch(NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        // Locale.ROOT keeps the lowercasing independent of the device locale.
        return StringUtil.GetHexString(array).toLowerCase(Locale.ROOT);
    }

    /**
     * Computes the md5 hash for a byte array
     *
     * @param data the byte to be hashed
     * @return the resulting md5 hash
     */
    public static @Nullable String GetHash(byte[] data) {
        if(data == null) {
            return null;
        }
        byte[] array;
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            array = algorithm.digest(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        return StringUtil.GetHexString(array).toLowerCase(Locale.ROOT);
    }

    /**
     * Computes the md5 hash for a file
     *
     * @param file the file to be hashed
     * @return the resulting md5 hash
     */
    @WorkerThread
    public static @Nullable String GetHash(File file) {
        if(file == null) {
            return null;
        }
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        try(FileInputStream fis = new FileInputStream(file)) {
            int read;

            // Reading in 1024-byte chunks avoids loading the whole file into memory.
            byte[] dataBytes = new byte[1024];

            while((read = fis.read(dataBytes)) != -1) {
                // Only the bytes actually read are hashed, because the last chunk is usually
                // partial.
                md.update(dataBytes, 0, read);
            }
            fis.close();
            byte[] md5bytes = md.digest();
            return StringUtil.GetHexString(md5bytes).toLowerCase(Locale.ROOT);
        } catch(IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Computes the md5 hash for an input stream
     *
     * @param stream the stream to be hashed
     * @return the resulting md5 hash
     */
    @WorkerThread
    public static @Nullable String GetHash(InputStream stream) {
        if(stream == null) {
            return null;
        }
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        try {
            int read;

            byte[] dataBytes = new byte[1024];

            // The stream is read to its end but not closed here; the caller keeps ownership of it.
            while((read = stream.read(dataBytes)) != -1) {
                md.update(dataBytes, 0, read);
            }
            byte[] md5bytes = md.digest();
            return StringUtil.GetHexString(md5bytes).toLowerCase(Locale.ROOT);
        } catch(IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
