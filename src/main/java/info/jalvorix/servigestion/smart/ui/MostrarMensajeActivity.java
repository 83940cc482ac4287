/*
 * Shows the text from the "mensaje" extra and closes with RESULT_OK when the continue button is
 * pressed.
 */
package info.jalvorix.servigestion.smart.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import info.jalvorix.servigestion.smart.R;

public class MostrarMensajeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, as window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mostrar_mensaje);
		configureButtons();
		String mensaje = getIntent().getExtras().getString("mensaje");
		// Without a message the title keeps the layout's own text.
		if (mensaje!=null) {
			((TextView) findViewById(R.mostrar_mensaje.titulo)).setText(mensaje);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.mostrar_mensaje.continuar:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	protected void configureButtons() {
		findViewById(R.mostrar_mensaje.continuar).setOnClickListener(this);
	}
}
