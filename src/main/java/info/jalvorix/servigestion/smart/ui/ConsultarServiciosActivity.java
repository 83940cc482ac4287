/*
 * Asks the central for the services in a date range and lists them with their count and total
 * amount. Two Calendar fields hold the range, which defaults to the whole current day. The date
 * buttons open a picker, and selectedDate records which end is being edited so that onDateSet
 * moves the right Calendar and snaps it to the start or end of the day. The query button runs
 * ConsultarServiciosTask. The task sends both dates, and on success keeps the returned list in
 * servicios. On the UI thread it then sums the amounts and binds the list to
 * ConsultarServiciosAdapter, which draws cancelled services in red.
 */
package info.jalvorix.servigestion.smart.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import info.jalvorix.servigestion.smart.R;
import info.jalvorix.servigestion.smart.persist.entity.Servicio;
import info.jalvorix.servigestion.smart.util.text.StringFormater;
import info.jalvorix.servigestion.smart.ws.json.ConsultarServiciosCommand;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class ConsultarServiciosActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

	private ProgressDialog dialog;
	private List<Servicio> servicios;

	/**
	 * Both ends are changed in place by onDateSet and read by the task only when it runs, so the
	 * dates shown on the buttons are the ones sent.
	 */
	private Calendar from, to;
	/**
	 * 0 means the start date and 1 means the end date. It is set just before each picker opens,
	 * and onDateSet reads it to decide which Calendar to change.
	 */
	private int selectedDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		defaultDates();
		setContentView(R.layout.consultar_servicios);
		configureButtons();
		configureText();
	}

	/**
	 * Fechas por defecto: el día actual, desde las 0:00:00 hasta las 23:59:59
	 */
	private void defaultDates() {
		from = Calendar.getInstance();
		from.setTimeInMillis(System.currentTimeMillis());
		// Example: at 14:30 on any day, from becomes 00:00:00 and to becomes 23:59:59 of that same
		// day.
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);

		to = Calendar.getInstance();
		to.setTimeInMillis(System.currentTimeMillis());
		to.set(Calendar.HOUR_OF_DAY, 23);
		to.set(Calendar.MINUTE, 59);
		to.set(Calendar.SECOND, 59);

		Log.i("CS - from", StringFormater.format(from.getTime(), "dd/MM/yyyy HH:mm:ss"));
		Log.i("CS - to", StringFormater.format(to.getTime(), "dd/MM/yyyy HH:mm:ss"));
	}

	/**
	 * Configurar los botones de fecha
	 */
	private void configureText() {
		((Button) findViewById(R.id.btnFechaInicial)).setText(StringFormater.format(from.getTime(), "dd/MM/yyyy"));
		((Button) findViewById(R.id.btnFechaFinal)).setText(StringFormater.format(to.getTime(), "dd/MM/yyyy"));
	}

	/**
	 * Configurar botones y eventos
	 */
	private void configureButtons() {
		findViewById(R.id.btnFechaInicial).setOnTouchListener(mDelayHideTouchListener);
		findViewById(R.id.btnFechaFinal).setOnTouchListener(mDelayHideTouchListener);
		findViewById(R.id.btnConsultarServicio).setOnTouchListener(mDelayHideTouchListener);
		findViewById(R.id.btnSalir).setOnTouchListener(mDelayHideTouchListener);

		findViewById(R.id.btnFechaInicial).setOnClickListener(this);
		findViewById(R.id.btnFechaFinal).setOnClickListener(this);
		findViewById(R.id.btnConsultarServicio).setOnClickListener(this);
		findViewById(R.id.btnSalir).setOnClickListener(this);
	}

	/**
	 * Controlar los eventes de pusación de botones
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSalir:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.btnFechaInicial:
			selectedDate = 0;
			// The picker opens on the current start date. Calendar.MONTH is zero-based, which
			// matches DatePickerDialog's month argument, so no offset is needed.
			new DatePickerDialog(this, this, from.get(Calendar.YEAR), from.get(Calendar.MONTH),
					from.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.btnFechaFinal:
			selectedDate = 1;
			new DatePickerDialog(this, this, to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.btnConsultarServicio:

			dialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.consultar_servidor), true, false);
			new ConsultarServiciosTask().execute();

			break;
		default:
		}
	}

	/**
	 * Cambiar la fecha de consulta de servicios
	 */
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Only the date fields come from the picker. The time is reset so the range covers whole
		// days, for example start 00:00:00 and end 23:59:59.
		if (selectedDate == 0) {
			from.set(Calendar.YEAR, year);
			from.set(Calendar.MONTH, monthOfYear);
			from.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			from.set(Calendar.HOUR_OF_DAY, 0);
			from.set(Calendar.MINUTE, 0);
			from.set(Calendar.SECOND, 0);
		} else if (selectedDate == 1) {
			to.set(Calendar.YEAR, year);
			to.set(Calendar.MONTH, monthOfYear);
			to.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			to.set(Calendar.HOUR_OF_DAY, 23);
			to.set(Calendar.MINUTE, 59);
			to.set(Calendar.SECOND, 59);
		}
		// Refreshes both button labels so they always show the range that the next query will
		// send.
		configureText();
	}

	/**
	 * Adaptador para mostrar los datos
	 */
	public class ConsultarServiciosAdapter extends BaseAdapter {

		Activity activity;
		public List<Servicio> servicios;

		public ConsultarServiciosAdapter(Activity activity, List<Servicio> servicios) {
			this.activity = activity;
			this.servicios = servicios;
		}

		@Override
		public int getCount() {
			return servicios.size();
		}

		@Override
		public Object getItem(int position) {
			return servicios.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = activity.getLayoutInflater();
			ViewHolder holder;

			// Rows are recycled: new rows are inflated and their four views cached in a ViewHolder
			// tag, and reused rows read that tag instead of looking the views up again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_servicio, null);

				holder = new ViewHolder();
				holder.numeroServicio = (TextView) convertView.findViewById(R.id.numeroServicio);
				holder.fecha = (TextView) convertView.findViewById(R.id.fecha);
				holder.importe = (TextView) convertView.findViewById(R.id.importe);
				holder.anulacion = (TextView) convertView.findViewById(R.id.anulacion);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Servicio servicio = servicios.get(position);
			holder.numeroServicio.setText(servicio.getNumeroDespacho());
			holder.fecha.setText(StringFormater.format(servicio.getFecha(), "dd/MM/yyyy HH:mm"));
			holder.importe.setText(StringFormater.format(servicio.getImporte(), "##,###.##"));
			holder.anulacion.setText(servicio.getDescripcionMotivoAnulacion());

			// Si está anulado cambiar el color
			if (servicio.getDescripcionMotivoAnulacion().length() == 0) {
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

			return convertView;
		}

		private class ViewHolder {
			TextView numeroServicio;
			TextView fecha;
			TextView importe;
			TextView anulacion;
		}
	}

	/**
	 * Goes through String.valueOf so that BigDecimal starts from the printed decimal form. For
	 * example, round(2.675, 2) gives 2.68, while new BigDecimal(2.675) would start from 2.67499…
	 * and give 2.67.
	 */
	private static Double round(double d, int decimal) {
		return new BigDecimal(String.valueOf(d)).setScale(decimal, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private class ConsultarServiciosTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// The range is captured as Date values when the task starts; later picker changes
			// affect only the next query.
			ConsultarServiciosCommand command = new ConsultarServiciosCommand(from.getTime(), to.getTime());
			command.process(getAplicacion().getConnection());
			// servicios is replaced only on success; on failure onPostExecute clears the list and
			// totals already shown and reports the error.
			if (command.isOk()) {
				servicios = command.getServicios();
			}

			return command.isOk();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog.isShowing() || dialog != null)
				try {
					dialog.dismiss();
				} catch (Exception e) {}

			if (result) {
				double totalServicios = 0;
				Iterator<Servicio> iterator = servicios.iterator();
				while (iterator.hasNext()) {
					Servicio servicio = iterator.next();
					// The running total is rounded to two decimals after each addition, so 0.1 +
					// 0.2 is kept as 0.3 rather than 0.30000000000000004.
					totalServicios = round(servicio.getImporte() + totalServicios, 2);
				}

				// Mostrar totales
				TextView totales = (TextView) findViewById(R.id.totales);
				totales.setVisibility(View.VISIBLE);
				// The totals string takes the service count and the total formatted with grouping
				// and up to two decimals.
				totales.setText(getString(R.string.totales, servicios.size(), StringFormater.format(totalServicios, "###,###.##")));

				// Mostrar los servicios
				ListView listServicios = (ListView) findViewById(R.id.listServicios);
				listServicios.setAdapter(new ConsultarServiciosAdapter(ConsultarServiciosActivity.this, servicios));

			} else {
				// On failure the totals line is hidden and the list emptied, so no totals from an
				// earlier query remain on screen beside the error message.
				findViewById(R.id.totales).setVisibility(View.GONE);
				((ListView) findViewById(R.id.listServicios)).setAdapter(null);
				mostrarMensaje(R.string.error_comunicaciones);
			}

		}

	}

}
