// Stand-in for the YiJiaYi scale SDK's weight reading (not served by any registry).
package OnePlusOneAndroidSDK.ScalesOS;

public class WeightInfo {

    private final String netWeight;
    private final String status;

    WeightInfo(String netWeight, String status) {
        this.netWeight = netWeight;
        this.status = status;
    }

    /**
     * Net weight in kilograms, as the scale shows it.
     */
    public String getNetWeight() {
        return netWeight;
    }

    /**
     * "Stable" when the weight has settled, else the scale's other status word.
     */
    public String getStatus() {
        return status;
    }
}
