/*
 * Mutable holder for one icon job: target view, source path, mode flag, size and resulting
 * drawable.
 */
package mobile.ftpmanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class IconRequest {

    int requestId;
    public String filePath;
    boolean fromFile = true;
    ImageView imageView;
    Context context;
    public Drawable icon;
    int thumbSize;

}
