package ads2;

/**
 * Runnable that fails a pending AdRequest once its time has run out.
 *
 * The timeout and the listener for the ad session are removed; if a listener was still waiting,
 * it is told the request was not filled and a failure event is sent.
 */
public class AdRequestTimeout implements Runnable {

    public final String adSessionId;
    public final String zoneId;
    public final long timeoutMillis;
    public final AdRequestManager adRequestManager;

    public AdRequestTimeout(AdRequestManager adRequestManager, String adSessionId, String zoneId, long timeoutMillis) {
        this.adRequestManager = adRequestManager;
        this.adSessionId = adSessionId;
        this.zoneId = zoneId;
        this.timeoutMillis = timeoutMillis;
    }


    @Override
    public void run() {
        // The timeout entry is removed even when no listener remains, so this runnable never
        // leaves a stale entry behind.
        adRequestManager.timeouts.remove(adSessionId);

        // Only a listener still registered is told of the failure; if it was already removed,
        // nothing is reported or sent, which avoids a second callback.
        ItemsAdapterListener listener = adRequestManager.listeners.remove(adSessionId);
        if (listener != null) {
            listener.onRequestNotFilled(DismissDialogClickListener.fromZoneId(zoneId));
            AdParams adParams = new AdParams();
            JsonUtils.putString(adParams, "id", adSessionId);
            JsonUtils.putString(adParams, "zone_id", zoneId);
            JsonUtils.putInt(adParams, "type", 1);
            JsonUtils.putInt(adParams, "request_fail_reason", 26);
            new AdEvent("AdSession.on_request_failure", 1, adParams).send();
            // The message gives both the current configured timeout and this request's own
            // timeoutMillis, since the two may differ.
            String str = "Timeout set to: " + AdSettings.getInstance().requestTimeout + " ms. ";
            long l = timeoutMillis;
            java.lang.StringBuilder builder = new StringBuilder();
            builder.append("AdView request time allowed: ");
            builder.append(l);
            builder.append(" ms. ");
            builder.append("AdView with adSessionId(");
            builder.append(adSessionId);
            builder.append(") - request failed.");
            String s = builder.toString();
            com.google.android.gms.measurement.internal.a_2.q(0, 0, (new
                    StringBuilder()).append("RequestNotFilled called due to a native timeout. ").append(str).append(s).toString(), true);
        }
    }
}
