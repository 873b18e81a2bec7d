// Stand-in for the RT printer/scale SDK (not served by any registry): one weight reading of the scale, as ScaleUtils.parseWeight reads it from a frame.
package com.rt.printerlibrary.bean;

public class ScaleBean {

    private int stableSign;
    private int overLoad;
    private boolean plus;
    private int weight;
    private int dotNumbers;

    public ScaleBean() {
        InitScaleBean();
    }

    /**
     * weight is the unsigned display value in units of 10^-dotNumbers; plus gives its sign.
     */
    public ScaleBean(int stableSign, int overLoad, boolean plus, int weight, int dotNumbers) {
        this.stableSign = stableSign;
        this.overLoad = overLoad;
        this.plus = plus;
        this.weight = weight;
        this.dotNumbers = dotNumbers;
    }

    /**
     * Back to an empty reading: zero, positive, unstable, not overloaded.
     */
    public void InitScaleBean() {
        stableSign = 0;
        overLoad = 0;
        plus = true;
        weight = 0;
        dotNumbers = 0;
    }

    public int getStableSign() {
        return stableSign;
    }

    public int getOverLoad() {
        return overLoad;
    }

    public boolean isPlus() {
        return plus;
    }

    public int getWeight() {
        return weight;
    }

    public int getDotNumbers() {
        return dotNumbers;
    }
}
