package ads;

/** The tool-tap counter shared by the editing screens; an interstitial is tried when it reaches 6. */
public class ClickCounter {

    /** The current count; it starts at 1 so that the sixth tap finds 6, and is reset to 1 then. */
    public static int count = 1;
}
