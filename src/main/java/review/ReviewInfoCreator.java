package review;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.play.core.review.ReviewInfo;

public final class ReviewInfoCreator implements Parcelable.Creator {
    public ReviewInfoCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields are read in write order: the intent first, then the flag as an int.
        PendingIntent pendingIntent = (PendingIntent) parcel.readParcelable(ReviewInfo.class.getClassLoader());
        boolean isNoOp = false;
        // Any nonzero int means true.
        if (parcel.readInt() != 0) {
            isNoOp = true;
        }
        return new ReviewInfoImpl(pendingIntent, isNoOp);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ReviewInfo[size];
    }
}
