/*
 * Fetches a terrain elevation profile along a cross-section's map line from an HTTP web service,
 * re-authenticating and retrying once when the server rejects the token. Everything is static:
 * credentials load lazily from a licence file, a session token is held between calls, and
 * serviceCallStatus is overwritten by each call. getDTMProfile drives downloadDTMProfile and, on
 * INVALID_TOKEN, updateToken. getMessage, getMessageCode and hasMessage let callers read the
 * outcome of the latest call afterwards.
 */
package ogms.webservices;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;

public class GWSClient {	
	private static String licenceFileName="GWS.licence";
	private static String userName=null;
	private static String productKey=null;
	private static String gwsUrl="http://127.0.0.1:8080/GWS";
	private static String token=null;
	private static boolean groundhogWebServiceProfile=false;
	
	/**
	 * Built from the base URL when the class loads; setGwsUrl rebuilds it, so the two stay in
	 * step.
	 */
	private static String dtmUrl=getGwsUrl()+"/elevationquery?";
	public static String serviceCallStatus;
	
	public final static String ISSUED="ISSUED";
	public final static String DECLINED="DECLINED";
	public final static String MAXED_OUT="MAXED_OUT";
	public final static String UNABLE_TO_ISSUE="UNABLE_TO_ISSUE";
	public final static String NO_DATA="NO_DATA";
	public final static String INVALID_TOKEN="INVALID_TOKEN";
	public final static String NO_CREDENTIALS="NO_CREDENTIALS"; //GWS user credentials are erroneous or not provided in the configuration dialog
	
	/**
	 * Returns the profile vertices, or null with serviceCallStatus explaining why. Only an
	 * INVALID_TOKEN failure triggers a token refresh, and the download is retried at most once.
	 * When the refresh does not end in ISSUED, or the first failure has another cause, the status
	 * becomes NO_DATA.
	 */
	public static List<WZVertex> getDTMProfile(CrossSection cs, int maxNodes){
		System.out.println("Calling web service for DTM profile...");
		
		List<WZVertex> profileVertices=downloadDTMProfile(cs, maxNodes);
		if (profileVertices != null)
			return profileVertices;
		else if (INVALID_TOKEN.equalsIgnoreCase(serviceCallStatus)) {
			updateToken();
			// updateToken always leaves a non-null status, so this check cannot fail on null.
			if (serviceCallStatus.equalsIgnoreCase(ISSUED)) {
				return downloadDTMProfile(cs, maxNodes);
			}
		}
		
		serviceCallStatus=NO_DATA;
		return null;
		
		
	}
	
