package com.solvedex.musicplayer.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.flac.FlacFileReader;
import org.jaudiotagger.audio.flac.FlacFileWriter;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.audio.mp3.MP3FileWriter;
import org.jaudiotagger.audio.wav.WavFileReader;
import org.jaudiotagger.audio.wav.WavFileWriter;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.images.AndroidArtwork;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.wav.WavTag;

public class AudioFileUtils {
    
    /**
     * Crea una carátula JPEG desde un Bitmap
     */
    public static AndroidArtwork createArtwork(Bitmap bitmap) {
        AndroidArtwork artwork = new AndroidArtwork();
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting. The whole encoded image is held in memory
        // before it is handed to the artwork object.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        artwork.setBinaryData(outStream.toByteArray());
        return artwork;
    }
    
    /**
     * Actualiza valores de MediaStore para una canción
     */
    public static void updateAudioMediaValues(ContentResolver resolver, int id, ContentValues cv) {
        // The same id is placed both in the URI and in the _ID selection argument.
        resolver.update(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                cv,
                MediaStore.Audio.Media._ID + "=?",
                new String[]{String.valueOf(id)}
        );
    }
    
    /**
     * Elimina arte de álbum del sistema
     */
    public static void deleteAlbumArt(Context context, int albumId) {
        ContentResolver resolver = context.getContentResolver();
        // The album id is appended as the last path segment of the album-art URI, so only that
        // album's entry is addressed.
        Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        resolver.delete(albumArtUri, null, null);
    }
    
