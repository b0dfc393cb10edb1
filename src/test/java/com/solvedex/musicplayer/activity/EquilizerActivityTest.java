/*
 * Tests the equalizer menu entry and screen over a shadowed Equalizer whose bands and presets are
 * fixed and whose levels the test can read. The first test follows the menu's effect intent into
 * EquilizerActivity, checks the band labels, moves one slider by touch and picks a preset. The
 * second disables the activity and expects the not-found toast. The shadow's static levels array
 * is the shared state: the activity writes it through the effect and the asserts read it.
 */
package com.solvedex.musicplayer.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.*;
import android.os.SystemClock;
import android.view.*;
import android.widget.TextView;

import com.mp3music.music.player.R;
import com.rey.material.widget.*;
import com.solvedex.musicplayer.Start;
import com.solvedex.musicplayer.player.MusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EquilizerActivityTest.DeviceEqualizer.class)
public class EquilizerActivityTest {

    /**
     * The host's part: the device's equalizer effect, five bands of -15 to +15 dB and three
     * presets. (Robolectric's own shadow fails to read a band level.)
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Centre frequencies in millihertz, as Equalizer reports them: 60000 is shown as the "60
         * Hz" label.
         */
        static final int[] CENTRES = {60000, 230000, 910000, 3600000, 14000000};
        static final String[] PRESETS = {"Normal", "Rock", "Jazz"};
        static final short[][] PRESET_LEVELS = {{0, 0, 0, 0, 0}, {500, 300, -100, 300, 500}, {400, 200, -200, 200, 500}};
        /**
         * Static, so the test reads what the activity's own Equalizer instance wrote; each new
         * effect resets it to five zeros.
         */
        static short[] levels;

        @Implementation protected void __constructor__(int priority, int audioSession) { levels = new short[5]; }
        @Implementation protected short getNumberOfBands() { return 5; }
        /**
         * -1500 to 1500 millibels become the "-15 dB" and "15 dB" labels.
         */
        @Implementation protected short[] getBandLevelRange() { return new short[]{-1500, 1500}; }
        @Implementation protected short getBandLevel(short band) { return levels[band]; }
        @Implementation protected void setBandLevel(short band, short level) { levels[band] = level; }
        @Implementation protected int getCenterFreq(short band) { return CENTRES[band]; }
        @Implementation protected short getNumberOfPresets() { return 3; }
        @Implementation protected String getPresetName(short preset) { return PRESETS[preset]; }
        /**
         * Cloned so that slider writes after a preset never alter the preset table the test
         * compares with.
         */
        @Implementation protected void usePreset(short preset) { levels = PRESET_LEVELS[preset].clone(); }
    }

    @Test
    public void theMenusEqualizerShowsTheBandsAndSetsTheirLevels() throws Exception {
        Activity main = Start.launch(null)[1];
        shadowOf(main).clickMenuItem(R.id.action_equalizer);
        Intent panel = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, panel.getAction());
        // The -1 default makes a missing session extra fail rather than match.
        assertEquals(MusicPlayer.getAudioSessionId(), panel.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
        // Resolving the intent shows that the app's own activity answers the panel action.
        assertEquals(EquilizerActivity.class.getName(), main.getPackageManager().resolveActivity(panel, 0).activityInfo.name);

        Activity equalizer = Robolectric.buildActivity(EquilizerActivity.class, panel).setup().get();
        List<String> labels = SearchActivityTest.texts(equalizer.findViewById(R.id.linearLayoutEqual), new ArrayList<>());
        // Three labels per band, in the order minimum, maximum, centre: band 0 fills 0 to 2 and
        // band 1 fills 3 to 5, so 11 is band 3's centre and 12 to 14 are band 4.
        assertEquals(Arrays.asList("-15 dB", "15 dB", "60 Hz", "-15 dB", "15 dB", "230 Hz"), labels.subList(0, 6));
        assertEquals(Arrays.asList("3600 Hz", "-15 dB", "15 dB", "14000 Hz"), labels.subList(11, 15));

        // a tap at four fifths of the second band's slider
        Slider band = equalizer.findViewById(1);
        // Band sliders carry their band index as view id, which is why id 1 is the second band.
        assertEquals("-1500 1500", band.getMinValue() + " " + band.getMaxValue());
        long now = SystemClock.uptimeMillis();
        float x = band.getWidth() * 0.8f, y = band.getHeight() / 2f;
        band.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        band.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Start.idle(1000);
        assertEquals(band.getValue(), DeviceEqualizer.levels[1]);
        // Four fifths of the 3000 mB span, counted from -1500, gives -1500 + 2400 = 900; the 150
        // tolerance gives the touch mapping some slack.
        assertEquals(900, band.getValue(), 150);

        // a preset sets every band and the sliders follow; the spinner shows its name
        Spinner presets = equalizer.findViewById(R.id.spinner);
        presets.setSelection(1);
        Start.idle(1000);
        TextView shown = (TextView) presets.getSelectedView();
        assertEquals("Rock", shown.getText().toString());
        // The chosen name's colour must differ from the spinner's background, or the name could
        // not be read.
        assertNotEquals(((ColorDrawable) presets.getBackground()).getColor(), shown.getCurrentTextColor());
        assertArrayEquals(DeviceEqualizer.PRESET_LEVELS[1], DeviceEqualizer.levels);
        for (short i = 0; i < 5; i++) {
            assertEquals(DeviceEqualizer.PRESET_LEVELS[1][i], ((Slider) equalizer.findViewById(i)).getValue());
        }
    }

    @Test
    public void withNoEqualizerAtAllTheMenuSaysSo() throws Exception {
        Activity main = Start.launch(null)[1];
        main.getPackageManager().setComponentEnabledSetting(new ComponentName(main, EquilizerActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // With checkActivities on, starting an intent that nothing resolves throws, as on a
        // device, and the menu has to turn that into the toast.
        shadowOf(main.getApplication()).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.action_equalizer);
        assertEquals(main.getString(R.string.str_equalizer_not_found), ShadowToast.getTextOfLatestToast());
    }
}
