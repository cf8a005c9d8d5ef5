/*
 * Static table with no instances: indexes 0 to 4 are the right hand from thumb to little finger, 5
 * to 9 the left, so valid indexes are 0 to 9.
 */
package spos.api;

/**
 * Names of the fingers, indexed by the first byte of a stored slot's finger data.
 */
public final class FingerId {

    public static final String[] NAMES = { "Right thumb", "Right index finger", "Right middle finger",
            "Right ring finger", "Right little finger", "Left thumb", "Left index finger", "Left middle finger",
            "Left ring finger", "Left little finger" };

    private FingerId() {
    }
}
