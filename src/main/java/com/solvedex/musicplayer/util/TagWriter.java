/*
 * Writes edited metadata into an audio file with the jaudiotagger library and passes the matching
 * media-store changes to a MediaFileScanner. Callers fill a Builder with values and per-field
 * changed flags, call build(), then call writeTags with a context, a path and a media id.
 * writeTags may first swap the path for a temp copy, then picks one of five format writers from
 * the lowercased extension. Each writer applies only the flagged fields to the tag, collects
 * media-store columns in a ContentValues, handles cover art through the scanner, saves the file,
 * calls StorageHelper.copyBack and starts the scan. Per-call state is kept in instance fields set
 * by writeTags, and a failure is reported through the failed field and the boolean result, not
 * through an exception.
 */
package com.solvedex.musicplayer.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore.Audio.AudioColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.asf.AsfFileReader;
import org.jaudiotagger.audio.asf.AsfFileWriter;
import org.jaudiotagger.audio.flac.FlacFileReader;
import org.jaudiotagger.audio.flac.FlacFileWriter;
import org.jaudiotagger.audio.flac.metadatablock.MetadataBlockDataPicture;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.audio.mp3.MP3FileWriter;
import org.jaudiotagger.audio.wav.WavFileReader;
import org.jaudiotagger.audio.wav.WavFileWriter;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.asf.AsfTag;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.images.AndroidArtwork;
import org.jaudiotagger.tag.reference.PictureTypes;
import org.jaudiotagger.tag.wav.WavTag;

/**
 * The builder's values sit in final fields, and the path state for each call sits in mutable
 * fields that writeTags resets. One writer can therefore be used for several files in turn, but
 * its calls must not overlap because they share those fields.
 */
public class TagWriter  {

    /**
     * Lyrics are skipped unless this flag is true. When it is true the lyrics value must be
     * non-null, because each writer calls isEmpty on it, either directly or through setOrDelete.
     */
    private final boolean updateLyrics;
    /**
     * The working path that the format writers open and save. writeTags replaces it with the temp
     * copy's absolute path when the given path is not directly accessible.
     */
    private String filePath;
    /**
     * The context from the latest writeTags call. It is passed to StorageHelper.copyBack and to
     * every MediaFileScanner.
     */
    private Context context;
    /**
     * The lowercased text after the last dot of the path as given. It is only used to choose the
     * format writer.
     */
    private String extension;
    /**
     * Set to true in writeTags when the path is resolved to a real file, and back to false when a
     * later path is used as given.
     */
    private boolean usingDocumentUri = false;
    /**
     * The path as the caller gave it, kept while the writers work on a temp copy. writeTags resets
     * it to null first, so it stays null when the path is used as given.
     */
    private String originalPath;
    /**
     * The media-store row id, handed to the MediaFileScanner unchanged.
     */
    private int mediaId;
    /**
     * Set by a format writer that could not write the file; writeTags returns the opposite.
     */
    private boolean failed;

    /**
     * These final fields are copied from the Builder and never change afterwards. Each value
     * reaches the file only when its update flag is true, so a value without its flag is ignored.
     */
    private final boolean updateArtist;
    private final String artist;
    private final boolean updateAlbum;
    private final String album;
    private final String title;
    private final boolean updateTitle;
    private final String genre;
    private final boolean updateGenre;
    private final String year;
    private final boolean updateYear;
    private final String track;
    private final boolean updateTrack;
    private final String discNumber;
    private final boolean updateDiscNumber;
    private final String comment;
    private final boolean updateComment;
    /**
     * Only read in cover art mode 2. A null bitmap in that mode leaves the artwork untouched and
     * makes no artwork request to the scanner.
     */
    private final Bitmap coverArt;
    // 1 removes the cover art, 2 replaces it with coverArt
    private final int coverArtMode;
    /**
     * Null unless setLyrics was called, which causes no error as long as updateLyrics is false.
     */
    private final String lyrics;
    /**
     * Null by default as well, and the same rule applies through updateComposer.
     */
    private final String composer;
    private final boolean updateComposer;
    private final String country;
    private final boolean updateCountry;
    private final String language;
    private final boolean updateLanguage;
    /**
     * Empty strings passed to setArtist, setAlbum, setGenre and setYear keep the defaults, so clearing artist, album or genre
     * writes "<unknown>", and clearing year writes "0". A null value throws at isEmpty. The
     * changed flag is stored separately, so a value is only written when its flag is true.
     * The other setters keep an empty string, and for all but the title the writers then remove
     * that field.
     */
    public static class Builder {
        /**
         * The title defaults to the empty string. setTitle stores it without an empty check, so an
         * updated empty title is written to the tag and the media store as "".
         */
        private String title = "";
        private boolean updateTitle = false;
        private String artist = "<unknown>";
        private boolean updateArtist = false;
        private String album = "<unknown>";
        private boolean updateAlbum = false;
        private String genre = "<unknown>";
        private boolean updateGenre = false;
        private String year = "0";
        private boolean updateYear = false;
        private String track = "";
        private boolean updateTrack = false;
        private String discNumber = "";
        private boolean updateDiscNumber = false;
        private String comment = "";
        private boolean updateComment = false;
        private Bitmap coverArt;
        /**
         * 0 matches neither writer case, so by default the cover art switch in every writer does
         * nothing and the file's artwork is left as it is.
         */
        private int coverArtMode = 0;
        /**
         * Lyrics and composer have no default and stay null until their setters run.
         */
        private String lyrics;
        private boolean updateLyrics;
        private String composer;
        private boolean updateComposer;
        private String country = "";
        private boolean updateCountry = false;
        private String language = "";
        private boolean updateLanguage = false;

