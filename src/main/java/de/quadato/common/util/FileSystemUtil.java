/*
 * Resolves one folder per storage kind when the class loads, then offers file helpers built on
 * those folders: it can create, copy and move files into them, read or append whole byte arrays,
 * list or delete files by name and date, and check existence or free space. Before Android Q the
 * kinds map to real directories that are probed for access, with the results and fallbacks
 * recorded in Directories and IsDirValid. From Q on, files for the four public kinds are written
 * locally first and then published into the MediaStore. IntelliFile carries that two-stage life:
 * its path, name, length and stream methods answer from the local file until a save records either
 * a copied target file or a MediaStore Uri, and from then on they answer from that.
 * IntelliOutputStream ties the two stages together by publishing the file when it is closed on Q
 * and later.
 */
package de.quadato.common.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringDef;
import androidx.core.content.ContentResolverCompat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.ParametrizedRunnable;
import de.quadato.common.threading.StoppableThread;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Every member is static apart from the two private GetFilesInDirectory overloads. The Directories
 * and IsDirValid arrays, filled once by the static block below, are the shared state that the
 * Get*Dir getters, Combine and GetDirectory read.
 */
@Keep
public final class FileSystemUtil {
    /**
     * Source-retained, so the constraint exists only for lint. MOVIES to DOWNLOADS (1 to 5) double
     * as indexes into the six-slot Directories and IsDirValid arrays, where slot 0 is the private
     * ROOT. CACHE is -1, so it is always resolved through GetCacheDir or GetCacheDirectory, never
     * through the arrays.
     */
    @Keep
    @Retention( RetentionPolicy.SOURCE )
    @IntDef( { CACHE, MOVIES, PICTURES, TEMP, DOCUMENTS, DOWNLOADS } )
    public @interface Directory {
    }

    /**
     * On a MediaStore entry these strings are passed to openFileDescriptor unchanged; on a local
     * file getParcelFileDescriptor maps them to ParcelFileDescriptor mode bits instead.
     */
    @Keep
    @Retention( RetentionPolicy.SOURCE )
    @StringDef( { READ, WRITE, READWRITE } )
    public @interface FileOpenMode {
    }

    /**
     * For MediaStore entries the letter is appended to the open mode, so WRITE with APPEND becomes
     * "wa" and WRITE with TRUNCATE becomes "wt".
     */
    @Keep
    @Retention( RetentionPolicy.SOURCE )
    @StringDef( { APPEND, TRUNCATE } )
    public @interface FileAccess {
    }

