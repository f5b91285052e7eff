/*
 * Supplies the two ViewPager pages: index 0 a local FileBrowserFragment and index 1 an
 * FtpBrowserFragment, each built through its newInstance with the page index.
 */
package mobile.ftpmanager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class FilePagerAdapter extends FragmentPagerAdapter {

    private final int FILE_BROWSER = 0, FTP_BROWSER = 1;

    private Context context;

    FilePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int index) {

        switch (index) {

            case FILE_BROWSER:

                return FileBrowserFragment.newInstance(index);

            case FTP_BROWSER:

                return FtpBrowserFragment.newInstance(index);
            default:

                // Any other index yields null; getCount returning 2 keeps requests to 0 and 1.
                return null;
        }
    }

    @Override
    public int getCount() {

        return 2;
    }
}