        public Builder() {}

        /**
         * The changed flag is overwritten on every call, while an empty value is not. For example,
         * setArtist("A", true) followed by setArtist("", false) keeps "A" but sets the flag to
         * false, so nothing is written.
         */
        public TagWriter.Builder setArtist(String artist, boolean changed) {
            if(!artist.isEmpty())
                this.artist = artist;
            this.updateArtist = changed;
            return this;
        }
        public TagWriter.Builder setAlbum(String album, boolean changed) {
            if(!album.isEmpty())
                this.album = album;
            this.updateAlbum = changed;
            return this;
        }
        public TagWriter.Builder setGenre(String genre, boolean changed) {
            if(!genre.isEmpty())
                this.genre = genre;
            this.updateGenre = changed;
            return this;
        }

        /**
         * The year is kept as text, so any non-empty string such as "1999" passes through
         * unchanged. Only the default "0" gets special handling later, where the writers turn it
         * into "" for the media store.
         */
        public TagWriter.Builder setYear(String year, boolean changed) {
            if(!year.isEmpty())
                this.year = year;
            this.updateYear = changed;
            return this;
        }

        /**
         * No empty check here, unlike the four setters above.
         */
        public TagWriter.Builder setTitle(String title, boolean changed) {
            this.title = title;
            this.updateTitle = changed;
            return this;
        }

        /**
         * An empty track with changed true makes the writers remove the track field, while still
         * storing "" in the media store.
         */
        public TagWriter.Builder setTrack(String track, boolean changed) {
            this.track = track;
            this.updateTrack = changed;
            return this;
        }

        public TagWriter.Builder setDiscNumber(String discNumber, boolean changed) {
            this.discNumber = discNumber;
            this.updateDiscNumber = changed;
            return this;
        }

        public TagWriter.Builder setComment(String comment, boolean changed) {
            this.comment = comment;
            this.updateComment = changed;
            return this;
        }

        /**
         * A null lyrics value with changed true is stored as it is. The write then fails at
         * isEmpty inside the format writer's try, and writeTags returns false.
         */
        public TagWriter.Builder setLyrics(String lyrics, boolean changed) {
            this.lyrics = lyrics;
            this.updateLyrics = changed;
            return this;
        }

        /**
         * The same null rule as for lyrics applies here through updateComposer.
         */
        public TagWriter.Builder setComposer(String composer, boolean changed) {
            this.composer = composer;
            this.updateComposer = changed;
            return this;
        }

        public TagWriter.Builder setCountry(String country, boolean changed) {
            this.country = country;
            this.updateCountry = changed;
            return this;
        }

        public TagWriter.Builder setLanguage(String language, boolean changed) {
            this.language = language;
            this.updateLanguage = changed;
            return this;
        }

        /**
         * The mode is stored without a range check. Any value other than 1 or 2 behaves like the
         * default 0, and no artwork change is made.
         */
        public TagWriter.Builder setCoverArt(int mode, Bitmap coverArt) {
            this.coverArtMode = mode;
            this.coverArt = coverArt;
            return this;
        }

        /**
         * Each call makes a new writer from the builder's current values, so one builder can
         * produce several writers.
         */
        public TagWriter build() {
            return new TagWriter(this);
        }
    }


    /**
     * The builder's values are read once here, so setters called after build() do not affect this
     * writer. The Bitmap is the same object the builder holds.
     */
    private TagWriter(TagWriter.Builder builder) {
        this.artist = builder.artist;
        this.updateArtist = builder.updateArtist;
        this.album = builder.album;
        this.updateAlbum = builder.updateAlbum;
        this.title = builder.title;
        this.updateTitle = builder.updateTitle;
        this.genre = builder.genre;
        this.updateGenre = builder.updateGenre;
        this.year = builder.year;
        this.updateYear = builder.updateYear;
        this.track = builder.track;
        this.updateTrack = builder.updateTrack;
        this.discNumber = builder.discNumber;
        this.updateDiscNumber = builder.updateDiscNumber;
        this.comment = builder.comment;
        this.updateComment = builder.updateComment;
        this.coverArt = builder.coverArt;
        this.coverArtMode = builder.coverArtMode;
        this.lyrics = builder.lyrics;
        this.updateLyrics = builder.updateLyrics;
        this.composer = builder.composer;
        this.updateComposer = builder.updateComposer;
        this.country = builder.country;
        this.updateCountry = builder.updateCountry;
        this.language = builder.language;
        this.updateLanguage = builder.updateLanguage;
    }

