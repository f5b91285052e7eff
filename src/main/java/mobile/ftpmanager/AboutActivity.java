/*
 * Shows the app name, a space and the installed package's version name in the about screen's text
 * view.
 */
package mobile.ftpmanager;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        String text = getString(R.string.app_name);

        try
        {
            // If the package lookup throws, the text stays as the app name alone and the exception
            // is only printed.
            text += " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        ((TextView)findViewById(R.id.aboutText)).setText(text);
    }
}