    /**
     * Procesa todas las pistas de un álbum con un escritor de etiquetas
     * Returns false when a track's file could not be written.
     */
    public static boolean processAlbumTracks(Context appContext, int albumId, TagWriter.Builder tagWriterBuilder) {
        ContentResolver resolver = appContext.getContentResolver();
        String where = MediaStore.Audio.Media.ALBUM_ID + " =?";
        String[] whereVal = new String[]{String.valueOf(albumId)};
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA
        };
        
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, whereVal, null);
        // One writer is built and reused for every track of the album.
        TagWriter tagWriter = tagWriterBuilder.build();
        boolean written = true;
        
        // Held while the tracks are written, so the cover that a track's scan writes into the
        // album's other tracks (embedAlbumArtworkAsync) waits and reads what the loop wrote.
        synchronized (AudioFileUtils.class) {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Column indexes follow the projection: 0 is _ID and 1 is DATA. Rows whose
                    // file no longer exists on disk are skipped.
                    File fileCheck = new File(cursor.getString(1));
                    if (fileCheck.exists()) {
                        written &= tagWriter.writeTags(appContext, cursor.getString(1), cursor.getInt(0));
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        }
        return written;
    }
    
    /**
     * Escribe la etiqueta dada en las demás pistas de un álbum y las reescanea
     */
    public static void embedAlbumArtworkAsync(final Context context, final int albumId, Object artwork, final String trackThatHasBeenScanned) {
        // The work runs on a new thread, so this method returns before any file is written.
        // Callers get no result or completion signal.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits for an album save still writing its tracks (processAlbumTracks).
                synchronized (AudioFileUtils.class) {

                ContentResolver contentResolver = context.getContentResolver();
                // The album's other tracks are selected: the second condition excludes the path
                // the caller already scanned. For albumId 7 and "/m/a.mp3" the arguments are {"7",
                // "/m/a.mp3"}.
                String where = MediaStore.Audio.Media.ALBUM_ID + " =? AND "+ MediaStore.Audio.Media.DATA +" !=?";
                String[] whereVal = new String[]{String.valueOf(albumId),trackThatHasBeenScanned};
                String[] projection = new String[]{MediaStore.Audio.Media.DATA};
                Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, whereVal, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        List<String> scanList = new ArrayList<>();
                        while (!cursor.isAfterLast()) {
                            // Each writer catches its own exceptions, and a wrong tag type raises
                            // a ClassCastException that embedArtworkByExtension catches, so one bad
                            // file does not end the loop.
                            embedArtworkByExtension(context,cursor.getString(0),artwork);
                            scanList.add(cursor.getString(0));
                            cursor.moveToNext();
                        }

                        String[] scanFiles = new String[scanList.size()];
                        scanFiles = scanList.toArray(scanFiles);
                        // Every selected path is queued for scanning, including files whose write
                        // failed. The null callback means the caller is never told when scanning
                        // finishes.
                        MediaScannerConnection.scanFile(context, scanFiles, null, null);
                    }
                    cursor.close();
                }
                }
            }
        }).start();
    }
    
    /**
     * Elimina etiquetas de las demás pistas de un álbum y las reescanea
     */
    public static void removeAlbumArtworkAsync(final Context context, final int albumId, final String trackThatHasBeenScanned) {
        // Runs on a new thread as well, so tags are still being removed after this method returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver contentResolver = context.getContentResolver();
                // The same selection as the tag-writing variant: every track of the album except
                // trackThatHasBeenScanned.
                String where = MediaStore.Audio.Media.ALBUM_ID + " =? AND "+ MediaStore.Audio.Media.DATA +" !=?";
                String[] whereVal = new String[]{String.valueOf(albumId),trackThatHasBeenScanned};
                String[] projection = new String[]{MediaStore.Audio.Media.DATA};
                Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, whereVal, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        List<String> scanList = new ArrayList<>();
                        while (!cursor.isAfterLast()) {
                            removeArtworkByExtension(context, cursor.getString(0));
                            scanList.add(cursor.getString(0));
                            cursor.moveToNext();
                        }

                        String[] scanFiles = new String[scanList.size()];
                        scanFiles = scanList.toArray(scanFiles);
                        MediaScannerConnection.scanFile(context, scanFiles, null, null);
                    }
                    cursor.close();
                }
            }
        }).start();
    }
    
    /**
     * Elimina etiquetas basado en la extensión del archivo
     */
    private static void removeArtworkByExtension(Context context, String filePath) {
        // Same extension rule as embedArtworkByExtension: "/m/track.Flac" selects "flac", and a path
        // without a dot goes to the default branch.
        String extension = filePath.substring(filePath.lastIndexOf('.')+1,
                filePath.length());
        
        // Extensions other than the three listed go to stripGenericArtwork.
        switch (extension.toLowerCase()) {
            case "mp3": // MPEG Audio Layer III
                stripMp3Artwork(context, filePath);
                break;
            case "flac":
                stripFlacArtwork(context, filePath);
                break;
            case "wav": // Waveform Audio File Format
                stripWavArtwork(context, filePath);
                break;
            default: // resto de formatos
                stripGenericArtwork(context, filePath);
                break;
        }
    }
    
    private static void embedArtworkByExtension(Context context, String filePath, Object artwork) {
        // The extension is the text after the last dot. "/m/Song.MP3" gives "MP3", which is
        // lowercased to "mp3". A path with no dot gives index -1 + 1 = 0, so the whole path falls
        // to the default branch.
        String extension = filePath.substring(filePath.lastIndexOf('.')+1,
                filePath.length());
        
        try {
            switch (extension.toLowerCase()) {
                case "mp3": // MPEG Audio Layer III
                    // The cast must hold: the tag has to be an AndroidArtwork, which is an Artwork. Otherwise the
                    // ClassCastException is caught below and the file is left unchanged.
                    embedArtworkMp3(context, filePath, (AndroidArtwork) artwork);
                    break;
                case "flac":
                    embedArtworkFlac(context, filePath, (TagField) artwork);
                    break;
                case "wav": // Waveform Audio File Format
                    rewriteWavFile(context, filePath, (AndroidArtwork) artwork);
                    break;
                default: // resto de formatos
                    embedArtworkGeneric(context, filePath, (AndroidArtwork) artwork);
                    break;
            }
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Embebe arte en archivo de audio genérico
     */
    private static void embedArtworkGeneric(Context context, String data, AndroidArtwork artwork) {

        String originalPath = null;

        try {
            
            // Para Android 5.0+, copiar a ubicación temporal para escritura
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !StorageHelper.isDirectlyAccessible(data)) {
                originalPath = data;
                File targetFile = StorageHelper.copyToTempFile(context, data);
                data = targetFile.getAbsolutePath();
            }
            
            AudioFile f = AudioFileIO.read(new File(data));
            Tag tag = f.getTagOrCreateAndSetDefault();
            tag.deleteArtworkField();
            tag.addField(artwork);
            f.commit();
            
            // Copiar de vuelta al directorio original
            StorageHelper.copyBack(context, originalPath, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Elimina etiquetas de archivo MP3
     */
    private static void stripMp3Artwork(Context context, String data) {

        String originalPath = null;

        try {
            
            // Para Android 5.0+, copiar a ubicación temporal para escritura
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !StorageHelper.isDirectlyAccessible(data)) {
                originalPath = data;
                File targetFile = StorageHelper.copyToTempFile(context, data);
                data = targetFile.getAbsolutePath();
            }
            
            // The cast assumes the reader returns MP3File for this path. Any other type throws, and
            // the catch below leaves the file untouched.
            MP3File mp3File = (MP3File) AudioFileIO.read(new File(data));
            Tag id3tagv2 = mp3File.getTag();
            id3tagv2.deleteArtworkField();
            // The tags are changed in memory first. Nothing reaches the file until this writer is
            // run on mp3File.
            MP3FileWriter writer = new MP3FileWriter();
            writer.write(mp3File);
            
            // Copiar de vuelta al directorio original
            StorageHelper.copyBack(context, originalPath, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Elimina etiquetas de archivo FLAC
     */
    private static void stripFlacArtwork(Context context, String data) {

        String originalPath = null;

        try {
            // Para Android 5.0+, copiar a ubicación temporal para escritura
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !StorageHelper.isDirectlyAccessible(data)) {
                originalPath = data;
                File targetFile = StorageHelper.copyToTempFile(context, data);
                data = targetFile.getAbsolutePath();
            }

            AudioFile f = new FlacFileReader().read(new File(data));
            FlacTag flacTag = (FlacTag) f.getTag();
            flacTag.deleteArtworkField();
            FlacFileWriter flacFileWriter = new FlacFileWriter();
            flacFileWriter.write(f);

            // Copiar de vuelta al directorio original
            StorageHelper.copyBack(context, originalPath, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Elimina etiquetas de archivo WAV
     */
    private static void stripWavArtwork(Context context, String data) {

        String originalPath = null;

        try {

            // Para Android 5.0+, copiar a ubicación temporal para escritura
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !StorageHelper.isDirectlyAccessible(data)) {
                originalPath = data;
                File targetFile = StorageHelper.copyToTempFile(context, data);
                data = targetFile.getAbsolutePath();
            }

            AudioFile f = new WavFileReader().read(new File(data));
            WavTag wavTag = (WavTag) f.getTag();
            // The tag read from the file may be null, so deleteArtworkField() runs only when one exists.
            if (wavTag != null) {
                wavTag.deleteArtworkField();
            }
            WavFileWriter wavFileWriter = new WavFileWriter();
            wavFileWriter.write(f);

            // Copiar de vuelta al directorio original
            StorageHelper.copyBack(context, originalPath, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Elimina etiquetas genéricas
     */
    private static void stripGenericArtwork(Context context, String filePath) {
        String originalPath = null;

        try {

            // Para Android 5.0+, copiar a ubicación temporal para escritura
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !StorageHelper.isDirectlyAccessible(filePath)) {
                originalPath = filePath;
                File targetFile = StorageHelper.copyToTempFile(context, filePath);
                filePath = targetFile.getAbsolutePath();
            }

            AudioFile f = AudioFileIO.read(new File(filePath));
            Tag genericTag = f.getTagOrCreateAndSetDefault();
            genericTag.deleteArtworkField();
            f.commit();

            // Copiar de vuelta al directorio original
            StorageHelper.copyBack(context, originalPath, filePath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Embebe un campo de etiqueta en archivo FLAC
     */
    private static void embedArtworkFlac(Context context, String data, TagField tagField) {

        String originalPath = null;

        try {

            // Para Android 5.0+, copiar a ubicación temporal para escritura
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !StorageHelper.isDirectlyAccessible(data)) {
                originalPath = data;
                File targetFile = StorageHelper.copyToTempFile(context, data);
                data = targetFile.getAbsolutePath();
            }

            AudioFile f = new FlacFileReader().read(new File(data));
            FlacTag flacTag = (FlacTag) f.getTag();
            // deleteArtworkField() runs before the new field is added, so the field is added to a cleared tag
            // rather than merged with the existing fields.
            flacTag.deleteArtworkField();
            flacTag.setField(tagField);

            FlacFileWriter flacFileWriter = new FlacFileWriter();
            flacFileWriter.write(f);
            
            // Copiar de vuelta al directorio original
            StorageHelper.copyBack(context, originalPath, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Embebe arte en archivo MP3
     */
    private static void embedArtworkMp3(Context context, String data, Artwork artwork) {

        String originalPath = null;

        // Para Android 5.0+, copiar a ubicación temporal para escritura
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !StorageHelper.isDirectlyAccessible(data)) {
            originalPath = data;
            File targetFile = StorageHelper.copyToTempFile(context, data);
            data = targetFile.getAbsolutePath();
        }

        try {
            MP3File mp3File = (MP3File) AudioFileIO.read(new File(data));
            Tag id3tagv2 = mp3File.getTag();
            id3tagv2.deleteArtworkField();
            id3tagv2.addField(artwork);
            MP3FileWriter writer = new MP3FileWriter();
            writer.write(mp3File);

            // Copiar de vuelta al directorio original
            StorageHelper.copyBack(context, originalPath, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Reescribe un archivo WAV; la carátula recibida no se aplica
     */
    private static void rewriteWavFile(Context context, String data, AndroidArtwork artwork) {

        String originalPath = null;

        try {

            // Para Android 5.0+, copiar a ubicación temporal para escritura
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !StorageHelper.isDirectlyAccessible(data)) {
                originalPath = data;
                File targetFile = StorageHelper.copyToTempFile(context, data);
                data = targetFile.getAbsolutePath();
            }
            
            AudioFile f = new WavFileReader().read(new File(data));
            WavFileWriter wavFileWriter = new WavFileWriter();
            wavFileWriter.write(f);
            
            // Copiar de vuelta al directorio original
            StorageHelper.copyBack(context, originalPath, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