    /**
     * Writes value into the tag's field when update is set, and removes the field instead when the
     * value is empty.
     */
    private static void setOrDelete(Tag tag, FieldKey key, boolean update, String value) throws FieldDataInvalidException {
        // Returning before value is read lets a null default, such as lyrics or composer, pass
        // through safely while its flag is false.
        if (!update)
            return;
        // When update is true, a null value throws a NullPointerException here. The calling writer
        // catches it and reports the write as failed.
        if (value.isEmpty())
            tag.deleteField(key);
        else
            tag.setField(key, value);
    }

    /**
     * Edits the file's main tag and its ID3v1 tag side by side, using the same empty-means-remove
     * rules as the other writers. It then saves with MP3FileWriter, calls copyBack and starts the
     * scan. Any exception from reading through to the scan is caught at the end and sets failed.
     */
    private void writeMp3Tags() {
        try {
            // The cast expects AudioFileIO to return an MP3File for this path. Any other result
            // throws a ClassCastException, which is caught below as a failure.
            MP3File mp3File = (MP3File) AudioFileIO.read(new File(filePath));

            Tag audioTag = mp3File.getTag();
            ID3v1Tag mp3Tag = mp3File.getID3v1Tag();

            // Without an existing mp3Tag a new one is created here, so the writes below never run
            // on null. Every field is set on both audioTag and mp3Tag with the same value, except
            // the album artist and the cover art, which an ID3v1 tag has no field for.
            // Nor has it one for the disc number, lyrics, composer, country or language.
            if (mp3Tag == null) {
                mp3Tag = new ID3v1Tag();
            }

            // Holds only the columns whose flags are set, and is handed to the MediaFileScanner as
            // the media-store update.
            ContentValues dbValues = new ContentValues();

            // The artist is also written as the main tag's album artist, so an artist edit always
            // sets both to the same value.
            if (updateArtist) {
                audioTag.setField(FieldKey.ARTIST, artist);
                mp3Tag.setField(FieldKey.ARTIST, artist);
                audioTag.setField(FieldKey.ALBUM_ARTIST, artist);
                dbValues.put(AudioColumns.ARTIST, artist);
            }

            if (updateAlbum) {
                audioTag.setField(FieldKey.ALBUM, album);
                mp3Tag.setField(FieldKey.ALBUM, album);
                dbValues.put(AudioColumns.ALBUM, album);
            }

            if (updateTitle) {
                audioTag.setField(FieldKey.TITLE, title);
                mp3Tag.setField(FieldKey.TITLE, title);
                dbValues.put(AudioColumns.TITLE, title);
            }

            if (updateYear) {
                audioTag.setField(FieldKey.YEAR, year);
                mp3Tag.setField(FieldKey.YEAR, year);
                // Example: the Builder turns a cleared year into "0", so the tags get "0" and the
                // media store gets "". A year of "2004" reaches both as "2004".
                dbValues.put(AudioColumns.YEAR, year.equals("0") ? "" : year);
            }

            // Genre is written to the tags only. No writer here puts a genre column into dbValues.
            if (updateGenre) {
                audioTag.setField(FieldKey.GENRE, genre);
                mp3Tag.setField(FieldKey.GENRE, genre);
            }

            if (updateTrack) {
                // An empty track takes the deleteField(...) branch instead of writing an empty value. The
                // media store still gets the empty string. The same pattern follows for disc
                // number, comment, lyrics and composer.
                if(track.isEmpty()) {
                    audioTag.deleteField(FieldKey.TRACK);
                    mp3Tag.deleteField(FieldKey.TRACK);
                }
                else  {
                    audioTag.setField(FieldKey.TRACK, track);
                    mp3Tag.setField(FieldKey.TRACK, track);
                }
                dbValues.put(AudioColumns.TRACK, track);
            }

            // From here on the MP3 path adds nothing to dbValues. Disc number, comment, lyrics,
            // composer, country and language reach only the tags.
            if (updateDiscNumber) {
                if(discNumber.isEmpty()) {
                    audioTag.deleteField(FieldKey.DISC_NO);
                    mp3Tag.deleteField(FieldKey.DISC_NO);
                } else {
                    audioTag.setField(FieldKey.DISC_NO, discNumber);
                }
            }

            if (updateComment) {
                if(comment.isEmpty()) {
                    audioTag.deleteField(FieldKey.COMMENT);
                    mp3Tag.deleteField(FieldKey.COMMENT);
                } else {
                    audioTag.setField(FieldKey.COMMENT, comment);
                    mp3Tag.setField(FieldKey.COMMENT, comment);
                }
            }

            if (updateLyrics) {
                if(lyrics.isEmpty()) {
                    audioTag.deleteField(FieldKey.LYRICS);
                    mp3Tag.deleteField(FieldKey.LYRICS);
                } else {
                    audioTag.setField(FieldKey.LYRICS, lyrics);
                }
            }

            if (updateComposer) {
                if(composer.isEmpty()) {
                    audioTag.deleteField(FieldKey.COMPOSER);
                    mp3Tag.deleteField(FieldKey.COMPOSER);
                } else {
                    audioTag.setField(FieldKey.COMPOSER, composer);
                }
            }

            // Country and language go only to the main tag, through setOrDelete, where an empty
            // value removes the field.
            setOrDelete(audioTag, FieldKey.COUNTRY, updateCountry, country);
            setOrDelete(audioTag, FieldKey.LANGUAGE, updateLanguage, language);

            // The scanner is built after dbValues is filled and before the cover art step, since
            // the art branches call requestArtworkRemoval or requestArtworkUpdate on it. With a
            // resolved document path it gets the caller's original path, not the resolved file.
            MediaFileScanner mediaScanner;
            if (usingDocumentUri) {
                mediaScanner = new MediaFileScanner(context, originalPath, mediaId, dbValues);
            } else {
                mediaScanner = new MediaFileScanner(context, filePath, mediaId, dbValues);
            }

            // coverArtMode selects the artwork step: 1 strips the artwork, 2 swaps in coverArt,
            // and any other value skips this step.
            AndroidArtwork mediaArtwork;
            switch (coverArtMode) {
                case 1:
                    // Runs once for each COVER_ART entry counted in audioTag, calling deleteArtworkField() each
                    // time before the mode 1 album update.
                    for (int i = 0; i < audioTag.getFields(FieldKey.COVER_ART).size(); i++) {
                        audioTag.deleteArtworkField();
                    }
                    for (int i = 0; i < mp3Tag.getFields(FieldKey.COVER_ART).size(); i++) {
                        mp3Tag.deleteArtworkField();
                    }
                    mediaScanner.requestArtworkRemoval();
                    break;
                case 2:
                    // In mode 2 the new artwork is set on the main tag only. The ID3v1 tag only
                    // has its artwork entries deleted.
                    if (coverArt != null) {
                        // An UnsupportedOperationException from the artwork steps is swallowed.
                        // The text fields are still saved, failed stays false, and the scanner may
                        // get no artwork request.
                        try {
                            mediaArtwork = AudioFileUtils.createArtwork(coverArt);
                            for (int i = 0; i < audioTag.getFields(FieldKey.COVER_ART).size(); i++) {
                                audioTag.deleteArtworkField();
                            }
                            audioTag.setField(mediaArtwork);
                            for (int i = 0; i < mp3Tag.getFields(FieldKey.COVER_ART).size(); i++) {
                                mp3Tag.deleteArtworkField();
                            }
                            mediaScanner.requestArtworkUpdate(mediaArtwork);
                        } catch(UnsupportedOperationException ex) {
                        }
                    }
                    break;
            }



            // Saving, copyBack and startScan run in this order inside the try. If the save throws,
            // the copy and the scan are both skipped and failed is set.
            new MP3FileWriter().write(mp3File);
            // originalPath is null here unless writeTags made a temp copy, and filePath is the
            // file that was just saved.
            StorageHelper.copyBack(context, originalPath, filePath);
            mediaScanner.startScan();

        } catch (Exception ex) {
            // The stack trace is printed and the exception is dropped, so the caller only sees
            // writeTags return false.
            ex.printStackTrace();
            failed = true;
        }
    }
    /**
     * Follows the MP3 writer's flow on the file's single FlacTag, read with FlacFileReader. Unlike
     * the MP3 writer, it also puts composer into dbValues and sends lyrics, country and language
     * through setOrDelete.
     */
    private void writeFlacTags() {
        try {
            AudioFile flacFile = new FlacFileReader().read(new File(filePath));
            // The cast ties this writer to FLAC tags. A different tag type throws a
            // ClassCastException, which is caught below.
            FlacTag flacTag = (FlacTag) flacFile.getTag();

            ContentValues dbValues = new ContentValues();
            if (updateArtist) {
                flacTag.setField(FieldKey.ARTIST, artist);
                flacTag.setField(FieldKey.ALBUM_ARTIST, artist);
                dbValues.put(AudioColumns.ARTIST, artist);
            }

            if (updateAlbum) {
                flacTag.setField(FieldKey.ALBUM, album);
                dbValues.put(AudioColumns.ALBUM, album);
            }

            if (updateTitle) {
                flacTag.setField(FieldKey.TITLE, title);
                dbValues.put(AudioColumns.TITLE, title);
            }

            if (updateYear) {
                flacTag.setField(FieldKey.YEAR, year);
                dbValues.put(AudioColumns.YEAR, year.equals("0") ? "" : year);
            }

            if (updateGenre) {
                flacTag.setField(FieldKey.GENRE, genre);
            }

            if (updateTrack) {
                if(track.isEmpty())
                    flacTag.deleteField(FieldKey.TRACK);
                else
                    flacTag.setField(FieldKey.TRACK, track);
                dbValues.put(AudioColumns.TRACK, track);
            }

            if (updateDiscNumber) {
                if(discNumber.isEmpty())
                    flacTag.deleteField(FieldKey.DISC_NO);
                else
                    flacTag.setField(FieldKey.DISC_NO, discNumber);
            }

            if (updateComment) {
                if(comment.isEmpty())
                    flacTag.deleteField(FieldKey.COMMENT);
                else
                    flacTag.setField(FieldKey.COMMENT, comment);
            }

            if (updateComposer) {
                if(composer.isEmpty())
                    flacTag.deleteField(FieldKey.COMPOSER);
                else
                    flacTag.setField(FieldKey.COMPOSER, composer);
                // Composer reaches the media store even when it is empty, as track does. For
                // example, an updated empty composer removes the tag field and stores "".
                dbValues.put(AudioColumns.COMPOSER, composer);
            }

            setOrDelete(flacTag, FieldKey.LYRICS, updateLyrics, lyrics);
            setOrDelete(flacTag, FieldKey.COUNTRY, updateCountry, country);
            setOrDelete(flacTag, FieldKey.LANGUAGE, updateLanguage, language);

            MediaFileScanner mediaScanner;
            if (usingDocumentUri) {
                mediaScanner = new MediaFileScanner(context, originalPath, mediaId, dbValues);
            } else {
                mediaScanner = new MediaFileScanner(context, filePath, mediaId, dbValues);
            }

            TagField mediaArtwork;

            // Mode 1 here makes a single deleteArtworkField call, with no loop over the entries as
            // in the MP3 writer.
            switch (coverArtMode) {
                case 1:
                    flacTag.deleteArtworkField();
                    mediaScanner.requestArtworkRemoval();
                    break;
                case 2:
                    if (coverArt != null) {
                        try {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            // The bitmap is re-encoded as JPEG at quality 100, whatever format it
                            // came from, which matches the "image/jpeg" MIME type passed on the
                            // next call.
                            coverArt.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            // The picture block gets its width and height from the Bitmap itself,
                            // so they always match the encoded image.
                            mediaArtwork = flacTag.createArtworkField(bos.toByteArray(),
                                    PictureTypes.DEFAULT_ID.intValue(),
                                    "image/jpeg",
                                    "null",
                                    coverArt.getWidth(),
                                    coverArt.getHeight(),
                                    24, 0);
                            // deleteArtworkField() is called on flacTag before the new artwork is added, in the
                            // same order as in mode 1.
                            flacTag.deleteArtworkField();
                            flacTag.setField(mediaArtwork);
                            // The scanner receives the same TagField object that was put into the
                            // tag.
                            mediaScanner.requestArtworkUpdate(mediaArtwork);
                        } catch(UnsupportedOperationException ex) {
                        }
                    }
                    break;
            }

            // The FLAC file is saved through its own writer rather than AudioFile.commit, which
            // the generic writer uses.
            FlacFileWriter flacFileWriter = new FlacFileWriter();
            flacFileWriter.write(flacFile);
            // originalPath is null unless writeTags made a temp copy.
            StorageHelper.copyBack(context, originalPath, filePath);
            mediaScanner.startScan();
        } catch (Exception ex) {
            ex.printStackTrace();
            failed = true;
        }
    }
    /**
     * Follows the FLAC writer's flow on a WavTag, read with WavFileReader and saved with
     * WavFileWriter.
     */
    private void writeWavTags() {
        try {
            WavFileReader wavFileHandler = new WavFileReader();
            AudioFile wavFile = wavFileHandler.read(new File(filePath));

            // A tag that is not a WavTag throws a ClassCastException, which is reported as a
            // failure.
            WavTag wavTag = (WavTag) wavFile.getTag();

            ContentValues dbValues = new ContentValues();
            if (updateArtist) {
                wavTag.setField(FieldKey.ARTIST, artist);
                wavTag.setField(FieldKey.ALBUM_ARTIST, artist);
                dbValues.put(AudioColumns.ARTIST, artist);
            }

            if (updateAlbum) {
                wavTag.setField(FieldKey.ALBUM, album);
                dbValues.put(AudioColumns.ALBUM, album);
                dbValues.put(AudioColumns.ALBUM, album);
            }

            if (updateTitle) {
                wavTag.setField(FieldKey.TITLE, title);
                dbValues.put(AudioColumns.TITLE, title);
            }

            if (updateYear) {
                wavTag.setField(FieldKey.YEAR, year);
                // The same "0" to "" mapping for the media store as in the other writers.
                dbValues.put(AudioColumns.YEAR, year.equals("0") ? "" : year);
            }

            if (updateGenre) {
                wavTag.setField(FieldKey.GENRE, genre);
            }

            if (updateTrack) {
                if(track.isEmpty())
                    wavTag.deleteField(FieldKey.TRACK);
                else
                    wavTag.setField(FieldKey.TRACK, track);
                dbValues.put(AudioColumns.TRACK, track);
            }

            if (updateDiscNumber) {
                if(discNumber.isEmpty())
                    wavTag.deleteField(FieldKey.DISC_NO);
                else
                    wavTag.setField(FieldKey.DISC_NO, discNumber);
            }

            if (updateComment) {
                if(comment.isEmpty())
                    wavTag.deleteField(FieldKey.COMMENT);
                else
                    wavTag.setField(FieldKey.COMMENT, comment);
            }

            if (updateComposer) {
                if(composer.isEmpty())
                    wavTag.deleteField(FieldKey.COMPOSER);
                else
                    wavTag.setField(FieldKey.COMPOSER, composer);
                dbValues.put(AudioColumns.COMPOSER, composer);
            }

            setOrDelete(wavTag, FieldKey.LYRICS, updateLyrics, lyrics);
            setOrDelete(wavTag, FieldKey.COUNTRY, updateCountry, country);
            setOrDelete(wavTag, FieldKey.LANGUAGE, updateLanguage, language);

            MediaFileScanner mediaScanner;
            if (usingDocumentUri) {
                mediaScanner = new MediaFileScanner(context, originalPath, mediaId, dbValues);
            } else {
                mediaScanner = new MediaFileScanner(context, filePath, mediaId, dbValues);
            }

            AndroidArtwork mediaArtwork;

            switch (coverArtMode) {
                case 1:
                    wavTag.deleteArtworkField();
                    mediaScanner.requestArtworkRemoval();
                    break;
                case 2:
                    if (coverArt != null) {
                        try {
                            // In mode 2 the artwork object carries only the JPEG bytes passed to
                            // setBinaryData. No MIME type, picture type or size is set on it here.
                            mediaArtwork = new AndroidArtwork();
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            coverArt.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            mediaArtwork.setBinaryData(bos.toByteArray());
                            wavTag.setField(mediaArtwork);
                            // The scanner gets the same AndroidArtwork object that was set on the
                            // tag.
                            mediaScanner.requestArtworkUpdate(mediaArtwork);
                        } catch(UnsupportedOperationException ex) {
                        }
                    }
                    break;
            }

            // Saving, copyBack and startScan run in the same order as in the other writers.
            WavFileWriter wavFileWriter = new WavFileWriter();
            wavFileWriter.write(wavFile);
            StorageHelper.copyBack(context, originalPath, filePath);
            mediaScanner.startScan();
        } catch (Exception ex) {
            ex.printStackTrace();
            failed = true;
        }
    }
    /**
     * The fallback for every extension that writeTags does not match, including paths with no dot.
     * AudioFileIO.read chooses the reader, and the changes are saved with audioFile.commit()
     * instead of a format-specific writer.
     */
    private void writeGenericTags() {
        try {
            AudioFile audioFile = AudioFileIO.read(new File(filePath));

            // The generic path reads the tag with getTagOrCreateAndSetDefault() rather than getTag(), unlike the
            // format-specific writers.
            Tag audioTag = audioFile.getTagOrCreateAndSetDefault();

            ContentValues dbValues = new ContentValues();
            if (updateArtist) {
                audioTag.setField(FieldKey.ARTIST, artist);
                audioTag.setField(FieldKey.ALBUM_ARTIST, artist);
                dbValues.put(AudioColumns.ARTIST, artist);
            }

            if (updateAlbum) {
                audioTag.setField(FieldKey.ALBUM, album);
                dbValues.put(AudioColumns.ALBUM, album);
                dbValues.put(AudioColumns.ALBUM, album);
            }

            if (updateTitle) {
                audioTag.setField(FieldKey.TITLE, title);
                dbValues.put(AudioColumns.TITLE, title);
            }

            if (updateYear) {
                audioTag.setField(FieldKey.YEAR, year);
                // A cleared year is stored as "" in the media store, as in the other writers.
                dbValues.put(AudioColumns.YEAR, year.equals("0") ? "" : year);
            }

            if (updateGenre) {
                audioTag.setField(FieldKey.GENRE, genre);
            }

            if (updateTrack) {
                if(track.isEmpty())
                    audioTag.deleteField(FieldKey.TRACK);
                else
                    audioTag.setField(FieldKey.TRACK, track);
                dbValues.put(AudioColumns.TRACK, track);
            }

            if (updateDiscNumber) {
                if(discNumber.isEmpty())
                    audioTag.deleteField(FieldKey.DISC_NO);
                else
                    audioTag.setField(FieldKey.DISC_NO, discNumber);
            }

            if (updateComment) {
                if(comment.isEmpty())
                    audioTag.deleteField(FieldKey.COMMENT);
                else
                    audioTag.setField(FieldKey.COMMENT, comment);
            }

            if (updateComposer) {
                if(composer.isEmpty())
                    audioTag.deleteField(FieldKey.COMPOSER);
                else
                    audioTag.setField(FieldKey.COMPOSER, composer);
                dbValues.put(AudioColumns.COMPOSER, composer);
            }

            // Lyrics, country and language follow setOrDelete's rule, so an empty value removes
            // the field and a null one with its flag set fails the write.
            setOrDelete(audioTag, FieldKey.LYRICS, updateLyrics, lyrics);
            setOrDelete(audioTag, FieldKey.COUNTRY, updateCountry, country);
            setOrDelete(audioTag, FieldKey.LANGUAGE, updateLanguage, language);

            MediaFileScanner mediaScanner;
            if (usingDocumentUri) {
                mediaScanner = new MediaFileScanner(context, originalPath, mediaId, dbValues);
            } else {
                mediaScanner = new MediaFileScanner(context, filePath, mediaId, dbValues);
            }

            AndroidArtwork mediaArtwork;

            switch (coverArtMode) {
                case 1:
                    audioTag.deleteArtworkField();
                    mediaScanner.requestArtworkRemoval();
                    break;
                case 2:
                    if (coverArt != null) {
                        try {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            coverArt.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            // Built with the same JPEG bytes, MIME type and Bitmap size as the
                            // FLAC path, then passed to AndroidArtwork to get the artwork object.
                            MetadataBlockDataPicture physicalArtwork = new MetadataBlockDataPicture(bos.toByteArray(),
                                    PictureTypes.DEFAULT_ID.intValue(),
                                    "image/jpeg",
                                    "null",
                                    coverArt.getWidth(),
                                    coverArt.getHeight(),
                                    24, 0);
                            // The picture block is turned into an AndroidArtwork, so the scanner
                            // receives the same object that goes into the tag.
                            mediaArtwork = AndroidArtwork.createArtworkFromMetadataBlockDataPicture(physicalArtwork);
                            audioTag.deleteArtworkField();
                            // addField is used here, where the other writers call setField, right
                            // after the earlier artwork is deleted.
                            audioTag.addField(mediaArtwork);
                            mediaScanner.requestArtworkUpdate(mediaArtwork);
                        } catch(UnsupportedOperationException ex) {
                        }
                    }
                    break;
            }

            // commit saves the tag to filePath, which is the temp copy when writeTags made one.
            audioFile.commit();
            StorageHelper.copyBack(context, originalPath, filePath);
            mediaScanner.startScan();
        } catch (Exception ex) {
            ex.printStackTrace();
            failed = true;
        }
    }

