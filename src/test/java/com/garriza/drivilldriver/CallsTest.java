/*
 * Drives real call flows between the driver side of the app and a second Sinch client that plays
 * the rider. Before each test the driver is signed in as user id 1 and granted audio and camera
 * permissions, and binding to SinchService is wired to return a service created here. Every state
 * the rider's call reaches is recorded in riderHears. Incoming tests go through riderCalls, which
 * places the call and builds the call screen the app started. The outgoing test builds the call
 * screen directly from a CallResponse.
 */
package com.garriza.drivilldriver;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garriza.drivilldriver.Helper.SharedHelper;
import com.garriza.drivilldriver.pojo.call.CallResponse;
import com.garriza.drivilldriver.sinch.call.SinchCallActivity;
import com.garriza.drivilldriver.sinch.setup.SinchService;
import com.garriza.drivilldriver.ui.activity.notifications.NotificationsActivity;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.video.VideoCallListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** In-app calls between the signed-in driver (Sinch user id "1", the seeded driver's id) and a rider's client. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest extends AppTest {
    /**
     * The rider's Sinch user id. driverCallsTheRider sends it as the receiver id, and the video
     * test expects it in the remote view's description.
     */
    private static final String RIDER = "rider-7";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Call states the rider's side has seen, in arrival order; tests wait on entries such as
     * established or ended.
     */
    private final List<String> riderHears = new ArrayList<>();
    /**
     * Every MediaPlayer created during the test, so that the newest can be taken as the ringtone.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private SinchService service;
    private SinchService.SinchServiceInterface driver;
    private SinchClient rider;
    private Call riderCall;

    @Before
    public void riderAndDriverOnline() {
        signIn();
        // Stores user id 1, which riderCalls dials as the driver's id.
        SharedHelper.putKey(app, "user_id", "1");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The platform's part: the service a bind creates, and the ringtone's media.
        service = Robolectric.setupService(SinchService.class);
        // The binder from onBind is cast to SinchServiceInterface and registered for bindService.
        // An activity that binds SinchService therefore gets this same instance, and the test can
        // check isStarted on it.
        driver = (SinchService.SinchServiceInterface) service.onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SinchService.class), driver);
        // Registers a 2000 ms duration for the ringtone resource URI, so a player set to that
        // source can prepare and report isPlaying.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.call_ringtone),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        rider = Sinch.getSinchClientBuilder().context(app).userId(RIDER).applicationKey("key").applicationSecret("secret")
                .environmentHost("host").build();
        rider.setSupportCalling(true);
        // The listener keeps each call the rider receives in riderCall and subscribes to its
        // events; this is how the outgoing test gets hold of the call the driver placed.
        rider.getCallClient().addCallClientListener((client, call) -> listen(riderCall = call));
        rider.start();
    }

    @After
    public void offline() {
        rider.terminate();
        service.onDestroy();
    }

    private void listen(Call call) {
        // The same listener serves voice and video calls. onShouldSendPushNotification records
        // nothing, so pushes never show up in riderHears.
        call.addCallListener(new VideoCallListener() {
            public void onCallProgressing(Call c) { riderHears.add("ringing"); }
            public void onCallEstablished(Call c) { riderHears.add("established"); }
            public void onCallEnded(Call c) { riderHears.add("ended"); }
            public void onShouldSendPushNotification(Call c, List<PushPair> p) { }
            public void onVideoTrackAdded(Call c) { riderHears.add("video"); }
            public void onVideoTrackPaused(Call c) { riderHears.add("paused"); }
            public void onVideoTrackResumed(Call c) { riderHears.add("resumed"); }
        });
    }

    /** With a screen of the app open, the driver is reachable; the rider calls and the call screen opens. */
    private SinchCallActivity riderCalls(boolean video) {
        Robolectric.buildActivity(NotificationsActivity.class).setup();
        // This wait holds until the driver's client reports started, so the rider does not dial
        // before the driver can receive the call.
        waitFor(() -> driver.isStarted());
        Map<String, String> headers = Map.of("sinch_caller_name", "Rahim Uddin", "sinch_caller_type", "Rider",
                "sinch_caller_profile_image", "http://203.0.113.10/storage/user/1.png");
        listen(video ? rider.getCallClient().callUserVideo("1", headers) : rider.getCallClient().callUser("1", headers));
        // The app, not the test, starts the call screen. Peeking leaves the intent queued until
        // getNextStartedActivity takes it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SinchCallActivity.class.getName(), started.getComponent().getClassName());
        SinchCallActivity screen = Robolectric.buildActivity(SinchCallActivity.class, started).setup().get();
        waitFor(() -> screen.findViewById(R.id.tv_caller_name) != null);
        assertTrue(texts(screen).containsAll(asList("Rahim Uddin", "Rider", "Reject", "Accept")));
        assertTrue(ringtone().isPlaying());
        return screen;
    }

    private MediaPlayer ringtone() {
        // The last player created is taken as the ringtone, which holds as long as the call screen
        // creates the ringtone after any other player.
        return players.get(players.size() - 1);
    }

    @Test
    public void driverAnswersAVoiceCall() {
        SinchCallActivity screen = riderCalls(false);
        screen.findViewById(R.id.btn_accept_call).performClick();
        waitFor(() -> riderHears.contains("established"));
        assertFalse(ringtone().isPlaying());
        // The window manager's part: Robolectric leaves windows reported GONE, which holds a Chronometer still.
        screen.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Advancing the main looper's clock by 3.5 seconds after the window turns visible lets the
        // chronometer tick three times, hence 00:03.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("00:03", ((TextView) screen.findViewById(R.id.tv_timer_audio_call)).getText().toString());

        // Each button is clicked once, so each setting toggles from off to on. The checks read the
        // system AudioManager first and then the labels on screen.
        screen.findViewById(R.id.btn_speaker_call).performClick();
        screen.findViewById(R.id.btn_mic_call).performClick();
        AudioManager audio = app.getSystemService(AudioManager.class);
        assertTrue(audio.isSpeakerphoneOn() && audio.isMicrophoneMute());
        assertTrue(texts(screen).containsAll(asList("Speaker on", "Mic muted")));

        screen.findViewById(R.id.btn_end_call).performClick();
        waitFor(() -> riderHears.contains("ended"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void driverRejectsACall() {
        SinchCallActivity screen = riderCalls(false);
        screen.findViewById(R.id.btn_reject_call).performClick();
        waitFor(() -> riderHears.contains("ended"));
        // Rejecting ends the call without it ever reaching established.
        assertFalse(riderHears.contains("established"));
        assertFalse(ringtone().isPlaying());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void driverAnswersAVideoCall() {
        SinchCallActivity screen = riderCalls(true);
        FrameLayout preview = screen.findViewById(R.id.frame_incoming_local_video);
        // The content description of the view inside each video frame names a user id and a
        // camera, which is how the test tells whose video a frame holds.
        assertEquals("1: front camera", preview.getChildAt(0).getContentDescription());

        screen.findViewById(R.id.btn_accept_video_call).performClick();
        // Once the rider sees a video track, the full-screen frame holds the rider's view and the
        // small frame holds the driver's own.
        waitFor(() -> riderHears.contains("video"));
        FrameLayout full = screen.findViewById(R.id.frame_full_screen);
        FrameLayout small = screen.findViewById(R.id.frame_short_screen);
        assertEquals("rider-7: front camera", full.getChildAt(0).getContentDescription());
        assertEquals("1: front camera", small.getChildAt(0).getContentDescription());
        assertEquals(View.VISIBLE, small.getVisibility());

        // Switching the camera changes both the driver's small preview and what the rider
        // receives, from the front camera to the back.
        screen.findViewById(R.id.btn_camera_call).performClick();
        assertEquals("1: back camera", small.getChildAt(0).getContentDescription());
        assertEquals("1: back camera", rider.getVideoController().getRemoteView().getContentDescription());
        screen.findViewById(R.id.btn_videocam_call).performClick();
        waitFor(() -> riderHears.contains("paused"));
        assertEquals("1: video paused", rider.getVideoController().getRemoteView().getContentDescription());
        screen.findViewById(R.id.btn_mic_call).performClick();
        assertTrue(app.getSystemService(AudioManager.class).isMicrophoneMute());
        assertTrue(texts(screen).containsAll(asList("Back camera", "Video paused", "Mic muted")));

        View actions = screen.findViewById(R.id.ll_video_call_action);
        // A tap on the root frame hides the action row with INVISIBLE, so it keeps its space, and
        // a second tap shows it again.
        screen.findViewById(R.id.ll_root_frame).performClick();
        assertEquals(View.INVISIBLE, actions.getVisibility());
        screen.findViewById(R.id.ll_root_frame).performClick();
        assertEquals(View.VISIBLE, actions.getVisibility());

        screen.findViewById(R.id.btn_end_video_call).performClick();
        waitFor(() -> riderHears.contains("ended"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void driverCallsTheRider() {
        // An outgoing audio call, with incoming false and audio true; the caller details and the
        // source and destination coordinates are expected to travel as headers.
        CallResponse call = new CallResponse();
        call.setIncomingCall(false);
        call.setAudioCall(true);
        call.setCallerName("Karim Hossain");
        call.setCallerType("Driver");
        call.setCallerProfileImage("http://203.0.113.10/storage/provider/1.png");
        call.setReceiverID(RIDER);
        call.setReceiverName("Rahim Uddin");
        call.setReceiverType("Rider");
        call.setSourceLatitude("23.7465");
        call.setSourceLongitude("90.3760");
        call.setDestinationLatitude("23.7925");
        call.setDestinationLongitude("90.4078");
        SinchCallActivity screen = Robolectric.buildActivity(SinchCallActivity.class,
                new Intent(app, SinchCallActivity.class).putExtra("intent_parcel", call)).setup().get();

        // Waits both for the rider's client to receive the call and for the screen to show the
        // ringing text.
        waitFor(() -> riderCall != null && texts(screen).contains("Ringing..."));
        // The receiver fields are not among the headers. The receiver id decides who is called,
        // and the receiver name and type are what the driver's screen shows.
        assertEquals(Map.of("sinch_caller_name", "Karim Hossain", "sinch_caller_type", "Driver",
                "sinch_caller_profile_image", "http://203.0.113.10/storage/provider/1.png",
                "sinch_location_source_latitude", "23.7465", "sinch_location_source_longitude", "90.3760",
                "sinch_location_destination_latitude", "23.7925", "sinch_location_destination_longitude", "90.4078"),
                riderCall.getHeaders());
        assertEquals("1", riderCall.getRemoteUserId());
        assertTrue(texts(screen).containsAll(asList("Rahim Uddin", "Rider")));
        // The first tone played is the ringing tone the caller hears while waiting for an answer.
        assertEquals(ToneGenerator.TONE_SUP_RINGTONE, ShadowToneGenerator.getPlayedTones().get(0).type());

        riderCall.answer();
        TextView timer = screen.findViewById(R.id.tv_timer_audio_call);
        // The audio timer turning visible marks the call as established on the driver's side.
        waitFor(() -> timer.getVisibility() == View.VISIBLE);
        riderCall.hangup();
        waitFor(screen::isFinishing);
        assertTrue(texts(screen).contains("Disconnected"));
    }
}
