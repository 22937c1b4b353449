package uk.ac.draviren.squirrel.api.io.ags;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

/**
 * A simple class for downloading data from a webpage to a file.
 *
 */
public class AGSDownload {

	private String outFile;
	private List<Borehole> boreholes;
	private static final String nl = System.getProperty("line.separator");
	private StringBuffer urlAddress;
	private int bhCount;
	private boolean firstBorehole;
	private int fileNumber = -1;
    private static final int  BUFFER_SIZE = 4096;

	public AGSDownload(String out, List<Borehole> bhs) {
		outFile 	= out;
		boreholes 	= bhs;
		// Everything from the first "." in the file name is dropped, so "data.v2.ags"
		// becomes "data".
		int start = Math.max(outFile.lastIndexOf('/'), outFile.lastIndexOf(File.separatorChar)) + 1;
		int index = outFile.indexOf(".", start);
		if (index >= 0) {
			outFile = outFile.substring(0, index);
		}
	}

	public void downloadData(String url) {
		initialiseURL(url);
		for (Borehole bh : boreholes) {
			// Identifiers are batched 100 per request. The check runs before adding, so a full
			// batch is only sent when the next borehole arrives, and the loop end sends the rest.
			// For example, 250 boreholes give batches of 100, 100 and 50.
			if (bhCount == 100) {
				writeFile(urlAddress);
				initialiseURL(url);
			}
			bhCount++;
			
			
			if (!firstBorehole) {
				urlAddress.append(",");
			} else {
				firstBorehole = false;
			}
			urlAddress.append(bh.getIdentifier());
		}
		// An empty borehole list writes no file.
		if (bhCount > 0) {
			writeFile(urlAddress);
		}
	}

	private void initialiseURL(String url) {
		urlAddress = new StringBuffer();
		urlAddress.append(url);
		firstBorehole = true;
		bhCount = 0;
	}

	private void writeFile(StringBuffer urlAddress) {

		fileNumber++; // reset in constructor to -1, hence incr to 0 initially

		String newFile = outFile + ".ags"; // initially no _number, then with _number
		// The first batch goes to "out.ags" and later ones to "out_1.ags", "out_2.ags" and so on.
		if (fileNumber > 0) {
			newFile = outFile + "_" + fileNumber + ".ags";
		}
		
		// The suffix follows the last identifier, giving a URL ending "...,id1,id2.ags".
		urlAddress.append(".ags");

		BufferedReader in = null;
		BufferedWriter buffw = null;
		try {
			URL agsUrl = new URL(urlAddress.toString());
			InputStream definitionInputStream = agsUrl.openStream();
			in = new BufferedReader(new InputStreamReader(
					definitionInputStream));

			FileWriter filew = new FileWriter(newFile, false);
			buffw = new BufferedWriter(filew);
			
			
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				buffw.write(inputLine.toString());
				buffw.append(nl);

			}

			buffw.flush();
			buffw.close(); // also flushes and closes the filew

		} catch (Exception ex) {
			// Any failure is only printed, and the batch is skipped. Later batches are still
			// requested.
			System.out.println("There was a problem downloading the AGS data");
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
			try {
				if (buffw != null) {
					buffw.close();
				}
			} catch (IOException e) {
			}
		}
	}
	/**
	 * Method to download AGS files from the File download manager page
	 * @param downloadFolder..Folder for saving AGS files too
	 * @param downloadURL..Download URL for the AGS manager
	 * @param locaIds..List of LOCA_IDs for constructing the file download list
	 * @return the paths of the extracted AGS files
	 * @throws IOException
	 */
	public static List<String> download(String downloadFolder,
			String downloadURL, List<String> locaIds) throws IOException {
		List<String> downloadedFiles = new ArrayList<String>();
		// Returns an empty list without contacting the server when any argument is null or no ids
		// are given.
		if (downloadFolder == null || downloadURL == null || locaIds == null || locaIds.size() < 1) {
			return downloadedFiles;
		}
		// Check whether the folder exists if not then create
		File targetFolder = new File(downloadFolder);
		if (!targetFolder.exists()) {
			targetFolder.mkdirs();
		}
		// The random UUID keeps temporary zip names distinct when several downloads share a
		// folder.
		String downloadTarget = downloadFolder + File.separator + "AGS_TEMP"
				+ UUID.randomUUID().toString() + ".zip";
		URL obj = new URL(downloadURL);

		HttpURLConnection con = (HttpURLConnection) obj.openConnection();

		// add request header
		con.setRequestMethod("POST");
		con.setRequestProperty("User-Agent", "Groundhog Desktop");
		con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
		String urlParameters = "";
		boolean firstId = true;
		// Ids are joined with ";" and sent as the raw POST body, so ["A","B"] becomes "A;B".
		for (String id : locaIds) {
			if (!firstId) {
				urlParameters += ";";
			}
			urlParameters += id;
			firstId = false;
		}
		System.out.println("ID PARAM: " + urlParameters);

		// Send post request
		con.setDoOutput(true);
		DataOutputStream wr = new DataOutputStream(con.getOutputStream());
		wr.writeBytes(urlParameters);
		wr.flush();
		wr.close();

		con.getResponseCode();

		// The status code is not checked. For an error status HttpURLConnection throws IOException
		// here, and it propagates to the caller.
		InputStream in = con.getInputStream();
		try {
			// Copy & save
			FileOutputStream out = new FileOutputStream(downloadTarget);
			try {
				copy(in, out, 1024);
			} finally {
				out.close();
			}
			// Unzip the file.
			ZipInputStream zipIn = new ZipInputStream(new FileInputStream(
					downloadTarget));
			try {
				ZipEntry entry = zipIn.getNextEntry();
				// iterates over entries in the zip file
				while (entry != null) {
					String filePath = downloadFolder + File.separator + entry.getName();
					if (!entry.isDirectory()) {
						// if the entry is an AGS file within the download folder, extracts it
						if (entry.getName().toUpperCase().endsWith(".AGS")
								&& isInsideFolder(targetFolder, filePath)) {
							extractFile(zipIn, filePath);
							downloadedFiles.add(filePath);
						}
					}
					zipIn.closeEntry();
					entry = zipIn.getNextEntry();
				}
			} finally {
				zipIn.close();
			}
		} finally {
			// Delete the temp file
			new File(downloadTarget).delete();
			in.close();
		}

		return downloadedFiles;
	}

	private static boolean isInsideFolder(File folder, String filePath) throws IOException {
		String base = folder.getCanonicalPath();
		// The trailing separator stops "/data/dl" from matching a path under "/data/dl2".
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return new File(filePath).getCanonicalPath().startsWith(base);
	}

	private static void copy( InputStream input, OutputStream output, int bufferSize) throws IOException {
		byte[] buf = new byte[bufferSize];
		int n = input.read(buf);
		// read returns -1 only at end of stream. A zero-length read writes nothing and the loop
		// continues.
		while (n >= 0) {
			output.write(buf, 0, n);
			n = input.read(buf);
		}
		output.flush();
	}

	private static void extractFile(ZipInputStream zipIn, String filePath)
			throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(filePath));
		byte[] bytesIn = new byte[BUFFER_SIZE];
		int read = 0;
		while ((read = zipIn.read(bytesIn)) != -1) {
			bos.write(bytesIn, 0, read);
		}
		bos.close();
	}
}
