/*
 * Bundles many small callbacks used by an in-app messaging pipeline into one class. Each shared
 * instance carries a fixed operation code, and every callback method switches on that code to
 * choose its work. The same instance can be passed as a function, predicate, success listener,
 * action or task continuation. Only the branch of the method actually invoked runs. Codes without
 * their own case in a method fall through to that method's default branch.
 */
package inappmessaging;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cb.m_2;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import db.i_2;

import h6.a0_2;

import i7.e0_2;
import i7.o_2;

import j3.e_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import t.f;

import t7.k_2;
import t7.u_2;

import va.a_2;
import va.c_2;
import va.d_2;

/** Shared implementation of several small callbacks; each instance picks its behaviour by its operation code. */
public final class PipelineStep
        implements b_2.a_2,
        e_2,
        OnSuccessListener,
        a_2,
        c_2,
        d_2,
        Continuation,
        SuccessContinuation,
        l5.c_2 {
    /**
     * Set once at construction, so an instance always takes the same branch. An unlisted code such
     * as 19 reaches the default of every method.
     */
    public final int operation;

    public PipelineStep(int flag) {
        operation = flag;
    }

    @Override
    public Object apply(Object arg) {
        // Codes 1, 6 to 9, 12 and 16 have cases. Codes 11, 21 and every other code encode an
        // impression in the default branch.
        switch (operation) {
            case 1:
                // The string returned by h is turned into UTF-8 bytes.
                return l6.a_2.b.h((a0_2) arg).getBytes(Charset.forName("UTF-8"));
            case 6:
                return ((g8.b_2) arg).x();
            case 7:
                List<Object> items = (List<Object>) arg;
                // A null list throws NullPointerException with the message "source is null" before
                // any wrapping happens.
                Objects.requireNonNull(items, "source is null");
                return new i_2(items);
            case 8:
                return ((g8.a_2) arg).y();
            case 9:
                f8.c_2 message = (f8.c_2) arg;
                // Results 0 to 3 keep the message, wrapped in m_2. Any other result logs the
                // filter notice and yields the shared cb.d_2.a value instead.
                switch (f.e(message.w().A())) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        return new m_2<>(message);
                    default:
                        g2.a_2.U("Filtering non-displayable message");
                        return cb.d_2.a;
                }
            case 12:
                Throwable throwable = (Throwable) arg;
                return ab.b_2.a;
            case 16:
                byte[] bytes = (byte[]) arg;
                // The same array is returned unchanged.
                return bytes;
            default:
                // Encodes through u_2.a into an in-memory buffer and returns the buffer's bytes.
                // Both the impression and the encoder must be non-null or requireNonNull throws.
                u7.b_2 impression =  (u7.b_2)arg;
                Objects.requireNonNull(impression);
                t6.f encoder = u_2.a;
                Objects.requireNonNull(encoder);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    encoder.a(impression, byteArrayOutputStream);
                } catch (IOException e) {
                    /* ignored */
                }
                return byteArrayOutputStream.toByteArray();
        }
    }

    @Override
    public boolean d(Object result) {
        // Code 14 is the only code with a different test. Every other code returns the inverse of
        // a Boolean result, and a null result fails on unboxing.
        switch (operation) {
            case 13:
                return !((Boolean) result).booleanValue();
            case 14:
                e0_2 data = (e0_2) result;
                // True only when both strings are non-empty. TextUtils.isEmpty counts null as
                // empty, so a() returning "" or null gives false.
                return TextUtils.isEmpty(data.a()) || TextUtils.isEmpty(data.b().a()) ? false : true;
            default:
                return !((Boolean) result).booleanValue();
        }
    }

    @Override
    public void onSuccess(Object x) {
        switch (operation) {
            case 2:
                // String.valueOf turns a null ID into the text "null". Only an empty string logs
                // the message without an ID.
                String valueOf = String.valueOf((String) x);
                g2.a_2.Z(valueOf.length() != 0 ? "Starting InAppMessaging runtime with Installation ID ".concat(valueOf) : "Starting InAppMessaging runtime with Installation ID ");
                break;
            default:
                // Store the time the in-app review was last shown
                final long todayDate = com.google.android.gms.measurement.internal.a_2.d();
                // Reached by every code except 2. The preferences must be set before this listener
                // fires; otherwise the Kotlin uninitialized-property exception is thrown and
                // nothing is written.
                SharedPreferences mPrefs = app.AppGlobals.prefs;
                if (mPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                SharedPreferences.Editor editor = mPrefs.edit();
                Intrinsics.checkNotNullExpressionValue(editor, "prefs.edit()");
                editor.putLong("last_inapp_review_showed_date", todayDate);
                // apply() updates the in-memory preferences at once and writes to disk
                // asynchronously.
                editor.apply();
                break;
        }
    }

    @Override
    public void run() {
        switch (operation) {
            case 3:
                g2.a_2.U("Impression store write success");
                break;
            case 4:
                g2.a_2.U("Rate limiter client write success");
                break;
            case 5:
                // Sets a static flag that other code reads through o_2.j; this code writes no log.
                o_2.j = true;
                break;
            default:
                // Reached by codes 10, 22 and any other code without its own case.
                g2.a_2.U("Wrote to cache");
                break;
        }
    }

    @Override
    public Object then(Task task) {
        // The task is never inspected. Code 17 yields -1 and any other code yields 403, each boxed
        // as an Integer.
        switch (operation) {
            case 17: {
                Object value = k_2.c;
                return -1;
            }
            default: {
                Object value = k_2.c;
                return 403;
            }
        }
    }

    @Override
    public Task then(Object object) {
        com.google.firebase.remoteconfig.internal.a_2.a_3 data =
                (com.google.firebase.remoteconfig.internal.a_2.a_3) object;
        // Completes at once with a null result, whatever the argument holds. The cast still throws
        // ClassCastException for an argument of another type.
        return Tasks.forResult(null);
    }

    /**
     * One shared instance per code. The only field is final, so the same instance can be reused
     * across callers.
     */
    public static final PipelineStep ENCODE_REPORT = new PipelineStep(1);

    public static final PipelineStep LOG_INSTALLATION_ID = new PipelineStep(2);

    public static final PipelineStep LOG_IMPRESSION_WRITE = new PipelineStep(3);

    public static final PipelineStep LOG_RATE_LIMIT_WRITE = new PipelineStep(4);

    public static final PipelineStep MARK_COMPLETE = new PipelineStep(5);

    public static final PipelineStep EXTRACT_RESPONSE_VALUE = new PipelineStep(6);

    public static final PipelineStep LIST_TO_SOURCE = new PipelineStep(7);

    public static final PipelineStep EXTRACT_ITEM_VALUE = new PipelineStep(8);

    public static final PipelineStep FILTER_DISPLAYABLE = new PipelineStep(9);

    public static final PipelineStep LOG_CACHE_WRITE = new PipelineStep(10);

    public static final PipelineStep ENCODE_EVENT = new PipelineStep(11);

    public static final PipelineStep EMPTY_ON_ERROR = new PipelineStep(12);

    public static final PipelineStep NEGATE = new PipelineStep(13);

    public static final PipelineStep HAS_REQUIRED_VALUES = new PipelineStep(14);

    public static final PipelineStep NEGATE_RESULT = new PipelineStep(15);

    public static final PipelineStep PASS_BYTES = new PipelineStep(16);

    public static final PipelineStep RETURN_MINUS_ONE = new PipelineStep(17);

    public static final PipelineStep RETURN_FORBIDDEN = new PipelineStep(18);

    /**
     * When used as a success listener, code 19 records the review date through the default branch
     * of onSuccess.
     */
    public static final PipelineStep SAVE_REVIEW_DATE = new PipelineStep(19);

    public static final PipelineStep SKIP_FETCH_RESPONSE = new PipelineStep(20);

    public static final PipelineStep ENCODE_IMPRESSION = new PipelineStep(21);

    public static final PipelineStep LOG_WRITE = new PipelineStep(22);
}
