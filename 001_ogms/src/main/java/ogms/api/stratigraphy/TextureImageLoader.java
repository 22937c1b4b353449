/*
 * Builds a shared table of rock-code textures, either from a tab-separated index file or from
 * image files in a folder, and copies them into a sorted session list. buildImageList and
 * addOrnamentsToSession fill textureList, and addOrnamentsToSession then calls
 * addAllAvailableTexturesToSession, which passes each entry through addSessionTexture. There,
 * duplicates by rock code are dropped and the list is re-sorted. All state is static, so every
 * caller shares one table and one session list. retrieveFiles is a separate helper that lists the
 * plain files in a directory.
 */
package ogms.api.stratigraphy;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

public class TextureImageLoader {

	/**
	 * Replaced by a new list on each retrieveFiles call, and that same list is what the call
	 * returns.
	 */
	private static ArrayList<File> temp = null;
	private static String[] textureFilePaths;
	private static String[] textureStrings;
	private static Hashtable<String, BufferedImage> textures;
	private static ArrayList<BufferedImage> imageList = null;
	/**
	 * Keyed by rock code, so a later put with the same key replaces the earlier texture. Folder
	 * loading upper-cases keys, while the index file only trims them.
	 */
	private static Hashtable <String,RockCodeTexture> textureList = new Hashtable <String,RockCodeTexture> ();
	private static BufferedImage img = null;
	/**
	 * Kept sorted by rock code after every add, and it holds at most one texture per rock code,
	 * ignoring case.
	 */
	private static ArrayList <RockCodeTexture> sessionTextures = new ArrayList <RockCodeTexture> ();
	
	
	public static ArrayList<File> retrieveFiles(String rootDir) 
	{
		File f = new File(rootDir);
			
		temp = new ArrayList<File>();
		
		File[] currentFile = f.listFiles();
		// listFiles gives null when the path is not a directory or cannot be read; that case
		// returns an empty list.
		if (currentFile == null)
		{
			return temp;
		}
		
		for (int k = 0; k < currentFile.length; k++) 
		{
			// Subdirectories are skipped and never searched.
			if (!currentFile[k].isDirectory()) 
			{
				temp.add(currentFile[k]);
			}
		}
		return temp;
	} // end of retrieve files
	
	public static ArrayList<BufferedImage> getTextureImageList()
	{
		return imageList;
	}
	
	public static Hashtable<String,BufferedImage> getTextures()
	{
		return textures;
	}
	
	
	public static String[] getTextureFilePaths() 
	{
		return textureFilePaths;
	}

	
	public static String[] getTextureStrings()
	{
		return textureStrings;
	}

	public static Hashtable <String,RockCodeTexture> getTextureList()
	{
		return textureList;
	}

	public static void addAllAvailableTexturesToSession()
	{
		//Query the available image textures
		//Add them all to session textures (so they show up in the ornamentals palette)
		Enumeration <RockCodeTexture> e = textureList.elements();
		// Hashtable enumeration order is not fixed, but addSessionTexture re-sorts, so the order
		// of the session list does not depend on it.
		while(e.hasMoreElements())
		{
			RockCodeTexture rct = e.nextElement();
			addSessionTexture(rct);
		}
	}
	
	public static int addOrnamentsToSession(String folderPath)
	{
		if(folderPath == null)
		{
			return 0;
		}

		File folder = new File(folderPath);
		if (folder.isDirectory())
		{
			File [] files = folder.listFiles();
			if (files == null)
			{
				return 0;
			}
			for(File child: files)
			{
				if (child.isFile())
				{
					String fileName = child.getName();
					// Names with no dot have no extension and are skipped.
					if (fileName.lastIndexOf(".") < 0)
					{
						continue;
					}
					// For "Chalk.Top.png" the extension is ".png" and the stub is "Chalk.Top",
					// which gives the key "CHALK.TOP".
					String extension = fileName.substring(fileName.lastIndexOf("."));
					String stub = fileName.substring(0,fileName.lastIndexOf("."));
					if(extension.equalsIgnoreCase(".gif") ||
						extension.equalsIgnoreCase(".jpg") ||
						extension.equalsIgnoreCase(".jpeg") ||
						extension.equalsIgnoreCase(".png"))
					{
						String imagePath = folderPath + File.separator + fileName;
						RockCodeTexture texture = new RockCodeTexture(stub.toUpperCase(),imagePath);
						textureList.put(stub.toUpperCase(), texture);
					}
				}
			} // end of building image/texture list

			addAllAvailableTexturesToSession();//This has a secondary effect of making textures available to the ornamental palette
			// Every path through this method returns 0, whatever was loaded.
			return 0;
			
		} // end of dealing with Directories

		
		return 0;
	} // end of adding ornaments from a DIRECTORY
	
	public static void buildImageList(String filePath) 
	{
		if (filePath == null) return;
		FileReader filer;
		try 
		{
			filer = new FileReader(filePath);
			BufferedReader buffr = new BufferedReader(filer);
			try
			{

			String dataLine = "";
			while((dataLine = buffr.readLine()) != null)
			{
				if (dataLine.length() > 0) // ignore 0 length lines
				{
					String [] values = dataLine.split("\t");
					// Lines with fewer than five tab-separated fields are skipped. Field 0 is the
					// rock code, and field 4 is a file name placed under the relative folder
					// texture_library.
					if (values.length >= 5)
					{
						System.out.println("Adding texture info for " + values[0]);
						RockCodeTexture texture = new RockCodeTexture(values[0].trim(), "texture_library" + File.separator + values[4].trim());
						textureList.put(values[0].trim(),texture);
					}
				}
			}

			}
			finally
			{
				buffr.close();
				filer.close();
			}
		}
		catch (FileNotFoundException e) 
		{
			System.out.println("Image file not found: " + filePath);
		}
		catch (IOException e) 
		{
			System.out.println("IOException");
			e.printStackTrace();
		}
	}

	public static void addSessionTexture(RockCodeTexture texture)
	{
		// Textures whose rock code is already in the session (ignoring case) are skipped
		if(texture== null || texture.getTexture() == null) return;
		// A linear scan with a case-insensitive match, so "chalk" and "CHALK" count as the same
		// rock code.
		for(RockCodeTexture rct : sessionTextures)
		{	
			if (rct.getRockCode().equalsIgnoreCase(texture.getRockCode()))
			{
				return;
			}
		}
  	   	sessionTextures.add(texture); 

   	   	Comparator textureComparator = new Comparator <RockCodeTexture> ()
		{
			@Override
			public int compare(RockCodeTexture t1, RockCodeTexture t2)
			{
				String s1 = t1.getRockCode();
				String s2 = t2.getRockCode();
				// String.compareTo is case-sensitive, so upper-case letters sort before lower-case
				// ones; for example, "B" comes before "ab".
				return s1.compareTo(s2);
			}
		};
		
		Collections.sort(sessionTextures,textureComparator);// should sort the array into alphabetic order of rock code
												// regardless of the order in which it was received
	}

	public static ArrayList <RockCodeTexture> getSessionTextures() {
		return sessionTextures;
	}
}
