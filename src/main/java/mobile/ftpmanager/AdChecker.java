package mobile.ftpmanager;

import android.app.Activity;
import android.widget.ImageButton;

/**
 * Stand-in for the billing check that ad-free was bought. No billing service exists here, so it
 * always answers unpaid.
 */
class AdChecker
{
    AdChecker(Activity activity, ImageButton imageButton)
    {
    }

    boolean isAdFree()
    {
        return false;
    }
}
