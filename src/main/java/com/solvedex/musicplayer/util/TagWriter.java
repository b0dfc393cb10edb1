package com.solvedex.musicplayer.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore.Audio.AudioColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.a.c.e.ah;
import org.a.c.j_2;

/**
 * Writes edited metadata into an audio file and hands the changed values to MediaFileScanner and
 * StorageHelper. Build one with Builder, then call writeTags once per file.
 */
public class TagWriter  {

    private final boolean updateLyrics;
    private String filePath;
    private Context context;
    private String extension;
    /**
     * Set to true in writeTags when the path is resolved to a real file; it is never set back to
     * false here.
     */
    private boolean usingDocumentUri = false;
    /**
     * The caller's path before resolution; null when the path was used as given.
     */
    private String originalPath;
    private int mediaId;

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
    private final Bitmap coverArt;
    // 1 removes the cover art, 2 replaces it with coverArt
    private final int coverArtMode;
    private final String lyrics;
    private final String composer;
    private final boolean updateComposer;
    /**
     * Empty strings passed to the setters keep the defaults, so clearing artist, album or genre
     * writes "<unknown>", and clearing year writes "0". A null value throws at isEmpty. The
     * changed flag is stored separately, so a value is only written when its flag is true.
     */
    public static class Builder {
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
        private int coverArtMode = 0;
        private String lyrics;
        private boolean updateLyrics;
        private String composer;
        private boolean updateComposer;

        public Builder() {}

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

        public TagWriter.Builder setYear(String year, boolean changed) {
            // With setYear("", true) the year stays "0": the tag gets "0" and the media store gets
            // "" (see the YEAR puts below).
            if(!year.isEmpty())
                this.year = year;
            this.updateYear = changed;
            return this;
        }

        public TagWriter.Builder setCoverArt(int mode, Bitmap coverArt) {
            this.coverArtMode = mode;
            this.coverArt = coverArt;
            return this;
        }

        public TagWriter build() {
            return new TagWriter(this);
        }
    }


