/*
 * Turns a cached video into a shareable .mp4 file and hands it to other apps through share
 * intents. inilizeOnShare maps a video's URL to a cache file name, copies that cache file under
 * external storage with an .mp4 suffix via fileCopy, and returns the copy or null. The caller then
 * passes that File to one of the share methods. Each share method wraps the file in a content URI
 * from the same FileProvider authority and starts an ACTION_SEND intent: open to any app, pinned
 * to one package, or through a chooser of matching Facebook targets. The Context given at
 * construction is used for every URI, intent start and toast, and share failures end in a toast
 * rather than an exception.
 */
package support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import model.ModelVideoList;

public class SharingImage {

    /**
     * Cache file from the latest successful lookup. It keeps its value from an earlier call when
     * the current lookup misses, so the log at the end can show an older path.
     */
    File source;
    Context context;
    String filenametext;

    public SharingImage(Context context) {

        this.context = context;
    }

    /**
     * Returns a ".mp4" copy of the cached file for this video, or null when no cached file
     * matches or the copy fails. The video URL must contain a '.', or the substring call throws
     * StringIndexOutOfBoundsException.
     */
    public File inilizeOnShare(ModelVideoList video) {

        File dest = null;

        // Strips the last extension and encodes spaces, e.g. "new year.mp4" becomes "new%20year".
        // The same string names both the cache entry and its copy.
        String filenametext = video.getVideourl().substring(0, video.getVideourl().lastIndexOf('.')).replace(" ", "%20");

        // Unless ImageStorage reports the name as cached, nothing is copied and null is returned.
        if (ImageStorage.checkifImageExists(filenametext)) {

            // Get the file instance
            source = new File(Environment.getExternalStorageDirectory(), ("Status/VidStatus/image_catch/" + filenametext));

            // The copy sits beside the cache file with ".mp4" appended, so sharing the same video
            // again overwrites the same copy.
            dest = new File(Environment.getExternalStorageDirectory(), ("Status/VidStatus/image_catch/" + filenametext + ".mp4"));
            try {

                // fileCopy logs and rethrows its failures: a failed copy is not returned.
                fileCopy(source, dest); // copy file to destined location

            } catch (IOException e) {
                e.printStackTrace();
                // Drops the reference so a partly written copy is not returned.
                dest = null;
            }

        }

        Log.e("SOURCE--path", "" + source);
        Log.e("des--path", "" + dest);

        // Null when the cache lookup or the copy failed. Callers pass this straight to the share
        // methods.
        return dest;

    }

    /**
     * No package is set, so the system picks any video/mp4 handler. FLAG_ACTIVITY_NEW_TASK allows
     * starting from a non-Activity context. Any other failure, such as a path FileProvider
     * rejects, shows a toast.
     */
    public void generalShare(File newfile) {
        try {

            // Throws for a null file or for one outside the provider's configured paths, and the
            // catch below turns that into a toast.
            Uri videoUri = FileProvider.getUriForFile(context, "com.vidstatus.provider", newfile);
            Intent shareintent = new Intent(Intent.ACTION_SEND);
            shareintent.putExtra(Intent.EXTRA_STREAM, videoUri);
            shareintent.setType("video/mp4");
            shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(shareintent);

        } catch (Exception e) {
            Toast.makeText(context, "Could not share the video.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares to one package. The inner catch tells a missing app apart from other failures, such
     * as the URI step throwing, which the outer catch reports.
     */
    public void whatsappShare(File newfile) {
        try {

            Uri videoUri = FileProvider.getUriForFile(context, "com.vidstatus.provider", newfile);
            Intent shareintent = new Intent(Intent.ACTION_SEND);
            shareintent.setPackage("com.whatsapp");
            shareintent.setType("video/mp4");
            // setFlags replaces all flags, leaving only the read grant that lets the receiving app
            // open the content URI. FLAG_ACTIVITY_NEW_TASK is not set here, unlike in
            // generalShare.
            shareintent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareintent.putExtra(Intent.EXTRA_STREAM, videoUri);
            try {
                context.startActivity(shareintent);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(context, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "Could not share the video.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as whatsappShare, pinned to the Hike package.
     */
    public void hikeShare(File newfile) {
        try {

            Uri videoUri = FileProvider.getUriForFile(context, "com.vidstatus.provider", newfile);
            Intent shareintent = new Intent(Intent.ACTION_SEND);
            shareintent.setType("video/mp4");
            shareintent.setPackage("com.bsb.hike");
            shareintent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareintent.putExtra(Intent.EXTRA_STREAM, videoUri);
            try {
                context.startActivity(shareintent);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(context, "Hike Messanger have not been installed.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "Could not share the video.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as whatsappShare, pinned to the Instagram package.
     */
    public void instagramShare(File newfile) {
        try {

            Uri videoUri = FileProvider.getUriForFile(context, "com.vidstatus.provider", newfile);
            Intent shareintent = new Intent(Intent.ACTION_SEND);

            shareintent.setType("video/mp4");
            shareintent.setPackage("com.instagram.android");
            shareintent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            shareintent.putExtra(Intent.EXTRA_STREAM, videoUri);
            try {
                context.startActivity(shareintent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "Instagram have not been installed.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "Could not share the video.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as whatsappShare with a separately built intent; the missing-app toast here stays
     * on screen longer.
     */
    public void fbmessagnerShare(File newfile) {
        try {

            Uri videoUri = FileProvider.getUriForFile(context, "com.vidstatus.provider", newfile);

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("video/mp4");
            share.putExtra(Intent.EXTRA_STREAM, videoUri);
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setPackage("com.facebook.orca");
            try {
                context.startActivity(share);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(context, "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Toast.makeText(context, "Could not share the video.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects every video/mp4 send target whose package or activity name contains
     * "com.facebook.katana" and opens a chooser over them. With no match the list is empty,
     * remove(0) throws, and the exception is logged and a toast shown.
     */
    public void facebookShare(File newfile) {
        try {

            Uri videoUri = FileProvider.getUriForFile(context, "com.vidstatus.provider", newfile);
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);
            shareintent.setType("video/mp4");
            PackageManager pm = context.getPackageManager();
            // Asks the system for every activity that accepts a video/mp4 ACTION_SEND. If none
            // accept it, the method does nothing and shows no toast.
            List<ResolveInfo> resInfos = pm.queryIntentActivities(shareintent, 0);
            if (!resInfos.isEmpty()) {

                for (ResolveInfo ri : resInfos) {

                    Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShareIntent.setType("video/*");

                    // Lowercased so the match ignores case; either the package or the activity
                    // class name may carry the id.
                    if (ri.activityInfo.packageName.toLowerCase().contains("com.facebook.katana")
                            || ri.activityInfo.name.toLowerCase().contains("com.facebook.katana")) {

                        targetedShareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                        targetedShareIntent.setPackage(ri.activityInfo.packageName);
                        targetedShareIntents.add(targetedShareIntent);
                    }
                }

                // The first match becomes the chooser's base intent and the rest are added as
                // extra entries, e.g. two matches give one base intent and one initial intent.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share Image");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Could not share the video.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies in 1 KiB chunks and overwrites dest if it exists. Both streams are closed however the
     * copy ends; any exception is logged here and rethrown.
     */
    public void fileCopy(File source, File dest) throws IOException {

        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(dest)) {

            // 1024-byte buffer; each pass writes only the len bytes just read, so a short final
            // chunk adds no stale bytes.
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

    }

}
