/*
 * Downloads a file on a background thread from the URL given as the first argument and saves it,
 * under the name given as the second argument, in a download folder of external storage. It then
 * hands the file to the system package installer. setActivity must be called before execute,
 * because the download updates the host's progress dialog. onPostExecute dismisses that dialog,
 * then either starts the install intent and finishes the host, or shows an error message when the
 * download returned null.
 */
package info.jalvorix.servigestion.smart.util.update;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import info.jalvorix.servigestion.smart.R;
import info.jalvorix.servigestion.smart.util.html.ParametrosComunicaciones;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateApp extends AsyncTask<String, String, String> implements ParametrosComunicaciones {

    private static final String PATH_DOWNLOAD = "/download/";
    private static final int BUFFER = 1024;
    private UpdaterActivity activity;
    private File apkFile;

    public void setActivity(UpdaterActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(String result) {
        this.activity.dismissProgressDialog();
        // A non-null result can only be "OK" from a completed download, because any exception in
        // doInBackground yields null.
        if (result != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(this.apkFile),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(intent);
            this.activity.finish();
        } else {
            this.activity.mostrarMensaje(R.string.error_actualizacion_programa);
        }
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... arguments) {
        try {
            URL url = new URL(arguments[0]);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            // Only the connect phase has a one-second limit; no read timeout is set, so reads may
            // wait indefinitely.
            c.setConnectTimeout(1000);
            c.connect();

            File file = new File(Environment.getExternalStorageDirectory() + PATH_DOWNLOAD);
            if (!file.exists()) {
                file.mkdirs();
            }

            this.apkFile = new File(file, arguments[1]);
            // An existing file with the same name is deleted, so the new download replaces it.
            if (this.apkFile.exists()) {
                this.apkFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(this.apkFile);
            InputStream is = null;
            try {
                // getContentLength is -1 when the server sends no length, and that value then
                // becomes the dialog maximum.
                activity.setMaxProgressDialog(c.getContentLength());

                is = c.getInputStream();

                byte[] buffer = new byte[BUFFER];
                int len = 0;
                int cont = 1;

                while ((len = is.read(buffer)) != -1) {
                    // Progress is reported as 1024 times the number of reads so far, before each
                    // buffer is written.
                    activity.setAmountProgressDialog(BUFFER * cont++);
                    fos.write(buffer, 0, len);
                }
            } finally {
                // released also when the download fails partway
                fos.close();
                if (is != null) {
                    is.close();
                }
                c.disconnect();
            }

            return "OK";

        } catch (Exception e) {
            Log.e("UpdateAPP", "Update error! ", e);
            return null;
        }
    }
}
