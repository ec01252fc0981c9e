package com.lanrerex.app.vnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.webkit.WebView;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.social.SocialEndpoints;
import twitter4j.conf.ConfigurationContext;

/** Sharing a note's text: Twitter through twitter4j, Facebook through the SDK, to the local endpoints. */
@RunWith(RobolectricTestRunner.class)
public class SocialShareJobTest {
    private static SocialEndpoints endpoints;

    @BeforeClass
    public static void startEndpoints() throws Exception {
        endpoints = new SocialEndpoints("alice");
        endpoints.useForThisProcess();
        // twitter4j builds its root configuration once, from the system properties of that moment
        // (an app started by an earlier test may have built it): point that one here too.
        String[][] urls = {{"setRestBaseURL", "twitter4j.restBaseURL"},
                {"setOAuthRequestTokenURL", "twitter4j.oauth.requestTokenURL"},
                {"setOAuthAuthorizationURL", "twitter4j.oauth.authorizationURL"},
                {"setOAuthAuthenticationURL", "twitter4j.oauth.authenticationURL"},
                {"setOAuthAccessTokenURL", "twitter4j.oauth.accessTokenURL"}};
        for (String[] url : urls)
            ReflectionHelpers.callInstanceMethod(ConfigurationContext.getInstance(), url[0],
                    ClassParameter.from(String.class, System.getProperty(url[1])));
    }

    @AfterClass
    public static void stopEndpoints() {
        endpoints.stop();
    }

    @Before
    public void setUp() throws Exception {
        // The app's start task (InitTask, an AsyncTask) re-initializes the sharing manager, dropping
        // its listeners: let it finish first, as it has before a user can reach the compose screen.
        Notes.startTaskRun();
        // A speech recognizer is present, as the compose screen needs one to be usable.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech";
        recognizer.activityInfo.name = "Recognizer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        SocialShareManager.getInstance2().reinitialize();
    }

    @After
    public void tearDown() {
        SocialShareManager.getInstance2().clear();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private ActivityController<CM_SocialComposeActivity> controller;
    private final java.util.List<ShadowActivity.IntentForResult> pending = new java.util.ArrayList<>();

    private CM_SocialComposeActivity compose(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CM_SocialComposeActivity.class);
        intent.putExtra("status_mode", mode);
        controller = Robolectric.buildActivity(CM_SocialComposeActivity.class, intent).setup();
        return controller.get();
    }

    /** Hands a started activity's result back as Android does: paused while it runs, then resumed. */
    private void receive(Intent started, int result, Intent data) {
        controller.pause();
        shadowOf(controller.get()).receiveResult(started, result, data);
        controller.resume();
    }

    /** Answers the started activity for request code 'code' (waiting for it) with the given result. */
    private void answer(final int code, int result, Intent data) throws Exception {
        final ShadowActivity shadow = shadowOf(controller.get());
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> {
            // the screen may start other activities first: keep them for a later answer
            for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; )
                pending.add(next);
            for (ShadowActivity.IntentForResult next : pending)
                if (next.requestCode == code)
                    started[0] = next;
            return started[0] != null;
        });
        pending.remove(started[0]);
        receive(started[0].intent, result, data);
    }

    /** The note's text comes from the speech prompt, as the screen asks for it. */
    private void speak(String text) throws Exception {
        Intent said = new Intent();
        said.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(text)));
        answer(11, Activity.RESULT_OK, said);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Not signed in: the screen starts Twitter's login page, which the endpoint approves. */
    private void signInToTwitter(CM_SocialComposeActivity screen) throws Exception {
        final ShadowActivity shadow = shadowOf(screen);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent loginIntent = shadow.getNextStartedActivityForResult().intent;
        SM_TwitterLogin page = Robolectric.buildActivity(SM_TwitterLogin.class, loginIntent).setup().get();
        HttpURLConnection connection = (HttpURLConnection) new URL(loginIntent.getStringExtra("auth_url")).openConnection();
        connection.setInstanceFollowRedirects(false);
        WebView web = (WebView) page.findViewById(R.id.twitterlogin);
        shadowOf(web).getWebViewClient().onPageFinished(web, connection.getHeaderField("Location"));
        receive(loginIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(SocialShareManager.getInstance2().hasCredentials());
    }

    @Test
    public void twitterPostReachesEndpointAndScreenReportsSuccess() throws Exception {
        CM_SocialComposeActivity screen = compose(1);
        signInToTwitter(screen);

        speak("Meeting moved to noon");
        screen.findViewById(R.id.btn_start_or_send).performClick();

        await(() -> screen.isFinishing());
        // each spoken result is followed by a space, ready for more
        assertEquals(Arrays.asList("Meeting moved to noon "), endpoints.tweets());
    }

    @Test
    public void twitterPostRefusedByTheServerEndsTheWaitWithoutATimeout() throws Exception {
        CM_SocialComposeActivity screen = compose(1);
        signInToTwitter(screen);
        speak("Running late");
        endpoints.setOverCapacity(true);
        try {
            screen.findViewById(R.id.btn_start_or_send).performClick();
            await(() -> !screen.progressDialog.isShowing());
        } finally {
            endpoints.setOverCapacity(false);
        }
        // the screen learned of the 503 at once, not from its 60 s timeout ("did not answer in time")
        assertNull(shadowOf(screen).getDialogById(120));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void overLongTwitterStatusIsRefused() throws Exception {
        CM_SocialComposeActivity screen = compose(1);
        String text = new String(new char[141]).replace('\0', 'a');
        ((EditText) screen.findViewById(R.id.transcribed_edit_textfield)).setText(text);
        int before = endpoints.tweets().size();
        screen.findViewById(R.id.btn_start_or_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shadowOf(screen).getDialogById(5));
        assertEquals(before, endpoints.tweets().size());
    }

    @Test
    public void facebookPostGoesThroughTheSdk() throws Exception {
        CM_SocialComposeActivity screen = compose(2);
        // Not signed in: the screen signs in through the SDK, then asks for the text.
        await(() -> SocialShareManager.getInstance2().getFacebook().isSessionValid());
        speak("Call me back");
        screen.findViewById(R.id.btn_start_or_send).performClick();

        await(() -> screen.isFinishing());
        assertEquals(Arrays.asList("Call me back "), endpoints.facebookPosts());
    }
}
