/*
 * Connects the JavaScript of an AdMarvel web view to audio playback and to the shared speech kit.
 * Audio calls check their url, then go straight to the web view. Speech calls authorize the
 * AdMarvelSpeechKit singleton with the static host, port, id and key, initialize it with this
 * object as listener, and then act on its NuanceSpeechKit. The kit reports back through the
 * Listener methods, which inject "window.<name>(...)" scripts using the names stored by
 * registerSpeechKitEvents. authorizeSpeechkit has to run first, because until it stores a numeric
 * port, Integer.parseInt of SPEECH_KIT_PORT throws. Each method first checks the weakly held web
 * view's shutdown signal.
 */
package com.admarvel.android.admarvelspeechkitadapter;

import android.R;
import android.content.Context;
import android.webkit.URLUtil;

import com.admarvel.android.ads.AdMarvelInternalWebView;
import com.admarvel.android.util.Logging;
import com.admarvel.speechkit.speech.Abstract;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Speech and audio functions for the JavaScript of an AdMarvel web view.
 * Events are reported back by calling the JavaScript callbacks registered
 * through registerSpeechKitEvents.
 */
public class Speech extends Abstract implements NuanceSpeechKit.Listener {

    private String siteId;
    private String adId;
    /**
     * Weak reference to the web view's context, passed to initializeSpeechKit; it stays null on
     * the no-arg constructor until initSpeechMembers runs.
     */
    private WeakReference contextReference;
    /**
     * Last level given to onAudioLevelUpdate; getAudioLevel returns it, and it is 0 before any
     * update.
     */
    private double currentAudioLevel;
    /**
     * Static, so the values stored by authorizeSpeechkit from any Speech instance are used by
     * every instance's later speech calls.
     */
    public static String SPEECH_KIT_SERVER = "";
    public static String SPEECH_KIT_PORT = "";
    public static String SPEECH_KIT_APP_ID = "";
    public static String SPEECH_KIT_APPLLICATION_KEY = "";

    /* Listeners callback references */

    public String audioLevelChangeCallback = null;
    /**
     * JavaScript function name for onAudioSampleUpdate; a null or empty name means the event is
     * dropped, as with the other callback fields.
     */
    public String backgroundAudioLevelCallback = null;
    /**
     * Called with no arguments; the page reads the results itself through getRecognitionResults.
     */
    public String recognitionResultCallback = null;
    public String voiceErrorCallback = null;
    public String voiceStateChangeCallback = null;
    public String customVoiceWordsAddedCallback = null;
    public String customVoiceWordsDeletedCallback = null;

    /**
     * Leaves the context reference and ids unset; initSpeechMembers must bind a web view before
     * the speech methods are used.
     */
    public Speech() {

    }

    /**
     * The view must be non-null, since its context is read at once.
     */
    public Speech(AdMarvelInternalWebView adMarvelInternalWebView, String adId, String siteId) {
        this.adMarvelInternalWebViewReference = new WeakReference<AdMarvelInternalWebView>(adMarvelInternalWebView);
        this.contextReference = new WeakReference<Context>(adMarvelInternalWebView.getContext());
        this.adId = adId;
        this.siteId = siteId;
    }

    /**
     * Same binding as the three-argument constructor, so a no-arg instance can be bound, or an
     * existing one rebound to another web view.
     */
    public void initSpeechMembers(AdMarvelInternalWebView adMarvelInternalWebView, String adId, String siteId) {
        this.adMarvelInternalWebViewReference = new WeakReference<AdMarvelInternalWebView>(adMarvelInternalWebView);
        this.contextReference = new WeakReference<Context>(adMarvelInternalWebView.getContext());
        this.adId = adId;
        this.siteId = siteId;

    }

    /**
     * Plays the audio at the given url. An android.resource url is resolved to
     * a raw resource id; any other url is normalized and validated first.
     */

