/*
 * Holds public references to a RadioGroup, five RadioButtons and two TextViews, plus a default
 * string, a log tag, a private path to a driver file under /sys and a boolean flag that starts
 * false; no methods are declared.
 */
package isee.vitrin.tvl.controllers;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class LEDController {

    public TextView seletedTv;
    public TextView seletedColor;
    public RadioGroup mRadioGroup1;
    public RadioButton mRadioGreen;
    public RadioButton mRadioBlue;
    public RadioButton mRadioSyan;
    public RadioButton mRadioLoop;
    public RadioButton mRadioClose;
    public String defaultStr;
    private final String PATH_SYS = "/sys/bus/platform/drivers/fd6513_dev/awleds/led_flash";
    private boolean flagBreak = false;

    String TAG = "LedCtl";
}
