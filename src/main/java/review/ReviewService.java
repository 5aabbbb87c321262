package review;

import android.content.Context;
import android.content.Intent;

import g5.f;
import g5.n_2;
import g5.p_2;

/**
 * The class responsible for managing the connection between the client in the app process with the Google
 * Play Store Service that manages the in app review UI that is launched by the app.
 */
public final class ReviewService {
    public static final f logger = new f("ReviewService");
    /**
     * Stays null when p_2.b(context) is false, so callers must check it before use.
     */
    public n_2 connection;
    public final String packageName;

    public ReviewService(Context context) {
        this.packageName = context.getPackageName();
        if (p_2.b(context)) {
            // setPackage limits binding to the service in that one package.
            this.connection = new n_2(context, logger, "com.google.android.finsky.inappreviewservice.InAppReviewService",
                    new Intent("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE").setPackage("com.android.vending"),
                    pa.c_2.q, null);
        }
    }

}
