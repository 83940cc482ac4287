/*
 * Callbacks UpdateApp uses on its host: setting and advancing a progress dialog, dismissing it,
 * showing messages, looking up strings, launching an intent and finishing.
 */
package info.jalvorix.servigestion.smart.util.update;

import android.content.Intent;

public interface UpdaterActivity {


    public String getString(int id);

    public void setAmountProgressDialog(int amount);

    public void dismissProgressDialog();

    public void mostrarMensaje(int id);

    public void mostrarMensaje(String message);

    public void startActivity(Intent intent);

    public void finish();

    public void setMaxProgressDialog(int contentLength);
}