	/**
	 * Sends the map line's points as a flat comma list, for example points (1,2) and (3,4) become
	 * "1.0,2.0,3.0,4.0". Response codes from 500 up give UNABLE_TO_ISSUE, 401 gives INVALID_TOKEN,
	 * and any other code besides 200 gives NO_DATA.
	 */
	private static List<WZVertex> downloadDTMProfile(CrossSection cs, int maxNodes){
		//construct line feature
		StringBuffer sb=null;
		if (cs.getMapLine().getCoordinates()!=null && cs.getMapLine().getCoordinates().size()>0) {
			for (PointXY c: cs.getMapLine().getCoordinates()) {
				if (sb==null) sb=new StringBuffer();
				else sb.append(",");
				sb.append(c.getX()+","+c.getY());
			}
		}

		// A missing or empty coordinate list returns before any network call is made.
		if (sb == null) {
			serviceCallStatus=NO_DATA;
			return null;
		}

		StringBuffer response=null;
		HttpURLConnection con=null;
		try {
			System.out.println("calling url with username:"+getUserName()+" product key:"+(getProductKey()!=null?"****":null));
			URL url=new URL(dtmUrl+"max_profile_nodes="+maxNodes+"&query_points="+sb.toString()
			+"&customer_user_name="+getUserName()
			+"&token="+getToken());
			System.out.println("url:"+dtmUrl);
			con=(HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			int responseCode=con.getResponseCode();
			
			System.out.println("Response code:"+responseCode);
			if (responseCode>=500) {
				serviceCallStatus=UNABLE_TO_ISSUE;
				return null;
			}

			if (responseCode==401) {
				serviceCallStatus=INVALID_TOKEN;
				return null;
			}
			
			if (responseCode==200) {
				BufferedReader in = new BufferedReader(
				        new InputStreamReader(con.getInputStream()));
				response = new StringBuffer();
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();
			}
						
		} catch (IOException e) {
			e.printStackTrace();
			serviceCallStatus=UNABLE_TO_ISSUE;
			return null;
		} finally {
			// Runs on the early returns as well, so each opened connection is released.
			if (con != null)
				con.disconnect();
		}
		
		if (response != null) {
			String coordinates= response.toString();
			List<WZVertex> profileVertices =null;

			// An empty body gives a null list while the status is still cleared to null below.
			if (coordinates.length()>0) {
				String [] geometryValues = coordinates.split(",");
				double [] xyCoords= new double[geometryValues.length];
				for (int i=0;i <geometryValues.length;i++) {
					xyCoords[i]=Double.parseDouble(geometryValues[i]);
				}
				profileVertices= new ArrayList<WZVertex>();
				
				// Values are paired as (W,Z); for "0,10,5,12" this yields (0,10) and (5,12), and
				// for "0,10,5" the bound length-1 stops after i=0, dropping the odd value.
				for (int i=0;i<geometryValues.length-1;i+=2) {					
					WZVertex wz=new WZVertex(xyCoords[i], xyCoords[i+1]);
					profileVertices.add(wz);
				}	
			}
			
			//print out for testing
			if (profileVertices != null && profileVertices.size()>0) {
				System.out.println("Returning.....");
				for (WZVertex wz:profileVertices) {
					System.out.println("W:"+wz.getW()+" Z:"+wz.getZ());
				}
			}

			// A null status means success, so hasMessage reports false.
			serviceCallStatus=null;
			return profileVertices;
		} else {
			serviceCallStatus=NO_DATA;
			return null;
		}
	}
	
	/**
	 * Clears the token and status first, so any failure leaves no token behind. The username and
	 * product key are written to the request body. A 200 body of DECLINED or MAXED_OUT, in any
	 * case, becomes that status, and any other 200 body is stored whole as the new token.
	 */
	private static void updateToken(){
		System.out.println("Getting a new token....");
		token=null;
		serviceCallStatus=null;
		String urlString=getGwsUrl()+"/authenticate?"; //get token
		
		HttpURLConnection con=null;
		try{			
			URL url = new URL (urlString);
			System.out.println("url:"+url);

			con = (HttpURLConnection) url.openConnection();
			String urlParameters = "username="+getUserName()+"&prodkey="+getProductKey();
			
			con=(HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setDoOutput(true);
			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();
			
			int responseCode=con.getResponseCode();

			System.out.println("\nSending 'GET' request to URL : " + url);
			System.out.println("Parameters : username=" + getUserName() + "&prodkey=****");
			System.out.println("Response Code : " + responseCode);
			
			if (responseCode==200) {
				BufferedReader in = new BufferedReader(
				        new InputStreamReader(con.getInputStream()));
				StringBuffer response = new StringBuffer();
				String inputLine;
		
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();
				
				if (response != null) {							
					if (response.toString().equalsIgnoreCase(DECLINED)) {
						serviceCallStatus=DECLINED;
						setToken(null);
					} else if (response.toString().equalsIgnoreCase(MAXED_OUT)) {
						serviceCallStatus=MAXED_OUT;
						setToken(null);
					}else {
						serviceCallStatus=ISSUED;
						setToken(response.toString());
					}
				} 				
			} else {
				serviceCallStatus=UNABLE_TO_ISSUE;
				setToken(null);
			}

			System.out.println("Token status:"+serviceCallStatus);
			System.out.println("Token:"+(token!=null?"****":null));

		} catch (Exception ex) {
			System.out.println("Problem reading response from Ground Webservices:"+ex.getMessage());
			serviceCallStatus=UNABLE_TO_ISSUE;
		} finally {
			if (con != null) 
				con.disconnect();
		}
	}
	
	/**
	 * Replaces the licence file with a single "user,key" line. The in-memory values are updated
	 * even if the write fails.
	 */
	public static void saveGWSUserCredentials(String userName, String productKey) {
		File file = new File(SessionWorkspace.getHome().getLicensesDirectoryPath()+File.separator+licenceFileName);
		if (file.exists()) {
			file.delete();
		}
		try {
			FileWriter filew = new FileWriter(file);
			BufferedWriter buffw=new BufferedWriter(filew); 

			buffw.write(userName+","+productKey);
			buffw.flush();
			filew.flush();
			
			buffw.close();
			filew.close();
		} catch (IOException e) {
			System.err.println("Problem saving GWS user credentials");
			e.printStackTrace();
		}
		
		GWSClient.userName=userName;
		GWSClient.productKey=productKey;
	}
	
	
	/**
	 * Reads only the first line and splits it on commas. A line without a comma makes values[1]
	 * throw, which ends as NO_CREDENTIALS. A missing file leaves both values null and the status
	 * unchanged.
	 */
	private static void getGWSUserCredentials() {
		File credentialsfile = new File(SessionWorkspace.getHome().getGroundhogHomeConfigurationDirectory()+File.separator+SessionWorkspace.getHome().getLicensesDirectoryName()+File.separator+licenceFileName);
		if (credentialsfile.exists()) {
			try {
				FileReader filer = new FileReader(credentialsfile);
				BufferedReader buffr=new BufferedReader(filer); 
				
				String line=buffr.readLine();
				if (line != null) {
					String [] values =line.split(",");
					
					userName=values[0];
					productKey=values[1];
				
					buffr.close();
					filer.close();
				} else {
					buffr.close();
					filer.close();
				}
				
			} catch (Exception e) {
				serviceCallStatus = NO_CREDENTIALS;
			}
		}
		
	}
	

	/**
	 * Loads from the licence file lazily; while the key stays null, each call tries the file
	 * again.
	 */
	public static String getProductKey() {
		if (productKey == null )
			getGWSUserCredentials();
		return productKey;
	}
	
	public static String getGwsUrl() {
		return gwsUrl;
	}

	public static void setGwsUrl(String gwsUrl) {
		GWSClient.gwsUrl = gwsUrl;
		dtmUrl=gwsUrl+"/elevationquery?";
	}
	
	public static String getUserName() {
		if (userName == null )
			getGWSUserCredentials();
		return userName;
	}

	private static String getToken() {
		return token;
	}

	private static void setToken(String token) {
		GWSClient.token = token;
	}
	
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	public static boolean useGroundhogWebServiceProfile() {
		return groundhogWebServiceProfile;
	}

	public static void setGroundhogWebServiceProfile(boolean groundhogWebServiceProfile) {
		GWSClient.groundhogWebServiceProfile = groundhogWebServiceProfile;
	}
	
	/**
	 * Maps the last status to user-facing text. DECLINED and INVALID_TOKEN share one message,
	 * while success (null) and ISSUED give null.
	 */
	public static String getMessage() {
		if (serviceCallStatus == null)
			return null;
		
		if (serviceCallStatus.equalsIgnoreCase(DECLINED))
			return "Authentication problem";
		else if (serviceCallStatus.equalsIgnoreCase(MAXED_OUT))
			return "All licenses in use";
		else if (serviceCallStatus.equalsIgnoreCase(INVALID_TOKEN)) 
			return "Authentication problem";
		else if (serviceCallStatus.equalsIgnoreCase(UNABLE_TO_ISSUE))
			return "General webservice problem";
		else if (serviceCallStatus.equalsIgnoreCase(NO_DATA))
			return "No data available";
		else if (serviceCallStatus.equalsIgnoreCase(NO_CREDENTIALS))
			return "No credentials available";
		else
			return null;
	}
	
	public static String getMessageCode() {
		return serviceCallStatus;
	}
	
	/**
	 * True only when getMessage has text, so a status of ISSUED counts as no message.
	 */
	public static boolean hasMessage() {
		if (getMessage() == null)
			return false;
		else
			return true;
	}
		
	
	
}