    public void playAudio(String url, boolean autoPlay, boolean controls, boolean loop, boolean cache, String sequenceId,
            String useNativePlayer, float updateInterval) {
        AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
        if (view == null || !view.isSignalShutdown()) {
            Logging.log("playAudio: url: " + url + " autoPlay: " + autoPlay + " controls: " + controls + " loop: " + loop + " position: " + cache
                    + " startStyle: " + sequenceId + " stopStyle: " + useNativePlayer + " positionUpdatePeriodMs: " + updateInterval);
            if (url.contains("android.resource")) {
                int resId = -1;
                String resName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                try {
                    Context ctx = ((AdMarvelInternalWebView) adMarvelInternalWebViewReference.get()).getContext();
                    // If the lookup throws, resId stays -1; getIdentifier itself returns 0 when no
                    // raw resource has that name.
                    resId = ctx.getResources().getIdentifier(resName, "raw", ctx.getPackageName());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                url = "android.resource://" + ((AdMarvelInternalWebView) adMarvelInternalWebViewReference.get()).getContext().getPackageName() + "/" + resId;
                ((AdMarvelInternalWebView) adMarvelInternalWebViewReference.get()).playAudio(url, autoPlay, controls, loop, cache,
                        sequenceId, useNativePlayer, (int) updateInterval);
            } else {
                // Non-resource urls must pass URLUtil.isValidUrl after normalizing. Otherwise the
                // web view raises "Invalid url" tagged "playAudio" and nothing plays.
                String normalizedUrl = noramlizeUrl(url);
                if (!URLUtil.isValidUrl(normalizedUrl)) {
                    ((AdMarvelInternalWebView) adMarvelInternalWebViewReference.get()).raiseError("Invalid url", "playAudio");
                } else {
                    ((AdMarvelInternalWebView) adMarvelInternalWebViewReference.get()).playAudio(normalizedUrl, autoPlay, controls, loop, cache,
                            sequenceId, useNativePlayer, (int) updateInterval);
                }
            }
        }

    }
    /**
     * Stops the audio of the web view.
     */

    public void stopAudio() {
        AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
        if (view == null || !view.isSignalShutdown()) {
            Logging.log("stopAudio");
            ((AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get()).stopAudio();
        }
    }
    /**
     * Cache the audio file from the given URL.
     * 
     * @param url
     *            Specifies the audio source file location.
     */

    public void cacheAudio(String url) {
        AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
        if (view == null || !view.isSignalShutdown()) {
            Logging.log("cacheAudio");
            // Same url check as playAudio's non-resource branch; android.resource urls get no
            // special handling here.
            String normalizedUrl = noramlizeUrl(url);
            if (!URLUtil.isValidUrl(normalizedUrl)) {
                ((AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get()).raiseError("Invalid url", "cacheAudio");
            } else {
                ((AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get()).cacheAudio(normalizedUrl);
            }
        }

    }

    /**
     * Returns the audio position of the web view.
     * 
     * @return the audio position, or 0 when the web view is shut down.
     */

    public int getAudioPosition() {
        AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
        // Returns 0 only when the view exists and signals shutdown; otherwise the position comes
        // from the web view.
        if (view != null && view.isSignalShutdown()) {
            return 0;
        } else {
            Logging.log("getAudioPosition");
            return ((AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get()).getAudioPosition();
        }

    }

    // Speech methods/////////////

    /**
     * Stores the SpeechKit application id, application key, port and host.
     */

    public void authorizeSpeechkit(String application_id, String application_key, String portNumber,
            String hostName) {
        AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
        if (view == null || !view.isSignalShutdown()) {
            Logging.log("authorizeSpeechkit");
            // Only stores the values; nothing is contacted here. The port stays a string and is
            // parsed on each later speech call.
            SPEECH_KIT_SERVER = hostName;
            SPEECH_KIT_PORT = portNumber;
            SPEECH_KIT_APP_ID = application_id;
            SPEECH_KIT_APPLLICATION_KEY = application_key;
        }
    }

    /**
     * Speaks the given text with the given voice.
     */
    public void textToSpeech(String text, String voice) {
        Logging.log("textToSpeech");
        AdMarvelSpeechKit spk = AdMarvelSpeechKit.getInstance();
        AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
        // Unlike the audio methods, this one needs a live, non-null view and a non-null singleton.
        if (view != null && !view.isSignalShutdown() && (spk != null)) {
            try {
                // Authorizes on every call with the static values. A non-numeric port throws
                // NumberFormatException, which is swallowed, so the call skips authorization but
                // still goes on to speak.
                spk.authorize(SPEECH_KIT_APP_ID, SPEECH_KIT_APPLLICATION_KEY, SPEECH_KIT_SERVER, Integer.parseInt(SPEECH_KIT_PORT));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
            }
            NuanceSpeechKit speechKit = spk.getSpeechKit();
            if (contextReference != null) {
                // Registers this object as the kit's listener along with adId and siteId; skipped
                // when no context reference was ever set.
                spk.initializeSpeechKit(this, (Context) contextReference.get(), this.adId, this.siteId);
            }
            if (speechKit != null) {
                // Stops whatever the kit is doing before it starts speaking.
                speechKit.stopActions();
                speechKit.textToSpeech(text, voice);

            }
        }
    }

    /**
     * Starts recording for the given command.
     */
    public void startRecording(String command) {
        AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
        if (view != null && !view.isSignalShutdown()) {
            Logging.log("startRecording");
            AdMarvelSpeechKit spk = AdMarvelSpeechKit.getInstance();
            try {
                // Here any failure, including a bad port or a missing kit, silently ends the whole
                // sequence, unlike textToSpeech, which continues after a bad port.
                spk.authorize(SPEECH_KIT_APP_ID, SPEECH_KIT_APPLLICATION_KEY, SPEECH_KIT_SERVER,
                        Integer.parseInt(SPEECH_KIT_PORT));
                NuanceSpeechKit speechKit = spk.getSpeechKit();
                spk.initializeSpeechKit(this, (Context) contextReference.get(), this.adId, this.siteId);
                speechKit.stopActions();
                // The order matters: stop the current actions, then start recording with the given
                // command.
                speechKit.startRecording(command);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                // ignored
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Starts sample recording.
     */
    public void startSampleRecording() {
        try {
            AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
            if (view != null && !view.isSignalShutdown()) {
                Logging.log("startSampleRecording");
                AdMarvelSpeechKit spk = AdMarvelSpeechKit.getInstance();
                if (spk != null) {
                    spk.authorize(SPEECH_KIT_APP_ID, SPEECH_KIT_APPLLICATION_KEY, SPEECH_KIT_SERVER,
                            Integer.parseInt(SPEECH_KIT_PORT));
                    NuanceSpeechKit speechKit = spk.getSpeechKit();
                    spk.initializeSpeechKit(this, (Context) contextReference.get(), this.adId, this.siteId);
                    // No stopActions call here, unlike startRecording; any failure is caught by
                    // the outer handler and only logged.
                    speechKit.startSampleRecording();
                }
            }
        } catch (Exception e) {
            Logging.log("Exception" + e.getMessage());
        }
    }

    /**
     * Left empty: registered callback names are kept as they are.
     */
    @Override
    public void stopAllListeners() {

    }

    /**
     * Returns the current voice state, or null.
     */

    public String getVoiceState() {
        try {
            AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
            if (view != null && !view.isSignalShutdown()) {
                Logging.log("state getting called" + AdMarvelSpeechKit.getInstance().getSpeechKit());
                // Returns the state's toString. Yields null while shutting down or on any
                // exception, for example an uninitialized kit.
                return AdMarvelSpeechKit.getInstance().getSpeechKit().getState().toString();
            }
            return null;
        } catch (Exception e) {
            Logging.log("Exception" + e.getMessage());
            return null;
        }

    }

    /**
     * Returns the last reported audio level, or 0.
     */

    public double getAudioLevel() {
        try {
            AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
            if (view != null && !view.isSignalShutdown()) {
                Logging.log("getAudioLevel");
                // Reads the cached value and does not query the kit; levels that come through
                // AudioLevelRunnable lie between 0 and 9.99.
                return currentAudioLevel;
            }
            return 0;
        } catch (Exception e) {
            Logging.log("Exception" + e.getMessage());
            return 0;
        }

    }

    /**
     * Releases the speech kit.
     */
    public void releaseVoice() {
        try {
            AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
            if (view != null && !view.isSignalShutdown()) {
                Logging.log("releaseVoice");
                NuanceSpeechKit speechKit = AdMarvelSpeechKit.getInstance().getSpeechKit();
                // Any failure, such as a missing kit, is caught below and only logged.
                speechKit.release();
            }
        } catch (Exception e) {
            Logging.log("Exception" + e.getMessage());
        }
    }

    /**
     * Returns the recognition results as a JSON array of score/result
     * objects, or null.
     */

    public String getRecognitionResults() {
        String resultjsonString = null;
        try {
            AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
            if (view != null && !view.isSignalShutdown()) {
                Logging.log("getRecognitionResults");
                // No results yet gives "[]", while a shut-down view gives null, so the page can
                // tell the two apart.
                if (AdMarvelSpeechKit.getInstance().getSpeechKit().getResults() == null) {
                    JSONArray jsonarray = new JSONArray();
                    resultjsonString = jsonarray.toString();
                    return resultjsonString;
                } else {
                    // The flag actually means an element has already been written, so a comma goes
                    // before every element except the first.
                    boolean first = false;
                    StringBuilder builder = new StringBuilder(1024);
                    builder.append('[');
                    NuanceSpeechKit.Result[] results = AdMarvelSpeechKit.getInstance().getSpeechKit().getResults();
                    for (NuanceSpeechKit.Result r : results) {
                        if (first) {
                            builder.append(',');
                        }
                        first = true;
                        // Two results of 80 "yes" and 40 "yeah" give
                        // [{"score":80,"result":"yes"},{"score":40,"result":"yeah"}]; the result
                        // text is appended as it is.
                        builder.append('{').append("\"score\":").append(r.getResultScore()).append(',').append("\"result\":\"")
                                .append(r.getResultString()).append('"').append('}');

                    }
                    builder.append(']');
                    resultjsonString = builder.toString();
                    return resultjsonString;
                }
            } else {
                return resultjsonString;
            }
        } catch (Exception e) {
            Logging.log("Exception" + e.getMessage());
            return null;
        }
    }

    /**
     * Ends the recording.
     */
    public void endRecording() {
        try {
            AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
            if (view != null && !view.isSignalShutdown()) {
                Logging.log("endRecording");
                NuanceSpeechKit speechKit = AdMarvelSpeechKit.getInstance().getSpeechKit();
                // Calls the kit's endRecording directly; any failure is only logged.
                speechKit.endRecording();
            }
        } catch (Exception e) {
            Logging.log("Exception" + e.getMessage());
        }
    }

    /**
     * Registers the JavaScript callback for the given event.
     * 
     * @param event
     *            event name
     * @param callback
     *            name of the JavaScript function
     */

    public void registerSpeechKitEvents(String event, String callback) {
        AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
        if (view == null || !view.isSignalShutdown()) {

            // A null or empty event or callback is ignored, as is an unknown event name.
            // Registering the same event again overwrites the earlier name.
            if ((event != null) && (event.length() > 0) && (callback != null) && (callback.length() > 0)) {
                if (event.equals("audioLevelChange")) {
                    this.audioLevelChangeCallback = callback;
                } else if (event.equals("backgroundAudioLevel")) {
                    this.backgroundAudioLevelCallback = callback;
                } else if (event.equals("recognitionResult")) {
                    this.recognitionResultCallback = callback;
                } else if (event.equals("voiceError")) {
                    this.voiceErrorCallback = callback;
                } else if (event.equals("voiceStateChange")) {
                    this.voiceStateChangeCallback = callback;
                } else if (event.equals("customVoiceWordsAdded")) {
                    this.customVoiceWordsAddedCallback = callback;
                } else if (event.equals("customVoiceWordsDeleted")) {
                    this.customVoiceWordsDeletedCallback = callback;
                } else if (event.equals("audioStarted")) {
                    // The audio playback events are stored on the web view itself rather than on
                    // this object, since the web view plays the audio.
                    view.audioStartedCallback = callback;
                } else if (event.equals("audioCached")) {
                    view.audioCachedCallback = callback;
                } else if (event.equals("audioCompleted")) {
                    view.audioCompletedCallback = callback;
                } else if (event.equals("audioPositionChange")) {
                    view.audioPositionChangeCallback = callback;
                }
            }
        }

    }

    /**
     * Adds custom words.
     * 
     * @param customWords
     *            As a string,comma separated.
     */

    public void addCustomVoiceWords(String customWords) {
        try {
            AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
            if (view != null && !view.isSignalShutdown()) {
                Logging.log("Adding custom words: '" + customWords + "'");
                // Shared path with deleteCustomVoiceWords; only the add flag differs.
                addOrRemoveCustomWords(true, customWords);
            }
        } catch (Exception e) {
            Logging.log("Exception" + e.getMessage());
        }
    }

    /**
     * Deletes custom words.
     * 
     * @param customWords
     *            As a string,comma separated.
     */
    public void deleteCustomVoiceWords(String customWords) {
        try {
            AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
            if (view != null && !view.isSignalShutdown()) {
                Logging.log("Deleting custom words: '" + customWords + "'");
                addOrRemoveCustomWords(false, customWords);
            }
        } catch (Exception e) {
            Logging.log("Exception" + e.getMessage());
        }
    }

    /**
     * Authorizes, stops current actions, initializes with this object as listener, then sends the
     * word list with the Add or Remove operation.
     */
    private void addOrRemoveCustomWords(boolean add, String customWords) {
        try {
            AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
            if (view != null && !view.isSignalShutdown()) {
                Logging.log("addOrRemoveCustomWords");
                AdMarvelSpeechKit spk = AdMarvelSpeechKit.getInstance();
                spk.authorize(SPEECH_KIT_APP_ID, SPEECH_KIT_APPLLICATION_KEY, SPEECH_KIT_SERVER, Integer.parseInt(SPEECH_KIT_PORT));
                NuanceSpeechKit speechKit = spk.getSpeechKit();

                speechKit.stopActions();

                spk.initializeSpeechKit(this, (Context) contextReference.get(), adId, siteId);
                // remove spaces
                String[] strArray = customWords.split(",");
                for (int i = 0; i < strArray.length; i++) {
                    strArray[i] = strArray[i].trim();
                }
                speechKit.updateCustomWords(add ? NuanceSpeechKit.CustomWordsOp.Add : NuanceSpeechKit.CustomWordsOp.Remove, strArray);
            }
        } catch (Exception e) {
            Logging.log("Exception" + e.getMessage());
        }
    }

    /**
     * Stores the audio level and passes it to the audioLevelChange callback.
     * 
     * @param level
     *            the new audio level
     */
    @Override
    public void onAudioLevelUpdate(double level) {
        AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
        if (view != null && !view.isSignalShutdown()) {

            Logging.log("fireAudioLevelChange: " + level);
            // Stored before the callback check, so getAudioLevel sees the level even when no
            // callback is registered.
            this.currentAudioLevel = level;
            if (this.audioLevelChangeCallback != null && this.audioLevelChangeCallback.length() > 0) {
                // With callback "onLevel" and level 4.995 the script is "window.onLevel(4.995);";
                // the name is inserted verbatim.
                String script = "window." + this.audioLevelChangeCallback + "(" + level + ");";
                ((AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get()).injectJavaScript(script);
            }
        }

    }

    /**
     * Calls the voiceStateChange callback.
     * 
     * @param state
     *            the new state
     */
    @Override
    public void onStateChange(NuanceSpeechKit.State state) {
        AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
        if (view != null && !view.isSignalShutdown()) {
            Logging.log("setStatus = " + state.toString());
            if (this.voiceStateChangeCallback != null && this.voiceStateChangeCallback.length() > 0) {
                // The new state is not passed to the page; it calls getVoiceState to read it.
                String script = "window." + this.voiceStateChangeCallback + "();";
                ((AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get()).injectJavaScript(script);
            }
        }

    }

    /**
     * Calls the recognitionResult callback.
     */
    @Override
    public void onResults() {
        AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
        if (view != null && !view.isSignalShutdown()) {
            Logging.log("onrecognitionResults: ");
            if (this.recognitionResultCallback != null && this.recognitionResultCallback.length() > 0) {
                // Only signals that results are ready; the page fetches them with
                // getRecognitionResults.
                String script = "window." + this.recognitionResultCallback + "();";
                ((AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get()).injectJavaScript(script);
            }
        }

    }

    /**
     * Calls the voiceError callback.
     */
    @Override
    public void onError() {
        AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
        if (view != null && !view.isSignalShutdown()) {
            // No error details are passed to the page or logged.
            if (this.voiceErrorCallback != null && this.voiceErrorCallback.length() > 0) {
                String script = "window." + this.voiceErrorCallback + "();";
                ((AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get()).injectJavaScript(script);
            }
        }

    }

    /**
     * Calls the customVoiceWordsAdded callback.
     */
    @Override
    public void onCustomWordsAdded() {
        AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
        if (view != null && !view.isSignalShutdown()) {
            Logging.log("onCustomWordsAdded");
            if (this.customVoiceWordsAddedCallback != null && this.customVoiceWordsAddedCallback.length() > 0) {
                // Carries no word list; it only signals that the add finished.
                String script = "window." + this.customVoiceWordsAddedCallback + "();";
                ((AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get()).injectJavaScript(script);
            }
        }

    }

    /**
     * Calls the customVoiceWordsDeleted callback.
     */
    @Override
    public void onCustomWordsDeleted() {
        AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
        if (view != null && !view.isSignalShutdown()) {
            Logging.log("onCustomWordsDeleted");
            if (this.customVoiceWordsDeletedCallback != null && this.customVoiceWordsDeletedCallback.length() > 0) {
                // Carries no word list; it only signals that the delete finished.
                String script = "window." + this.customVoiceWordsDeletedCallback + "();";
                ((AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get()).injectJavaScript(script);
            }
        }

    }

    /**
     * Passes the background audio level to the backgroundAudioLevel callback.
     * 
     * @param level
     *            the sampled audio level
     */
    @Override
    public void onAudioSampleUpdate(double level) {
        AdMarvelInternalWebView view = (AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get();
        if (view != null && !view.isSignalShutdown()) {
            Logging.log("onAudioSampleUpate: " + level);
            if (this.backgroundAudioLevelCallback != null && this.backgroundAudioLevelCallback.length() > 0) {
                // Unlike the other events, this one passes the level value, as in
                // "window.<name>(level);".
                String script = "window." + this.backgroundAudioLevelCallback + "(" + level + ");";
                ((AdMarvelInternalWebView) this.adMarvelInternalWebViewReference.get()).injectJavaScript(script);
            }

        }

    }
}