    /**
     * Follows the WAV writer's flow on an AsfTag, read with AsfFileReader and saved with
     * AsfFileWriter.
     */
    private void writeWmaTags() {
        try {
            AsfFileReader wmaFileHandler = new AsfFileReader();
            AudioFile wmaFile = wmaFileHandler.read(new File(filePath));

            // A tag that is not an AsfTag throws a ClassCastException, which is caught below as a
            // failure.
            AsfTag wmaTag = (AsfTag) wmaFile.getTag();

            ContentValues dbValues = new ContentValues();

            if (updateArtist) {
                wmaTag.setField(FieldKey.ARTIST, artist);
                wmaTag.setField(FieldKey.ALBUM_ARTIST, artist);
                dbValues.put(AudioColumns.ARTIST, artist);
            }

            if (updateAlbum) {
                wmaTag.setField(FieldKey.ALBUM, album);
                dbValues.put(AudioColumns.ALBUM, album);
                dbValues.put(AudioColumns.ALBUM, album);
            }

            if (updateTitle) {
                wmaTag.setField(FieldKey.TITLE, title);
                dbValues.put(AudioColumns.TITLE, title);
            }

            if (updateYear) {
                wmaTag.setField(FieldKey.YEAR, year);
                // Example: a cleared year is written to the tag as "0" and stored as "".
                dbValues.put(AudioColumns.YEAR, year.equals("0") ? "" : year);
            }

            if (updateGenre) {
                wmaTag.setField(FieldKey.GENRE, genre);
            }

            if (updateTrack) {
                if(track.isEmpty())
                    wmaTag.deleteField(FieldKey.TRACK);
                else
                    wmaTag.setField(FieldKey.TRACK, track);
                dbValues.put(AudioColumns.TRACK, track);
            }

            if (updateDiscNumber) {
                if(discNumber.isEmpty())
                    wmaTag.deleteField(FieldKey.DISC_NO);
                else
                    wmaTag.setField(FieldKey.DISC_NO, discNumber);
            }

            if (updateComment) {
                if(comment.isEmpty())
                    wmaTag.deleteField(FieldKey.COMMENT);
                else
                    wmaTag.setField(FieldKey.COMMENT, comment);
            }

            if (updateComposer) {
                if(composer.isEmpty())
                    wmaTag.deleteField(FieldKey.COMPOSER);
                else
                    wmaTag.setField(FieldKey.COMPOSER, composer);
                dbValues.put(AudioColumns.COMPOSER, composer);
            }

            // The same setOrDelete rule as in the other writers: a flagged empty value removes the
            // field.
            setOrDelete(wmaTag, FieldKey.LYRICS, updateLyrics, lyrics);
            setOrDelete(wmaTag, FieldKey.COUNTRY, updateCountry, country);
            setOrDelete(wmaTag, FieldKey.LANGUAGE, updateLanguage, language);

            MediaFileScanner mediaScanner;
            if (usingDocumentUri) {
                mediaScanner = new MediaFileScanner(context, originalPath, mediaId, dbValues);
            } else {
                mediaScanner = new MediaFileScanner(context, filePath, mediaId, dbValues);
            }

            AndroidArtwork mediaArtwork;

            switch (coverArtMode) {
                case 1:
                    wmaTag.deleteArtworkField();
                    mediaScanner.requestArtworkRemoval();
                    break;
                case 2:
                    if (coverArt != null) {
                        try {
                            // As in the WAV writer, the artwork carries only the JPEG bytes and is
                            // handed to both the tag and the scanner.
                            mediaArtwork = new AndroidArtwork();
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            coverArt.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            mediaArtwork.setBinaryData(bos.toByteArray());
                            wmaTag.setField(mediaArtwork);
                            mediaScanner.requestArtworkUpdate(mediaArtwork);
                        } catch(UnsupportedOperationException ex) {
                        }
                    }
                    break;
            }

            AsfFileWriter wmaFileWriter = new AsfFileWriter();
            // The save, copyBack and startScan follow in order, so the scan only starts after the
            // file has been written without an exception.
            wmaFileWriter.write(wmaFile);
            StorageHelper.copyBack(context, originalPath, filePath);
            mediaScanner.startScan();
        } catch (Exception ex) {
            ex.printStackTrace();
            failed = true;
        }
    }




