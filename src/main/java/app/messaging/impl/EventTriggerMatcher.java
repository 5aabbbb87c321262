/*
 * Wraps one string used two ways. apply passes it to execSQL on the input database. d reports
 * whether a campaign is triggered by it: ON_FOREGROUND matches when the campaign's z() is true,
 * and any string matches when it equals either of a trigger's two string forms.
 */
package app.messaging.impl;

public final class EventTriggerMatcher implements o.a_2, va.d_2 {

    public final String eventName;

    public EventTriggerMatcher(String event) {
        this.eventName = event;
    }

    @Override
    public Object apply(Object input) {
        String event = this.eventName;
        g1.a_2 db = (g1.a_2) input;
        db.execSQL(event);
        return null;
    }

    @Override
    public boolean d(Object input) {
        String eventName1 = this.eventName;
        f8.c_2 campaign = (f8.c_2) input;
        // Checks for app open trigger
        if (eventName1.equals("ON_FOREGROUND") && campaign.z()) {
            return true;
        }
        else {
            for (final x6.h_2 t : campaign.C()) {
                // The first matching trigger is logged and ends the search; if none match, d
                // returns false.
                if (t.x().toString().equals(eventName1)
                    || t.w().x().equals(eventName1)) {
                    g2.a_2.U(
                            String.format("The event %s is contained in the list of triggers",
                                    eventName1));
                    return true;
                }
            }
            return false;
        }
    }
}
