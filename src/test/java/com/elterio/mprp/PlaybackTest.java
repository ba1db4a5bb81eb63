/*
 * Robolectric tests of playback from the library screen: the mini player, the drawer header and
 * menu, play, pause and skip, the progress loop, the sleep timer and quit. Each test gets a fresh
 * media store and a library screen launched with the permission granted, and tearDown cancels the
 * timer through LibraryActivity's static method, so a scheduled quit cannot reach a later test.
 * The helpers click rows on the Songs page, read view text, and trigger drawer items as a tap
 * would.
 */
package com.elterio.mprp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elterio.mprp.activity.LibraryActivity;
import com.elterio.mprp.activity.NowPlayingActivity;
import com.elterio.mprp.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private ActivityController<LibraryActivity> controller;
    private LibraryActivity activity;

    @Before
    public void setUp() throws Exception {
        AppFixture.installMediaStore();
        controller = AppFixture.startLibrary(true);
        activity = controller.get();
    }

    @After
    public void tearDown() {
        LibraryActivity.cancelTimer();
    }

    private void playSongRow(int row) throws Exception {
        // Page 1 is the Songs tab; the looper is drained so playback and the mini player update
        // before the checks.
        ListView songs = AppFixture.page((ViewPager) activity.findViewById(R.id.pager), 1);
        songs.performItemClick(songs.getChildAt(row), row, row);
        AppFixture.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int playIcon() {
        ImageButton button = (ImageButton) activity.findViewById(R.id.playButton);
        // The resource id the button's drawable was created from tells the play and pause icons
        // apart.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private void selectDrawerItem(int id) {
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the navigation menu's item handler as a tap on that item
        // would.
        drawer.getMenu().performIdentifierAction(id, 0);
        AppFixture.idle();
    }

    @Test
    public void tappingASongFillsTheMiniPlayerAndDrawerHeader() throws Exception {
        playSongRow(2);
        assertEquals("Harbor Lights", text(R.id.textNowPlayingTitle));
        assertEquals("Marlow Vance - Glass Harbor", text(R.id.textNowPlayingDetail));
        // While a song plays, the button shows the pause icon.
        assertEquals(R.drawable.musicplayer_pause, playIcon());
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Harbor Lights", text(R.id.header_title));
        assertEquals("Marlow Vance", text(R.id.header_artist));
    }

    @Test
    public void playbackGoesOnWhenTheLibraryScreenIsRecreated() throws Exception {
        playSongRow(2);
        // recreate destroys and rebuilds the activity, and the song keeps playing and shows on the
        // new screen.
        activity = controller.recreate().get();
        AppFixture.idle();
        assertEquals("Harbor Lights", MusicPlayer.getCurrentSong().title);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Harbor Lights", text(R.id.textNowPlayingTitle));
    }

    @Test
    public void miniPlayerProgressRunsOneLoopUntilTheScreenIsDestroyed() throws Exception {
        playSongRow(2);
        ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
        // Counts the main queue's messages, then checks that two more refreshState calls add none,
        // so only one progress loop runs.
        int pending = queue.internalGetSize();
        activity.refreshState();
        activity.refreshState();
        assertEquals(pending, queue.internalGetSize());
        // The activity's private handler field is read by reflection to check it after destroy.
        Handler progress = ReflectionHelpers.getField(activity, "handler");
        controller.pause().stop().destroy();
        // a posted runnable is a message with what 0
        assertFalse(progress.hasMessages(0));
    }

    @Test
    public void playPauseAndSkipFollowTheQueue() throws Exception {
        // Row 7 is the last of the eight songs.
        playSongRow(7);
        activity.findViewById(R.id.playButton).performClick();
        AppFixture.idle();
        // The first click pauses, showing the play icon; the second resumes.
        assertEquals(R.drawable.musicplayer_play, playIcon());
        activity.findViewById(R.id.playButton).performClick();
        AppFixture.idle();
        assertEquals(R.drawable.musicplayer_pause, playIcon());
        // skipping past the last song wraps to the first
        activity.findViewById(R.id.skipButton).performClick();
        AppFixture.idle();
        assertEquals("Cold Radio", text(R.id.textNowPlayingTitle));
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void miniPlayerOpensNowPlaying() throws Exception {
        playSongRow(0);
        activity.findViewById(R.id.miniplayer).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NowPlayingActivity.class.getName(), next.getComponent().getClassName());
        NowPlayingActivity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class, next).setup().get();
        assertEquals("Cold Radio", ((TextView) nowPlaying.findViewById(R.id.textNowPlayingTitle)).getText().toString());
    }

    // Robolectric draws no frames, so the drawer's slide is stepped here as frames would.
    private void slideDrawer(DrawerLayout drawer) {
        for (int i = 0; i < 20; i++) {
            // Each step advances the clock 50 ms and lets the drawer's drag helper move on, 1 s in
            // all.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    @Test
    public void toolbarMenuIconTogglesTheDrawer() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        ImageButton menuIcon = null;
        // The navigation button is the toolbar's ImageButton child; the last one found is used.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton)
                menuIcon = (ImageButton) toolbar.getChildAt(i);
        }
        menuIcon.performClick();
        slideDrawer(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        menuIcon.performClick();
        slideDrawer(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void timerRejectsAZeroDurationAndSchedulesOtherwise() {
        selectDrawerItem(R.id.navi_timer);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker time = (TimePicker) picker.findViewById(R.id.time_picker);
        // Only the minute is set, to the current one; the toast checked next shows that the app
        // took this as a zero duration.
        time.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.idle();
        assertEquals(activity.getString(R.string.impossible), ShadowToast.getTextOfLatestToast());

        // still no timer: the picker opens again; one minute ahead schedules it
        selectDrawerItem(R.id.navi_timer);
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        time = (TimePicker) picker.findViewById(R.id.time_picker);
        // Taking both hour and minute from now plus one minute also works across an hour boundary.
        Calendar inAMinute = Calendar.getInstance();
        inAMinute.add(Calendar.MINUTE, 1);
        time.setCurrentHour(inAMinute.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(inAMinute.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.idle();
        // The confirmation toast joins the stop text, the minute count and the singular minute
        // word.
        assertEquals(activity.getString(R.string.arret) + " 1 " + activity.getString(R.string.minute_singulier),
                ShadowToast.getTextOfLatestToast());

        // a set timer shows its countdown; cancelling it says so
        selectDrawerItem(R.id.navi_timer);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        // With a timer set, the item opens an info dialog with a countdown view instead of the
        // picker.
        assertTrue(info.findViewById(R.id.time_left) != null);
        // The negative button cancels the timer.
        info.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppFixture.idle();
        assertEquals(activity.getString(R.string.stop_timer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firedTimerQuitsPlaybackAndCloses() throws Exception {
        playSongRow(0);
        // Runs the task directly, as the scheduler would when the timer fires.
        new TimerTask(activity).run();
        // Drains the looper so the work passed to the UI thread has run.
        AppFixture.idle();
        assertNull(MusicPlayer.getCurrentSong());
        // The task also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitItemStopsPlaybackThenCloses() throws Exception {
        playSongRow(0);
        selectDrawerItem(R.id.navi_quit);
        // No song stays current once quit has run.
        assertNull(MusicPlayer.getCurrentSong());
        // Quit clears the drawer header at once.
        assertEquals("", text(R.id.header_title));
        // Finishing comes later: 300 ms of clock are advanced before the screen is seen closing.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void equalizerOpensTheEffectPanelForThePlayersSession() throws Exception {
        playSongRow(0);
        selectDrawerItem(R.id.navi_equalizer);
        Intent panel = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, panel.getAction());
        // The panel is opened for the player's own audio session and this app's package name.
        assertEquals(MusicPlayer.getAudioSessionId(), panel.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
        assertEquals("com.elterio.mprp", panel.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME));
    }
}
