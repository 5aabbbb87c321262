package review;

import java.util.Locale;

import l5.j_2;

public class ReviewErrorException extends j_2 {

    private final int errorCode;

    public ReviewErrorException(int errorCode) {
        super(describe(errorCode));
        this.errorCode = errorCode;
    }

    /**
     * Codes missing from the lookup table still format, with nothing after the colon, such as
     * "Review Error(<code>): ".
     */
    private static String describe(int code) {
        String detail;
        Object[] args = new Object[2];
        args[0] = Integer.valueOf(code);
        Integer key = Integer.valueOf(code);
        if (!j5.a_2.a.containsKey(key)) {
            detail = "";
        } else {
            String name = (String) j5.a_2.a.get(key);
            String anchor = (String) j5.a_2.b.get(key);
            detail = com.google.android.gms.measurement.internal.a_2.o(new StringBuilder(String.valueOf(name).length() + 106 + String.valueOf(anchor).length()), name, " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#", anchor, ")");
        }
        args[1] = detail;
        // The default locale decides how the code's digits are written.
        return String.format(Locale.getDefault(), "Review Error(%d): %s", args);
    }
}
