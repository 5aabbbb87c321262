package review;

import g5.d_2;
import g5.f;

import l5.i_2;

public final class RequestInstallCallback extends d_2 {

    public final ReviewService reviewService;
    public final f logger;
    public final i_2 callback;

    public RequestInstallCallback(ReviewService reviewService, i_2 callback, String packageName) {
        // Each instance creates its own logger tagged "OnRequestInstallCallback".
        f log = new f("OnRequestInstallCallback");
        this.reviewService = reviewService;
        this.logger = log;
        this.callback = callback;
    }
}
