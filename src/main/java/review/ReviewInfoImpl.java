package review;

import android.app.PendingIntent;

import com.google.android.play.core.review.ReviewInfo;

public final class ReviewInfoImpl extends ReviewInfo {
    public final PendingIntent pendingIntent;
    public final boolean isNoOp;

    /**
     * A null pendingIntent is rejected here, and so is one read from a parcel.
     */
    public ReviewInfoImpl(PendingIntent pendingIntent, boolean isNoOp) {
        super();
        if (pendingIntent != null) {
            this.pendingIntent = pendingIntent;
            this.isNoOp = isNoOp;
        } else {
            throw new NullPointerException("Null pendingIntent");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any ReviewInfo counts as equal when its a() and b() match, not only this class.
        if (obj instanceof ReviewInfo) {
            ReviewInfo reviewInfo = (ReviewInfo) obj;
            return this.pendingIntent.equals(reviewInfo.a()) && this.isNoOp == reviewInfo.b();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false, so the hash
        // stays consistent with equals.
        return (((this.pendingIntent.hashCode() ^ 1000003) * 1000003) ^ (true != this.isNoOp ? 1237 : 1231));
    }

    @Override
    public final String toString() {
        String intentText = this.pendingIntent.toString();
        boolean noOp = this.isNoOp;
        StringBuilder sb = new StringBuilder(intentText.length() + 40);
        sb.append("ReviewInfo{pendingIntent=");
        sb.append(intentText);
        sb.append(", isNoOp=");
        sb.append(noOp);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public final PendingIntent a() {
        return this.pendingIntent;
    }

    @Override
    public final boolean b() {
        return this.isNoOp;
    }
}
