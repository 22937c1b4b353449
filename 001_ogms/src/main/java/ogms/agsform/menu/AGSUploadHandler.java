/*
 * Sends form data to an HTTP endpoint and reads back the reply. Each public method first stores
 * the server string as a URL through setURL, and the upload methods also store the map through
 * setData, before opening an HttpURLConnection on that URL. uploadToServer posts the map as a JSON
 * object, passes the userAccessToken entry as a submissionAccessToken header, and parses the reply
 * into a JSONObject. uploadTest posts the same JSON but only prints the reply, and
 * getFormFromServer sends a GET and prints the body. The url and data fields are instance state
 * that every call overwrites, so concurrent calls on one instance would replace each other's URL
 * and map.
 */
package ogms.agsform.menu;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AGSUploadHandler {
	
	private Map<String, String> data;
	private URL url;
	
	/**
	 * Lines are joined without separators, so line breaks in the body are lost in the printed
	 * text. Any IOException is caught and printed, including the one getInputStream throws for
	 * status 400 and above.
	 */
	public void getFormFromServer(String server) {
		setURL(server);
		try {
			URLConnection connection = getURL().openConnection();
			HttpURLConnection http = (HttpURLConnection)connection;
			System.out.println("Connection made");
			http.setRequestMethod("GET");
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/json");
			
			// Asking for the response code sends the request. The code is only printed and is not
			// checked before the body is read.
			int responseCode = http.getResponseCode();
			System.out.println("Response Code: " + responseCode);
			
			BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();
			
			try {
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
			} finally {
				in.close();
			}
			System.out.println(response.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the parsed reply, or null when any IOException occurs, such as a failed connection,
	 * a failed write or an error status. A reply that is not a JSON object raises JSONException to
	 * the caller.
	 */
	public JSONObject uploadToServer(String server, Map<String, String> data) throws JSONException {
		setData(data);
		String token = getData().get("userAccessToken");
		setURL(server);
		System.out.println ("URL = " + getURL());
		try{

			URLConnection connection = getURL().openConnection();
			HttpURLConnection http = (HttpURLConnection) connection;

			// The header value is taken straight from the map, so a map without userAccessToken
			// sends a null value. The printed text masks the token.
			String auth = data.get("userAccessToken");
			System.out.println("Auth = " + (auth == null ? "null" : "****"));
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			http.setRequestProperty("submissionAccessToken", auth);
			http.setDoOutput(true);
			http.setDoInput(true);

			// Getting the output stream starts the request, so the method and headers must be set
			// before this line.
			OutputStream outStream = connection.getOutputStream();
			System.out.println("Data string after connection: " + data.toString());
			// The body is the map written as a JSON object, encoded as UTF-8.
			outStream.write(new JSONObject(data).toString().getBytes("UTF-8"));
			System.out.println("data written to outStream");
			outStream.close();
			System.out.println("OutStream closed");
			InputStream in = new BufferedInputStream(connection.getInputStream());
			try {
				System.out.println("InputStream: " + in.toString());
				// Read the whole response body before parsing it as JSON
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				StringBuilder jsonStringBuilder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					jsonStringBuilder.append(line);
				}
				// The whole body must form one JSON object. For example, an empty reply makes this
				// constructor throw JSONException.
				JSONObject json = new JSONObject(jsonStringBuilder.toString());
				System.out.println("Json object created");
				return json;
			} finally {
				in.close();
				System.out.println("InputStream closed");
			}
		}
		catch(IOException e){
			// Every I/O failure ends in the same null return, so callers cannot tell a network
			// error from an error status.
			e.printStackTrace();
			System.out.println("Outside try");
			return null;
		}

	}
	
	/**
	 * Unlike uploadToServer, this sends an Accept header and no token header, lets IOException
	 * reach the caller, and trims each reply line before joining.
	 */
	public void uploadTest(String server, Map<String, String> data) throws IOException {
		setData(data);
		String token = getData().get("userAccessToken");
		System.out.println("Token = " + (token == null ? "null" : "****"));
		setURL(server);
		System.out.println("URL= " + getURL());
		HttpURLConnection httpCon = (HttpURLConnection) getURL().openConnection();
		httpCon.setRequestMethod("POST");
	    httpCon.setRequestProperty("Content-Type", "application/json; UTF-8;");
	    httpCon.setRequestProperty("Accept", "application/json");
	    httpCon.setDoOutput(true);

	    JSONObject json = new JSONObject(getData());
	    String jsonString = json.toString();
	    System.out.println("JSON = " + json);
        try(OutputStream os = httpCon.getOutputStream()) {
            byte[] input = jsonString.getBytes("UTF-8");
            os.write(input, 0, input.length);           
        }

        try(BufferedReader br = new BufferedReader(
                new InputStreamReader(httpCon.getInputStream(), "UTF-8"))) {
            StringBuilder response = new StringBuilder();
            String responseLine = null;
            while ((responseLine = br.readLine()) != null) {
                response.append(responseLine.trim());
            }
            System.out.println(response.toString());
        }

		
	}
	
	private void setData(Map<String, String> data) {
		this.data = data;
	}
	
	private Map<String, String> getData() {
		return data;
	}
	
	/**
	 * On a malformed string the stack trace is printed and url keeps its earlier value, which is
	 * null on first use.
	 */
	private void setURL(String input) {
		try {
			url = new URL(input);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	private URL getURL() {
		return this.url;
	}
	
}
