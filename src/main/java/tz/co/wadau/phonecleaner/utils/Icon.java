/*
 * Extracts the launcher icon from an APK file on disk and turns it into a Bitmap, either directly
 * through getApkIcon or through SetApkIcon, which loads the bitmap on a background thread and then
 * shows it in an image view.
 */
package tz.co.wadau.phonecleaner.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import androidx.appcompat.widget.AppCompatImageView;

public class Icon {

    public static Bitmap getApkIcon(Context context, String filePath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // The archive info does not point at the file, so both source paths are set to it, and
            // loadIcon reads the icon resources from there.
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
            Drawable icon = appInfo.loadIcon(context.getPackageManager());
            return getBitmapFromDrawable(icon);
        }
        // Null when the package manager cannot parse the file as an APK.
        return null;
    }

    private static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // createBitmap rejects zero or negative dimensions, so a drawable with no intrinsic size,
        // such as a plain colour, is drawn into a 1x1 bitmap.
        Bitmap bmp = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    public static class SetApkIcon extends AsyncTask<Void, Void, Void> {
        AppCompatImageView imageView;
        Context context;
        String apkPath;
        /**
         * Written by doInBackground on the worker thread and read by onPostExecute on the UI
         * thread; if parsing fails it stays null, and setImageBitmap(null) leaves the view with no
         * image.
         */
        Bitmap thumbImage;

        public SetApkIcon(Context context, AppCompatImageView imageView, String apkPath) {
            this.imageView = imageView;
            this.context = context;
            this.apkPath = apkPath;
        }

        @Override
        protected Void doInBackground(Void... unused) {
            //load the icon of the apk file
            thumbImage = Icon.getApkIcon(context, apkPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            imageView.setImageBitmap(thumbImage);
        }
    }
}
