/*
 * Pairs each colour with a chosen flag and an on flag. A reader checks blue() before isBlueOn(),
 * since isBlueOn() is false both for a colour switched off and for one never chosen.
 */
package spos.common.driver.led;

/**
 * What to do with the LEDs. A colour is chosen by its setter, which also says whether it goes on
 * or off; colours not chosen are left as they are. The blink values say how to blink.
 */
public class LedInfo {
    /**
     * The setters set these true and nothing clears them, so a reused instance keeps every colour
     * it was ever given.
     */
    private boolean blue, yellow, green, red;
    private boolean blueOn, yellowOn, greenOn, redOn;
    /**
     * All three blink values default to 0 when never set.
     */
    private int blinkType;
    private int times;
    private int interval;

    public boolean blue() {
        return blue;
    }

    public boolean isBlueOn() {
        return blueOn;
    }

    /**
     * For example, setBlue(false) leaves blue() true and isBlueOn() false, meaning switch blue
     * off; the other colours' setters follow the same pattern.
     */
    public void setBlue(boolean on) {
        blue = true;
        blueOn = on;
    }

    public boolean yellow() {
        return yellow;
    }

    public boolean isYellowOn() {
        return yellowOn;
    }

    public void setYellow(boolean on) {
        yellow = true;
        yellowOn = on;
    }

    public boolean green() {
        return green;
    }

    public boolean isGreenOn() {
        return greenOn;
    }

    public void setGreen(boolean on) {
        green = true;
        greenOn = on;
    }

    public boolean red() {
        return red;
    }

    public boolean isRedOn() {
        return redOn;
    }

    public void setRed(boolean on) {
        red = true;
        redOn = on;
    }

    public int getBlinkType() {
        return blinkType;
    }

    public void setBlinkType(int blinkType) {
        this.blinkType = blinkType;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
