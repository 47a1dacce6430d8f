/*
 * Static getters and setters over the private SharedPreferences file "PANDEVIDEOSTATUS". Per-video
 * values sit under a fixed prefix plus the video id or download key ("DOWN", "like", "dislike",
 * "lastlike", "lastdis"), so one file holds entries for every video. Each setter writes with
 * commit, which is synchronous, so the value is on disk when the call returns.
 */
package support;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferance {

    public static SharedPreferences getPreferanse(Context context){
        return context.getSharedPreferences("PANDEVIDEOSTATUS",Context.MODE_PRIVATE);
    }


    /**
     * Overwrites any earlier count.
     */
    public static void saveAdsClickCount(Context context,int count){
        SharedPreferences preferanse = getPreferanse(context);
        SharedPreferences.Editor prefsEditor = preferanse.edit();
        prefsEditor.putInt("adsclickecount", count);
         prefsEditor.commit();
    }
    /**
     * Gives 0 when no count has been saved.
     */
    public static int getAdsClickCount(Context context){
        SharedPreferences preferanse = getPreferanse(context);
        return preferanse.getInt("adsclickecount",0);
    }

    public static void saveDownloadFileValue(Context context,String key,int downloadId){
        SharedPreferences preferanse = getPreferanse(context);
        SharedPreferences.Editor prefsEditor = preferanse.edit();
        prefsEditor.putInt("DOWN"+key, downloadId);
         prefsEditor.commit();
    }
    /**
     * Gives 0 when no id was saved for key.
     */
    public static int getDownloadFileValue(Context context,String key){
        SharedPreferences preferanse = getPreferanse(context);
        return preferanse.getInt("DOWN"+key,0);
    }

    public static void setLike(Context context,String videoid,boolean islike){
        SharedPreferences preferanse = getPreferanse(context);
        SharedPreferences.Editor prefsEditor = preferanse.edit();
        prefsEditor.putBoolean("like"+videoid, islike);
         prefsEditor.commit();
    }
    public static boolean getLike(Context context, String videoId) {
        SharedPreferences preferanse = getPreferanse(context);
        return preferanse.getBoolean("like" + videoId, false);
    }
    /**
     * isdislike is a boxed Boolean: passing null throws NullPointerException when it is unboxed
     * for putBoolean.
     */
    public static void setDisLike(Context context,String videoid,Boolean isdislike){
        SharedPreferences preferanse = getPreferanse(context);
        SharedPreferences.Editor prefsEditor = preferanse.edit();
        prefsEditor.putBoolean("dislike"+videoid, isdislike);
         prefsEditor.commit();
    }
    public static Boolean getdisLike(Context context, String videoId) {
        SharedPreferences preferanse = getPreferanse(context);
        return preferanse.getBoolean("dislike" + videoId, false);
    }

    public static void setLastLike(Context context,String videoid,String islike){
        SharedPreferences preferanse = getPreferanse(context);
        SharedPreferences.Editor prefsEditor = preferanse.edit();
        prefsEditor.putString("lastlike"+videoid, islike);
        prefsEditor.commit();
    }
    /**
     * Gives the string "0" when nothing is stored for this video.
     */
    public static String getLastLike(Context context, String videoId) {
        SharedPreferences preferanse = getPreferanse(context);
        return preferanse.getString("lastlike" + videoId, "0");
    }



    public static void setLastDisLike(Context context,String videoid,String isdislike){
        SharedPreferences preferanse = getPreferanse(context);
        SharedPreferences.Editor prefsEditor = preferanse.edit();
        prefsEditor.putString("lastdis"+videoid, isdislike);
        prefsEditor.commit();
    }
    /**
     * Gives the string "0" when nothing is stored for this video.
     */
    public static String getLastDisLike(Context context, String videoId) {
        SharedPreferences preferanse = getPreferanse(context);
        return preferanse.getString("lastdis" + videoId, "0");
    }

}
