/*
 * Stand-in for the device's media provider (authority "media", MediaStore.Audio), which Robolectric
 * lacks: the audio tables and views the program reads and writes, on SQLite, filled the way a
 * device's media scanner fills them, from the tags of audio files (read with jaudiotagger).
 * Register it with Robolectric.setupContentProvider(MediaProvider.class, "media") and fill it with
 * scanFolder(context, dir).
 */
package mediaprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaProvider extends ContentProvider {

    /** The audio columns of the media, genre member and playlist member views. */
    private static final String COLS = "_data, _display_name, title, lower(title) AS title_key,"
            + " artist, artist_id, lower(artist) AS artist_key, album, album_id, lower(album) AS album_key,"
            + " year, track, duration, date_added, is_music, composer, mime_type";

    /**
     * The key columns here are lower() of the names, not the platform's MediaStore.Audio.keyFor
     * keys, which also drop a leading article, so sorting by a key can differ; and is_music is 1
     * for every scanned file, where a device's scanner leaves ringtones, alarms and notifications
     * out.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT, title TEXT,"
                    + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, album_artist TEXT,"
                    + " year INTEGER, track INTEGER, duration INTEGER,"
                    + " date_added INTEGER DEFAULT (strftime('%s', 'now')), is_music INTEGER DEFAULT 1,"
                    + " composer TEXT, mime_type TEXT)",
            "CREATE TABLE artist_ids (_id INTEGER PRIMARY KEY, artist TEXT)",
            "CREATE TABLE album_ids (_id INTEGER PRIMARY KEY, album TEXT, artist TEXT)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE audio_genres (audio_id INTEGER REFERENCES audio ON DELETE CASCADE,"
                    + " genre_id INTEGER REFERENCES genres ON DELETE CASCADE)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT,"
                    + " date_added INTEGER DEFAULT (strftime('%s', 'now')))",
            "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY,"
                    + " audio_id INTEGER REFERENCES audio ON DELETE CASCADE,"
                    + " playlist_id INTEGER REFERENCES playlists ON DELETE CASCADE, play_order INTEGER)",
            // image thumbnails (Glide asks for one of a small content://media image): none here
            "CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER, kind INTEGER)",
            "CREATE VIEW audio_v AS SELECT _id, " + COLS + " FROM audio",
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist, lower(artist) AS artist_key,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                    + " FROM audio GROUP BY artist_id",
            "CREATE VIEW albums AS SELECT album_id AS _id, album, lower(album) AS album_key,"
                    + " ifnull(album_artist, artist) AS artist, artist_id, COUNT(*) AS numsongs,"
                    + " MIN(year) AS minyear FROM audio GROUP BY album_id",
            "CREATE VIEW genre_members AS SELECT _id, audio_id, genre_id, " + COLS
                    + " FROM audio JOIN audio_genres ON audio_id = _id",
            "CREATE VIEW playlist_members AS SELECT m._id AS _id, audio_id, playlist_id, play_order, "
                    + COLS + " FROM audio_playlists_map m JOIN audio a ON a._id = audio_id",
    };

    /**
     * Per path under content://media/<volume>/: the view read, the table written, and the
     * condition set by the number in the path (its 4th segment).
     */
    private static final String[][] PATHS = {
            {"audio/media", "audio_v", "audio", null},
            {"audio/media/#", "audio_v", "audio", "_id=?"},
            {"audio/media/#/genres", "genres", "genres", "_id IN (SELECT genre_id FROM audio_genres WHERE audio_id=?)"},
            {"audio/artists", "artists", null, null},
            {"audio/artists/#/albums", "albums", null,
                    "_id IN (SELECT album_id FROM audio WHERE artist_id=?)"},
            {"audio/albums", "albums", null, null},
            {"audio/albums/#", "albums", null, "_id=?"},
            {"audio/genres", "genres", "genres", null},
            {"audio/genres/#", "genres", "genres", "_id=?"},
            {"audio/genres/#/members", "genre_members", "audio_genres", "genre_id=?"},
            {"audio/playlists", "playlists", "playlists", null},
            {"audio/playlists/#", "playlists", "playlists", "_id=?"},
            {"audio/playlists/#/members", "playlist_members", "audio_playlists_map", "playlist_id=?"},
            {"audio/albumart/#", null, null, null},
            {"images/thumbnails", "thumbnails", null, null},
    };
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < PATHS.length; i++) {
            // Any volume name matches, so the internal and external volumes share one set of
            // tables and rows here, while the platform keeps them apart.
            MATCHER.addURI("media", "*/" + PATHS[i][0], i);
        }
    }

    private SQLiteOpenHelper helper;

    /**
     * Scans every audio file under dir (sub-folders too) through MediaStore.scanFile, as a
     * device's media scanner does.
     */
    public static void scanFolder(Context context, File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scanFolder(context, file);
            } else if (file.getName().toLowerCase(Locale.ROOT).matches(".*\\.(mp3|flac|ogg|wav|m4a|wma)")) {
                MediaStore.scanFile(context.getContentResolver(), file);
            }
        }
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) db.execSQL(sql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String[] path(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) throw new IllegalArgumentException("Unknown URI " + uri);
        return PATHS[match];
    }

    private static String where(String[] path, String selection) {
        if (TextUtils.isEmpty(selection)) return path[3];
        return path[3] == null ? selection : path[3] + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] path, String[] selectionArgs) {
        if (path[3] == null) return selectionArgs;
        List<String> args = new ArrayList<>();
        args.add(uri.getPathSegments().get(3));
        if (selectionArgs != null) Collections.addAll(args, selectionArgs);
        return args.toArray(new String[0]);
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String[] path = path(uri);
        Cursor cursor = helper.getReadableDatabase().query(path[1], projection, where(path, selection),
                args(uri, path, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** A playlist member takes its playlist id from the URI. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] path = path(uri);
        values = new ContentValues(values);
        if (path[3] != null) values.put(path[3].substring(0, path[3].indexOf('=')), uri.getPathSegments().get(3));
        long id = helper.getWritableDatabase().insertOrThrow(path[2], null, values);
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    /** An audio update that carries an artist or album files the songs under those names' ids, as a scan does. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] path = path(uri);
        String where = where(path, selection);
        String[] args = args(uri, path, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.update(path[2], values, where, args);
        if ("audio".equals(path[2]) && (values.containsKey("artist") || values.containsKey("album"))) {
            try (Cursor c = db.query("audio", new String[]{"_id", "artist", "album", "ifnull(album_artist, artist)"},
                    where, args, null, null, null)) {
                while (c.moveToNext()) {
                    ContentValues ids = new ContentValues();
                    putIds(db, ids, c.getString(1), c.getString(2), c.getString(3));
                    db.update("audio", ids, "_id=?", new String[]{c.getString(0)});
                }
            }
        }
        changed(uri);
        return count;
    }

    /** Deleting albumart/<albumId> drops the cached cover, so the next open extracts it again. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] path = path(uri);
        int count = path[2] == null ? (artFile(uri).delete() ? 1 : 0)
                : helper.getWritableDatabase().delete(path[2], where(path, selection), args(uri, path, selectionArgs));
        changed(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives null here, while the platform's provider returns a MIME type for its
        // audio URIs.
        return null;
    }

    /** MediaStore.scanFile and MediaScannerConnection call "scan_file" with the file's path. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) return super.call(method, arg, extras);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
        return out;
    }

    /**
     * Reads the file's tags into its row (the same row, so the same _id, on a rescan), its artist,
     * album and genre ids. Null when the file cannot be read.
     */
    private Uri scan(File file) {
        try {
            file = file.getCanonicalFile();
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTag();
            String name = file.getName();
            String title = tag(tag, FieldKey.TITLE);
            String artist = tag(tag, FieldKey.ARTIST).isEmpty() ? MediaStore.UNKNOWN_STRING : tag(tag, FieldKey.ARTIST);
            String album = tag(tag, FieldKey.ALBUM).isEmpty() ? MediaStore.UNKNOWN_STRING : tag(tag, FieldKey.ALBUM);
            String albumArtist = tag(tag, FieldKey.ALBUM_ARTIST);
            String genre = tag(tag, FieldKey.GENRE);
            ContentValues values = new ContentValues();
            values.put("_display_name", name);
            values.put("title", title.isEmpty() ? name.substring(0, name.lastIndexOf('.')) : title);
            values.put("artist", artist);
            values.put("album", album);
            values.put("album_artist", albumArtist.isEmpty() ? null : albumArtist);
            values.put("year", number(tag(tag, FieldKey.YEAR)));
            values.put("track", number(tag(tag, FieldKey.TRACK)));
            values.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
            values.put("composer", tag(tag, FieldKey.COMPOSER));
            values.put("mime_type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)));

            SQLiteDatabase db = helper.getWritableDatabase();
            putIds(db, values, artist, album, albumArtist.isEmpty() ? artist : albumArtist);
            long id = idFor(db, "audio", "_data", file.getPath());
            String[] idArg = {String.valueOf(id)};
            db.update("audio", values, "_id=?", idArg);
            db.delete("audio_genres", "audio_id=?", idArg);
            if (!genre.isEmpty()) {
                ContentValues member = new ContentValues();
                member.put("audio_id", id);
                member.put("genre_id", idFor(db, "genres", "name", genre));
                db.insert("audio_genres", null, member);
            }
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            changed(uri);
            return uri;
        } catch (Exception e) {
            Log.w("MediaProvider", "Cannot scan " + file, e);
            return null;
        }
    }

    private static String tag(Tag tag, FieldKey key) {
        try {
            return tag == null ? "" : tag.getFirst(key).trim();
        } catch (RuntimeException unsupportedByFormat) {
            return "";
        }
    }

    /** The leading number of a tag ("2015-03-01" gives 2015, "3/12" gives 3), else null. */
    private static Integer number(String text) {
        Matcher m = Pattern.compile("^\\d+").matcher(text);
        return m.find() ? Integer.valueOf(m.group()) : null;
    }

    /** The ids of the artist and of the album (by its name and album artist) a song is filed under, added if new. */
    private static void putIds(SQLiteDatabase db, ContentValues values, String artist, String album, String albumArtist) {
        values.put("artist_id", idFor(db, "artist_ids", "artist", artist));
        values.put("album_id", idFor(db, "album_ids", "album", album, "artist", albumArtist));
    }

    /** The _id of the row of table with these column values (column, value, ...), added if new. */
    private static long idFor(SQLiteDatabase db, String table, String... columnValues) {
        ContentValues values = new ContentValues();
        String[] args = new String[columnValues.length / 2];
        StringBuilder where = new StringBuilder("1");
        for (int i = 0; i < columnValues.length; i += 2) {
            values.put(columnValues[i], columnValues[i + 1]);
            args[i / 2] = columnValues[i + 1];
            where.append(" AND ").append(columnValues[i]).append("=?");
        }
        try (Cursor c = db.query(table, new String[]{"_id"}, where.toString(), args, null, null, null)) {
            if (c.moveToFirst()) return c.getLong(0);
        }
        return db.insert(table, null, values);
    }

    private File artFile(Uri uri) {
        return new File(getContext().getCacheDir(), "albumart/" + uri.getLastPathSegment());
    }

    /**
     * albumart/<albumId>: the embedded cover of one of the album's tracks, cached under the cache
     * dir.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File art = artFile(uri);
        try (Cursor c = helper.getReadableDatabase().query("audio", new String[]{"_data"}, "album_id=?",
                new String[]{uri.getLastPathSegment()}, null, null, null)) {
            while (!art.exists() && c.moveToNext()) {
                try {
                    byte[] data = AudioFileIO.read(new File(c.getString(0))).getTag().getFirstArtwork().getBinaryData();
                    art.getParentFile().mkdirs();
                    Files.write(art.toPath(), data);
                } catch (Exception noArtInThisTrack) {
                    // try the album's next track
                }
            }
        }
        if (!art.exists()) throw new FileNotFoundException("No album art for " + uri);
        return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
