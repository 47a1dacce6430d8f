/*
 * Static helpers for theming. settingTheme maps a numeric choice to one of the app's style
 * resources. changeColorSet tints an ImageView with the accent colour of the theme currently
 * applied, or with grey.
 */
package support;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.widget.ImageView;

import com.elneVio.R;

import java.util.Formatter;
import java.util.Locale;

public class MYPlayerUtility  {

    private final static String TAG = "MusicUtils";

    /**
     * Ids 1 to 7 and 10 each pick their own style. Ids 8, 9 and any other value fall to the
     * default branch, AppTheme10, so an unset or out-of-range id still gets a theme.
     */
    public static void settingTheme(Context c,int id){
        switch (id){
            case 1:
                c.setTheme(R.style.AppTheme);
                break;
            case 2:
                c.setTheme(R.style.AppTheme2);
                break;
            case 3:
                c.setTheme(R.style.AppTheme3);
                break;
            case 4:
                c.setTheme(R.style.AppTheme4);
                break;
            case 5:
                c.setTheme(R.style.AppTheme5);
                break;
            case 6:
                c.setTheme(R.style.AppTheme6);
                break;
            case 7:
                c.setTheme(R.style.AppTheme7);
                break;
            case 10:
                c.setTheme(R.style.AppTheme10);
                break;
            default:
                c.setTheme(R.style.AppTheme10);
        }
    }
    private static StringBuilder sFormatBuilder = new StringBuilder();
    private static Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    private static final Object[] sTimeArgs = new Object[5];


    /**
     * The accent colour is resolved from whatever theme c carries at call time, so the tint
     * matches a theme only if settingTheme ran on c beforehand.
     */
    public static void changeColorSet(Context c,ImageView imageView,boolean isHighlighted){
        if(isHighlighted){
            TypedValue typedValue = new TypedValue();
            c.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
            imageView.setColorFilter(typedValue.data);
            // setImageAlpha exists only from API 16, the level after ICE_CREAM_SANDWICH_MR1; older
            // devices take the older setAlpha. In both cases 255 means fully opaque.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                imageView.setImageAlpha(255);
            }else {
                imageView.setAlpha(255);
            }

        }else {
            // The grey branch sets only the filter and leaves the alpha as it was.
            try{
                imageView.setColorFilter(Color.GRAY);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

}
