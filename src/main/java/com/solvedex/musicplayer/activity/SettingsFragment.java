/*
 * Builds the settings screen from the settingspreference XML under a style chosen from the accent
 * index. Three entries open dialogs, one opens ThemesActivity and one opens an external equalizer.
 * A message goes through sendMessage, which looks up this device's Usermsg row in Parse and writes
 * a row only when none exists; saveCallback and showDeliveryError then report success or offer a
 * retry. A city search runs CityLookupTask in the background against the weather service, and
 * onCitiesLoaded leads to a choice list, a not-found dialog or a connection-error dialog. A picked
 * city is written to AppSettings, to its preferences and to the listener. Changes to the color,
 * background image and default theme preferences are handled only between onResume and onPause.
 */
package com.solvedex.musicplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.yarolegovich.lovelydialog.LovelyChoiceDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.CharacterMessages;
import com.solvedex.musicplayer.CityItem;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.settings.OnDismissListener;
import com.solvedex.musicplayer.settings.SettingsActivity;
import com.solvedex.musicplayer.settings.SettingsListener;
import com.solvedex.musicplayer.util.ArtworkUtils;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ThemeColors;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 *
 * Holds the preference fragment
 *
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * Receives onWeatherLocationChanged after a city is picked in showCityChoices. It stays null
     * until setListener is called, and that call is skipped while it is null.
     */
    private SettingsListener listener;
    /**
     * Notified from onDestroy after the base class has torn the fragment down; while it is null
     * nobody is told.
     */
    private OnDismissListener dismissListener;
    /**
     * Holds the text most recently confirmed in showMessageDialog, and only that dialog writes it.
     * A retry calls sendMessage directly, so the field keeps the same text across any number of
     * retries, and both failure paths pass it to their retry dialog.
     */
    private String lastMessage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment is attached before onCreate runs, so getActivity is not null here. The
        // value is final so the equalizer click listener below can use it for its toast.
        final Context context = getActivity();
        // The theme has to be applied before super.onCreate and before the preferences are
        // inflated below, or they render with the old theme. With accentIndex 0 this picks
        // settingsTheme1.
        context.setTheme(themeForIndex(ThemeColors.accentIndex + 1));
        super.onCreate(savedInstanceState);
        // Preferences are inflated here rather than in onCreatePreferences, which is empty. This
        // must come before the findPreference calls, because they search the inflated hierarchy.
        addPreferencesFromResource(R.xml.settingspreference);

        Preference equalizerpref = findPreference("equilizer");
        equalizerpref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    Intent eqIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                    // The player's current audio session id tells the equalizer app which playback
                    // its effects apply to. It is read at click time, so it follows whatever
                    // session is active then.
                    eqIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayer.getAudioSessionId());
                    // If no app handles the audio effect panel intent, startActivityForResult
                    // throws. The catch turns that into a toast instead of a crash.
                    startActivityForResult(eqIntent, 666);
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(context, "Equalizer not found",Toast.LENGTH_SHORT).show();
                }

                // Returning true marks the click as handled, so the preference does not also run
                // its default behaviour.
                return true;
            }
        });

        // All of these keys must exist in settingspreference, because findPreference returns null
        // for an unknown key and the listener calls below would then fail.
        Preference sendMessagePref = findPreference("senddevmsg");
        Preference changeNamePref = findPreference("changename");
        Preference changeCityPref = findPreference("changecity");
        Preference moreThemesPref  = findPreference("morethemes");
        moreThemesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openThemes();
                return true;
            }
        });
        // Each listener below only opens a dialog; the real work happens when that dialog is
        // confirmed.
        sendMessagePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showMessageDialog();
                return true;
            }
        });

        changeNamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showNameDialog();
                return true;
            }
        });

        changeCityPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showCityDialog();
                return true;
            }
        });
    }

    /**
     * One callback object serves every save started by sendMessage, including saves started from
     * retries. A null ParseException means the row was stored.
     */
    protected SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void done(ParseException e) {
            if(e == null){
                // This callback can arrive after the fragment has been detached. Without an
                // activity there is nothing to show the dialog on, so it returns early.
                if(getActivity() == null)
                    return;
                // Every dialog here colors its buttons from accentColors at accentIndex. That
                // index must be within the array and the entry must be a string Color.parseColor
                // accepts, or building the dialog throws.
                new LovelyStandardDialog(getActivity())
                        .setTopColorRes(R.color.primary_dark)
                        .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                        .setIcon(CharacterMessages.randomCharacterImage())
                        .setMessage("Your msg is delivered . Thank you :) ")
                        .setPositiveButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
                // The flag is set in memory and in the preferences only after a successful save.
                AppSettings.devReply = true;
                AppSettings.setBooleanPreference(getActivity(),"dev_reply",true);
            }else {
                // The failure dialog gets lastMessage rather than a text handed to this callback,
                // since the shared callback has no access to the text of the save that failed.
                showDeliveryError(lastMessage);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onPause() {
        // The listener is registered in onResume and removed here, so it only hears changes made
        // while the screen is visible.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on every resume and is undone on every pause, so the listener is
        // never registered twice at once.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Restarting SettingsActivity and finishing this one makes onCreate run again with the new
        // color position.
        if(key.equals("secondary_color_position")){
            // getActivity is not null here, because this listener is only registered while the
            // fragment is resumed.
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            // Finishing right after starting the new activity leaves one settings screen on the
            // back stack rather than two.
            getActivity().finish();
        }
        if(key.equals("back_image")){
            // The in-memory flag is flipped, not read from the preferences. It only matches the
            // stored value if it started equal to it and every change to this key toggles it.
            AppSettings.backImage = !AppSettings.backImage;
        }
        if(key.equals("default_theme")){
            AppSettings.defaultTheme = !AppSettings.defaultTheme;
            // When the default theme is switched on, theme_position is reset to the default
            // position. Switching it off leaves the stored position alone.
            if(AppSettings.defaultTheme) {
                AppSettings.setIntPreference( getActivity(),"theme_position"
                        ,ArtworkUtils.defaultThemePosition());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    /**
     * A listener set after a city was picked does not hear of that earlier pick.
     */
    public void setListener(SettingsListener listener){
        this.listener = listener;
    }

    public void setOnDismissListener(OnDismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy of the fragment, including the one caused by the restart in
        // onSharedPreferenceChanged, so the dismiss listener hears of each.
        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    /**
     * Looks up this device's Usermsg row first and writes a new one only when Parse reports that
     * none matched. A found row ends the call with no dialog. Both steps run in the background and
     * report through callbacks.
     */
    private void sendMessage(final String msg){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Usermsg");
        // The deviceId written below is this same uniqueId, so a later send from this device finds
        // that row and stops at the null-error check.
        query.whereEqualTo("deviceId", AppSettings.uniqueId);
        // getFirstInBackground reports an empty result as a ParseException rather than as a null
        // object, so the choice below rests on the error code.
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                try {
                    // A row for this device already exists: one message a device, as on the main
                    // screen.
                    if (e == null) return;
                    // Parse code 101 means no Usermsg row matched this deviceId, and only then is
                    // a new row written. Code 100 is a connection failure.
                    if (101 == e.getCode()) {
                        ParseObject usermsg = new ParseObject("Usermsg");
                        usermsg.put("isreplied", false);
                        usermsg.put("devreply", "reset");
                        usermsg.put("usermsg", msg);
                        usermsg.put("userNewMsg", true);
                        usermsg.put("username", AppSettings.userName);
                        usermsg.put("deviceId", AppSettings.uniqueId);
                        // saveCallback shows the delivered or failed dialog once the save
                        // completes.
                        usermsg.saveInBackground(saveCallback);
                    } else if (100 == e.getCode()) {
                        // Any other error code ends with no save and no dialog.
                        showDeliveryError(lastMessage);
                    }
                } catch (NullPointerException ignored) {

                }
            }
        });
    }

    /**
     * Only positions 1 to 19 map to their own style. Any other value falls back to settingsTheme1;
     * for example, accentIndex 19 gives 20 and uses theme 1.
     */
    private int themeForIndex(int position){
        switch (position){
            case 1:
                return R.style.settingsTheme1;
            case 2:
                return R.style.settingsTheme2;
            case 3:
                return R.style.settingsTheme3;
            case 4:
                return R.style.settingsTheme4;
            case 5:
                return R.style.settingsTheme5;
            case 6:
                return R.style.settingsTheme6;
            case 7:
                return R.style.settingsTheme7;
            case 8:
                return R.style.settingsTheme8;
            case 9:
                return R.style.settingsTheme9;
            case 10:
                return R.style.settingsTheme10;
            case 11:
                return R.style.settingsTheme11;
            case 12:
                return R.style.settingsTheme12;
            case 13:
                return R.style.settingsTheme13;
            case 14:
                return R.style.settingsTheme14;
            case 15:
                return R.style.settingsTheme15;
            case 16:
                return R.style.settingsTheme16;
            case 17:
                return R.style.settingsTheme17;
            case 18:
                return R.style.settingsTheme18;
            case 19:
                return  R.style.settingsTheme19;
        }
        return R.style.settingsTheme1;

    }

    /**
     * A retry runs the whole of sendMessage again, existence query included. If a row for this
     * device now exists, the retry ends with no dialog.
     */
    private void showDeliveryError(final String msg){
        // Both callers run inside Parse callbacks that may fire after the fragment has been
        // detached, hence the early return.
        if(getActivity() == null)
            return;
        new LovelyStandardDialog(getActivity())
                .setTopColorRes(R.color.primary_dark)
                .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setMessage("Oops..not able to deliver your msg..please make sure that internet conntection is available")
                .setPositiveButton("retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry resends the text captured when this dialog was built, not
                        // whatever lastMessage holds at the time of the click.
                        sendMessage(msg);
                    }
                })
                .setNegativeButton("cancel", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }
    /**
     * The settings activity stays underneath, so leaving ThemesActivity returns here.
     */
    private void openThemes(){
        Intent intent = new Intent(getActivity(), ThemesActivity.class);
        getActivity().startActivity(intent);
    }

    private void showMessageDialog(){

        new LovelyTextInputDialog(getActivity())
                .setTopColorRes(R.color.primary_dark)
                .setMessage("Please write down your msg below")
                .setIcon(CharacterMessages.randomCharacterImage())
                .setInputFilter("", new LovelyTextInputDialog.TextFilter() {
                    @Override
                    public boolean check(String input) {
                        // Always passes, so an empty or blank message is sent as typed and the
                        // empty error text above is never shown.
                        return true;
                    }
                })
                .setConfirmButton("send", new LovelyTextInputDialog.OnTextInputConfirmListener() {
                    @Override
                    public void onTextInputConfirmed(String input) {
                        // The text is kept in lastMessage so that a failed save can offer to
                        // resend it.
                        lastMessage = input;
                        sendMessage(input);
                    }
                })
                .setCancelable(true)
                .show();

    }
    private void showNameDialog(){
        new LovelyTextInputDialog(getActivity())
                .setTopColorRes(R.color.primary_dark)
                .setMessage(CharacterMessages.getInstance().getGreetingWithName(getActivity())).setIcon(CharacterMessages.randomCharacterImage())
                .setInputFilter("hmm..please enter a valid name", new LovelyTextInputDialog.TextFilter() {
                    @Override
                    public boolean check(String name) {
                        // Only one or more letters, digits or underscores pass. "John Doe" and an
                        // empty entry are rejected.
                        return name.matches("\\w+");
                    }
                })
                .setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener() {
                    @Override
                    public void onTextInputConfirmed(String name) {
                        // The in-memory name is set first, so a message sent later in this session
                        // carries it as username. The preference keeps it for later launches.
                        AppSettings.userName = name;
                        AppSettings.setStringPreference(getActivity(), "user_name", name);
                        showNameConfirmation();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Only thanks the user; the name is already saved by the time this appears.
     */
    private void showNameConfirmation(){
        new LovelyStandardDialog(getActivity())
                .setTopColorRes(R.color.primary_dark)
                .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setMessage(CharacterMessages.getInstance().getChangeNameThanks(getActivity()))
                .setPositiveButton("ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    private void showCityDialog(){
        showCityInput();
    }

    /**
     * The task returns null if the server gives anything but HTTP 200, or on an IO or JSON error.
     * onCitiesLoaded treats null as a connection problem and an empty list as no match.
     */
    private class CityLookupTask extends AsyncTask {
        /**
         * Each task serves one search. The field is written in doInBackground and read in
         * onPostExecute, and AsyncTask makes writes from the background step visible to the result
         * step.
         */
        private String city;
        /**
         * Called from doInBackground, so the network work happens off the main thread. Only the
         * first of params is used.
         */
        protected List<CityItem> fetchCities(String... params){
            List<CityItem> result = null;
            // The query is kept so that the connection-error dialog can retry the same search.
            city = params[0];
            try{
                // The query text goes to buildWeatherUrl as typed. If the result is not a valid
                // URL, the MalformedURLException is an IOException, so it is caught below and the
                // task returns null.
                URL url = new URL(CharacterMessages.buildWeatherUrl(params[0]));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // getResponseCode sends the request. Any status but 200 skips the body and leaves
                // result null, which onCitiesLoaded reports as a connection error.
                if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    // InputStreamReader without a charset uses the platform default, which is
                    // UTF-8 on Android.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                    String line;
                    StringBuilder apiJsonOutput = new StringBuilder();
                    while ((line = rd.readLine()) != null) {
                        // Lines are joined without separators, which is harmless for JSON.
                        apiJsonOutput.append(line);
                    }
                    if(apiJsonOutput != null)
                        result = MainActivity.parseCityList(apiJsonOutput.toString());
                }
                urlConnection.disconnect();
            }catch (IOException | JSONException e){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            // onPostExecute runs on the UI thread, so the dialogs shown from here are built on the
            // main thread.
            // A screen left while the lookup ran has no activity left to show them on.
            if (getActivity() == null) return;
            onCitiesLoaded((List<CityItem>) o);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because every execute call in this class passes a String array.
            return fetchCities((String[]) params);
        }

        protected void onCitiesLoaded(List<CityItem> cityInfos) {
            super.onPostExecute(cityInfos);
            if (cityInfos != null) {
                // If the list is there but zero-sized, tell the user that there were no matches found
                if (cityInfos.size() == 0) {
                    showCityNotFound();
                } else {
                    // Get the list of item names
                    showCityChoices(cityInfos);
                }
            } else {
                // Tell the user there were issues communicating with the server
                showConnectionError(city);
            }

        }
    }

    /**
     * Must run while the fragment is attached; onPostExecute, its only caller here, checks
     * getActivity first.
     */
    public void showConnectionError(final String cityName) {

        new LovelyStandardDialog(getActivity())
                .setTopColorRes(R.color.primary_dark)
                .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setMessage("Ohh...not able to connect to the server..please check your internet connection :( ")
                .setPositiveButton("retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new task is created on every retry because an AsyncTask can only be
                        // executed once.
                        new CityLookupTask().execute(new String[]{cityName});
                    }
                })
                .setNegativeButton("cancel", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();

    }

    /**
     * Only names are listed, so two cities that share a name appear as identical rows. The tapped
     * position indexes back into cityInfos for the matching country.
     */
    public void showCityChoices(final List<CityItem> cityInfos) {
        List<String> items = new ArrayList<>();
        String name = "";
        for (int i = 0; i < cityInfos.size(); i++) {
            name = cityInfos.get(i).getName();
            items.add(name);
        }
        // The adapter keeps cityInfos order, which is why the selected position can index
        // cityInfos directly below.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,items);
        new LovelyChoiceDialog(getActivity())
                .setTopColorRes(R.color.primary_dark)
                .setIcon(CharacterMessages.randomCharacterImage())
                .setMessage("Select your city :")
                .setItems(adapter, new LovelyChoiceDialog.OnItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(int position, String itemName) {
                        // Picking any city also turns weather_info on, both here and in the
                        // preferences below.
                        AppSettings.weatherInfo = true;
                        AppSettings.weatherCountry = cityInfos.get(position).getCountry();
                        AppSettings.weatherLocation = cityInfos.get(position).getName();

                        // The in-memory fields are updated first and then saved, so the current
                        // session and the next launch both see the new city.
                        AppSettings.setStringPreference(getActivity(),"weather_location",
                                cityInfos.get(position).getName());
                        AppSettings.setStringPreference(getActivity(),"weather_country",
                                cityInfos.get(position).getCountry());
                        AppSettings.setBooleanPreference(getActivity(),"weather_info",true);
                        // The confirmation appears before the listener is notified, so the
                        // listener runs with the dialog already on screen.
                        showCityConfirmation();
                        // Only a listener given through setListener hears of the change.
                        if (listener != null) listener.onWeatherLocationChanged();
                    }
                })
                .show();
    }

    /**
     * Each confirm starts a new CityLookupTask. Its outcome comes back through onCitiesLoaded to
     * one of the three result dialogs.
     */
    public void showCityInput() {

        new LovelyTextInputDialog(getActivity())
                .setTopColorRes(R.color.primary_dark)
                .setTitle("")
                .setMessage(CharacterMessages.getInstance().getLocationMessage(getActivity())).setIcon(CharacterMessages.randomCharacterImage())
                .setInputFilter("oops..please enter a valid city name", new LovelyTextInputDialog.TextFilter() {
                    @Override
                    public boolean check(String input) {
                        // The first search accepts any text, including spaces or an empty entry.
                        return true;
                    }
                })
                .setConfirmButton("search", new LovelyTextInputDialog.OnTextInputConfirmListener() {
                    @Override
                    public void onTextInputConfirmed(String input) {
                        // perform search
                        new CityLookupTask().execute(new String[]{input});
                    }
                })
                .setCancelable(true)
                .show();

    }

    /**
     * Only thanks the user; the city was saved before this is called.
     */
    public void showCityConfirmation() {

        new LovelyStandardDialog(getActivity()).setTopColorRes(R.color.primary_dark)
                .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setMessage(CharacterMessages.getThankYouMessage(getActivity()))
                .setPositiveButton("ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();

    }

    /**
     * Shown when the server answered 200 and the JSON parsed to zero cities. RETRY moves on to
     * showCityRetry with its stricter filter.
     */
    public void showCityNotFound() {

        new LovelyStandardDialog(getActivity())
                .setTopColorRes(R.color.primary_dark)
                .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setMessage("Oops..I have not found any city with the name you have provided, do you want to retry ?")
                .setPositiveButton("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCityRetry();
                    }
                })
                .setNegativeButton("Cancel", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();

    }

    /**
     * Feeds the same lookup as showCityInput, so another miss comes back to showCityNotFound. The
     * retry loop can go on until a city is found or the user cancels.
     */
    public void showCityRetry() {

        new LovelyTextInputDialog(getActivity())
                .setTopColorRes(R.color.primary_dark)
                .setTitle("")
                .setMessage("Make sure that your city name is correct..or enter sub-name if you are not sure").setIcon(CharacterMessages.randomCharacterImage())
                .setInputFilter("oops..not valid maybe", new LovelyTextInputDialog.TextFilter() {
                    @Override
                    public boolean check(String input) {
                        // Unlike the first search, the retry accepts only letters, digits and
                        // underscores, so a name like "New York" is rejected here.
                        return input.matches("\\w+");
                    }
                })
                .setConfirmButton("search", new LovelyTextInputDialog.OnTextInputConfirmListener() {
                    @Override
                    public void onTextInputConfirmed(String input) {
                        // perform search
                        new CityLookupTask().execute(new String[]{input});
                    }
                })
                .setCancelable(true)
                .show();

    }

}
