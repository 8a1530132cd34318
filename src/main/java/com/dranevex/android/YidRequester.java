/*
 * Gets a device identifier called yid from a remote service on a background thread and hands it
 * back through an Android Handler. Both entry points build the same signed form body from device
 * and app fields, encrypt it with CryptoUtil using symmetry as the key, POST it, and read yid from
 * a JSON reply. One path uses TLS with a trust store made from a single embedded certificate; the
 * other uses plain HTTP. Each call ends by posting one Message whose Bundle holds "yid", which is
 * empty when any step fails, so callers must handle an empty value.
 */
package com.dranevex.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class YidRequester {

	/**
	 * Returns at once and runs the network work on a new thread, so the result arrives on the
	 * handler's thread as a Message. The timestamp argument is sent as t but is left out of the
	 * signature.
	 */
	public static void requestYidHttps(String imei, String androidid, String mac, String manufacturer, String model, String timestamp,
			String key, String localip, String release, String mac_bluetooth, String version, String token, String symmetry, final Handler handler){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Stays empty unless a 200 reply carries a yid key, so the finally block reports
				// an empty string on every failure path.
				String yid = "";
				HttpsURLConnection urlConnection = null;
				try{
					if (ApiConfig.LOG_ENABLED) {
					}
					
					// PEM text of the one certificate placed in the trust store below;
					// CertificateFactory parses it directly, so its delimiters and line breaks
					// must stay as written.
					String CERT_STR = "-----BEGIN CERTIFICATE-----\n" +
							"MIIE7jCCA9agAwIBAgIQe/XaKp6/aNmKT3l5GZF8IDANBgkqhkiG9w0BAQsFADB+\n" +
							"MQswCQYDVQQGEwJVUzEdMBsGA1UEChMUU3ltYW50ZWMgQ29ycG9yYXRpb24xHzAd\n" +
							"BgNVBAsTFlN5bWFudGVjIFRydXN0IE5ldHdvcmsxLzAtBgNVBAMTJlN5bWFudGVj\n" +
							"IENsYXNzIDMgU2VjdXJlIFNlcnZlciBDQSAtIEc0MB4XDTE1MDEyMTAwMDAwMFoX\n" +
							"DTE4MDEyMDIzNTk1OVowfTELMAkGA1UEBhMCQ04xDzANBgNVBAgMBuWMl+S6rDEP\n" +
							"MA0GA1UEBwwG5YyX5LqsMTMwMQYDVQQKDCrmgZLor5rnp5HmioDlj5HlsZXvvIjl\n" +
							"jJfkuqzvvInmnInpmZDlhazlj7gxFzAVBgNVBAMMDioueWlyZW5kYWkuY29tMIIB\n" +
							"IjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnM49ULZNu0IFwEz5x0HGj5dr\n" +
							"oWFYN2ZXyvIlzx9AdhL5YKs5yo0WYBf0BJR0K1GpNXoL7aRCYN/75Ri0o2E+j06a\n" +
							"gVaxjyHqmtHKkYkDJNktu6tpz6RDhfNDT1SclI5zOJd4g+N1mIuns6R4EIfa4e/k\n" +
							"QVR/T2lf/6Y6j770/wf/IKZ+j6OHxjAksbBJtfpcev/bYKQjvkU6pJ3iJT3VBtj0\n" +
							"wGJN2DakPSBVCZ0GMC/DFNW0BzoxIaV7cewmkvKe/s6ZIWoRL19vEojqkJY7zCBC\n" +
							"aVyEif5CdIJopZ2iJHxu5iIJS7Ih8dmf8kBAwkxOxqHsLWq5LwppEgFLTR4h2QID\n" +
							"AQABo4IBZzCCAWMwGQYDVR0RBBIwEIIOKi55aXJlbmRhaS5jb20wCQYDVR0TBAIw\n" +
							"ADAOBgNVHQ8BAf8EBAMCBaAwKwYDVR0fBCQwIjAgoB6gHIYaaHR0cDovL3NzLnN5\n" +
							"bWNiLmNvbS9zcy5jcmwwZQYDVR0gBF4wXDBaBgpghkgBhvhFAQc2MEwwIwYIKwYB\n" +
							"BQUHAgEWF2h0dHBzOi8vZC5zeW1jYi5jb20vY3BzMCUGCCsGAQUFBwICMBkMF2h0\n" +
							"dHBzOi8vZC5zeW1jYi5jb20vcnBhMB0GA1UdJQQWMBQGCCsGAQUFBwMBBggrBgEF\n" +
							"BQcDAjAfBgNVHSMEGDAWgBRfYM9hkFXfhEMUimAqsvV69EMY7zBXBggrBgEFBQcB\n" +
							"AQRLMEkwHwYIKwYBBQUHMAGGE2h0dHA6Ly9zcy5zeW1jZC5jb20wJgYIKwYBBQUH\n" +
							"MAKGGmh0dHA6Ly9zcy5zeW1jYi5jb20vc3MuY3J0MA0GCSqGSIb3DQEBCwUAA4IB\n" +
							"AQCU4TGQcg5/4EIXiLJjdoZgcJyIq9AJ5schD33FV4p7XMeLW8gwSmu0PC9B3jE2\n" +
							"OwUf7u/R7SHn+jrGAZcuyVUxGG2d1CbbLSWU6D0CF65F4wuV+AgNstkjXQSZ4hOR\n" +
							"MBqVaBSDcDey2kbCbZTBuaijftct2kyfWjcREeuhiwZPgz6wLCgPbdlfa9WoBSeR\n" +
							"eDRv0Ivj1epyVjZ/yo4opCpenPuGkffIXYngveOoZPRMcgHiGK//7oWUJPOKRz0G\n" +
							"IcOhtQqPyV/z/Y5+cyUguqeIp7XzKKtEOolNCrVa1u3UydYnD6HVsJRydTfK9MM/\n" +
							"YLiBQMuaGLHviFucc/MBI4jN\n" +
							"-----END CERTIFICATE-----";
					
					InputStream caInputStream = null;
					Certificate ca;
					try {
						CertificateFactory cf = CertificateFactory.getInstance("X.509");
						caInputStream = new StringBufferInputStream(CERT_STR);
						InputStream is = caInputStream;
						try {
							ca = cf.generateCertificate(is);
							// These two lines log at info level whether or not
							// ApiConfig.LOG_ENABLED is set.
							Log.i("YidRequester", "ca=" + ((X509Certificate) ca).getSubjectDN());
							Log.i("YidRequester", "key=" + ((X509Certificate) ca).getPublicKey());
						} finally {
							is.close();
						}
			
						// Loading with null creates an empty keystore of the platform default
						// type, so it holds only the embedded certificate. The TrustManagerFactory
						// built from it then checks server chains against that certificate alone,
						// not the system trust store.
						KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
						keystore.load(null, null);
						keystore.setCertificateEntry("ca", ca);
				
						String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
						TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
						tmf.init(keystore);
			
						/*
						 * Create a TrustManager that trusts the CAs in our KeyStore
						 */
						SSLContext sslContext = SSLContext.getInstance("TLS", "AndroidOpenSSL");
						// Null key managers mean no client certificate is offered, and a null
						// SecureRandom uses the default source.
						sslContext.init(null, tmf.getTrustManagers(), null);
			
						/*
						 * Tell the URLConnection to use a SocketFactory from our SSLContext
						 */
						URL url = new URL("https://sdk.service.example/sdk/yid");
				        urlConnection = (HttpsURLConnection)url.openConnection();
				        // Must be set before getOutputStream opens the connection, or the default
				        // socket factory would be used instead.
				        urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
				        // Connect and read each give up after 5000 ms; a timeout throws and leaves
				        // yid empty.
				        urlConnection.setConnectTimeout(5000);
				        urlConnection.setReadTimeout(5000);
				        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
						urlConnection.setRequestProperty("Accept", "*/*");
						
						StringBuilder sb = new StringBuilder();
						Map<String, String> signMap = new HashMap<String, String>();
						signMap.put("imei", imei);
						signMap.put("androidid", androidid);
						signMap.put("mac", mac);
						signMap.put("manufacturer", manufacturer);
						signMap.put("model", model);
						signMap.put("appkey", key);
						signMap.put("localip", localip);
						signMap.put("release", release);
						signMap.put("mac_bluetooth", mac_bluetooth);
						signMap.put("version", version);
				        
				        // Sorting makes the signature input independent of HashMap order:
				        // androidid, appkey, imei, localip, mac, mac_bluetooth, manufacturer,
				        // model, release, version. The input is key, then each name followed by
				        // its value, then symmetry. With key K and symmetry S it reads
				        // KandroididA1appkeyK... and ends ...version2.0S. A null value is appended
				        // as the text null.
				        String[] keys = signMap.keySet().toArray(new String[]{});
				        Arrays.sort(keys);
				        sb.append(key);
				        for (String k : keys) {
				        	sb.append(k).append(signMap.get(k));
				        }
				        sb.append(symmetry);
				        // Keeps characters 8 through 23 of the digest string, 16 in all,
				        // upper-cased. A digest shorter than 24 characters throws, which ends the
				        // request with an empty yid.
				        String ssign = CryptoUtil.digest(sb.toString()).substring(8, 8+16).toUpperCase();
				        // tm is the send time in milliseconds, separate from the caller's t, and
				        // sign does not cover it.
				        String stimestamp = String.valueOf(System.currentTimeMillis());
				        // Values are joined without URL encoding, in a fixed order that differs
				        // from the signing order. The whole string is then encrypted with
				        // symmetry, so the receiver needs the same key before it can read any
				        // field.
				        String spost = "imei" + "=" + imei + "&"
				        		+ "androidid" + "=" +androidid + "&"
				        		+ "mac" + "=" + mac + "&"
				        		+ "manufacturer" + "=" + manufacturer + "&"
				        		+ "model" + "=" + model + "&"
				        		+ "t" + "=" + timestamp + "&"
					        	+ "appkey" + "=" + key + "&"
					        	+ "localip" + "=" + localip + "&"
					        	+ "release" + "=" + release + "&"
					        	+ "mac_bluetooth" + "=" + mac_bluetooth + "&"
					        	+ "version" + "=" + version + "&"
					        	+ "sign" + "=" + ssign + "&"
					        	+ "tm" + "=" + stimestamp;
				        byte[] spostbytes = CryptoUtil.encrypt(spost, symmetry);
				        
				        // Output must be enabled before getOutputStream is called; the method and
				        // headers must also be set before the body is written.
				        urlConnection.setDoOutput(true);
				        urlConnection.setRequestMethod("POST");
				        urlConnection.setRequestProperty("Content-Type",
				                "application/x-www-form-urlencoded");
				        urlConnection.setRequestProperty("charset", "utf-8");
				        urlConnection.setRequestProperty("Content-Encoding", "des");
				        urlConnection.setRequestProperty("Content-Length",
				                Integer.toString(spostbytes.length));
				        // Fixed-length streaming sends the encrypted body without buffering it, so
				        // exactly spostbytes.length bytes must be written next.
				        urlConnection.setFixedLengthStreamingMode(spostbytes.length);
				        urlConnection.setUseCaches(false);
				        
				        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
				        wr.write(spostbytes);
				        wr.close();
				        
				        // Sends the request if it has not gone yet and blocks until the status
				        // line arrives or the read timeout fires.
				        int status = urlConnection.getResponseCode();
				        switch(status){  
			            // Only a 200 reply is parsed. A single read takes up to 1024 bytes, which
			            // are decoded with the platform charset and parsed as a JSON object.
			            case 200:  
			            	byte[] buf1 = new byte[1024];  
			                int len = 0;  
			                InputStream inputStream1 = urlConnection.getInputStream();  
			                len = inputStream1.read(buf1);  
			                String result = new String(buf1, 0, len, Charset.defaultCharset());
			                JSONObject json = new JSONObject(result);
			                if(json.has("yid")){
			                	yid = json.getString("yid");
			                }  
			                break;  
			            // Any other status prints the code and up to 2048 bytes of the error body
			            // to standard output, and yid stays empty.
			            default:  
			            	System.out.println(status);
			                InputStream inputStream2 = urlConnection.getErrorStream();  
			                byte[] buf2 = new byte[2048];  
			                int len1 = inputStream2.read(buf2);  
			                String result2 = new String(buf2, 0, len1, Charset.defaultCharset());
			                System.out.println(result2);
			                break;  
			            }
					} catch (Exception e){
						// Every Exception from certificate setup, I/O, crypto or JSON ends up here
						// and is printed, so control still reaches the finally block.
						e.printStackTrace();
					}
				} catch(Error e){
					
				}  finally {
					// Runs on every path, including swallowed Errors. It releases the connection
					// if one was opened, then posts the result, so the caller always gets a
					// message.
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
					// The handler must read the value from getData() under the key yid; the what
					// field is left at its default.
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("yid", yid);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		};
		// Each call starts its own thread, and the method does not wait for it to finish.
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * Same request as requestYidHttps, built and signed the same way, but over plain HTTP with no
	 * certificate setup and without the User-Agent and Accept headers.
	 */
	public static void requestYidHttp(String imei, String androidid, String mac, String manufacturer, String model, String timestamp,
			String key, String localip, String release, String mac_bluetooth, String version, String token, String symmetry, final Handler handler){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String yid = "";
				HttpURLConnection urlConnection = null;
				try{
					URL url = new URL("http://10.106.201.4:8090/sdk/yid");
					urlConnection = (HttpURLConnection)url.openConnection();
					// The timeouts match the HTTPS path at 5000 ms each.
					urlConnection.setConnectTimeout(5000);
					urlConnection.setReadTimeout(5000);
					
					StringBuilder sb = new StringBuilder();
					Map<String, String> signMap = new HashMap<String, String>();
					signMap.put("imei", imei);
					signMap.put("androidid", androidid);
					signMap.put("mac", mac);
					signMap.put("manufacturer", manufacturer);
					signMap.put("model", model);
					signMap.put("appkey", key);
					signMap.put("localip", localip);
					signMap.put("release", release);
					signMap.put("mac_bluetooth", mac_bluetooth);
					signMap.put("version", version);
			        
			        String[] keys = signMap.keySet().toArray(new String[]{});
			        Arrays.sort(keys);
			        sb.append(key);
			        for (String k : keys) {
			        	sb.append(k).append(signMap.get(k));
			        }
			        sb.append(symmetry);
			        // Builds the same signature string as the HTTPS path, so a change to one
			        // signing rule has to be made in both methods to keep them consistent.
			        String s = CryptoUtil.digest(sb.toString());
			        String ssign = s.substring(8, 8+16).toUpperCase();
			        String stimestamp = String.valueOf(System.currentTimeMillis());
			        String spost = "imei" + "=" + imei + "&"
			        		+ "androidid" + "=" +androidid + "&"
			        		+ "mac" + "=" + mac + "&"
			        		+ "manufacturer" + "=" + manufacturer + "&"
			        		+ "model" + "=" + model + "&"
					        	+ "t" + "=" + timestamp + "&"
					        	+ "appkey" + "=" + key + "&"
					        	+ "localip" + "=" + localip + "&"
					        	+ "release" + "=" + release + "&"
					        	+ "mac_bluetooth" + "=" + mac_bluetooth + "&"
					        	+ "version" + "=" + version + "&"
					        	+ "sign" + "=" + ssign + "&"
					        	+ "tm" + "=" + stimestamp;
			        byte[] spostbytes = CryptoUtil.encrypt(spost, symmetry);
			        
					urlConnection.setDoOutput(true);
			        urlConnection.setRequestMethod("POST");
			        urlConnection.setRequestProperty("Content-Type",
			                "application/x-www-form-urlencoded");
			        urlConnection.setRequestProperty("charset", "utf-8");
			        urlConnection.setRequestProperty("Content-Encoding", "des");
			        urlConnection.setRequestProperty("Content-Length",
			                Integer.toString(spostbytes.length));
			        urlConnection.setFixedLengthStreamingMode(spostbytes.length);
			        urlConnection.setUseCaches(false);
			        
			        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
			        wr.write(spostbytes);
			        wr.close();
			        
			        // With no status check here, an error status of 400 or above makes
			        // getInputStream throw an IOException. That exception lands in the catch below
			        // and leaves yid empty.
			        InputStream inputStream = urlConnection.getInputStream();//获取数据
			        byte[] buf = new byte[1024];  
	                int len = 0;  
	                // A single read of up to 1024 bytes is decoded with the platform charset and
	                // parsed as JSON, the same as the HTTPS 200 branch.
	                len = inputStream.read(buf);  
	                String result = new String(buf, 0, len, Charset.defaultCharset());
	                JSONObject json = new JSONObject(result);
	                if(json.has("yid")){
	                	yid = json.getString("yid");
	                }  
				} catch(Exception e){
					e.printStackTrace();
				} catch(Error e){
					
				}  finally {
					// Same cleanup and reporting as the HTTPS path: the connection is released if
					// it exists, and a message with yid, possibly empty, is always posted.
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("yid", yid);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
}
