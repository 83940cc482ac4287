/*
 * Posts one JSON request per call to a configurable server URL and returns the reply parsed as a
 * JSON object. The imei, given at construction, and the taxista and password, set later, are held
 * here for commands to copy into each request. setUrlServidor must run before the first post,
 * because the client setup reads the URL to decide on TLS. Changing the URL drops the cached
 * client, so the next post builds one that matches the new scheme.
 */
package info.jalvorix.servigestion.smart.ws;

import android.text.Html;
import android.util.Log;

import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.CookieHandler;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnection implements ConstantesComunicaciones {

	/**
	 * 1000*1/2 evaluates left to right as 1000/2, so each base is 10500 ms. The client doubles the
	 * read base, which gives a 21010 ms connect timeout, a 21000 ms read timeout and a 10500 ms
	 * write timeout.
	 */
	private static final int READ_TIMEOUT = 1000*10  + 1000*1/2;
	private static final int WRITE_TIMEOUT = 1000*10  + 1000*1/2;	
	private static final String TAG = "HttpConnect";
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private String urlServidor = null;
	private OkHttpClient okHttpClient;
	
	private String imei;
	private String taxista;
	private String password;
	
	public HttpConnection(String imei) {
		this.imei = imei;
	}
	
	public String getImei() {
		return imei;
	}	
	
	public void setTaxista(String idTaxista) {
		this.taxista = idTaxista;
	}
	
	public String getTaxista() {
		return taxista;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getPassword() {
		return password;
	}
	
    /**
     * Returns null rather than throwing when the body does not begin with an opening brace, and
     * AbstractCommand records that as error 100. Network failures, and bodies that start with a
     * brace but are not valid JSON, still throw.
     */
    public Object post(JSONObject params) throws IOException, JSONException {
    	// los parametros llevan la contrasena, no se registran
    	Log.i(TAG, "Url " + getUrlServidor());
    	RequestBody body = RequestBody.create(JSON, params.toString());
    	Request request = new Request.Builder().url(getUrlServidor()).post(body).build();
		Response response = getOkHttpClient().newCall(request).execute();
		String responseBody = response.body().string();
		JSONObject data = null;

		if (responseBody.startsWith("{")) {
			// The body goes through Html.fromHtml first, so HTML markup and entities are turned
			// into plain text before parsing.
			data = new JSONObject(Html.fromHtml(responseBody).toString());
			Log.i(TAG, "Data " + data.toString());
		}
		else {
			Log.w(TAG, "Response erronea " + responseBody);
		}
		
		return data;
    }

    protected OkHttpClient getOkHttpClient() {
	    // The client is built lazily and cached. setUrlServidor resets it to null so that the TLS
	    // choice below always matches the current URL.
	    if (okHttpClient == null) {
	      okHttpClient = new OkHttpClient();
	      okHttpClient.setConnectTimeout(READ_TIMEOUT*2+10, TimeUnit.MILLISECONDS);
	      okHttpClient.setReadTimeout(READ_TIMEOUT*2, TimeUnit.MILLISECONDS);
	      okHttpClient.setWriteTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
	      
	      okHttpClient.setCookieHandler(CookieHandler.getDefault());

	      // At most one idle connection is kept, for 60000 ms, so posts within a minute of each
	      // other can reuse it.
	      int maxIdleConnections = 1;
	      long durationKeepAlive = 60*1000l;
	      ConnectionPool connPool = new ConnectionPool(maxIdleConnections, durationKeepAlive);
	      okHttpClient.setConnectionPool(connPool);
	      
	      // Only an https URL gets the custom socket factory and hostname check; http URLs keep
	      // the client defaults.
	      if (urlServidor.startsWith("https")) {
		      // acepta los certificados del servidor en que confía el sistema
		      try {
				  SSLContext sslContext = SSLContext.getInstance("TLS");
				  TrustManager[] trustManagers = new TrustManager[]{new SystemTrustManager()};
				  sslContext.init(null, trustManagers, null);

				  okHttpClient.setSslSocketFactory(sslContext.getSocketFactory());
				} catch (NoSuchAlgorithmException e) {
					Log.e("OkHttpClient", "NoSuchAlgorithmException", e);
				} catch (KeyManagementException e) {
					Log.e("OkHttpClient", "KeyManagementException", e);
				} catch (KeyStoreException e) {
					Log.e("OkHttpClient", "KeyStoreException", e);
				}
		      
		      // acepta solo el certificado que nombra al host
		      okHttpClient.setHostnameVerifier(new HostnameVerifier() {
		          @Override
		          public boolean verify(String s, SSLSession sslSession) {
		              return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
		          }
		      });
	      }
	    }
	    return okHttpClient;
	}

	/**
	 * Passes every check to the first trust manager of the default TrustManagerFactory, which is
	 * initialised with a null KeyStore. The device's installed certificate authorities therefore
	 * decide which server chains are accepted.
	 */
	class SystemTrustManager implements X509TrustManager {

	  // los certificados de confianza del sistema deciden
	  private final X509TrustManager sistema;

	  SystemTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
	      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	      factory.init((KeyStore) null);
	      sistema = (X509TrustManager) factory.getTrustManagers()[0];
	  }

	  @Override
	  public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
	      sistema.checkClientTrusted(x509Certificates, s);
	  }

	  @Override
	  public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
	      sistema.checkServerTrusted(x509Certificates, s);
	  }

	  @Override
	  public X509Certificate[] getAcceptedIssuers() {
	      return sistema.getAcceptedIssuers();
	  }
	}
	
	protected String getUrlServidor() {
		return urlServidor;
	}
	
	public void setUrlServidor(String urlServidor) {
		Log.i("HttpConnection", urlServidor);
		this.urlServidor = urlServidor;
		// Dropping the cached client makes the next post rebuild it for this URL's scheme.
		this.okHttpClient = null;
	}
}
