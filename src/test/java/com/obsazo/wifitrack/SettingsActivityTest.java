/*
 * Works the settings screen opened from the map screen's menu: it changes the profile, the Wi-Fi
 * period for standing still, a checkbox and the map type, then closes the screen. A fresh
 * ProgramSettings reads the values back. A second round checks that a preset survives a changed
 * GPS period and a later reopening. Finally the map screen, once resumed, must show the satellite
 * map type.
 */
package com.obsazo.wifitrack;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.resetSingletons();
    }

    @Test
    public void settingsChosenOnTheScreenAreSavedAndTheMapTypeApplied() {
        ActivityController<MainActivity> mainController = Fixtures.startMain();
        MainActivity main = mainController.get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsActivity settings = controller.get();
        ((Spinner) settings.findViewById(R.id.spinner1)).setSelection(1);
        // Idling lets the spinner's selection handler run, so the preset fills the bars before the
        // still bar is moved to 5500. Without it, the preset could overwrite that value.
        shadowOf(Looper.getMainLooper()).idle();
        // Off the 1000 ms grid: the profile becomes Custom.
        ((SeekBar) settings.findViewById(R.id.seekBar1)).setProgress(5500);
        ((CheckBox) settings.findViewById(R.id.checkBox2)).performClick();
        ((Spinner) settings.findViewById(R.id.spinner2)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the screen is what saves the settings, and the asserts below read them from
        // storage through a new ProgramSettings, not from the views.
        controller.pause().stop().destroy();

        ProgramSettings saved = new ProgramSettings();
        // Profile 3 is Custom, because 5500 lies off the 1000 ms grid. spinner2's selection 1 must
        // be stored as map type 2, which is GoogleMap.MAP_TYPE_SATELLITE.
        assertEquals(3, saved.profile);
        assertEquals(5500, saved.wifi_int_still);
        assertEquals(2000, saved.wifi_int_walk);
        assertEquals(1000, saved.wifi_int_drive);
        assertEquals(1000, saved.gps_int);
        assertEquals(1, saved.play_tts);
        assertEquals(2, saved.map_type);

        // On a preset, a GPS period on its 100 ms grid keeps the preset and survives a reopening.
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        ((Spinner) controller.get().findViewById(R.id.spinner1)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) controller.get().findViewById(R.id.seekBar4)).setProgress(1500);
        controller.pause().stop().destroy();
        // The third opening changes nothing, so the asserts prove that loading and saving again
        // keeps preset 1 and the 1500 ms GPS period rather than turning the profile to Custom.
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        saved = new ProgramSettings();
        assertEquals(1, saved.profile);
        assertEquals(1500, saved.gps_int);

        // Pausing and resuming gives the map screen its chance to apply the saved map type, and
        // the map keeps the type last set on it.
        mainController.pause().resume();
        GoogleMap map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }
}
