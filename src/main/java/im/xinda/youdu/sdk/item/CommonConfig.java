/*
 * Holds one serializable setting: onOff reads as enabled at 1 and hidden at -1 (any other value is
 * neither), tip is text, and value is scaled to bytes on request.
 */
package im.xinda.youdu.sdk.item;

import java.io.Serializable;

public class CommonConfig implements Serializable {

    private int onOff;

    private String tip;

    private int value;

    public String getTip() {
        return tip;
    }

    public int getValue() {
        return value;
    }

    /**
     * Treats value as megabytes, so a value of 5 gives 5242880 bytes.
     */
    public long getValueByMB(){
        return value * 1024 * 1024L;
    }

    public boolean isEnable() {
        return onOff == 1;
    }

    public boolean isHide(){
        return onOff == -1;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