    /**
     * Stores the context, path and mediaId on this writer, then picks a format writer by file
     * extension. Each writer catches every exception, prints it and marks the write failed, so this method returns
     * normally whether or not the file was changed, and its result tells which.
     */
    public boolean writeTags(Context context, String filePath, int mediaId) {
        // failed is an instance field, so it has to be cleared here. Otherwise a failure from an
        // earlier call on the same writer would make every later call return false.
        failed = false;
        this.filePath = filePath;
        this.context = context;
        this.mediaId = mediaId;

        // The extension is taken from the path as given, before any temp copy replaces filePath.
        // Example: "/sd/Music/Song.FLAC" gives "flac". "/sd/Music/track" has no dot, so
        // lastIndexOf returns -1, the substring starts at 0, and the whole lowercased path falls
        // to the default case.
        extension = this.filePath.substring(this.filePath.lastIndexOf('.') + 1, this.filePath.length()).toLowerCase();

        // Paths that are not regular file paths are resolved to a real file
        // before the tags are written; the original path is kept for the media store.

        originalPath = null;
        // Both values are reset on each call, so the state from a previous call cannot carry over.
        // The format writers use usingDocumentUri to decide which path the scanner gets.
        usingDocumentUri = false;

        // Below API 21 the path is always used as given, and originalPath stays null.
        if (Build.VERSION.SDK_INT >= 21
                && !StorageHelper.isDirectlyAccessible(this.filePath)) {

            usingDocumentUri = true;

            originalPath = this.filePath;
            // copyToTempFile runs outside any try, so an exception from it leaves writeTags
            // instead of setting failed.
            this.filePath = StorageHelper.copyToTempFile(context, this.filePath).getAbsolutePath();
        }

        // Only these four extensions have their own writer. Anything else, such as "m4a" or "ogg",
        // goes to writeGenericTags.
        switch (extension) {
            case "mp3":
                writeMp3Tags();
                break;
            case "wav":
                writeWavTags();
                break;
            case "wma":
                writeWmaTags();
                break;
            case "flac":
                writeFlacTags();
                break;
            default:
                writeGenericTags();
                break;
        }
        // True means the chosen writer got through the save, copyBack and startScan without an
        // exception, including when no flag was set.
        return !failed;
    }

}
