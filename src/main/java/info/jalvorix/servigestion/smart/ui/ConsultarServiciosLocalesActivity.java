/*
 * Lists the services held in the application's service list, shows their count and total amount,
 * and lets the user open one to edit or delete it. Each load shows a progress dialog and starts
 * ConsultarServiciosTask, which adds up the amounts off the UI thread; its onPostExecute closes
 * the dialog, fills the totals label and attaches ConsultarServiciosAdapter and the item click
 * listener to the list. Tapping a row sends the service's fields as extras to
 * ModificarServicioActivity. onActivityResult then deletes or updates that service in a workspace
 * transaction and reloads. The adapter, the click handler and the result handler all index the
 * same getAplicacion().getServicios() list by position, so the position carried through the intent
 * points at the same service only if that list is unchanged in between.
 */
package info.jalvorix.servigestion.smart.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import info.jalvorix.servigestion.smart.R;
import info.jalvorix.servigestion.smart.SmartBarnataxiApplication;
import info.jalvorix.servigestion.smart.persist.Entity;
import info.jalvorix.servigestion.smart.persist.PersistenceException;
import info.jalvorix.servigestion.smart.persist.entity.Servicio;
import info.jalvorix.servigestion.smart.util.text.StringFormater;

import java.math.BigDecimal;
import java.util.Iterator;

public class ConsultarServiciosLocalesActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code passed to startActivityForResult when opening the edit screen, and matched
     * again in onActivityResult.
     */
    public static final int INTENT_MODIFICAR_SERVICIO = 0;

    /**
     * Extra key carrying the tapped row's position to the edit screen and back; onActivityResult
     * acts only on results that contain it.
     */
    public static final String POSICION_SERVICIO = "posicion";

    /**
     * Created by cargarServicios and closed by the task's onPostExecute, so the two share it
     * through this field.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consultar_servicios_locales);
        cargarServicios();
    }

    /**
     * Runs from onCreate and again after every edit result, so the totals and the adapter are
     * rebuilt from the current list each time.
     */
    private void cargarServicios() {
        // mostrar mensaje
        dialog = ProgressDialog.show(this, getString(R.string.app_name),
                getString(R.string.consultar_servidor), true, false);
        // A new task is built on every call because an AsyncTask instance can be executed only
        // once.
        new ConsultarServiciosTask().execute();
    }

    /**
     * Builds the BigDecimal from the double's decimal string rather than its exact binary value,
     * so half-up rounding sees the printed digits: round(2.675, 2) gives 2.68, while the exact
     * binary 2.67499999… would round to 2.67.
     */
    private static Double round(double number, int decimals) {
        return new BigDecimal(String.valueOf(number)).setScale(
                decimals,
                BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    //
    // IMPLEMENTACION DE INTERFAZ OnClickListener
    //
    @Override
    public void onClick(View v) {
    }

    //
    // IMPLEMENTACION DE INTERFAZ OnItemClickListener
    //
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The list position equals the index in the service list, because the adapter reads rows
        // straight from that list.
        Servicio servicio = (Servicio) getAplicacion().getServicios().get(position);
        Intent i = new Intent(this, ModificarServicioActivity.class);
        // onActivityResult reads the returned values back under these same key names, so any
        // renamed key must change in both places.
        i.putExtra("numeroDespacho", servicio.getNumeroDespacho());
        i.putExtra("numeroReserva", servicio.getNumeroReserva());
        i.putExtra("abonado", servicio.getAbonado());
        i.putExtra("nombre", servicio.getNombre());
        i.putExtra("cif", servicio.getCif());
        i.putExtra("historial", servicio.getHistorial());
        i.putExtra("importe", servicio.getImporte());
        i.putExtra("codigoAnulacion", servicio.getCodigoMotivoAnulacion());
        i.putExtra("descripcionAnulacion", servicio.getDescripcionMotivoAnulacion());
        // The position is the only link back to the service; the result handler uses it to fetch
        // the entity again.
        i.putExtra(POSICION_SERVICIO, position);
        startActivityForResult(i, INTENT_MODIFICAR_SERVICIO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // MODIFICAR SERVICIO
        case INTENT_MODIFICAR_SERVICIO:
            // A result without data or without the position extra leaves the list as it is and
            // skips the reload.
            if (data != null && data.getExtras() != null
                    && data.getExtras().containsKey(POSICION_SERVICIO)) {
                int position = data.getExtras().getInt(POSICION_SERVICIO);
                Servicio servicio = (Servicio) getAplicacion().getServicios().get(position);
                try {
                    SmartBarnataxiApplication.getWorkspace().beginTransaction();
                    // A cancelled result from the edit screen means delete, not leave unchanged.
                    if (resultCode == RESULT_CANCELED) {
                        // borrar servicio
                        SmartBarnataxiApplication.getWorkspace().delete("servicio", servicio);
                    } else {
                        // actualizar servicio.
                        servicio.setNumeroDespacho(data.getExtras().getString("numeroDespacho"));
                        servicio.setNumeroReserva(data.getExtras().getString("numeroReserva"));
                        // The stored service's cancellation code picks which fields are copied.
                        // With an empty code, the customer fields and amount come back. Otherwise
                        // only the cancellation code and description come back. Dispatch and
                        // reservation numbers are copied in both cases.
                        if (servicio.getCodigoMotivoAnulacion().length() == 0) {
                            servicio.setAbonado(data.getExtras().getString("abonado"));
                            servicio.setNombre(data.getExtras().getString("nombre"));
                            servicio.setCif(data.getExtras().getString("cif"));
                            servicio.setHistorial(data.getExtras().getString("historial"));
                            // Bundle.getDouble yields 0.0 when the key is missing, so a result
                            // without "importe" sets the amount to zero.
                            servicio.setImporte(data.getExtras().getDouble("importe"));
                        } else {
                            servicio.setCodigoMotivoAnulacion(data.getExtras().getString("codigoAnulacion"));
                            servicio.setDescripcionMotivoAnulacion(data.getExtras().getString("descripcionAnulacion"));
                        }
                        SmartBarnataxiApplication.getWorkspace().store("servicio", servicio);
                    }
                    // The delete or store is committed as one transaction; on PersistenceException
                    // the error message is shown and the transaction rolled back.
                    SmartBarnataxiApplication.getWorkspace().commit();
                } catch (PersistenceException e) {
                    mostrarMensaje(R.string.txt_error_gravar);
                    SmartBarnataxiApplication.getWorkspace().rollback();
                }
                // The reload runs after success and after failure, so the list always shows what
                // the workspace now holds.
                cargarServicios();
            }
            break;
        }
    }

    /**
     * Reads every count, item and row straight from the application's service list on each call
     * instead of keeping its own copy.
     */
    public class ConsultarServiciosAdapter extends BaseAdapter {
        Activity activity;

        public ConsultarServiciosAdapter(Activity activity) {
            this.activity = activity;
        }

        public int getCount() {
            return getAplicacion().getServicios().size();
        }

        public Object getItem(int position) {
            return getAplicacion().getServicios().get(position);
        }

        public long getItemId(int position) {
            // Row ids are plain positions, not persistent keys of the services.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            LayoutInflater inflater = activity.getLayoutInflater();

            ViewHolder holder;
            // Only a newly inflated row looks up its four TextViews, caching them in a ViewHolder
            // stored as the tag; a recycled row takes the holder from its tag.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.list_item_servicio, null);
                holder = new ViewHolder();
                holder.numeroServicio = (TextView) vi
                        .findViewById(R.id.numeroServicio);
                holder.fecha = (TextView) vi
                        .findViewById(R.id.fecha);
                holder.importe = (TextView) vi
                        .findViewById(R.id.importe);
                holder.anulacion = (TextView) vi
                        .findViewById(R.id.anulacion);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            Servicio servicio = (Servicio) getAplicacion().getServicios().get(position);
            // Shows the dispatch number when it is not empty, otherwise the reservation number.
            holder.numeroServicio.setText(servicio.getNumeroDespacho().length() > 0 ?
                    servicio.getNumeroDespacho() :
                    servicio.getNumeroReserva());
            holder.fecha.setText(StringFormater.format(servicio.getFecha(), "dd/MM/yyyy HH:mm"));
            holder.importe.setText(StringFormater.format(servicio.getImporte(), "##,###.##"));
            holder.anulacion.setText(servicio.getDescripcionMotivoAnulacion());
            // Both branches set every colour because a recycled row keeps the colours of its
            // previous use; a service with a cancellation description is drawn red, the rest
            // white.
            if (servicio.getDescripcionMotivoAnulacion() == null ||
                    servicio.getDescripcionMotivoAnulacion().length() == 0) {
                holder.numeroServicio.setTextColor(Color.WHITE);
                holder.fecha.setTextColor(Color.WHITE);
                holder.importe.setTextColor(Color.WHITE);
                holder.anulacion.setTextColor(Color.WHITE);
            } else {
                holder.numeroServicio.setTextColor(Color.RED);
                holder.fecha.setTextColor(Color.RED);
                holder.importe.setTextColor(Color.RED);
                holder.anulacion.setTextColor(Color.RED);
            }
            return vi;
        }

        private class ViewHolder {
            TextView numeroServicio;
            TextView fecha;
            TextView importe;
            TextView anulacion;
        }
    }

    private class ConsultarServiciosTask extends
            AsyncTask<Object, Object, Void> {

        /**
         * Running total. It is rounded to two decimals after each addition so binary error does
         * not build up: 0.1 + 0.2 is 0.30000000000000004, and round turns it into 0.3 before the
         * next amount is added.
         */
        double totalServicios = 0;

        @Override
        protected Void doInBackground(Object... params) {

            for (Iterator<Entity> iterator = getAplicacion().getServicios().iterator(); iterator.hasNext();) {
                Servicio servicio = (Servicio) iterator.next();
                totalServicios = round(totalServicios + servicio.getImporte(), 2);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing() || dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
            TextView totales = (TextView) findViewById(R.id.totales);
            totales.setVisibility(View.VISIBLE);
            // Fills the totals string with the number of services and the total formatted with the
            // "###,###.##" mask.
            totales.setText(getString(R.string.totales, getAplicacion().getServicios().size(), StringFormater.format(
                    totalServicios, "###,###.##")));

            ListView listServicios = (ListView) findViewById(R.id.listServicios);
            // The adapter and click listener are only attached here, so the list fills and accepts
            // taps after the total has been computed.
            listServicios.setAdapter(new ConsultarServiciosAdapter(
                    ConsultarServiciosLocalesActivity.this));
            listServicios.setOnItemClickListener(ConsultarServiciosLocalesActivity.this);
        }
    }

}
