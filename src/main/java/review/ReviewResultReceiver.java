package review;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import l5.i_2;

public final class ReviewResultReceiver extends ResultReceiver {
    public final i_2 callback;

    public ReviewResultReceiver(Handler handler, i_2 taskCompletionSource) {
        super(handler);
        this.callback = taskCompletionSource;
    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle bundle) {
        // Completes the callback with null whatever the result code or bundle holds.
        this.callback.b(null);
    }
}
