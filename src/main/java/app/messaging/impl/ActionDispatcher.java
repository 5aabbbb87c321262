/*
 * Bundles many small callbacks into one final class. Each instance holds two captured values and
 * an integer kind, and every interface method casts those values to the types it needs; apply,
 * execute, run and then switch on kind to pick a behaviour. The campaign path runs through apply:
 * kind 13 builds the campaign stream and, when data collection is on, wraps a new kind 14 instance
 * holding the stream manager and impression list. Kind 14 builds and sends the blocking fetch
 * request and normalises the response expiry. Other branches update impression records, forward
 * analytics events, notify message listeners, record remote config fetch status and release
 * tracked requests.
 */
package app.messaging.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay;

import f6.x_2;

import h8.j0_2;
import h8.w_2;

import ha.q0_2;

import i7.c0_2;
import i7.e0_2;
import i7.f0_2;
import i7.g0_2;
import i7.k0_2;
import i7.n0_2;
import i7.o0_2;
import i7.r0_2;
import i7.t_2;
import i7.v0_2;
import i7.v_2;
import i7.y_2;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Shared callback implementation; {@link #kind} selects which behaviour an instance performs
 * with its two captured values.
 */
public final class ActionDispatcher implements o.a_2, u3.b_2.a_2, n7.a_2.a_3, j3.h_2,
        FirebaseInAppMessagingDisplay, va.a_2, va.c_2, Continuation,
        OnUserEarnedRewardListener, l5.a_2 {

    /**
     * First captured value. Its type depends on kind and on which interface method is called, and
     * each method casts it without checking, so a mismatched value surfaces as a
     * ClassCastException only when the callback runs.
     */
    public final Object first;

    /**
     * Second captured value, cast in the same unchecked way as first.
     */
    public final Object second;

    /**
     * Selects the branch in apply, execute, run and then. Values matched explicitly are 0, 2, 7 to
     * 14, 17 and 18; any other value falls to the default branch of whichever method is called.
     */
    public final int kind;

    /**
     * Completion callback for a review-info request. On success it stores the result on the
     * captured helper and then runs the success callback. On failure it clears the stored value so
     * no stale review info stays behind, and the callback is not run.
     */
    @Override
    public void a(l5.m_2 request) {
        ga.e_2 reviewHelper = (ga.e_2) first;
        yb.a_2 onSuccess = (yb.a_2) second;
        x4.e_2.K(reviewHelper, "this$0");
        x4.e_2.K(onSuccess, "$onSuccess");
        x4.e_2.K(request, "request");
        if (request.c()) {
            ReviewInfo c = (ReviewInfo) request.b();
            reviewHelper.b = c;
            onSuccess.b();
        } else {
            reviewHelper.b = null;
        }
    }

    /**
     * Function callback whose input type depends on kind. Checked exceptions from any branch leave
     * through sneakyThrow unwrapped rather than being wrapped in another exception.
     */
    @Override
    public Object apply(Object input) {
        try {
            switch (this.kind) {
                // Default branch: builds a copy of the input message with its count raised by one,
                // then returns a copy of the captured counter map with that entry put under a
                // string taken from the captured message.
                default: {
                    final o0_2 builder1 = (o0_2) this.first;
                    final m7.m_2 message = (m7.m_2) this.second;
                    final n0_2 inAppMessage = (n0_2) input;
                    o0_2 emptyCounters = r0_2.d;
                    final w_2.a_2 messageBuilder = n0_2.D(inAppMessage);
                    messageBuilder.l();
                    n0_2.x((n0_2) messageBuilder.b);
                    // Worked example: a stored count of 4 becomes 5 in the rebuilt message.
                    long newCount = inAppMessage.B() + 1L;
                    messageBuilder.l();
                    n0_2.w((n0_2) messageBuilder.b, newCount);
                    final n0_2 updatedMessage = (n0_2) messageBuilder.j();
                    w_2.a_2 builder2 = o0_2.z(builder1);
                    String b = message.b();
                    // A null key fails fast here instead of being put into the map.
                    Objects.requireNonNull(b);
                    builder2.l();
                    ((j0_2) o0_2.w((o0_2) builder2.b)).put(b, updatedMessage);
                    final o0_2 currentImpressions = (o0_2) builder2.j();
                    return currentImpressions;
                }
                // Hands the captured string and argument array to the input object and returns
                // null, since only the side effect matters.
                case 0: {
                    String str = (String) this.first;
                    Object[] args = (Object[]) this.second;
                    g1.a_2 db = (g1.a_2) input;
                    db.Q(str, args);
                    return null;
                }
                // Appends the captured impression to a copy of the input store, hands the modified
                // copy to impl.a, and chains a t_2 built with that same copy, so the follow-up
                // sees exactly the store that was handed on.
                case 11: {
                    final v_2 impl = (v_2) this.first;
                    final g8.a_2 impression = (g8.a_2) this.second;
                    final g8.b_2 impressionStore = (g8.b_2) input;
                    final g8.b_2 impressionStore1 = v_2.c;
                    Objects.requireNonNull(impl);
                    final w_2.a_2 storeBuilder = g8.b_2.A(impressionStore);
                    storeBuilder.l();
                    g8.b_2.w((g8.b_2) storeBuilder.b, impression);
                    final g8.b_2 modifiedImpressionStore = (g8.b_2) storeBuilder.j();
                    return impl.a.b(modifiedImpressionStore).d(new t_2(impl, modifiedImpressionStore, 0));
                }
                // Rebuilds the store keeping only impressions whose y() value is absent from the
                // captured set. Example: existing values {a, b, c} with the set {b} leave {a, c}.
                case 12: {
                    final v_2 impl1 = (v_2) this.first;
                    HashSet impressionMessageIds = (HashSet) this.second;
                    final g8.b_2 existingImpressionList = (g8.b_2) input;
                    final g8.b_2 impressionStore2 = v_2.c;
                    Objects.requireNonNull(impl1);
                    g2.a_2.U("Existing impressions: " + existingImpressionList.toString());
                    // Starts from an empty builder rather than a copy of the input, so anything
                    // not re-added in the loop is dropped.
                    final w_2.a_2 clearedBuilder = g8.b_2.z();
                    for (final g8.a_2 impression1 : existingImpressionList.x()) {
                        if (!impressionMessageIds.contains(impression1.y())) {
                            clearedBuilder.l();
                            final g8.b_2 impressionStore3 = (g8.b_2) clearedBuilder.b;
                            g8.b_2.w(impressionStore3, impression1);
                        }
                    }
                    final g8.b_2 newImpressionList = (g8.b_2) clearedBuilder.j();
                    g2.a_2.U("New cleared impression list: " + newImpressionList.toString());
                    // The filtered list is handed on in the same way as in kind 11, with tag 1 on
                    // the follow-up instead of 0.
                    return impl1.a.b(newImpressionList).d(new t_2(impl1, newImpressionList, 1));
                }
                // Builds the campaign stream for the impression list given as input.
                case 13: {
                    final c0_2 streamManager = (c0_2) this.first;
                    qa.h_2 impressions = (qa.h_2) this.second;
                    final g8.b_2 impressionList = (g8.b_2) input;
                    qa.h_2 campaigns;
                    // When automatic data collection is off, as the log text states, no fetch is
                    // attempted and a stream holding one empty response is returned instead.
                    if (!streamManager.n.a()) {
                        g2.a_2.Z(
                                "Automatic data collection is disabled, not attempting campaign fetch from service.");
                        g8.e_2 emptyResponse = c0_2.a();
                        campaigns = new cb.m_2<>(emptyResponse);
                    } else {
                        i6.a_2 idFilter = i6.a_2.o;
                        Objects.requireNonNull(impressions);
                        // The captured impressions source is passed through idFilter, then wrapped
                        // together with a new kind 14 dispatcher that performs the fetch for the
                        // impression list received here.
                        final cb.e_2 existingImpressions = new cb.e_2<>(impressions, idFilter);
                        final ActionDispatcher campaignActivator =
                                new ActionDispatcher(streamManager, impressionList, 14);
                        final cb.n_2 pendingCampaigns =
                                new cb.n_2<>(existingImpressions, campaignActivator);
                        g8.e_2 emptyResponse = c0_2.a();
                        // A stream holding an empty response, combined with the fetch stream
                        // below.
                        final cb.m_2 fetchFailedStream =
                                new cb.m_2<>(emptyResponse);
                        // The fetch and fallback streams are combined and passed through a static
                        // function and a handler built from the stream manager.
                        final qa.h_2 campaignsDiffed =
                                new cb.t_2<>(pendingCampaigns, fetchFailedStream)
                                        .e(i7.n_2.j)
                                        .e(new y_2(streamManager, 1));
                        i7.b_2 analyticsHandler = streamManager.j;
                        Objects.requireNonNull(analyticsHandler);
                        qa.h_2 loggedCampaigns = campaignsDiffed.e(new a6.b_2(analyticsHandler, 3));
                        v0_2 testDeviceHelper = streamManager.k;
                        Objects.requireNonNull(testDeviceHelper);
                        // Handlers from the analytics handler and the test device helper are
                        // attached last; the resulting stream is what this branch returns.
                        campaigns = loggedCampaigns
                                .e(new a6.b_2(testDeviceHelper, 4))
                                .d(i7.n_2.k)
                                .i(cb.d_2.a);
                    }
                    return campaigns;
                }
                // Performs the campaign fetch. It installs a security provider if needed, then
                // builds a request from the app name, the impressions, device details and client
                // ids. It sends that request as a blocking unary call with a 30 second deadline
                // and adjusts the expiry of the response.
                case 14: {
                    final c0_2 streamManager = (c0_2) this.first;
                    final g8.b_2 impressionList = (g8.b_2) this.second;
                    final e0_2 fetchResult = (e0_2) input;
                    final i7.c_2 apiClient = streamManager.e;
                    Objects.requireNonNull(apiClient);
                    g2.a_2.Z("Fetching campaigns from service.");
                    final k0_2 providerInstaller = apiClient.e;
                    Objects.requireNonNull(providerInstaller);
                    // A Play services failure is only printed; the fetch goes on with whatever
                    // security provider is already in place.
                    try {
                        ProviderInstaller.installIfNeeded(providerInstaller.a);
                    } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    }
                    final i7.r_2 service = apiClient.a.get();
                    final w_2.a_2 requestBuilder = g8.d_2.B();
                    final t5.d_2 firebaseApp = apiClient.b;
                    firebaseApp.a();
                    final String appName = firebaseApp.c.e;
                    requestBuilder.l();
                    g8.d_2.w((g8.d_2) requestBuilder.b, appName);
                    final List<g8.a_2> impressions = impressionList.x();
                    requestBuilder.l();
                    g8.d_2.x((g8.d_2) requestBuilder.b, impressions);
                    final w_2.a_2 sdkBuilder = s5.b_2.A();
                    // The platform SDK level is sent as a decimal string; for example, level 33
                    // becomes "33".
                    final String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
                    sdkBuilder.l();
                    s5.b_2.y((s5.b_2) sdkBuilder.b, sdkVersion);
                    // Locale and time zone come from the device defaults at call time, e.g. en_US
                    // and Europe/Paris.
                    final String language = Locale.getDefault().toString();
                    sdkBuilder.l();
                    s5.b_2.z((s5.b_2) sdkBuilder.b, language);
                    final String timezone = TimeZone.getDefault().getID();
                    sdkBuilder.l();
                    s5.b_2.x((s5.b_2) sdkBuilder.b, timezone);
                    String packageVersion;
                    // The version name lookup can fail; the failure is logged and the version is
                    // left null.
                    try {
                        packageVersion = apiClient.c.getPackageManager()
                                .getPackageInfo(apiClient.c.getPackageName(), 0).versionName;
                    } catch (final PackageManager.NameNotFoundException e) {
                        Log.e("FIAM.Headless",
                                "Error finding versionName : " + e.getMessage());
                        packageVersion = null;
                    }
                    // A null or empty version is left unset on the builder rather than sent blank.
                    if (!TextUtils.isEmpty(packageVersion)) {
                        sdkBuilder.l();
                        s5.b_2.w((s5.b_2) sdkBuilder.b, packageVersion);
                    }
                    final s5.b_2 sdkVersion1 = (s5.b_2) sdkBuilder.j();
                    requestBuilder.l();
                    g8.d_2.y((g8.d_2) requestBuilder.b, sdkVersion1);
                    final w_2.a_2 clientSignals = g8.c_2.z();
                    final t5.d_2 firebaseApp1 = apiClient.b;
                    firebaseApp1.a();
                    final String firebaseInstanceId = firebaseApp1.c.b;
                    clientSignals.l();
                    g8.c_2.w((g8.c_2) clientSignals.b, firebaseInstanceId);
                    // Two of the three client ids come from the fetch result passed in as input;
                    // the third comes from the app options.
                    final String analyticsInstanceId = fetchResult.a();
                    clientSignals.l();
                    g8.c_2.x((g8.c_2) clientSignals.b, analyticsInstanceId);
                    final String firebaseInstallationId = fetchResult.b().a();
                    clientSignals.l();
                    g8.c_2.y((g8.c_2) clientSignals.b, firebaseInstallationId);
                    final g8.c_2 clientSignals2 = (g8.c_2) clientSignals.j();
                    requestBuilder.l();
                    g8.d_2.z((g8.d_2) requestBuilder.b, clientSignals2);
                    final g8.d_2 request = (g8.d_2) requestBuilder.j();

                    // Call options with a 30 second deadline
                    na.b_2 stub = service.a;
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    ha.d_2 channel = stub.a;
                    ha.c_2 stubOptions = stub.b;
                    Objects.requireNonNull(stubOptions);
                    ha.r_2.b_2 ticker = ha.r_2.d;
                    Objects.requireNonNull(unit, "units");
                    // Deadline of 30000 ms, converted to 30,000,000,000 ns for the deadline
                    // object.
                    ha.r_2 deadline = new ha.r_2(ticker, unit.toNanos(30000L), true);
                    ha.c_2 callOptions = new ha.c_2(stubOptions);
                    callOptions.a = deadline;
                    n5.f.j(channel, "channel");
                    n5.f.j(callOptions, "callOptions");

                    // Lazily created method descriptor, guarded by double-checked locking
                    q0_2<g8.d_2, g8.e_2> fetchEligibleCampaignsMethod = g8.f.a;
                    // Double-checked locking: the unsynchronised read skips the lock once the
                    // descriptor exists, and the second read inside the lock stops two threads
                    // from both creating and publishing one.
                    if (fetchEligibleCampaignsMethod == null) {
                        synchronized (g8.f.class) {
                            fetchEligibleCampaignsMethod = g8.f.a;
                            if (fetchEligibleCampaignsMethod == null) {
                                q0_2.c_2 methodType = q0_2.c_2.UNARY;
                                String fullMethodName = q0_2.a(
                                        "google.internal.firebase.inappmessaging.v1.sdkserving.InAppMessagingSdkServing",
                                        "FetchEligibleCampaigns");
                                // The marshallers are built from default instances of the request
                                // and response types, which they use to serialise and parse
                                // messages.
                                g8.d_2 defaultRequest = g8.d_2.A();
                                h8.o_2 registry = ma.b_2.a;
                                ma.b_2.a_2 requestMarshaller = new ma.b_2.a_2<>(defaultRequest);
                                g8.e_2 defaultResponse = g8.e_2.x();
                                ma.b_2.a_2 responseMarshaller = new ma.b_2.a_2<>(defaultResponse);
                                fetchEligibleCampaignsMethod = new q0_2<>(methodType, fullMethodName,
                                        requestMarshaller, responseMarshaller, null, false, false, true, null);
                                g8.f.a = fetchEligibleCampaignsMethod;
                            }
                        }
                    }
                    Logger logger = na.c_2.a;
                    na.c_2.e_2 executor = new na.c_2.e_2();
                    // The call is marked blocking and given its own executor, whose queued tasks
                    // are run on this thread by the loop below.
                    ha.c_2 blockingOptions = callOptions.e(na.c_2.b, na.c_2.d_2.BLOCKING);
                    ha.c_2 executorOptions = new ha.c_2(blockingOptions);
                    executorOptions.b = executor;
                    final ha.f clientCall = channel.h(fetchEligibleCampaignsMethod, executorOptions);

                    // Blocking unary call: drain the executor until the response future is done
                    boolean interrupt = false;
                    Object response;
                    try {
                        q5.c_2 responseFuture = na.c_2.b(clientCall, request);
                        // Runs queued callbacks on the calling thread until the response future
                        // completes. An interrupt cancels the call, but the loop keeps draining so
                        // the cancellation can complete.
                        while (!((q5.a_2) responseFuture).isDone()) {
                            try {
                                executor.a();
                            } catch (final InterruptedException e) {
                                // Remembers the interrupt so the finally block can restore the
                                // thread's interrupt flag once the call has ended.
                                interrupt = true;
                                clientCall.a("Thread interrupted", e);
                            }
                        }
                        response = na.c_2.c(responseFuture);
                    } catch (final RuntimeException error) {
                        na.c_2.a(clientCall, error);
                        throw null;
                    } catch (final Error error2) {
                        na.c_2.a(clientCall, error2);
                        throw null;
                    } finally {
                        if (interrupt) {
                            Thread.currentThread().interrupt();
                        }
                    }

                    // Keep the server's expiration only if it lies between one minute and three days
                    // from now; otherwise expire the response one day from now.
                    g8.e_2 campaignsResponse = (g8.e_2) response;
                    final long expiryTime = campaignsResponse.y();
                    final long now = apiClient.d.a();
                    // Worked example with now = 0: an expiry of 30000 ms is under one minute and
                    // is replaced by 86400000 ms, while an expiry of 3600000 ms is kept as is.
                    if (expiryTime >= TimeUnit.MINUTES.toMillis(1L) + now) {
                        final long expiryTime1 = campaignsResponse.y();
                        final long now1 = apiClient.d.a();
                        if (expiryTime1 <= TimeUnit.DAYS.toMillis(3L) + now1) {
                            return campaignsResponse;
                        }
                    }
                    // The replacement response comes from a builder made from the received
                    // response, with only the expiry field set.
                    final w_2.a_2 responseBuilder = (g8.e_2.b_2) campaignsResponse.b();
                    final long now2 = apiClient.d.a();
                    final long defaultExpiryTime = TimeUnit.DAYS.toMillis(1L) + now2;
                    responseBuilder.l();
                    g8.e_2.w((g8.e_2) responseBuilder.b, defaultExpiryTime);
                    campaignsResponse = (g8.e_2) responseBuilder.j();
                    return campaignsResponse;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows whatever was caught, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Completes the captured task source: a non-null exception fails it, otherwise it succeeds
     * with the captured value. The trySet calls leave an already completed source unchanged
     * instead of throwing.
     */
    @Override
    public void b(Exception exception) {
        TaskCompletionSource tokenSource = (TaskCompletionSource) first;
        x_2 token = (x_2) second;
        i6.b_2 sharedHandler = l6.a_2.b;
        if (exception != null) {
            tokenSource.trySetException(exception);
        } else {
            tokenSource.trySetResult(token);
        }
    }

    /**
     * Forwards each event to both captured listeners, first then second; an exception thrown by
     * the first stops the second from receiving the event.
     */
    @Override
    public void c(n7.b_2 internalEvent) {
        n7.a_2.a_3 thisAnalyticsListener = (n7.a_2.a_3) first;
        n7.a_2.a_3 forwardingAnalyticsListener = (n7.a_2.a_3) second;
        n7.a_2.a_3<Object> defaultHandler = a6.r_2.c;
        thisAnalyticsListener.c(internalEvent);
        forwardingAnalyticsListener.c(internalEvent);
    }

    /**
     * Shows a message only when the manager's j field is null. The message and callbacks go into j
     * and k before e is called with the captured activity; while j stays set, later messages are
     * logged as skipped.
     */
    @Override
    public void displayMessage(final m7.h_2 message, final x6.p_2 callbacks) {
        a7.a_2 inAppMessageStreamManager = (a7.a_2) first;
        Activity activity = (Activity) second;
        if (inAppMessageStreamManager.j == null) {
            Objects.requireNonNull(inAppMessageStreamManager.a_5);
            inAppMessageStreamManager.j = message;
            inAppMessageStreamManager.k = callbacks;
            inAppMessageStreamManager.e(activity);
        }
        else {
            g2.a_2.T("Active FIAM exists. Skipping trigger");
        }
    }

    /**
     * Store work unit selected by kind; both branches return null.
     */
    @Override
    public Object execute() {
        switch (kind) {
            case 2: {
                s3.k_2 eventStore = (s3.k_2) first;
                Iterable events = (Iterable) second;
                eventStore.c.n(events);
                return null;
            }
            // Reports each entry of the captured map as an invalid-payload error. The Integer
            // value is the first argument and the String key is the third; each value must be a
            // non-null Integer because it is unboxed.
            default: {
                s3.k_2 analyticsConnector = (s3.k_2) first;
                Map eventsWithErrors = (Map) second;
                Objects.requireNonNull(analyticsConnector);
                for (Map.Entry eventWithError : (Set<Map.Entry>) eventsWithErrors.entrySet()) {
                    analyticsConnector.i.f(((Integer) eventWithError.getValue()).intValue(),
                            q3.c_2.a_2.INVALID_PAYLOD, (String) eventWithError.getKey());
                }
                return null;
            }
        }
    }

    /**
     * Reports an earned reward to the captured listener with the reward type, the amount and the
     * presenter's b field; with a null listener the reward is ignored.
     */
    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        i8.m_2 rewardListener = (i8.m_2) first;
        j8.a_2 adPresenter = (j8.a_2) second;
        x4.e_2.K(adPresenter, "this$0");
        if (rewardListener != null) {
            rewardListener.e(rewardItem.getType(), rewardItem.getAmount(), adPresenter.b);
        }
    }

    @Override
    public void run() {
        switch (this.kind) {
            // Replaces the history holder's c field with a stream holding the captured
            // impressions; a null item is rejected with the message "item is null".
            default: {
                final r0_2 historyAccess = (r0_2) this.first;
                final o0_2 impressions = (o0_2) this.second;
                o0_2 emptyImpressions = r0_2.d;
                Objects.requireNonNull(historyAccess);
                Objects.requireNonNull(impressions, "item is null");
                historyAccess.c = new cb.m_2<>(impressions);
                break;
            }
            case 7: {
                final i7.g_2 impressionStore = (i7.g_2) this.first;
                final g8.e_2 appData = (g8.e_2) this.second;
                impressionStore.d = appData;
                break;
            }
            // Action handling. Unless the message's b.b flag is set, it attaches an id lookup
            // listener and records a fiam_action event with true. It then hands the message and
            // the action to every listener in f.a on the shared pool.
            case 8: {
                final i7.o_2 firebaseInAppMessagingManager = (i7.o_2) this.first;
                final m7.a_2 action = (m7.a_2) this.second;
                final g0_2 oldApi = firebaseInAppMessagingManager.f;
                final m7.h_2 inAppMessage = firebaseInAppMessagingManager.h;
                Objects.requireNonNull(oldApi);
                if (!inAppMessage.b.b) {
                    oldApi.c.getId().addOnSuccessListener(new f0_2(oldApi, inAppMessage, 0));
                    oldApi.c(inAppMessage, "fiam_action", true);
                }
                // Listeners are submitted to a shared thread pool, so this method returns without
                // waiting for them.
                for (final i7.k_2.a_2 actionListener : oldApi.f.a.values()) {
                    final ThreadPoolExecutor e = i7.k_2.f;
                    Objects.requireNonNull(actionListener);
                    e.execute(new androidx.emoji2.text.e_2(actionListener, inAppMessage,
                            action, 2));
                }
                break;
            }
            // Same shape as kind 8 for the listeners in f.c, with the action also passed to the id
            // lookup listener and no event record call.
            case 9: {
                final i7.o_2 firebaseInAppMessagingManager2 = (i7.o_2) this.first;
                final x6.p_2.b_2 action1 = (x6.p_2.b_2) this.second;
                final g0_2 oldApi2 = firebaseInAppMessagingManager2.f;
                final m7.h_2 inAppMessage2 = firebaseInAppMessagingManager2.h;
                Objects.requireNonNull(oldApi2);
                if (!inAppMessage2.b.b) {
                    oldApi2.c.getId().addOnSuccessListener(new r3.b_2(oldApi2, inAppMessage2, action1, 5));
                }
                for (final i7.k_2.c_2 actionListener2 : oldApi2.f.c.values()) {
                    final ThreadPoolExecutor e2 = i7.k_2.f;
                    Objects.requireNonNull(actionListener2);
                    e2.execute(new androidx.emoji2.text.e_2(actionListener2, inAppMessage2, action1, 3));
                }
                break;
            }
            // Dismissal handling, like kind 8 but recording fiam_dismiss with false. It notifies
            // the listeners in f.b with the message only.
            case 10: {
                final i7.o_2 firebaseInAppMessagingManager3 = (i7.o_2) this.first;
                final x6.p_2.a_2 action2 = (x6.p_2.a_2) this.second;
                final g0_2 oldApi3 = firebaseInAppMessagingManager3.f;
                final m7.h_2 inAppMessage3 = firebaseInAppMessagingManager3.h;
                Objects.requireNonNull(oldApi3);
                if (!inAppMessage3.b.b) {
                    oldApi3.c.getId().addOnSuccessListener(new r3.b_2(oldApi3, inAppMessage3, action2, 6));
                    oldApi3.c(inAppMessage3, "fiam_dismiss", false);
                }
                for (final i7.k_2.b_2 actionListener3 : oldApi3.f.b.values()) {
                    final ThreadPoolExecutor e3 = i7.k_2.f;
                    Objects.requireNonNull(actionListener3);
                    e3.execute(new d2.e_2(actionListener3, inAppMessage3, 6));
                }
                break;
            }
        }
    }

    /**
     * Continuation selected by kind; each branch either returns the task it was given or chains
     * new work after it.
     */
    @Override
    public Object then(Task task) {
        switch (kind) {
            default: {
                // Records the remote config fetch outcome in shared preferences under the metadata
                // lock. Success stores status -1 with the captured fetch time in milliseconds; a
                // w7.e_2 failure stores 2, and any other failure stores 1.
                com.google.firebase.remoteconfig.internal.a_2 configFetchHandler =
                        (com.google.firebase.remoteconfig.internal.a_2) first;
                Date fetchTime = (Date) second;
                int[] fetchSuccessStatuses = com.google.firebase.remoteconfig.internal.a_2.k;
                Objects.requireNonNull(configFetchHandler);
                if (task.isSuccessful()) {
                    com.google.firebase.remoteconfig.internal.b_2 metadata =
                            configFetchHandler.h_3;
                    synchronized (metadata.b) {
                        metadata.a.edit()
                                .putInt("last_fetch_status", -1)
                                .putLong("last_fetch_time_in_millis",
                                        fetchTime.getTime())
                                .apply();
                    }
                }
                else {
                    Exception fetchException = task.getException();
                    // A failed task that carries no exception leaves the stored status untouched.
                    if (fetchException != null) {
                        if (fetchException instanceof w7.e_2) {
                            com.google.firebase.remoteconfig.internal.b_2 metadata =
                                    configFetchHandler.h_3;
                            synchronized (metadata.b) {
                                metadata.a.edit()
                                        .putInt("last_fetch_status", 2)
                                        .apply();
                            }
                        }
                        else {
                            com.google.firebase.remoteconfig.internal.b_2 metadata =
                                    configFetchHandler.h_3;
                            synchronized (metadata.b) {
                                metadata.a.edit()
                                        .putInt("last_fetch_status", 1)
                                        .apply();
                            }
                        }
                    }
                }
                // The original task is returned so later continuations see its result or failure
                // unchanged.
                return task;
            }
            case 17: {
                Context context = (Context) first;
                Intent intent = (Intent) second;
                Object sharedState = t7.k_2.c;
                // On Android O or later, a result of 402 makes the request run again through
                // t7.k_2.a with the same context and intent. Any other result passes the task
                // through unchanged. On older platforms the result is never read, and a failed
                // task is passed through too.
                if (PlatformVersion.isAtLeastO() && ((Integer) task.getResult()).intValue() == 402) {
                    return t7.k_2
                            .a(context, intent)
                            .continueWith(
                                    t7.i_2.e,
                                    i6.a_2.s);
                }
                return task;
            }
            case 18: {
                t7.y_2 requestTracker = (t7.y_2) second;
                String requestKey = (String) first;
                // Removes the key from the tracker's map while holding the tracker's lock, so the
                // key is no longer tracked once its task completes.
                synchronized (requestTracker) {
                    requestTracker.b.remove(requestKey);
                    return task;
                }
            }
        }
    }

    /**
     * The tracker goes into second and the string into first, which is the layout the kind 18
     * branch of then casts.
     */
    public ActionDispatcher(t7.y_2 first, String second) {
        this.kind = 18;
        this.second = first;
        this.first = second;
    }

    /**
     * The caller must pass values whose runtime types match what the chosen kind's branches cast,
     * or a ClassCastException surfaces when the callback runs.
     */
    public ActionDispatcher(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Rethrows any throwable without wrapping it: the cast to T is erased, so checked exceptions
     * escape methods that do not declare them. The RuntimeException return type only lets callers
     * write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
