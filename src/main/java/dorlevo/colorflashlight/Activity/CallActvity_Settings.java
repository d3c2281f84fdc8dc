package dorlevo.colorflashlight.Activity;

/**
 * Blink settings for call alerts: the SMS screen, storing under the call keys ("ring",
 * "blinktime", ...), which are the SMS keys without their trailing s.
 */
public class CallActvity_Settings extends SmsAct_Settings {

    @Override
    String key(String name) {
        return name;
    }
}
