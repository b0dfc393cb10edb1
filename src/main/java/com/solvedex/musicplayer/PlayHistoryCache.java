/*
 * Keeps one shared instance that holds weather readings set by callers and counts song plays in
 * serialized map files in the app's files directory. There is one file per time-of-day slot, one
 * per weather slot and a favorites file. recordPlay reads the current track from MusicPlayer,
 * builds a Song key and either bumps its count in the current time and weather files or toggles it
 * in file_fav, which isFavorite also reads. getPlayedTrackIds and getMostPlayedIds turn those
 * files back into arrays of song ids. All persistence goes through readHistory and writeHistory,
 * and weather files are used only once setWeatherCode (and, for lookups, setWeatherAvailable) has
 * been called.
 */
package com.solvedex.musicplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.player.MusicPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlayHistoryCache {
    /**
     * weatherAvailable is static yet set through the instance's setWeatherAvailable;
     * getPlayedTrackIds reads a weather file only while it is true.
     */
    public static boolean weatherAvailable;
    public static boolean weatherLoading;
    public static boolean debugMode;
    private static PlayHistoryCache instance;

    private String icon;
    private double pressure;
    private double humidity;
    private String cityName;
    private double temperature;
    /**
     * While weatherCode is null, recordPlay updates no weather file.
     */
    private String weatherCode = null;
    private String description = null;


    /**
     * These maps hold only what the latest recordPlay or getPlayedTrackIds call read; each call
     * clears and re-reads them, so they carry nothing across calls.
     */
    private HashMap<Song, Integer> timeHistory;
    private HashMap<Song, Integer> weatherHistory;
    /**
     * The count a song gets the first time it is stored in a file; nothing here assigns it, so it
     * keeps Java's default 0, and getMostPlayedIds undoes it with value - initialCount + 1.
     */
    private int initialCount;
    /**
     * Overwritten with the current track's details on each isFavorite and recordPlay call, with
     * trackNumber set to -1 there.
     */
    public long songId, albumId, artistId, duration;
    public String title, album, artist;
    public int trackNumber;
    /**
     * Null until isFavorite or a favorite toggle loads file_fav, and null again after isFavorite
     * finds that file missing or unreadable.
     */
    private HashMap<Song, Integer> favorites = null;

    private String prefix = "";

    /**
     * Creates the instance on the first call; every caller then shares its weather values and
     * history fields.
     */
    public static PlayHistoryCache getInstance() {
        if (instance == null) {
            instance = new PlayHistoryCache();
        }
        return instance;
    }

    /**
     * Slots 0..3 come from mapWeatherCode and 4..9 from currentTimeSlot; any other index, such as
     * the -1 for an unknown code, gives null, which recordPlay skips and readHistory turns into a
     * null result.
     */
    private String getHistoryFileName(int index) {
        switch (index) {
            case 0: return "weather_0";
            case 1: return "weather_1";
            case 2: return "weather_2";
            case 3: return "weather_3";
            case 4: return "time_0";
            case 5: return "time_1";
            case 6: return "time_2";
            case 7: return "time_3";
            case 8: return "time_4";
            case 9: return "time_5";
            default: return null;
        }
    }

    /**
     * Deserializes one map from the files directory; any failure (a missing file, a null name,
     * content that is not a HashMap, a class that cannot be loaded) yields null instead of an
     * exception. The cast checks only the raw HashMap type, so the key and value types are
     * assumed.
     */
    @SuppressWarnings("unchecked")
    private HashMap<Song, Integer> readHistory(Context context, String fileName) {
        try {
            File file = new File(context.getFilesDir(), fileName);
            FileInputStream in = new FileInputStream(file);
            ObjectInputStream dis;
            try {
                dis = new ObjectInputStream(in);
            } catch (Exception e) {
                // A file with no readable header: its stream is closed before the failure counts.
                in.close();
                throw e;
            }
            try {
                return (HashMap<Song, Integer>) dis.readObject();
            } finally {
                try {
                    dis.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Replaces the whole file with the serialized map; a failure is only printed, so the caller
     * cannot tell the write did not happen.
     */
    private void writeHistory(Context context, HashMap<Song, Integer> data, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        ObjectOutputStream dos = null;
        try {
            dos = new ObjectOutputStream(new FileOutputStream(file));
            dos.writeObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dos != null) try {
                dos.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The boxed parameter is unboxed into a double, so passing null throws NullPointerException;
     * the same holds for setPressure and setHumidity.
     */
    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setWeatherAvailable(boolean value) {
        weatherAvailable = value;
    }

    /**
     * Reads file_fav afresh on every call into favorites, refreshes the public track fields and
     * checks for a key built from them; false covers both no current track and no readable file.
     */
    public boolean isFavorite(Context context) {
        favorites = readHistory(context, "file_fav");
        albumId = MusicPlayer.getAlbumId();
        artist = MusicPlayer.getArtistName();
        artistId = MusicPlayer.getArtistId();
        album = MusicPlayer.getAlbumName();
        duration = MusicPlayer.getDuration();
        songId = MusicPlayer.getCurrentAudioId();
        title = MusicPlayer.getSongTitle();
        trackNumber = -1;
        if (MusicPlayer.getCurrentTrack() == null)
            return false;
        if(favorites == null)
            return false;
        if (favorites.containsKey(new Song(songId, albumId, artistId, title, album, artist, duration, trackNumber))) {
            return true;
        } else {
            return false;
        }
    }

    // Maps a weather condition code to a weather history slot (0..3), or -1 if unknown
    private int mapWeatherCode(String code) {
        if (code == null) return -1;
        // Each slot number, 0..3, is the suffix of its weather_ file via getHistoryFileName.
        switch (code) {
            case "200": case "201": case "202": case "210": case "211": case "212": case "221": case "230": case "231": case "232":
            case "300": case "301": case "302": case "310": case "311": case "312": case "313": case "314": case "321":
            case "500": case "501": case "502": case "503": case "504": case "511": case "520": case "521": case "522": case "531":
                return 2;
            case "600": case "601": case "602": case "611": case "612": case "615": case "616": case "620": case "621": case "622":
            case "701": case "711": case "721": case "731": case "741": case "751": case "761": case "762": case "771": case "781":
            case "900": case "901": case "902": case "903": case "906":
                return 3;
            case "801": case "802": case "803": case "804":
            case "958": case "959": case "960": case "961": case "962":
                return 1;
            case "800":
            case "904": case "905":
            case "951": case "952": case "953": case "954": case "955": case "956": case "957":
                return 0;
            default:
                return -1;
        }
    }

    // Maps the current hour to a time-of-day history slot (4..9)
    private int currentTimeSlot() {
        // Slots by hour: 7..12 gives 4, 13..16 gives 5, 17..20 gives 6, 21..23 and 0 give 7, 1..3
        // give 8 and 4..6 give 9.
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        // Every hour 0..23 lands in a slot 4..9, so the final ": hour" is never reached; for
        // example 14:00 gives 5, which getHistoryFileName turns into "time_1". Hour 0 joins
        // 21..23 in slot 7.
        return hour > 6 && hour <= 12 ? 4
                : hour > 12 && hour <= 16 ? 5
                : hour > 16 && hour <= 20 ? 6
                : hour > 20 && hour <= 24 || hour == 0 ? 7
                : hour > 0 && hour <= 3 ? 8
                : hour > 3 && hour <= 6 ? 9
                : hour;
    }

    /**
     * With toggleFavorite false, counts one play of the current track in this hour's time file
     * and, when weatherCode maps to a slot, in that weather file; with true, adds the track to
     * file_fav or removes it if present.
     */
    public void recordPlay(Context context, boolean toggleFavorite) {
        albumId = MusicPlayer.getAlbumId();
        artist = MusicPlayer.getArtistName();
        artistId = MusicPlayer.getArtistId();
        album = MusicPlayer.getAlbumName();
        duration = MusicPlayer.getDuration();
        songId = MusicPlayer.getCurrentAudioId();
        title = MusicPlayer.getSongTitle();
        trackNumber = -1;
        // The public fields are refreshed before this check, so they change even when the method
        // returns here.
        if (MusicPlayer.getCurrentTrack() == null) return;
        if (!toggleFavorite) {
            String timeFile = getHistoryFileName(currentTimeSlot());
            // An unmapped code also gives null here, so only a listed code leads to a weather
            // file.
            String weatherFile = weatherCode != null ? getHistoryFileName(mapWeatherCode(weatherCode)) : null;
            // Clearing both first keeps a failed read from leaving an earlier call's maps in
            // place.
            timeHistory = null;
            weatherHistory = null;
            timeHistory = readHistory(context, timeFile);
            if (timeHistory == null) {
                timeHistory = new HashMap<>();
                // New keys start at initialCount, and each later play adds 1. Lookups match stored
                // keys only through Song's equals and hashCode, so every key is built with trackNumber
                // -1.
                timeHistory.put(new Song(songId, albumId, artistId, title, album, artist, duration, trackNumber), initialCount);
            } else {
                // An existing key goes up by one, e.g. a stored 2 becomes 3; a key not yet in this
                // file starts at initialCount.
                if (timeHistory.containsKey(new Song(songId, albumId, artistId, title, album, artist, duration, trackNumber)))
                    timeHistory.put(new Song(songId, albumId, artistId, title, album, artist, duration, trackNumber), timeHistory.get(new Song(songId, albumId, artistId, title, album, artist, duration, trackNumber)) + 1);
                else
                    timeHistory.put(new Song(songId, albumId, artistId, title, album, artist, duration, trackNumber), initialCount);
            }
            // The time file is saved before the weather part, so the returns below come after the
            // time count is written.
            writeHistory(context, timeHistory, timeFile);
            // With no weather file, weatherHistory stays null from the reset above, so the branch
            // below builds a map that is dropped at the return without being written.
            if (weatherFile != null) {
                weatherHistory = readHistory(context, weatherFile);
            }
            if (weatherHistory == null) {
                weatherHistory = new HashMap<>();
                weatherHistory.put(new Song(songId, albumId, artistId, title, album, artist, duration, trackNumber), initialCount);
                if (weatherFile == null) return;
                writeHistory(context, weatherHistory, weatherFile);
            } else {
                if (weatherHistory.containsKey(new Song(songId, albumId, artistId, title, album, artist, duration, trackNumber)))
                    weatherHistory.put(new Song(songId, albumId, artistId, title, album, artist, duration, trackNumber), weatherHistory.get(new Song(songId, albumId, artistId, title, album, artist, duration, trackNumber)) + 1);
                else
                    weatherHistory.put(new Song(songId, albumId, artistId, title, album, artist, duration, trackNumber), initialCount);
                if (weatherFile == null) return;
                writeHistory(context, weatherHistory, weatherFile);
            }
        } else {
            // The toggle re-reads file_fav instead of using the cached field, so edits made to the
            // map from getFavorites are replaced here.
            favorites = null;
            favorites = readHistory(context, "file_fav");
            if (favorites == null) {
                favorites = new HashMap<>();
                favorites.put(new Song(songId, albumId, artistId, title, album, artist, duration, trackNumber), initialCount);
            } else {
                // Presence decides the direction: a stored song is removed, an absent one added
                // with initialCount.
                if (favorites.containsKey(new Song(songId, albumId, artistId, title, album, artist, duration, trackNumber))) {
                    favorites.remove(new Song(songId, albumId, artistId, title, album, artist, duration, trackNumber));
                } else {
                    favorites.put(new Song(songId, albumId, artistId, title, album, artist, duration, trackNumber), initialCount);
                }
            }
            // Written even when the last favorite is removed, so the file then reads back as an
            // empty map rather than null.
            writeHistory(context, favorites, "file_fav");
        }
    }

    /**
     * Returns null only when no icon is set; an icon string not listed falls back to the cloudy
     * drawable, and several groups share the storm drawable.
     */
    public Drawable getWeatherDrawable(Context context) {
        String icon = getIcon();
        if (icon == null) return null;

        switch (icon) {
            case "01d": return ContextCompat.getDrawable(context, R.drawable.clearsky_day);
            case "01n": return ContextCompat.getDrawable(context, R.drawable.clearsky_night);
            case "02n": case "02d":
            case "03n": case "03d":
            case "04n": case "04d": return ContextCompat.getDrawable(context, R.drawable.cloudy);
            case "09n": case "10n":
            case "09d": case "10d": return ContextCompat.getDrawable(context, R.drawable.storm);
            case "11d": case "11n": return ContextCompat.getDrawable(context, R.drawable.storm);
            case "13d": case "13n": return ContextCompat.getDrawable(context, R.drawable.snow);
            case "50d": case "50n": return ContextCompat.getDrawable(context, R.drawable.foggy);
            default: return ContextCompat.getDrawable(context, R.drawable.cloudy);
        }
    }

    public String getIcon() {
        return icon;
    }

    public void setPressure(Double pressure) {
        this.pressure = pressure;
    }

    /**
     * recordPlay and getPlayedTrackIds map this code to a weather slot; a code not listed in
     * mapWeatherCode leaves the weather files out.
     */
    public void setWeatherCode(String weather_code) {
        this.weatherCode = weather_code;
    }

    /**
     * The getters box the stored doubles, so temperature, pressure and humidity read 0.0, not
     * null, before their setters run.
     */
    public Double getTemperature() {
        return temperature;
    }

    /**
     * Merges the current weather and time files, or reads only file_fav, and returns the song ids
     * in the map's iteration order, not ordered by count.
     */
    public long[] getPlayedTrackIds(Context context, boolean favoritesOnly) {
        HashMap<Song, Integer> playHistory = new HashMap<>();

        if (!favoritesOnly) {
            String timeFile = getHistoryFileName(currentTimeSlot());
            // When weatherAvailable is on and the code maps to no slot, the null name fails inside
            // readHistory, which returns null, so only the time file contributes.
            String weatherFile = weatherAvailable ? getHistoryFileName(mapWeatherCode(weatherCode)) : null;
            timeHistory = null;
            weatherHistory = null;

            if (weatherAvailable) {
                weatherHistory = readHistory(context, weatherFile);
            }
            if (timeFile != null) {
                timeHistory = readHistory(context, timeFile);
            }

            // Only the keys are used, so the time map overwriting a song's weather count during
            // putAll changes nothing; a song in both files appears once.
            if (weatherHistory != null) playHistory.putAll(weatherHistory);
            if (timeHistory != null) playHistory.putAll(timeHistory);
        } else {
            playHistory = readHistory(context, "file_fav");
        }

        // Only the favorites branch can reach here with null, when file_fav is missing or
        // unreadable; otherwise failed reads give an empty array.
        if (playHistory == null) return null;

        long[] result = new long[playHistory.size()];
        Iterator<Map.Entry<Song, Integer>> iter = playHistory.entrySet().iterator();

        int i = 0;
        while (iter.hasNext()) {
            result[i] = iter.next().getKey().id;
            i++;
            // Removing each entry empties only this local map; nothing is written, so the stored
            // files stay as they were.
            iter.remove();
        }

        return result;
    }

    /**
     * The ids of the songs played, or with favoritesOnly of the favorites, the most played first.
     * Every play is counted in one time-of-day file, where a song's first play in that slot is kept
     * as initialCount and each later one adds 1, so a song's plays are summed over those files.
     */
    public long[] getMostPlayedIds(Context context, boolean favoritesOnly) {
        final HashMap<Long, Integer> plays = new HashMap<>();
        for (int slot = 4; slot <= 9; slot++) {
            HashMap<Song, Integer> history = readHistory(context, getHistoryFileName(slot));
            if (history == null) continue;
            for (Map.Entry<Song, Integer> entry : history.entrySet()) {
                Integer before = plays.get(entry.getKey().id);
                // With initialCount 0, a stored 2 in time_0 (three plays) and a stored 0 in time_2
                // (one play) add up to 3 + 1 = 4 for that id.
                plays.put(entry.getKey().id, (before != null ? before : 0) + entry.getValue() - initialCount + 1);
            }
        }
        // Weather files are not read here, so counts come only from the time files.
        HashMap<Song, Integer> favoriteSongs = favoritesOnly ? readHistory(context, "file_fav") : null;
        List<Long> ids = new ArrayList<>();
        if (!favoritesOnly) {
            ids.addAll(plays.keySet());
        } else if (favoriteSongs != null) {
            for (Song song : favoriteSongs.keySet()) ids.add(song.id);
        }
        // Highest count first; ids with no count, such as favorites never played in any time slot,
        // count as 0 and sort last, and ties keep their list order because Collections.sort is
        // stable.
        Collections.sort(ids, new Comparator<Long>() {
            @Override
            public int compare(Long a, Long b) {
                Integer playsOfA = plays.get(a), playsOfB = plays.get(b);
                return (playsOfB != null ? playsOfB : 0) - (playsOfA != null ? playsOfA : 0);
            }
        });
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) result[i] = ids.get(i);
        return result;
    }

    public String getDescription() {
        return description;
    }

    public void setHumidity(Double humidity) {
        this.humidity = humidity;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public void setCityName(String city_name) {
        this.cityName = city_name;
    }

    public Double getPressure() {
        return pressure;
    }

    public Double getHumidity() {
        return humidity;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * Returns the field itself as last loaded, or null before any load; edits to it are never
     * written back, since recordPlay re-reads file_fav before saving.
     */
    public HashMap<Song, Integer> getFavorites() {
        return favorites;
    }
}