    /**
     * Copies every builder field, so later changes to the builder do not affect this writer. The
     * Bitmap reference is shared, not copied.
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
    }

    private void writeMp3Tags() {
        try {
            org.a.a.f.c_2 mp3File = (org.a.a.f.c_2) org.a.a.b_2.a(new File(filePath));

            j_2 audioTag = mp3File.h();
            ah mp3Tag = mp3File.j();

            // Without an existing mp3Tag a new one is created here, so the writes below never run
            // on null. Every field is set on both audioTag and mp3Tag with the same value.
            if (mp3Tag == null) {
                mp3Tag = new ah();
            }

            ContentValues dbValues = new ContentValues();

            if (updateArtist) {
                audioTag.a(org.a.c.c_2.ARTIST, artist);
                mp3Tag.a(org.a.c.c_2.ARTIST, artist);
                audioTag.a(org.a.c.c_2.ALBUM_ARTIST, artist);
                mp3Tag.a(org.a.c.c_2.ALBUM_ARTIST, artist);
            }

            if (updateAlbum) {
                audioTag.a(org.a.c.c_2.ALBUM, album);
                mp3Tag.a(org.a.c.c_2.ALBUM, album);
            }

            if (updateTitle) {
                audioTag.a(org.a.c.c_2.TITLE, title);
                mp3Tag.a(org.a.c.c_2.TITLE, title);
            }

            if (updateYear) {
                audioTag.a(org.a.c.c_2.YEAR, year);
                mp3Tag.a(org.a.c.c_2.YEAR, year);
                // A year of "0" is the builder default for "no year" and goes to the media store
                // as an empty string; the file tag still receives "0".
                dbValues.put(AudioColumns.YEAR, year.equals("0") ? "" : year);
            }

            if (updateGenre) {
                audioTag.a(org.a.c.c_2.GENRE, genre);
                mp3Tag.a(org.a.c.c_2.GENRE, genre);
            }

            if (updateTrack) {
                // An empty track takes the b(...) branch instead of writing an empty value. The
                // media store still gets the empty string. The same pattern follows for disc
                // number, comment, lyrics and composer.
                if(track.isEmpty()) {
                    audioTag.b(org.a.c.c_2.TRACK);
                    mp3Tag.b(org.a.c.c_2.TRACK);
                }
                else  {
                    audioTag.a(org.a.c.c_2.TRACK, track);
                    mp3Tag.a(org.a.c.c_2.TRACK, track);
                }
                dbValues.put(AudioColumns.TRACK, track);
            }

            if (updateDiscNumber) {
                if(discNumber.isEmpty()) {
                    audioTag.b(org.a.c.c_2.DISC_NO);
                    mp3Tag.b(org.a.c.c_2.DISC_NO);
                } else {
                    audioTag.a(org.a.c.c_2.DISC_NO, discNumber);
                    mp3Tag.a(org.a.c.c_2.DISC_NO, discNumber);
                }
            }

            if (updateComment) {
                if(comment.isEmpty()) {
                    audioTag.b(org.a.c.c_2.COMMENT);
                    mp3Tag.b(org.a.c.c_2.COMMENT);
                } else {
                    audioTag.a(org.a.c.c_2.COMMENT, comment);
                    mp3Tag.a(org.a.c.c_2.COMMENT, comment);
                }
            }

            if (updateLyrics) {
                // lyrics has no default, so updateLyrics must only be true when lyrics is
                // non-null.
                if(lyrics.isEmpty()) {
                    audioTag.b(org.a.c.c_2.LYRICS);
                    mp3Tag.b(org.a.c.c_2.LYRICS);
                } else {
                    audioTag.a(org.a.c.c_2.LYRICS, lyrics);
                    mp3Tag.a(org.a.c.c_2.LYRICS, lyrics);
                }
            }

            if (updateComposer) {
                // composer has no default, so updateComposer must only be true when composer is
                // non-null.
                if(composer.isEmpty()) {
                    audioTag.b(org.a.c.c_2.COMPOSER);
                    mp3Tag.b(org.a.c.c_2.COMPOSER);
                } else {
                    audioTag.a(org.a.c.c_2.COMPOSER, composer);
                    mp3Tag.a(org.a.c.c_2.COMPOSER, composer);
                }
            }

            // The scanner is built after dbValues is filled and before the cover art step, since
            // the art branches call requestAlbumUpdate or requestValueUpdate on it. With a
            // resolved document path it gets the caller's original path, not the resolved file.
            MediaFileScanner mediaScanner;
            if (usingDocumentUri) {
                mediaScanner = new MediaFileScanner(context, originalPath, mediaId, dbValues);
            } else {
                mediaScanner = new MediaFileScanner(context, filePath, mediaId, dbValues);
            }

            org.a.c.f.a_2 mediaArtwork;
            // Only modes 1 and 2 act; any other value, including the builder default 0, leaves the
            // artwork and the scanner untouched.
            switch (coverArtMode) {
                case 1:
                    // Runs once for each COVER_ART entry counted in audioTag, calling d() each
                    // time before the mode 1 album update.
                    for (int i = 0; i < audioTag.c(org.a.c.c_2.COVER_ART).size(); i++) {
                        audioTag.d();
                    }
                    for (int i = 0; i < mp3Tag.c(org.a.c.c_2.COVER_ART).size(); i++) {
                        mp3Tag.d();
                    }
                    mediaScanner.requestAlbumUpdate();
                    break;
                case 2:
                    // Mode 2 with a null coverArt does nothing: no artwork change and no scanner
                    // request.
                    if (coverArt != null) {
                        try {
                            // If artwork creation or insertion throws
                            // UnsupportedOperationException, the art is skipped without a message,
                            // while the text fields above are still saved below.
                            mediaArtwork = AudioFileUtils.createArtwork(coverArt);
                            for (int i = 0; i < audioTag.c(org.a.c.c_2.COVER_ART).size(); i++) {
                                audioTag.d();
                            }
                            audioTag.a(mediaArtwork);
                            for (int i = 0; i < mp3Tag.c(org.a.c.c_2.COVER_ART).size(); i++) {
                                mp3Tag.d();
                            }
                            mp3Tag.a(mediaArtwork);
                            mediaScanner.requestValueUpdate(mediaArtwork);
                        } catch(UnsupportedOperationException ex) {
                        }
                    }
                    break;
            }



            // The file is written before the media store update and the scan, so the scan reads
            // the new tags. If the write throws, neither of the following steps runs.
            new org.a.a.f.e().b(mp3File);
            // originalPath is null here unless the path was resolved in writeTags.
            StorageHelper.copyBack(context, originalPath, filePath);
            mediaScanner.startScan();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void writeFlacTags() {
        try {
            org.a.a.a_2 flacFile = new org.a.a.d.b_2().a(new File(filePath));
            org.a.c.d.a_2 flacTag = (org.a.c.d.a_2) flacFile.h();

            ContentValues dbValues = new ContentValues();
            if (updateArtist) {
                flacTag.a(org.a.c.c_2.ARTIST, artist);
                flacTag.a(org.a.c.c_2.ALBUM_ARTIST, artist);
                dbValues.put(AudioColumns.ARTIST, artist);
            }

            if (updateAlbum) {
                flacTag.a(org.a.c.c_2.ALBUM, album);
                dbValues.put(AudioColumns.ALBUM, album);
            }

            if (updateTitle) {
                flacTag.a(org.a.c.c_2.TITLE, title);
                dbValues.put(AudioColumns.TITLE, title);
            }

            if (updateYear) {
                flacTag.a(org.a.c.c_2.YEAR, year);
                dbValues.put(AudioColumns.YEAR, year.equals("0") ? "" : year);
            }

            if (updateGenre) {
                flacTag.a(org.a.c.c_2.GENRE, genre);
            }

            if (updateTrack) {
                if(track.isEmpty())
                    flacTag.b(org.a.c.c_2.TRACK);
                else
                    flacTag.a(org.a.c.c_2.TRACK, track);
                dbValues.put(AudioColumns.TRACK, track);
            }

            if (updateDiscNumber) {
                if(discNumber.isEmpty())
                    flacTag.b(org.a.c.c_2.DISC_NO);
                else
                    flacTag.a(org.a.c.c_2.DISC_NO, discNumber);
            }

            if (updateComment) {
                if(comment.isEmpty())
                    flacTag.b(org.a.c.c_2.COMMENT);
                else
                    flacTag.a(org.a.c.c_2.COMMENT, comment);
            }

            if (updateComposer) {
                if(composer.isEmpty())
                    flacTag.b(org.a.c.c_2.COMPOSER);
                else
                    flacTag.a(org.a.c.c_2.COMPOSER, composer);
                dbValues.put(AudioColumns.COMPOSER, composer);
            }

            MediaFileScanner mediaScanner;
            if (usingDocumentUri) {
                mediaScanner = new MediaFileScanner(context, originalPath, mediaId, dbValues);
            } else {
                mediaScanner = new MediaFileScanner(context, filePath, mediaId, dbValues);
            }

            org.a.c.l mediaArtwork;

            switch (coverArtMode) {
                case 1:
                    flacTag.d();
                    mediaScanner.requestAlbumUpdate();
                    break;
                case 2:
                    if (coverArt != null) {
                        try {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            // The picture is always re-encoded as JPEG at quality 100 whatever its
                            // source format, which is why the MIME type below is "image/jpeg".
                            // Width and height come from the same Bitmap.
                            coverArt.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            mediaArtwork = flacTag.a(bos.toByteArray(),
                                    org.a.c.j.d_2.g.intValue(),
                                    "image/jpeg",
                                    "null",
                                    coverArt.getWidth(),
                                    coverArt.getHeight(),
                                    24, 0);
                            // d() is called on flacTag before the new artwork is added, in the
                            // same order as in mode 1.
                            flacTag.d();
                            flacTag.a(mediaArtwork);
                            mediaScanner.requestValueUpdate(mediaArtwork);
                        } catch(UnsupportedOperationException ex) {
                        }
                    }
                    break;
            }

            org.a.a.d.c_2 flacFileWriter = new org.a.a.d.c_2();
            // Saving happens before updateMediaStore and startScan, so the scanner sees the saved
            // file.
            flacFileWriter.b(flacFile);
            StorageHelper.copyBack(context, originalPath, filePath);
            mediaScanner.startScan();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void writeWavTags() {
        try {
            org.a.a.j.a_2 wavFileHandler = new org.a.a.j.a_2();
            org.a.a.a_2 wavFile = wavFileHandler.a(new File(filePath));

            org.a.a.j.c_2 wavTag = (org.a.a.j.c_2) wavFile.h();

            ContentValues dbValues = new ContentValues();
            if (updateArtist) {
                wavTag.a(org.a.c.c_2.ARTIST, artist);
                wavTag.a(org.a.c.c_2.ALBUM_ARTIST, artist);
                dbValues.put(AudioColumns.ARTIST, artist);
            }

            if (updateAlbum) {
                wavTag.a(org.a.c.c_2.ALBUM, album);
                dbValues.put(AudioColumns.ALBUM, album);
                dbValues.put(AudioColumns.ALBUM, album);
            }

            if (updateTitle) {
                wavTag.a(org.a.c.c_2.TITLE, title);
                dbValues.put(AudioColumns.TITLE, title);
            }

            if (updateYear) {
                wavTag.a(org.a.c.c_2.YEAR, year);
                dbValues.put(AudioColumns.YEAR, year.equals("0") ? "" : year);
            }

            if (updateGenre) {
                wavTag.a(org.a.c.c_2.GENRE, genre);
            }

            if (updateTrack) {
                if(track.isEmpty())
                    wavTag.b(org.a.c.c_2.TRACK);
                else
                    wavTag.a(org.a.c.c_2.TRACK, track);
                dbValues.put(AudioColumns.TRACK, track);
            }

            if (updateDiscNumber) {
                if(discNumber.isEmpty())
                    wavTag.b(org.a.c.c_2.DISC_NO);
                else
                    wavTag.a(org.a.c.c_2.DISC_NO, discNumber);
            }

            if (updateComment) {
                if(comment.isEmpty())
                    wavTag.b(org.a.c.c_2.COMMENT);
                else
                    wavTag.a(org.a.c.c_2.COMMENT, comment);
            }

            if (updateComposer) {
                if(composer.isEmpty())
                    wavTag.b(org.a.c.c_2.COMPOSER);
                else
                    wavTag.a(org.a.c.c_2.COMPOSER, composer);
                dbValues.put(AudioColumns.COMPOSER, composer);
            }

            MediaFileScanner mediaScanner;
            if (usingDocumentUri) {
                mediaScanner = new MediaFileScanner(context, originalPath, mediaId, dbValues);
            } else {
                mediaScanner = new MediaFileScanner(context, filePath, mediaId, dbValues);
            }

            org.a.c.f.a_2 mediaArtwork;

            switch (coverArtMode) {
                case 1:
                    wavTag.d();
                    mediaScanner.requestAlbumUpdate();
                    break;
                case 2:
                    if (coverArt != null) {
                        try {
                            // The artwork here carries only the JPEG bytes; no MIME type or size
                            // is set on it in this method.
                            mediaArtwork = new org.a.c.f.a_2();
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            coverArt.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            mediaArtwork.a(bos.toByteArray());
                            wavTag.a(mediaArtwork);
                            mediaScanner.requestValueUpdate(mediaArtwork);
                        } catch(UnsupportedOperationException ex) {
                        }
                    }
                    break;
            }

            org.a.a.j.b_2 wavFileWriter = new org.a.a.j.b_2();
            wavFileWriter.b(wavFile);
            StorageHelper.copyBack(context, originalPath, filePath);
            mediaScanner.startScan();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void writeGenericTags() {
        try {
            org.a.a.a_2 audioFile = org.a.a.b_2.a(new File(filePath));

            // The generic path reads the tag with g() rather than h(), unlike the format-specific
            // writers.
            j_2 audioTag = audioFile.g();

            ContentValues dbValues = new ContentValues();
            if (updateArtist) {
                audioTag.a(org.a.c.c_2.ARTIST, artist);
                audioTag.a(org.a.c.c_2.ALBUM_ARTIST, artist);
                dbValues.put(AudioColumns.ARTIST, artist);
            }

            if (updateAlbum) {
                audioTag.a(org.a.c.c_2.ALBUM, album);
                dbValues.put(AudioColumns.ALBUM, album);
                dbValues.put(AudioColumns.ALBUM, album);
            }

            if (updateTitle) {
                audioTag.a(org.a.c.c_2.TITLE, title);
                dbValues.put(AudioColumns.TITLE, title);
            }

            if (updateYear) {
                audioTag.a(org.a.c.c_2.YEAR, year);
                dbValues.put(AudioColumns.YEAR, year.equals("0") ? "" : year);
            }

            if (updateGenre) {
                audioTag.a(org.a.c.c_2.GENRE, genre);
            }

            if (updateTrack) {
                if(track.isEmpty())
                    audioTag.b(org.a.c.c_2.TRACK);
                else
                    audioTag.a(org.a.c.c_2.TRACK, track);
                dbValues.put(AudioColumns.TRACK, track);
            }

            if (updateDiscNumber) {
                if(discNumber.isEmpty())
                    audioTag.b(org.a.c.c_2.DISC_NO);
                else
                    audioTag.a(org.a.c.c_2.DISC_NO, discNumber);
            }

            if (updateComment) {
                if(comment.isEmpty())
                    audioTag.b(org.a.c.c_2.COMMENT);
                else
                    audioTag.a(org.a.c.c_2.COMMENT, comment);
            }

            if (updateComposer) {
                if(composer.isEmpty())
                    audioTag.b(org.a.c.c_2.COMPOSER);
                else
                    audioTag.a(org.a.c.c_2.COMPOSER, composer);
                dbValues.put(AudioColumns.COMPOSER, composer);
            }

            MediaFileScanner mediaScanner;
            if (usingDocumentUri) {
                mediaScanner = new MediaFileScanner(context, originalPath, mediaId, dbValues);
            } else {
                mediaScanner = new MediaFileScanner(context, filePath, mediaId, dbValues);
            }

            org.a.c.f.a_2 mediaArtwork;

            switch (coverArtMode) {
                case 1:
                    audioTag.d();
                    mediaScanner.requestAlbumUpdate();
                    break;
                case 2:
                    if (coverArt != null) {
                        try {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            coverArt.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            // Built with the same JPEG bytes, MIME type and Bitmap size as the
                            // FLAC path, then passed to org.a.c.f.c_2.a to get the artwork object.
                            org.a.a.d.a.g physicalArtwork = new org.a.a.d.a.g(bos.toByteArray(),
                                    org.a.c.j.d_2.g.intValue(),
                                    "image/jpeg",
                                    "null",
                                    coverArt.getWidth(),
                                    coverArt.getHeight(),
                                    24, 0);
                            mediaArtwork = (org.a.c.f.a_2) org.a.c.f.c_2.a(physicalArtwork);
                            audioTag.d();
                            audioTag.b(mediaArtwork);
                            mediaScanner.requestValueUpdate(mediaArtwork);
                        } catch(UnsupportedOperationException ex) {
                        }
                    }
                    break;
            }

            // The file saves itself here rather than through a separate writer object.
            audioFile.a();
            StorageHelper.copyBack(context, originalPath, filePath);
            mediaScanner.startScan();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void writeWmaTags() {
        try {
            org.a.a.b.a_2 wmaFileHandler = new org.a.a.b.a_2();
            org.a.a.a_2 wmaFile = wmaFileHandler.a(new File(filePath));

            org.a.c.b.c_2 wmaTag = (org.a.c.b.c_2) wmaFile.h();

            ContentValues dbValues = new ContentValues();

            if (updateArtist) {
                wmaTag.a(org.a.c.c_2.ARTIST, artist);
                wmaTag.a(org.a.c.c_2.ALBUM_ARTIST, artist);
                dbValues.put(AudioColumns.ARTIST, artist);
            }

            if (updateAlbum) {
                wmaTag.a(org.a.c.c_2.ALBUM, album);
                dbValues.put(AudioColumns.ALBUM, album);
                dbValues.put(AudioColumns.ALBUM, album);
            }

            if (updateTitle) {
                wmaTag.a(org.a.c.c_2.TITLE, title);
                dbValues.put(AudioColumns.TITLE, title);
            }

            if (updateYear) {
                wmaTag.a(org.a.c.c_2.YEAR, year);
                dbValues.put(AudioColumns.YEAR, year.equals("0") ? "" : year);
            }

            if (updateGenre) {
                wmaTag.a(org.a.c.c_2.GENRE, genre);
            }

            if (updateTrack) {
                if(track.isEmpty())
                    wmaTag.b(org.a.c.c_2.TRACK);
                else
                    wmaTag.a(org.a.c.c_2.TRACK, track);
                dbValues.put(AudioColumns.TRACK, track);
            }

            if (updateDiscNumber) {
                if(discNumber.isEmpty())
                    wmaTag.b(org.a.c.c_2.DISC_NO);
                else
                    wmaTag.a(org.a.c.c_2.DISC_NO, discNumber);
            }

            if (updateComment) {
                if(comment.isEmpty())
                    wmaTag.b(org.a.c.c_2.COMMENT);
                else
                    wmaTag.a(org.a.c.c_2.COMMENT, comment);
            }

            if (updateComposer) {
                if(composer.isEmpty())
                    wmaTag.b(org.a.c.c_2.COMPOSER);
                else
                    wmaTag.a(org.a.c.c_2.COMPOSER, composer);
                dbValues.put(AudioColumns.COMPOSER, composer);
            }

            MediaFileScanner mediaScanner;
            if (usingDocumentUri) {
                mediaScanner = new MediaFileScanner(context, originalPath, mediaId, dbValues);
            } else {
                mediaScanner = new MediaFileScanner(context, filePath, mediaId, dbValues);
            }

            org.a.c.f.a_2 mediaArtwork;

            switch (coverArtMode) {
                case 1:
                    wmaTag.d();
                    mediaScanner.requestAlbumUpdate();
                    break;
                case 2:
                    if (coverArt != null) {
                        try {
                            mediaArtwork = new org.a.c.f.a_2();
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            coverArt.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            mediaArtwork.a(bos.toByteArray());
                            wmaTag.a(mediaArtwork);
                            mediaScanner.requestValueUpdate(mediaArtwork);
                        } catch(UnsupportedOperationException ex) {
                        }
                    }
                    break;
            }

            org.a.a.b.b_2 wmaFileWriter = new org.a.a.b.b_2();
            wmaFileWriter.b(wmaFile);
            StorageHelper.copyBack(context, originalPath, filePath);
            mediaScanner.startScan();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }




    /**
     * Stores the context, path and mediaId on this writer, then picks a format writer by file
     * extension. Each writer catches every exception and only prints it, so this method returns
     * normally whether or not the file was changed.
     */
    public void writeTags(Context context, String filePath, int mediaId) {
        this.filePath = filePath;
        this.context = context;
        this.mediaId = mediaId;

        // The extension is everything after the last dot, lower-cased, e.g. "/music/Song.MP3"
        // gives "mp3". A path with no dot yields the whole path, which matches no case and goes to
        // writeGenericTags.
        extension = this.filePath.substring(this.filePath.lastIndexOf('.') + 1, this.filePath.length()).toLowerCase();

        // Paths that are not regular file paths are resolved to a real file
        // before the tags are written; the original path is kept for the media store.

        originalPath = null;

        // Paths that are not regular (API 21 and up only) switch to the resolved file; on lower
        // API levels the path is always used as given. This must come after the extension is
        // taken, so the extension comes from the caller's path, not from the resolved file.
        if (Build.VERSION.SDK_INT >= 21
                && !StorageHelper.isDirectlyAccessible(this.filePath)) {

            usingDocumentUri = true;

            originalPath = this.filePath;
            this.filePath = StorageHelper.copyToTempFile(context, this.filePath).getAbsolutePath();
        }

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
    }

}
