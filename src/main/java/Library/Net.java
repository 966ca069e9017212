/*
 * Checks connectivity, sends HTTP POST and GET requests through Apache's DefaultHttpClient with an
 * optional proxy, and URL-encodes strings. Each request method clears the caller's StringBuilder
 * and builds a new client. It returns the body on status 200, or an empty string with the reason
 * written into the builder. The client is shut down in finally on every path. Because a 200 with
 * an empty body also returns "", a non-empty error builder, not an empty response, is the failure
 * signal.
 */
package Library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Net {
	public static boolean IsOnline(Context vlclsContext) {
		boolean lcbooResp = false;
		try {
			ConnectivityManager lcclsConnectivityManager = (ConnectivityManager) vlclsContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo lcclsNetInfo = lcclsConnectivityManager
					.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, and that counts as
			// offline, as does any exception.
			if (lcclsNetInfo != null && lcclsNetInfo.isConnected()) {
				lcbooResp = true;
			}
		} catch (Exception er) {
		}
		return lcbooResp;
	}
	
	public static String WebPost(String vlstrPage, List<NameValuePair> vllstNameValuePairs, StringBuilder rfstrError, String vlstrProxy) {
		//POST
		rfstrError.delete(0, rfstrError.length());
		String lcstrResponse = "";		
		DefaultHttpClient httpclient = null;
		try {
			//es la nueva instancia de HttpParams
			HttpParams httpParameters = new BasicHttpParams();
	 
			// Setear el tiempo de espera hasta que se establece la conexión
			HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
	 		 
			// Setear el tiempo de espera para recibir los datos (Socket)
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
	 		 
			// Both timeouts are 60,000 ms. WebGet builds its client without these parameters, so
			// they don't apply there.
			httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(vlstrPage);
				
			if (!vlstrProxy.equals("")) {				
				// The proxy string is split on "|" into four fields: host, port, user and
				// password, e.g. "host|8080|user|pass". An empty user skips credentials, and an
				// empty host skips the proxy route.
				String lcstrProxyHost = Strings.SYSSTRPARSE(vlstrProxy, "|", 1);
				int lcintProxyPort = Strings.SYSVALINT32(Strings.SYSSTRPARSE(vlstrProxy, "|", 2));
				String lcstrUser = Strings.SYSSTRPARSE(vlstrProxy, "|", 3);
				String lcstrPassWord = Strings.SYSSTRPARSE(vlstrProxy, "|", 4);
				
				if (!lcstrUser.equals("")){
					// The credentials are scoped to the proxy's host and port, so they are offered
					// only to that proxy.
					httpclient.getCredentialsProvider().setCredentials(new AuthScope(lcstrProxyHost, lcintProxyPort), new UsernamePasswordCredentials(lcstrUser, lcstrPassWord)); 
				}
				
				if (!lcstrProxyHost.equals("")){
					// The scheme is "https" only when the host text itself begins with "https".
					// Any other host uses "http".
					HttpHost lcclsProxy = new HttpHost(lcstrProxyHost, lcintProxyPort, lcstrProxyHost.indexOf("https") != 0 ? "http" : "https");
					httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, lcclsProxy);
				}
			}
			
			// Form fields are sent as application/x-www-form-urlencoded in UTF-8.
			httppost.setEntity(new UrlEncodedFormEntity(vllstNameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);	
				
			StatusLine statusLine = response.getStatusLine();
			
			if(statusLine.getStatusCode() == HttpStatus.SC_OK){	            
				lcstrResponse = Strings.InputStreamToString(response.getEntity().getContent());
	        }else{
	        	rfstrError.append(statusLine.getReasonPhrase());
	        	// Closing the body stream releases the connection. Here the error text is only the
	        	// reason phrase, e.g. "Not Found", where WebGet writes "404-Not Found".
	        	response.getEntity().getContent().close();
	        }
			
		} catch (Exception er) {
			lcstrResponse = "";
			rfstrError.append("Error " + er.toString());
		} finally {
			// This runs on success and on failure alike and frees the connections of this one-off
			// client.
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}

		return lcstrResponse;
	}

	
	public static String WebGet(String vlstrPage, StringBuilder rfstrError, String vlstrProxy){
		rfstrError.delete(0, rfstrError.length());
		String lcstrResponse = "";		
		DefaultHttpClient httpclient = null;
		try {
			httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(vlstrPage);
			
			if (!vlstrProxy.equals("")) {				
				String lcstrProxyHost = Strings.SYSSTRPARSE(vlstrProxy, "|", 1);
				int lcintProxyPort = Strings.SYSVALINT32(Strings.SYSSTRPARSE(vlstrProxy, "|", 2));
				String lcstrUser = Strings.SYSSTRPARSE(vlstrProxy, "|", 3);
				String lcstrPassWord = Strings.SYSSTRPARSE(vlstrProxy, "|", 4);
				
				if (!lcstrUser.equals("")){
					httpclient.getCredentialsProvider().setCredentials(new AuthScope(lcstrProxyHost, lcintProxyPort), new UsernamePasswordCredentials(lcstrUser, lcstrPassWord)); 
				}
				
				if (!lcstrProxyHost.equals("")){
					HttpHost lcclsProxy = new HttpHost(lcstrProxyHost, lcintProxyPort, lcstrProxyHost.indexOf("https") != 0 ? "http" : "https");
					httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, lcclsProxy);
				}
			}
				
			HttpResponse response = httpclient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			// Como puede ser error, comprobamos el codigo devuelto
	        if(statusLine.getStatusCode() == HttpStatus.SC_OK){	            
	            lcstrResponse = Strings.InputStreamToString(response.getEntity().getContent());
	        } else{
	        	// The status code is prefixed so that callers can tell codes with the same phrase
	        	// apart.
	        	rfstrError.append(statusLine.getStatusCode() + "-" + statusLine.getReasonPhrase());
	        	response.getEntity().getContent().close();
	        }
	       
		} catch (Exception er) {
		   rfstrError.append("Error " + er.toString());
		} finally {
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}
	    
	    return lcstrResponse;
	}
	
	public static String UrlEncoder(String vlstrUrl){
		String lcstrUrlEncoded = "";
		try {
			// Form-style encoding turns a space into "+" and "/" into "%2F". On an exception the
			// empty string is returned.
			lcstrUrlEncoded = URLEncoder.encode(vlstrUrl, "UTF-8");
		} catch (Exception er) { }
		return lcstrUrlEncoded;
	}
}