    /**
     * A FileOutputStream for an IntelliFile that has not been published yet; closing it is the
     * trigger that moves the finished file into the MediaStore on Q and later.
     */
    public static class IntelliOutputStream
            extends FileOutputStream
            implements AutoCloseable {

        /**
         * Kept so that close can still reach the file after the bytes are flushed.
         */
        public final IntelliFile file;

        public IntelliOutputStream( IntelliFile file, boolean append ) throws FileNotFoundException {
            // FileOutputStream takes its path from getPath, which IntelliFile overrides. At both
            // calls in openWrite neither a target copy nor a Uri is recorded, so the local path is
            // the one opened.
            super( file, append );
            this.file = file;
        }

        @Override
        public void close() throws IOException {
            // The finally block runs the publish step even if closing the descriptor throws, and
            // the close exception still propagates afterwards.
            try {
                super.close();
            } finally {
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                    IntelliFile file = this.file;
                    // storeInMediaLibrary does nothing unless the file has a target name and no
                    // Uri yet, so closing a temp file created with a null target name publishes
                    // nothing.
                    Async.EnsureAsync( file::storeInMediaLibrary );
                }
            }
        }
    }

    /**
     * A File whose answers change with its stage. It starts as a plain local file. Before Q,
     * saveFileAs may record a copied targetFile; from Q on, PersistRunnable may record a
     * MediaStore Uri. Each overridden method checks targetFile first, then the Uri, and only then
     * falls back to the local path inherited from File.
     */
    public static class IntelliFile
            extends File {

        /**
         * Resolved from the application context when IntelliFile is first initialised, so
         * ApplicationContextProvider must already hold a context by then. PersistRunnable.run and
         * getParcelFileDescriptor share this resolver.
         */
        public static final ContentResolver contentResolver = ApplicationContextProvider.GetContext().getContentResolver();
        // Old "TMP_" copies are deleted before this class makes its first one, never a live one.
        static {
            AsyncCleanUpTempFiles();
        }
        /**
         * The local length, captured right after publishing, so that length() still answers once
         * the local file is gone.
         */
        private Long persistedFileLength;
        /**
         * Holds the target name as it was at publishing time; getName returns it instead of the
         * local "TMP_" name.
         */
        private String persistedFileName;
        /**
         * Volatile because PersistRunnable writes it on its own thread and callers read it after
         * the join. A non-null value is what marks the file as published.
         */
        private volatile Uri persistedFileUri;
        /**
         * A Directory constant fixed at construction; it selects both the local folder and the
         * MediaStore collection.
         */
        private final int targetDirectory;
        /**
         * Set only by the pre-Q branch of saveFileAs, and only after the copy is seen on disk.
         */
        private File targetFile;
        /**
         * Null means the file is not meant to be copied or published; the pre-Q copy and
         * storeInMediaLibrary both skip such files.
         */
        private String targetFilename;

        /**
         * The file lives directly under the kind's folder. On Q, GetDirectory returns null for
         * every kind except CACHE, and a null parent makes File use path exactly as given. The
         * target name stays null, so this file is never copied or published.
         */
        public IntelliFile( int directory, String path ) {
            super( GetDirectory( directory ), path );
            this.targetFilename = null;
            this.targetDirectory = directory;
        }

        /**
         * Wraps an existing file in place, and its own name becomes the target name; a wrapped
         * "clip.mp4" would be saved as "clip.mp4".
         */
        public IntelliFile( int directory, @NonNull File file ) {
            super( file.getAbsolutePath() );
            this.targetFilename = file.getName();
            this.targetDirectory = directory;
        }

        /**
         * Same as the constructor above, except that the file is saved under targetFilename, which
         * can differ from the local name.
         */
        public IntelliFile( int directory, @NonNull File file, @NonNull String targetFilename ) {
            super( file.getAbsolutePath() );
            this.targetFilename = targetFilename;
            this.targetDirectory = directory;
        }

        @NonNull
        public static IntelliFile createFileInDirectory( int directory, String filename ) {
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
                return new IntelliFile( directory, filename );
            }
            //first store the file in app storage
            File tmpFile = ApplicationContextProvider.GetContext().getFileStreamPath( "TMP_" + UUID.randomUUID().toString() );
            return new IntelliFile( directory, tmpFile, filename );
        }

        @NonNull
        public static IntelliFile createTempFile( String filename ) {
            // The target name stays null, so a temp file is neither copied nor published.
            return new IntelliFile( TEMP, filename );
        }

        /**
         * Keeps whatever target name the file already has.
         */
        public static boolean saveFile( @NonNull IntelliFile file ) {
            return saveFileAs( file, null );
        }

        /**
         * Before Q, the local file is copied to targetFilename in the target directory. Without a target
         * name no copy happens, and the result depends on targetFile only. On Q and later, the
         * file is published to the MediaStore on a separate thread, and this call waits for it.
         */
        public static boolean saveFileAs( @NonNull IntelliFile file, @Nullable String filename ) {
            // A null filename leaves the target name from the constructor untouched.
            if( filename != null ) {
                file.targetFilename = MiscUtil.GetValueOrDefault( filename, file.getName() );
            }
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && file.targetFilename != null ) {
                try {
                    // The copy is named targetFilename inside the kind's folder; MOVIES with
                    // "clip.mp4" yields clip.mp4 under the path GetMoviesDir returns.
                    File outputFile = new File( GetDirectory( file.targetDirectory ), file.targetFilename );
                    // The output is opened first. If the input then fails to open, the output is
                    // closed and the exception is rethrown to the outer catch, which leaves
                    // targetFile unset, so the result is false unless an earlier save set it.
                    FileOutputStream fos = new FileOutputStream( outputFile );
                    FileInputStream fis;
                    try {
                        fis = new FileInputStream( file );
                    } catch( IOException e ) {
                        closeQuietly( fos );
                        throw e;
                    }
                    IOException ex = null;
                    try {
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        byte[] buf = new byte[8192];
                        int count;
                        while( ( count = fis.read( buf ) ) > 0 ) {
                            fos.write( buf, 0, count );
                        }
                        // Closing explicitly inside the try lets a failed flush on close count as
                        // a copy failure. The quiet closes in finally then cover the paths where
                        // an exception skipped these calls.
                        fos.close();
                        fis.close();
                    } catch( IOException e ) {
                        ex = e;
                    } finally {
                        closeQuietly( fos );
                        closeQuietly( fis );
                    }
                    // Rethrown only after both streams are closed, so the outer catch logs it and
                    // targetFile keeps its previous value.
                    if( ex != null ) {
                        throw ex;
                    }
                    // From here on, every overridden method answers from this copy.
                    if( outputFile.exists() ) {
                        file.targetFile = outputFile;
                    }
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            } else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ){
                if( PersistRunnable.persistOnThread( file ) ) {
                    Log.i( TAG, "Successfully stored in MediaLibrary:" + file.getName() );
                    return true;
                } else {
                    Log.w( TAG, "Unable to store in MediaLibrary: " + file.getName() );
                    return false;
                }
            }
            // Reached only before Q. With no target name nothing was copied, so the result rests
            // on a copy recorded by an earlier save.
            return file.targetFile != null && file.targetFile.exists();
        }

        @Override
        public boolean exists() {
            if( targetFile != null ) {
                return targetFile.exists();
            } else if( persistedFileUri != null ) {
                return true;
            } else {
                return super.exists();
            }
        }

        @NonNull
        @Override
        public File getAbsoluteFile() {
            if( targetFile != null ) {
                return targetFile.getAbsoluteFile();
            } else if( persistedFileUri != null ) {
                throw new IllegalStateException();
            } else {
                return super.getAbsoluteFile();
            }
        }

        @Override
        @NonNull
        public String getAbsolutePath() {
            if( targetFile != null ) {
                return targetFile.getAbsolutePath();
            } else if( persistedFileUri != null ) {
                return persistedFileUri.getPath();
            }
            return super.getAbsolutePath();
        }

        @Override
        @NonNull
        public File getCanonicalFile() throws IOException {
            if( targetFile != null ) {
                return targetFile.getCanonicalFile();
            } else if( persistedFileUri != null ) {
                throw new IllegalStateException();
            } else {
                return super.getCanonicalFile();
            }
        }

        @Override
        @NonNull
        public String getCanonicalPath() throws IOException {
            if( targetFile != null ) {
                return targetFile.getCanonicalPath();
            } else if( persistedFileUri != null ) {
                throw new IllegalStateException();
            } else {
                return super.getCanonicalPath();
            }
        }

        @Override
        @NonNull
        public String getName() {
            if( targetFile != null ) {
                return targetFile.getName();
            } else if( persistedFileUri != null && persistedFileName != null ) {
                return persistedFileName;
            } else {
                return super.getName();
            }
        }

        @Nullable
        public ParcelFileDescriptor getParcelFileDescriptor( @FileOpenMode @Nullable String mode, @FileAccess @Nullable String access ) {
            // Opens the MediaStore entry through the content resolver. The mode string is the mode,
            // READ when null, followed by the access letter if any. A FileNotFoundException is
            // logged and yields null.
            if( persistedFileUri != null ) {
                try {
                    return contentResolver.openFileDescriptor( persistedFileUri, MiscUtil.GetValueOrDefault( mode, READ ) + ( access != null ? access : "" ) );
                } catch( FileNotFoundException e ) {
                    e.printStackTrace();
                }
            } else {
                // An unrecognised mode string keeps MODE_CREATE alone.
                int m = ParcelFileDescriptor.MODE_CREATE;
                switch( MiscUtil.GetValueOrDefault( mode, READ ) ) {
                    case READ:
                        // Every mapped mode includes MODE_CREATE, so even READ creates a missing
                        // local file as an empty one.
                        m = ParcelFileDescriptor.MODE_READ_ONLY | ParcelFileDescriptor.MODE_CREATE;
                        break;
                    case WRITE:
                        m = ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE;
                        break;
                    case READWRITE:
                        m = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
                        break;
                }
                // Access flags are added only when the mode bits overlap MODE_WRITE_ONLY. Any
                // access value other than APPEND or TRUNCATE throws IllegalArgumentException.
                if( access != null && ( m & ParcelFileDescriptor.MODE_WRITE_ONLY ) != 0 ) {
                    switch( access ) {
                        case APPEND:
                            m |= ParcelFileDescriptor.MODE_APPEND;
                            break;
                        case TRUNCATE:
                            m |= ParcelFileDescriptor.MODE_TRUNCATE;
                            break;
                        default:
                            throw new IllegalArgumentException( "Invalid mode." );
                    }
                }
                // Opens this file. Failures are printed and lead to the null return below.
                try {
                    return ParcelFileDescriptor.open( this, m );
                } catch( FileNotFoundException e ) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        @Nullable
        public String getParent() {
            if( targetFile != null ) {
                return targetFile.getParent();
            } else if( persistedFileUri != null ) {
                File file = GetDirectory( targetDirectory );
                return file != null ? file.getAbsolutePath() : null;
            } else {
                return super.getParent();
            }
        }

        @Override
        @NonNull
        public String getPath() {
            if( targetFile != null ) {
                return targetFile.getPath();
            } else if( persistedFileUri != null ) {
                return persistedFileUri.toString();
            } else {
                return super.getPath();
            }
        }

        @Override
        public long length() {
            if( targetFile != null ) {
                return targetFile.length();
            } else if( persistedFileUri != null && persistedFileLength != null ) {
                return persistedFileLength;
            } else {
                return super.length();
            }
        }

        @NonNull
        public FileInputStream openRead() throws FileNotFoundException {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                if( persistedFileUri == null ) {
                    return new FileInputStream( this );
                }
                final ParcelFileDescriptor pfd = getParcelFileDescriptor( READ, null );
                if( pfd != null ) {
                    return new ParcelFileDescriptor.AutoCloseInputStream( pfd );
                }
            }
            // Before Q, a recorded copy is read in preference to the local file.
            return targetFile != null ? new FileInputStream( targetFile ) : new FileInputStream( this );
        }

        @NonNull
        public FileOutputStream openWrite() throws FileNotFoundException {
            // Truncates rather than appends.
            return openWrite( false );
        }

        @NonNull
        public FileOutputStream openWrite( boolean append ) throws FileNotFoundException {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                if( persistedFileUri == null ) {
                    return new IntelliOutputStream( this, append );
                }
                final ParcelFileDescriptor pfd = getParcelFileDescriptor( WRITE, append ? APPEND : TRUNCATE );
                if( pfd != null ) {
                    return new ParcelFileDescriptor.AutoCloseOutputStream( pfd );
                }
            }
            // Before Q, an existing copy is written directly. Otherwise the IntelliOutputStream's
            // publish step stays inert, because its close checks for Q.
            return targetFile != null ? new FileOutputStream( targetFile, append ) : new IntelliOutputStream( this, append );
        }

        @Override
        @NonNull
        public String toString() {
            // Always shows the inherited local path. The combined target path is added only once a
            // Uri is set, and Combine throws IllegalArgumentException if that folder or name is
            // blank.
            return "IntelliFile: " + super.getAbsolutePath() + ( persistedFileUri != null ? " (" + Combine( targetDirectory, targetFilename ) + ")" : "" );
        }

        @RequiresApi( Build.VERSION_CODES.Q )
        public final void storeInMediaLibrary() {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && targetFilename != null && persistedFileUri == null ) {
                if( PersistRunnable.persistInline( this ) ) {
                    Log.i( TAG, "Successfully stored in MediaLibrary: " + getName() );
                } else {
                    Log.w( TAG, "Unable to store in MediaLibrary: " + getName() );
                }
            }
        }

        @TargetApi( Build.VERSION_CODES.Q )
        @Nullable
        public final FileDescriptor getFileDescriptor( @FileOpenMode @Nullable String mode, @FileAccess @Nullable String access ) {
            if( persistedFileUri != null ) {
                final ParcelFileDescriptor pfd = getParcelFileDescriptor( mode, access );
                if( pfd != null ) {
                    return pfd.getFileDescriptor();
                }
            }
            return null;
        }

        @TargetApi( Build.VERSION_CODES.Q )
        public static ContentValues buildContentValues(@NonNull File srcFile, @Directory int directory, @NonNull String filename) {
            ContentValues contentValues = null;
            // Movies and pictures take their DISPLAY_NAME from this value, while documents and
            // downloads use the full filename. Only MOVIES sets ALBUM.
            String name = StringUtil.BeforeLast( filename, "." );
            if( directory == MOVIES ) {
                try {
                    contentValues = new ContentValues();
                    contentValues.put( MediaStore.MediaColumns.RELATIVE_PATH, MOVIESFOLDER );
                    contentValues.put( MediaStore.MediaColumns.DISPLAY_NAME, name );
                    contentValues.put( MediaStore.MediaColumns.TITLE, filename );
                    contentValues.put( MediaStore.MediaColumns.ALBUM, APPNAME );
                    String mimeType = guessMimeType( srcFile, filename );
                    contentValues.put( MediaStore.MediaColumns.MIME_TYPE, mimeType );
                    // DATE_ADDED is stored in seconds, while DATE_TAKEN gets milliseconds; a clock
                    // reading of 5000 ms gives 5 and 5000.
                    contentValues.put( MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000L );
                    contentValues.put( MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis() );
                    contentValues.put( MediaStore.MediaColumns.IS_PENDING, 1 );
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            } else if( directory == PICTURES ) {
                try {
                    contentValues = new ContentValues();
                    contentValues.put( MediaStore.MediaColumns.RELATIVE_PATH, PICTURESFOLDER );
                    contentValues.put( MediaStore.MediaColumns.DISPLAY_NAME, name );
                    contentValues.put( MediaStore.MediaColumns.TITLE, filename );
                    String mimeType = guessMimeType( srcFile, filename );
                    contentValues.put( MediaStore.MediaColumns.MIME_TYPE, mimeType );
                    contentValues.put( MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000L );
                    contentValues.put( MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis() );
                    contentValues.put( MediaStore.MediaColumns.IS_PENDING, 1 );
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            } else if( directory == DOCUMENTS ) {
                try {
                    contentValues = new ContentValues();
                    contentValues.put( MediaStore.MediaColumns.RELATIVE_PATH, DOCUMENTSFOLDER );
                    contentValues.put( MediaStore.MediaColumns.DISPLAY_NAME, filename );
                    contentValues.put( MediaStore.MediaColumns.TITLE, filename );
                    String mimeType = guessMimeType( srcFile, filename );
                    contentValues.put( MediaStore.MediaColumns.MIME_TYPE, mimeType );
                    contentValues.put( MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000L );
                    contentValues.put( MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis() );
                    contentValues.put( MediaStore.MediaColumns.IS_PENDING, 1 );
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            } else if( directory == DOWNLOADS ) {
                try {
                    contentValues = new ContentValues();
                    contentValues.put( MediaStore.MediaColumns.RELATIVE_PATH, DOWNLOADSFOLDER );
                    contentValues.put( MediaStore.MediaColumns.DISPLAY_NAME, filename );
                    contentValues.put( MediaStore.MediaColumns.TITLE, filename );
                    String mimeType = guessMimeType( srcFile, filename );
                    contentValues.put( MediaStore.MediaColumns.MIME_TYPE, mimeType );
                    contentValues.put( MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000L );
                    contentValues.put( MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis() );
                    contentValues.put( MediaStore.MediaColumns.IS_PENDING, 1 );
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
                        // Written by its raw column name, and only from Android R on.
                        contentValues.put( "is_download", 1 );
                    }
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            }
            return contentValues;
        }

        /**
         * Ignores null and swallows any Throwable from close, so cleanup never masks the error
         * already being handled.
         */
        public static void closeQuietly( Closeable closeable ) {
            if( closeable != null ) {
                try {
                    closeable.close();
                } catch( Throwable throwable ) {
                }
            }
        }

        @NonNull
        public static String guessMimeType( File srcFile, String filename ) {
            String mimeType = null;
            FileInputStream is = null;
            try {
                is = new FileInputStream( srcFile );
                mimeType = URLConnection.guessContentTypeFromStream( is );
            } catch( IOException e ) {
                e.printStackTrace();
            } finally {
                closeQuietly( is );
            }
            if( mimeType == null ) {
                mimeType = URLConnection.guessContentTypeFromName( filename );
            }
            return mimeType;
        }

        @NonNull
        @RequiresApi( Build.VERSION_CODES.Q )
        public static Uri getMediaContentUri( @Directory int directory ) {
            if( directory == MOVIES ) {
                return MediaStore.Video.Media.getContentUri( MediaStore.VOLUME_EXTERNAL );
            } else if( directory != PICTURES ) {
                return MediaStore.Files.getContentUri( MediaStore.VOLUME_EXTERNAL );
            } else {
                return MediaStore.Images.Media.getContentUri( MediaStore.VOLUME_EXTERNAL );
            }
        }

        @TargetApi( Build.VERSION_CODES.Q )
        public static boolean markAsNotPending( ContentValues cv, Uri currentUri ) {
            try {
                cv.clear();
                cv.put( MediaStore.MediaColumns.IS_PENDING, 0 );
                ContentResolver contentResolver = ApplicationContextProvider.GetContext().getContentResolver();
                contentResolver.update( currentUri, cv, null, null );
                return true;
            } catch( Exception e ) {
                e.printStackTrace();
                return false;
            }
        }

        @RequiresApi( api = Build.VERSION_CODES.Q )
        public static class PersistRunnable
                extends ParametrizedRunnable<IntelliFile> {

            public final StoppableThread thread;

            public PersistRunnable( IntelliFile file ) {
                this.thread = StoppableThread.Create( getRunnable( file ) );
            }

            /**
             * Returns only after startAndJoin, then reports success by reading the Uri that run
             * may have recorded.
             */
            public static boolean persistOnThread( IntelliFile file ) {
                new PersistRunnable( file ).startAndJoin();
                return file.persistedFileUri != null;
            }

            /**
             * Built with a null file, and its thread is never started here. Instead, run is called
             * directly with the real file on the current thread.
             */
            public static boolean persistInline( IntelliFile file ) {
                new PersistRunnable( null ).run( file );
                return file.persistedFileUri != null;
            }

            /**
             * Starts the thread only if it is not already running, and joins only while it runs,
             * so a thread that ended before the second check is not joined.
             */
            public final void startAndJoin() {
                if( !thread.isRunning() ) {
                    thread.start();
                }
                if( thread.isRunning() ) {
                    thread.joinThread();
                }
            }

            @Override
            public void run( IntelliFile file ) {
                if( file != null ) {
                    int directory = file.targetDirectory;
                    String filename = file.targetFilename;
                    if( directory == MOVIES || directory == PICTURES || directory == DOCUMENTS || directory == DOWNLOADS ) {
                        ContentValues cv = buildContentValues( file, directory, filename );
                        try {
                            // insert creates the pending entry; a null result means no entry
                            // exists and nothing more happens.
                            Uri currentUri = contentResolver.insert( getMediaContentUri( directory ), cv );
                            if( currentUri != null ) {
                                OutputStream out = contentResolver.openOutputStream( currentUri );
                                if( out != null ) {
                                    InputStream is;
                                    try {
                                        is = new FileInputStream( file );
                                    } catch( IOException e ) {
                                        // If the local file cannot be opened, the pending entry is
                                        // deleted before the exception reaches the outer catch, so
                                        // no empty entry is left behind.
                                        closeQuietly( out );
                                        contentResolver.delete( currentUri, null, null );
                                        throw e;
                                    }
                                    boolean copied = false;
                                    try {
                                        byte[] buf = new byte[8192];
                                        int count;
                                        while( ( count = is.read( buf ) ) > 0 ) {
                                            out.write( buf, 0, count );
                                        }
                                        // Both closes happen inside the try so that a failing
                                        // close counts as a failed copy.
                                        out.close();
                                        is.close();
                                        copied = true;
                                    } catch( IOException e ) {
                                        e.printStackTrace();
                                    } finally {
                                        closeQuietly( out );
                                        closeQuietly( is );
                                    }
                                    // A failed copy removes the pending entry. A copy that
                                    // succeeds but cannot be marked ready stays pending and
                                    // records nothing, so the save reports false.
                                    if( !copied ) {
                                        contentResolver.delete( currentUri, null, null );
                                    } else if( markAsNotPending( cv, currentUri ) ) {
                                        // Order matters here. length() still reads the local file
                                        // while the Uri is null, and the Uri is volatile and
                                        // written last, so a thread that sees it also sees the
                                        // name and length.
                                        file.persistedFileName = filename;
                                        file.persistedFileLength = file.length();
                                        file.persistedFileUri = currentUri;
                                    }
                                }
                            }
                        } catch( Exception e ) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Standard folder names, reused as local subfolder names and as RELATIVE_PATH values.
     */
    private static final String MOVIESFOLDER = Environment.DIRECTORY_MOVIES;
    private static final String PICTURESFOLDER = Environment.DIRECTORY_PICTURES;
    private static final String DOCUMENTSFOLDER = Environment.DIRECTORY_DOCUMENTS;
    private static final String DOWNLOADSFOLDER = Environment.DIRECTORY_DOWNLOADS;
    /**
     * Slot 0 of the arrays. It is not part of Directory, so GetDirectory returns null for it.
     */
    private static final int ROOT = 0;
    public static final int CACHE = -1;
    public static final int MOVIES = 1;
    public static final int PICTURES = 2;
    private static final String TEMPFOLDER = "Temp";
    public static final int TEMP = 3;
    public static final int DOCUMENTS = 4;
    public static final int DOWNLOADS = 5;
    public static final String READ = "r";
    public static final String WRITE = "w";
    public static final String READWRITE = "rw";
    public static final String APPEND = "a";
    public static final String TRUNCATE = "t";
    /**
     * One slot per index from 0 to 5. A kind's path in Directories is used by its getter only
     * while its IsDirValid slot is true.
     */
    private static final boolean[] IsDirValid = new boolean[6];
    private static final String[] Directories = new String[6];
    private static final String CACHEFOLDER = "Cache";
    /**
     * Filled on the first successful GetCacheDir call and returned unchanged after that.
     */
    private static String CacheDirectiory = null;
    private static final String TAG = FileSystemUtil.class.getSimpleName();
    /**
     * True only when external storage reports MEDIA_MOUNTED at class load; while it is true, the
     * cache lookups prefer the external cache.
     */
    private static final boolean HasSDCard;
    /**
     * The base for the last-resort fallback paths in both Init*MediaPath methods.
     */
    private static String DefaultAppDataDir;
    private static final String APPNAME =  MiscUtil.IsKathrein() ? "kathrein" : "lupus";

    static {
        // Computed first because the Init*MediaPath calls below reach GetCacheDir, which reads
        // HasSDCard. DefaultAppDataDir must also be set before they use it as the last fallback.
        HasSDCard = CheckSDCard();
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            DefaultAppDataDir = Environment.getDataDirectory().getAbsolutePath();
        } else {
            DefaultAppDataDir = File.separatorChar + "mnt" + File.separatorChar + "sdcard"+File.separatorChar + APPNAME +File.separatorChar;
        }
        // All three run on every version. With IsDirValid still all false, the fallback pass tries
        // every kind under the app files directory and marks the ones that pass.
        InitExternalMediaPath();
        InitInternalMediaPath();
        InitFallbackMediaPath();
        // Before Q, the init that matches the storage state runs again and overwrites Directories.
        // The loop then re-derives IsDirValid for every filled slot, ROOT included, and the
        // fallback fills only the kinds still invalid.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
            if( HasSDCard ) {
                InitExternalMediaPath();
            } else {
                InitInternalMediaPath();
            }
            for( int i = 0; i < Directories.length; i++ ) {
                if( Directories[i] != null ) {
                    IsDirValid[i] = TestAccess( Directories[i] );
                }
            }
            InitFallbackMediaPath();
        } else {
            // From Q on, the paths are replaced by app-private folders, while IsDirValid keeps
            // what the first fallback pass recorded.
            Directories[ROOT] = ApplicationContextProvider.GetContext().getFilesDir().getAbsolutePath();
            Directories[MOVIES] = ApplicationContextProvider.GetContext().getDir( MOVIESFOLDER, 0 ).getAbsolutePath();
            Directories[PICTURES] = ApplicationContextProvider.GetContext().getDir( PICTURESFOLDER, 0 ).getAbsolutePath();
            Directories[DOCUMENTS] = ApplicationContextProvider.GetContext().getDir( DOCUMENTSFOLDER, 0 ).getAbsolutePath();
            Directories[DOWNLOADS] = ApplicationContextProvider.GetContext().getDir( DOWNLOADSFOLDER, 0 ).getAbsolutePath();
            // GetCacheDirectory never returns null, so TEMP always gets a path here.
            Directories[TEMP] = GetCacheDirectory().getAbsolutePath();
        }
        // Runs synchronously while the class loads. It deletes every "TMP_" file in the cache
        // and files directories, and any failure is only logged so that class initialisation still completes.
        AsyncCleanUpTempFiles();
    }

    /**
     * Filters by the "TMP_" prefix only, with no suffix or date limit, in both the cache directory
     * and the app files directory. Both static initializers call it.
     */
    private static void AsyncCleanUpTempFiles() {
        try {
            for( File fileToDelete : GetAllFilesWith( GetCacheDirectory().getAbsolutePath(), "TMP_", null, null, null ) ) {
                DeleteFile( fileToDelete.getAbsolutePath() );
            }
            for( File fileToDelete : GetAllFilesWith( ApplicationContextProvider.GetContext().getFilesDir().getAbsolutePath(), "TMP_", null, null, null ) ) {
                DeleteFile( fileToDelete.getAbsolutePath() );
            }
        } catch( Throwable e ) {
            e.printStackTrace();
        }
    }

    /**
     * Works in available bytes. A path with 524288000 bytes free has 500 MB and fails a 500 MB
     * watermark, because the test is strictly greater. Debug builds also log the passing case.
     */
    public static boolean CheckForFreeDiskSpace(String path, float watermarkMB) {
        StatFs statsDevice = new StatFs( path );
        float MBDevice = statsDevice.getAvailableBytes() / 1024f / 1024f;
        boolean check = MBDevice > watermarkMB;
        if( check ) {
            if( ApplicationContextProvider.IsDebugable() ) {
                Log.i( TAG, "Enough disk space free. (free: " + MBDevice + " MB , needed: " + watermarkMB + " MB)" );
            }
        } else {
            Log.w( TAG, "NOT enough disk space free. (free: " + MBDevice + " MB , needed: " + watermarkMB + " MB)" );
        }
        return check;
    }

    /**
     * Rejects a blank base or any blank part with IllegalArgumentException. Each piece passes
     * through StringUtil.Trim with the separator and is joined to the next by one separator, and
     * the result always begins with a separator.
     */
    private static String Combine( String path, String... append ) {
        if( StringUtil.IsNullOrWhitespace( path ) ) {
            throw new IllegalArgumentException( "path" );
        }
        StringBuilder combinedBuffer = new StringBuilder();
        String trim = File.separatorChar + StringUtil.Trim( path, File.separatorChar );
        combinedBuffer.append( trim );
        for( String p : append ) {
            if( StringUtil.IsNullOrWhitespace( p ) ) {
                throw new IllegalArgumentException( "append" );
            }
            combinedBuffer.append( File.separatorChar );
            combinedBuffer.append( StringUtil.Trim( p, File.separatorChar ) );
        }
        return combinedBuffer.toString();
    }

    @Nullable
    public static IntelliFile CopyTo( File inputFile, @Directory int dir ) {
        return CopyTo( inputFile, dir, null );
    }

    @Nullable
    public static IntelliFile CopyTo( File inputFile, @Directory int dir, @Nullable String name ) {
        if( inputFile == null ) {
            throw new IllegalArgumentException( "file" );
        }
        IntelliFile outputFile = new IntelliFile( dir, inputFile );
        if( IntelliFile.saveFileAs( outputFile, name ) ) {
            return outputFile;
        }
        return null;
    }

    /**
     * Tries four candidates in order and returns the first that DirExists can create or find
     * writable: DefaultAppDataDir, then APPNAME under external storage, under the data directory
     * and under the public Documents folder. Null means none of them qualified.
     */
    private static String CreateAppDataDir() {
        File dir = new File( DefaultAppDataDir );
        if( DirExists( dir ) ) {
            return dir.getAbsolutePath();
        }
        dir = new File( Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + APPNAME + File.separatorChar );
        if( DirExists( dir ) ) {
            return dir.getAbsolutePath();
        }
        dir = new File( Environment.getDataDirectory().getAbsolutePath() + File.separatorChar + APPNAME + File.separatorChar );
        if( DirExists( dir ) ) {
            return dir.getAbsolutePath();
        }
        dir = new File( Environment.getExternalStoragePublicDirectory( DOCUMENTSFOLDER ).getAbsolutePath() + File.separatorChar + APPNAME + File.separatorChar );
        if( DirExists( dir ) ) {
            return dir.getAbsolutePath();
        }
        return null;
    }

    @Deprecated
    public static File CreateFile( String dir, String fileName ) {
        if( dir == null ) {
            throw new IllegalArgumentException( "path" );
        }
        if( fileName == null ) {
            throw new IllegalArgumentException( "filename" );
        }
        if( !AppPermissions.HasPermission( ApplicationContextProvider.GetContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {
            return null;
        }
        if( !dir.endsWith( File.separator ) ) {
            dir += File.separator;
        }
        File filePath = new File( dir );
        if( !filePath.exists() || !filePath.isDirectory() ) {
            try {
                if( !filePath.mkdirs() ) {
                    if( !filePath.isDirectory() ) {
                        return null;
                    }
                }
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }

        File f = new File( Combine( dir, fileName ) );
        // An existing file at that path is deleted first, so the caller starts from an empty file.
        // A failed delete is logged only in debug builds.
        if( f.exists() && f.isFile() && !f.delete() ) {
            if( ApplicationContextProvider.IsDebugable() ) {
                Log.wtf( TAG, "Unable to delete: " + f.getAbsolutePath() );
            }
        }
        try {
            // createNewFile gives false when the file still exists; in that case the file is
            // returned only if it is writable.
            if( !f.createNewFile() ) {
                if( !f.canWrite() ) {
                    return null;
                }
            }
            return f;
        } catch( Exception e ) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Applies the same filters as GetAllFilesWith and deletes each match without checking again
     * whether it exists; failures are logged per file.
     */
    public static void DeleteAllFilesWith( String dirPath, String prefix, String suffix, Date minDate, Date maxDate ) {
        List<File> filesInDirectory = GetAllFilesWith( dirPath, prefix, suffix, minDate, maxDate );
        for( File fileInDirectory : filesInDirectory ) {
            DeleteFile( fileInDirectory );
        }
    }

    /**
     * Returns false instead of throwing, both for a missing file and for any error.
     */
    public static boolean DeleteFile( String path ) {
        try {
            File file = new File( path );
            if( file.exists() ) {
                return DeleteFile( file );
            } else {
                if( ApplicationContextProvider.IsDebugable() ) {
                    Log.w( TAG, "File does not exist and thus does not have to be deleted: '" + path + "'" );
                }
                return false;
            }
        } catch( Exception e ) {
            e.printStackTrace();
            Log.e( TAG, "Due to an unexpected Exception the file could not be deleted: '" + path + "'" );
        }
        return false;
    }

    public static boolean Exists( File file ) {
        if( file == null ) {
            return false;
        }
        return file.exists();
    }

    /**
     * Logs success only in debug builds, but always logs a failure.
     */
    private static boolean DeleteFile( File file ) {
        if( file.delete() ) {
            if( ApplicationContextProvider.IsDebugable() ) {
                Log.i( TAG, "File deleted successfully: '" + file.getAbsolutePath() + "'" );
            }
            return true;
        } else {
            Log.w( TAG, "File could not be deleted: '" + file.getAbsolutePath() + "'" );
        }
        return false;
    }

    /**
     * Scans one level only, with no recursion, and a matching subdirectory is included just like a
     * file. Both date bounds are exclusive, so a file modified exactly at min or max is skipped.
     * The result is never null: a path that is not a directory, or any exception, gives an empty
     * or partial list.
     */
    public static List<File> GetAllFilesWith( String directoryPath, @Nullable String prefix, @Nullable String suffix, @Nullable Date min, @Nullable Date max ) {
        ArrayList<File> inFiles = new ArrayList<>();

        try {
            File directory = new File( directoryPath );

            // get all the files from a directory
            if( directory.isDirectory() ) {
                File[] fList = directory.listFiles();
                if( fList != null ) {
                    for( File file : fList ) {
                        // When StringUtil.IsNullOrEmpty holds for the suffix or the prefix, that
                        // filter is skipped.
                        if( ( StringUtil.IsNullOrEmpty( suffix ) || file.getName().endsWith( suffix ) ) && ( StringUtil.IsNullOrEmpty( prefix ) || file.getName().startsWith( prefix ) ) ) {
                            Date lastModDate = new Date( file.lastModified() );
                            if( ( min == null || min.before( lastModDate ) ) && ( max == null || max.after( lastModDate ) ) ) {
                                inFiles.add( file );
                            }
                        }
                    }
                }
            } else {
                Log.w( TAG, "In getAllFilesWith(): Not a valid directory: " + directoryPath );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }

        return inFiles;
    }

    /**
     * Prefers the external cache when HasSDCard is set, then the internal cache, creating a folder
     * that is missing. Only a success is cached, so after a failure it returns "" and tries again
     * on the next call.
     */
    public static String GetCacheDir() {
        if( CacheDirectiory == null ) {
            if( HasSDCard ) {
                File temp = ApplicationContextProvider.GetContext().getExternalCacheDir();
                if( temp != null ) {
                    if( temp.exists() && temp.canWrite() ) {
                        CacheDirectiory = temp.getAbsolutePath();
                        return CacheDirectiory;
                    } else if( temp.mkdirs() && temp.exists() && temp.canWrite() ) {
                        CacheDirectiory = temp.getAbsolutePath();
                        return CacheDirectiory;
                    }
                }
            }
            File temp = ApplicationContextProvider.GetContext().getCacheDir();
            if( temp != null ) {
                if( temp.exists() && temp.canWrite() ) {
                    CacheDirectiory = temp.getAbsolutePath();
                    return CacheDirectiory;
                } else if( temp.mkdirs() && temp.exists() && temp.canWrite() ) {
                    CacheDirectiory = temp.getAbsolutePath();
                    return CacheDirectiory;
                }
            }
        }
        return CacheDirectiory == null ? "" : CacheDirectiory;
    }

    @NonNull
    public static File GetCacheDirectory() {
        if( HasSDCard ) {
            File temp = ApplicationContextProvider.GetContext().getExternalCacheDir();
            if( temp != null ) {
                if( temp.exists() && temp.canWrite() ) {
                    return temp;
                } else if( temp.mkdirs() && temp.exists() && temp.canWrite() ) {
                    return temp;
                }
            }
        }
        File temp = ApplicationContextProvider.GetContext().getCacheDir();
        if( temp != null ) {
            if( temp.exists() && temp.canWrite() ) {
                return temp;
            } else if( temp.mkdirs() && temp.exists() && temp.canWrite() ) {
                return temp;
            }
        }
        return ApplicationContextProvider.GetContext().getDir( "CACHE", Context.MODE_PRIVATE );
    }

    /**
     * Returns "" when the private directory cannot be confirmed as writable.
     */
    private static String GetDir( String type ) {
        File file = ApplicationContextProvider.GetContext().getDir( type, Context.MODE_PRIVATE );
        if( file != null ) {
            try {
                if( DirExists( file ) ) {
                    return file.getAbsolutePath();
                }
            } catch( Throwable e ) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Nullable
    private static File GetDirectory( @Directory int directory ) {
        File folder;
        switch( directory ) {
            case MOVIES:
                folder = GetMoviesDirectory();
                break;
            case PICTURES:
                folder = GetPicturesDirectory();
                break;
            case TEMP:
                folder = GetTempDirectory();
                break;
            case DOCUMENTS:
                folder = GetDocumentsDirectory();
                break;
            case DOWNLOADS:
                folder = GetDownloadsDirectory();
                break;
            case CACHE:
                folder = GetCacheDirectory();
                break;
            default:
                folder = null;
                break;
        }
        return folder;
    }

    @Nullable
    private static File GetDocumentsDirectory() {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
            return new File( GetDocumentsDir() );
        } else {
            return null;
        }
    }

    @Nullable
    private static File GetDownloadsDirectory() {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
            return new File( GetDownloadsDir() );
        } else {
            return null;
        }
    }

    /**
     * Negative inputs first get Integer.MAX_VALUE added. The value is divided by 1024 until it is
     * below 1024 or the GB unit is reached, then printed with two decimals in US format, so 1536
     * gives "1.50KB" and 3 TB stays in GB as "3072.00GB".
     */
    public static String GetFileSizeString( long l ) {
        if( l < 0 )
            l = l + Integer.MAX_VALUE;
        String[] units = new String[]{"B", "KB", "MB", "GB"};
        double number = l;
        int i = 0;
        while( number >= 1024 && i + 1 < units.length ) {
            number /= 1024;
            i++;
        }
        return String.format( Locale.US, "%1.2f%s", number, units[i] );
    }

    /**
     * The non-recursive form of the listing helper below.
     */
    private List<String> GetFilesInDirectory( String path ) {
        return GetFilesInDirectory( path, false );
    }

    @Nullable
    private static File GetMoviesDirectory() {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
            return new File( GetMoviesDir() );
        } else {
            return null;
        }
    }

    @Nullable
    private static File GetPicturesDirectory() {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
            return new File( GetPicturesDir() );
        } else {
            return null;
        }
    }

    @Nullable
    private static File GetTempDirectory() {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
            return new File( GetTempDir() );
        } else {
            return null;
        }
    }

    /**
     * Starts from CreateAppDataDir. When that yields null, DOCUMENTS is set to the still-null root
     * and so always fails its check below; movies, pictures and downloads point at public folders
     * with an APPNAME subfolder, and TEMP points at GetCacheDir. Otherwise every kind is a
     * subfolder of the root.
     */
    private static void InitExternalMediaPath() {
        Directories[ROOT] = CreateAppDataDir();
        if( Directories[ROOT] == null ) {
            Directories[DOCUMENTS] = Directories[ROOT];
            Directories[ROOT] = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOCUMENTS ).getAbsolutePath();
            Directories[MOVIES] = Combine( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_MOVIES ).getAbsolutePath(), APPNAME );
            Directories[PICTURES] = Combine( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ).getAbsolutePath(), APPNAME );
            Directories[DOWNLOADS] = Combine( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ).getAbsolutePath(), APPNAME );
            Directories[TEMP] = GetCacheDir();
        } else {
            Directories[MOVIES] = Combine( Directories[ROOT], MOVIESFOLDER );
            Directories[PICTURES] = Combine( Directories[ROOT], PICTURESFOLDER );
            Directories[TEMP] = Combine( Directories[ROOT], TEMPFOLDER );
            Directories[DOCUMENTS] = Combine( Directories[ROOT], DOCUMENTSFOLDER );
            Directories[DOWNLOADS] = Combine( Directories[ROOT], DOWNLOADSFOLDER );
        }

        // Each kind except TEMP then walks a fallback chain: its current path, then the public
        // folder plus APPNAME, and finally DefaultAppDataDir plus the folder name. That last path
        // is taken without a further check.
        if( !TestAccess( Directories[MOVIES] ) ) {
            Directories[MOVIES] = Combine( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_MOVIES ).getAbsolutePath(), APPNAME );
            if( !TestAccess( Directories[MOVIES] ) ) {
                Directories[MOVIES] = Combine( DefaultAppDataDir, MOVIESFOLDER );
            }
        }
        if( !TestAccess( Directories[PICTURES] ) ) {
            Directories[PICTURES] = Combine( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ).getAbsolutePath(), APPNAME );
            if( !TestAccess( Directories[PICTURES] ) ) {
                Directories[PICTURES] = Combine( DefaultAppDataDir, PICTURESFOLDER );
            }
        }
        // TEMP's second choice is the download cache directory rather than a public folder.
        if( !TestAccess( Directories[TEMP] ) ) {
            Directories[TEMP] = Environment.getDownloadCacheDirectory().getAbsolutePath();
            if( !TestAccess( Directories[TEMP] ) ) {
                Directories[TEMP] = Combine( DefaultAppDataDir, TEMPFOLDER );
            }
        }
        if( !TestAccess( Directories[DOCUMENTS] ) ) {
            Directories[DOCUMENTS] = Combine( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOCUMENTS ).getAbsolutePath(), APPNAME );
            if( !TestAccess( Directories[DOCUMENTS] ) ) {
                Directories[DOCUMENTS] = Combine( DefaultAppDataDir, DOCUMENTSFOLDER );
            }
        }
        if( !TestAccess( Directories[DOWNLOADS] ) ) {
            Directories[DOWNLOADS] = Combine( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ).getAbsolutePath(), APPNAME );
            if( !TestAccess( Directories[DOWNLOADS] ) ) {
                Directories[DOWNLOADS] = Combine( DefaultAppDataDir, DOWNLOADSFOLDER );
            }
        }
    }

    /**
     * Touches only the kinds whose IsDirValid slot is still false, and it is one of the two places
     * that set a slot to true. Each candidate is the folder name under the app files directory,
     * created by DirExists and then confirmed by TestAccess.
     */
    private static void InitFallbackMediaPath() {
        Context context = ApplicationContextProvider.GetContext();
        if( !IsDirValid[MOVIES] ) {
            String movies = Combine( context.getFilesDir().getAbsolutePath(), MOVIESFOLDER );
            if( DirExists( new File( movies ) ) ) {
                if( TestAccess( movies ) ) {
                    Directories[MOVIES] = movies;
                    IsDirValid[MOVIES] = true;
                }
            }
        }
        if( !IsDirValid[PICTURES] ) {
            String pictures = Combine( context.getFilesDir().getAbsolutePath(), PICTURESFOLDER );
            if( DirExists( new File( pictures ) ) ) {
                if( TestAccess( pictures ) ) {
                    Directories[PICTURES] = pictures;
                    IsDirValid[PICTURES] = true;
                }
            }
        }
        if( !IsDirValid[TEMP] ) {
            String temp = Combine( context.getFilesDir().getAbsolutePath(), TEMPFOLDER );
            if( DirExists( new File( temp ) ) ) {
                if( TestAccess( temp ) ) {
                    Directories[TEMP] = temp;
                    IsDirValid[TEMP] = true;
                }
            }
        }
        if( !IsDirValid[DOCUMENTS] ) {
            String documents = Combine( context.getFilesDir().getAbsolutePath(), DOCUMENTSFOLDER );
            if( DirExists( new File( documents ) ) ) {
                if( TestAccess( documents ) ) {
                    Directories[DOCUMENTS] = documents;
                    IsDirValid[DOCUMENTS] = true;
                }
            }
        }
        if( !IsDirValid[DOWNLOADS] ) {
            String downloads = Combine( context.getFilesDir().getAbsolutePath(), DOWNLOADSFOLDER );
            if( DirExists( new File( downloads ) ) ) {
                if( TestAccess( downloads ) ) {
                    Directories[DOWNLOADS] = downloads;
                    IsDirValid[DOWNLOADS] = true;
                }
            }
        }
    }

    /**
     * Works like InitExternalMediaPath, except that if CreateAppDataDir yields null, whatever
     * Directories already holds stays in place and is tested as it is.
     */
    private static void InitInternalMediaPath() {
        Directories[ROOT] = CreateAppDataDir();
        if( Directories[ROOT] != null ) {
            Directories[MOVIES] = Combine( Directories[ROOT], MOVIESFOLDER );
            Directories[PICTURES] = Combine( Directories[ROOT], PICTURESFOLDER );
            Directories[TEMP] = Combine( Directories[ROOT], TEMPFOLDER );
            Directories[DOWNLOADS] = Combine( Directories[ROOT], DOWNLOADSFOLDER );
            Directories[DOCUMENTS] = Combine( Directories[ROOT], DOCUMENTSFOLDER );
        }
        // ROOT is overwritten unconditionally, so the app data root survives only inside the
        // subfolder paths. This data-directory path is the second candidate for movies and
        // pictures.
        Directories[ROOT] = Combine( Environment.getDataDirectory().getAbsolutePath(), APPNAME );
        if( !TestAccess( Directories[MOVIES] ) ) {
            Directories[MOVIES] = Combine( Directories[ROOT], MOVIESFOLDER );
            if( !TestAccess( Directories[MOVIES] ) ) {
                Directories[MOVIES] = Combine( DefaultAppDataDir, MOVIESFOLDER );
            }
        }
        if( !TestAccess( Directories[PICTURES] ) ) {
            Directories[PICTURES] = Combine( Directories[ROOT], PICTURESFOLDER );
            if( !TestAccess( Directories[PICTURES] ) ) {
                Directories[PICTURES] = Combine( DefaultAppDataDir, PICTURESFOLDER );
            }
        }
        if( !TestAccess( Directories[TEMP] ) ) {
            Directories[TEMP] = Environment.getDownloadCacheDirectory().getAbsolutePath();
            if( !TestAccess( Directories[TEMP] ) ) {
                Directories[TEMP] = Combine( DefaultAppDataDir, TEMPFOLDER );
            }
        }
        // Downloads and documents fall back to the public folders without an APPNAME subfolder.
        if( !TestAccess( Directories[DOWNLOADS] ) ) {
            Directories[DOWNLOADS] = Environment.getExternalStoragePublicDirectory( DOWNLOADSFOLDER ).getAbsolutePath();
            if( !TestAccess( Directories[DOWNLOADS] ) ) {
                Directories[DOWNLOADS] = Combine( DefaultAppDataDir, DOWNLOADSFOLDER );
            }
        }
        if( !TestAccess( Directories[DOCUMENTS] ) ) {
            Directories[DOCUMENTS] = Environment.getExternalStoragePublicDirectory( DOCUMENTSFOLDER ).getAbsolutePath();
            if( !TestAccess( Directories[DOCUMENTS] ) ) {
                Directories[DOCUMENTS] = Combine( DefaultAppDataDir, DOCUMENTSFOLDER );
            }
        }
    }

    @Nullable
    public static IntelliFile MoveTo( File inputFile, @Directory int dir ) {
        return MoveTo( inputFile, dir, null );
    }

    @Nullable
    public static IntelliFile MoveTo( File inputFile, @Directory int dir, @Nullable String name ) {
        if( inputFile == null ) {
            throw new IllegalArgumentException( "file" );
        }
        IntelliFile outputFile = new IntelliFile( dir, inputFile, MiscUtil.GetValueOrDefault( name, inputFile.getName() ) );
        if( IntelliFile.saveFile( outputFile ) ) {
            inputFile.delete();
            return outputFile;
        }
        return null;
    }

    /**
     * A null file throws. When given an IntelliFile, exists and length answer through its
     * overrides. The buffer is sized from length(), and if the stream ends early the loop stops
     * with the remaining bytes left as zero. Null means the file failed a check, or a read or
     * close failed.
     */
    public static byte[] ReadAllBytes( File file ) {
        if( file == null ) {
            throw new IllegalArgumentException( "file is null" );
        }
        if( file.exists() && file.isFile() && file.canRead() && file.length() < Integer.MAX_VALUE ) {
            int fileLength = ( int ) file.length();
            byte[] buffer = new byte[fileLength];
            FileInputStream fis;
            try {
                // A published IntelliFile is read through openRead, so the MediaStore entry is
                // used rather than the local path.
                fis = file instanceof IntelliFile ? (( IntelliFile ) file).openRead() : new FileInputStream( file );
            } catch( Exception e ) {
                if( ApplicationContextProvider.IsDebugable() ) e.printStackTrace();
                return null;
            }

            byte[] tmp = new byte[8192];
            int offset = 0;
            while( fileLength > 0 ) {
                try {
                    // Never asks for more than remains, so 10000 bytes are read as 8192 and then
                    // 1808.
                    int count = fis.read( tmp, 0, Math.min( tmp.length, fileLength ) );
                    if( count > 0 ) {
                        System.arraycopy( tmp, 0, buffer, offset, count );
                        offset += count;
                        fileLength -= count;
                    } else {
                        break;
                    }
                } catch( Exception e ) {
                    if( ApplicationContextProvider.IsDebugable() ) e.printStackTrace();
                    IntelliFile.closeQuietly( fis );
                    return null;
                }
            }

            // A failing close discards the bytes already read and yields null.
            try {
                fis.close();
            } catch( Exception e ) {
                if( ApplicationContextProvider.IsDebugable() ) e.printStackTrace();
                return null;
            }
            return buffer;
        }
        return null;
    }

    public static String ReadRawTextFile( @RawRes int resId ) {
        return ReadRawTextFile( ApplicationContextProvider.GetContext(), resId );
    }

    /**
     * Every line, the last one included, gets a '\n', so a resource "a\r\nb" becomes "a\nb\n". A
     * read error returns null. The reader is closed in both cases, which also closes the raw
     * stream.
     */
    public static String ReadRawTextFile( Context context, @RawRes int resId ) {
        InputStream inputStream = context.getResources().openRawResource( resId );

        InputStreamReader inputreader = new InputStreamReader( inputStream );
        BufferedReader buffreader = new BufferedReader( inputreader );
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while( ( line = buffreader.readLine() ) != null ) {
                text.append( line );
                text.append( '\n' );
            }
        } catch( IOException e ) {
            return null;
        } finally {
            try {
                inputreader.close();
            } catch( IOException e ) {
                e.printStackTrace();
            }
        }
        return text.toString();
    }

    /**
     * Only MEDIA_MOUNTED counts, so a read-only mount is treated as having no card.
     */
    static private boolean CheckSDCard() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals( state );
    }

    /**
     * Creates the folder if it is missing, and returns true only for a directory that is writable.
     */
    private static boolean DirExists( File record ) {
        if( record == null )
            return false;
        return ( record.mkdirs() || record.isDirectory() ) && record.canWrite();
    }

    /**
     * The stored path is used only while its IsDirValid slot is true. Otherwise a private per-kind
     * directory is returned, or "" if that one is not writable.
     */
    public static String GetDocumentsDir() {
        return IsDirValid[DOCUMENTS] ? Directories[DOCUMENTS] : GetDir( DOCUMENTSFOLDER );
    }

    public static String GetDownloadsDir() {
        return IsDirValid[DOWNLOADS] ? Directories[DOWNLOADS] : GetDir( DOWNLOADSFOLDER );
    }

    public static String GetMoviesDir() {
        return IsDirValid[MOVIES] ? Directories[MOVIES] : GetDir( MOVIESFOLDER );
    }

    public static String GetPicturesDir() {
        return IsDirValid[PICTURES] ? Directories[PICTURES] : GetDir( PICTURESFOLDER );
    }

    /**
     * IsDirValid[ROOT] is set only by the pre-Q loop in the static block.
     */
    @Deprecated
    public static String GetRootDir() {
        return IsDirValid[ROOT] ? Directories[ROOT] : GetDir( "" );
    }

    public static String GetTempDir() {
        return IsDirValid[TEMP] ? Directories[TEMP] : GetDir( TEMPFOLDER );
    }

    /**
     * Resolves the kind through its getter, with CACHE going to GetCacheDir. An unknown kind, or a
     * blank folder, throws IllegalArgumentException. The parts are joined by the same rules as the
     * private Combine.
     */
    public static String Combine( @Directory int directory, String... append ) {
        String dir;
        switch( directory ) {
            case MOVIES:
                dir = GetMoviesDir();
                break;
            case PICTURES:
                dir = GetPicturesDir();
                break;
            case TEMP:
                dir = GetTempDir();
                break;
            case DOCUMENTS:
                dir = GetDocumentsDir();
                break;
            case DOWNLOADS:
                dir = GetDownloadsDir();
                break;
            case CACHE:
                dir = GetCacheDir();
                break;
            default:
                dir = null;
        }
        if( StringUtil.IsNullOrWhitespace( dir ) ) {
            throw new IllegalArgumentException( "directory" );
        }
        StringBuilder combinedBuffer = new StringBuilder();
        combinedBuffer.append( File.separatorChar );
        combinedBuffer.append( StringUtil.Trim( dir, File.separatorChar ) );
        for( String p : append ) {
            if( StringUtil.IsNullOrWhitespace( p ) ) {
                throw new IllegalArgumentException( "append" );
            }
            combinedBuffer.append( File.separatorChar );
            combinedBuffer.append( StringUtil.Trim( p, File.separatorChar ) );
        }
        return combinedBuffer.toString();
    }

    public static boolean Exists( String path ) {
        if( path == null ) {
            return false;
        }
        return new File( path ).exists();
    }

    @NonNull
    public static IntelliFile CreateFile( @Directory int directory, String filename ) {
        if( filename == null ) {
            throw new IllegalArgumentException( "filename" );
        }
        switch( directory ) {
            case CACHE:
            case MOVIES:
            case PICTURES:
                return IntelliFile.createFileInDirectory( directory, filename );
            case TEMP:
                return IntelliFile.createTempFile( filename );
            case DOCUMENTS:
            case DOWNLOADS:
                return IntelliFile.createFileInDirectory( directory, filename );
            default:
                throw new RuntimeException( "invalid directory" );
        }
    }

    /**
     * Checks the local folder first. On Q, for the four public kinds, a miss falls back to the
     * matching MediaStore collection, where any row whose TITLE or DISPLAY_NAME equals filename
     * counts. A null filename, or a failing query, gives false.
     */
    public static boolean Exists( @Directory int directory, String filename ) {
        if( filename == null ) {
            return false;
        }
        boolean result = false;
        File folder = GetDirectory( directory );
        if( folder != null && folder.exists() ) {
            final File file = new File( folder.getPath(), filename );
            result = file.exists();
        }
        if( !result && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                ( directory == MOVIES || directory == PICTURES || directory == DOCUMENTS || directory == DOWNLOADS ) ) {
            Uri contentUri = IntelliFile.getMediaContentUri( directory );
            String[] columns;
            switch( directory ) {
                case MOVIES:
                    columns = new String[]{MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.DISPLAY_NAME};
                    break;
                case PICTURES:
                    columns = new String[]{MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.DISPLAY_NAME};
                    break;
                default:
                    columns = new String[]{MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DISPLAY_NAME};
                    break;
            }
            // The filename is bound twice as a selection argument and is never spliced into the
            // selection text.
            String selection = columns[0] + "=? OR " + columns[1] + "=?";
            String[] selectionArgs = new String[]{filename, filename};
            try( Cursor cursor = ContentResolverCompat.query( ApplicationContextProvider.GetContext().getContentResolver(), contentUri, columns, selection, selectionArgs, null, null) ) {
                result = cursor != null && cursor.moveToFirst();
            } catch( Exception e ) {
            }
        }
        return result;
    }

    /**
     * Collects the absolute paths of files ending in ".csv" only, and descends into subfolders
     * only when includeSubs is set. A folder that cannot be listed gives an empty list.
     */
    private List<String> GetFilesInDirectory( String path, boolean includeSubs ) {
        File file = new File( path );
        List<String> stringList = new ArrayList<>();
        File[] subFiles = file.listFiles();
        if( subFiles != null ) {
            for( File subFile : subFiles ) {
                if( subFile.isDirectory() ) {
                    if( includeSubs ) {
                        stringList.addAll( GetFilesInDirectory( subFile.getAbsolutePath(), true ) );
                    }
                } else if( subFile.getName().endsWith( ".csv" ) ) {
                    stringList.add( subFile.getAbsolutePath() );
                }
            }
        }
        return stringList;
    }

    /**
     * A blank path is rejected. From Q on this only checks for an existing directory and creates
     * nothing. Before Q it creates missing folders, and because the last test is isDirectory
     * alone, it also accepts an existing directory that is not writable.
     */
    private static boolean TestAccess( String dir ) {
        if( StringUtil.IsNullOrWhitespace( dir ) ) {
            return false;
        }
        File file = new File( dir );
        try {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                return file.exists() && file.isDirectory();
            } else {
                return ( file.exists() && file.isDirectory() && file.canWrite() ) || file.mkdirs()
                        || file.isDirectory();
            }
        } catch( Throwable e ) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Appends to the file instead of replacing it. A null data array throws, while a null file, or
     * one that canWrite rejects, returns false. An IntelliFile is opened through openWrite(true),
     * so on Q closing the stream publishes an unpublished file.
     */
    public static boolean WriteAllBytes( File file, byte... data ) {
        if( data == null ) {
            throw new IllegalArgumentException( "bytes" );
        }
        FileOutputStream fos;
        if( file == null || !file.canWrite() ) {
            return false;
        }
        try {
            fos = file instanceof IntelliFile ? (( IntelliFile ) file).openWrite( true ) : new FileOutputStream( file, true );
        } catch( Exception e ) {
            if( ApplicationContextProvider.IsDebugable() ) e.printStackTrace();
            return false;
        }
        try {
            fos.write( data, 0, data.length );
            // The close stays inside the try so that a failed flush returns false.
            fos.close();
            return true;
        } catch( Exception e ) {
            if( ApplicationContextProvider.IsDebugable() ) e.printStackTrace();
            IntelliFile.closeQuietly( fos );
        }
        return false;
    }
}
