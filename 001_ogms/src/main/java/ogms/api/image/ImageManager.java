/*
 * Keeps process-wide static state: a lazily created list of registered images, plus two logo
 * images held apart from that list. Images are found by a case-insensitive name match. removeAll
 * resets the list to null, so getImages can return null rather than an empty list.
 * updateCompanyLogo copies a chosen file into the workspace as CompanyLogo with its extension,
 * removes older companylogo.* files there, then reloads the logo through loadCompanyLogo.
 */
package ogms.api.image;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class ImageManager {
	/**
	 * Null until the first addImage; hasImages and getImageByName treat null the same as empty.
	 */
	private static List<GenericImage> images = null;
	private static GenericImage companyLogo;
	private static GenericImage agsLogo;
	
	public static void addImage(GenericImage image){
		if(images == null){
			images = new ArrayList<GenericImage>();
		}
		images.add(image);
	}
	
	public static void removeImage(GenericImage image){
		if(images == null || images.size() == 0){
			return;
		}
		images.remove(image);
	}
	
	public static List<GenericImage> getImages(){
		return images;
	}
	
	public static void removeAll(){
		images = null;
	}
	
	/**
	 * Returns the first match in insertion order, so with duplicate names the earlier entry wins;
	 * null when nothing matches.
	 */
	public static GenericImage getImageByName(String name){
		if(images != null){
			for(GenericImage gi: images){
				if(gi.getName().equalsIgnoreCase(name)){
					return gi;
				}
			}
			return null;
		}else{
			return null;
		}
	}
	
	public static boolean hasImages(){
		if(images == null || images.size() <=0){
			return false;
		}else{
			return true;
		}
	}
	
	public static void loadCompanyLogo(String logoPath){
		if(logoPath != null){
			// No pixels are read here; GenericImage loads the file lazily on its first
			// getBufferedImage call.
			GenericImage ge = new GenericImage(logoPath,null);
			companyLogo = ge;
		}
	}
	
	public static boolean hasCompanyLogo(){
		if(companyLogo != null){
			return true;
		}else{
			return false;
		}
	}
	
	public static GenericImage getCompanyLogo(){
		return companyLogo;
	}
	
	public static void updateCompanyLogo(String fileName, String workspacePath){
		System.out.println("Changing company lgog");
		if(fileName == null || workspacePath == null){
			return;
		}
		// An unrecognised extension leaves the bare name, e.g. logo.bmp is copied to a file called
		// CompanyLogo with no extension.
		String logoFileName = "CompanyLogo";
		if(fileName.toLowerCase().endsWith(".png")){
			logoFileName+=".png";
		}else if(fileName.toLowerCase().endsWith(".jpg")){
			logoFileName+=".jpg";
		}else if(fileName.toLowerCase().endsWith(".jpeg")){
			logoFileName+=".jpeg";
		}else if(fileName.toLowerCase().endsWith(".gif")){
			logoFileName+=".gif";
		}
		//delete any existing logo
		File workspace = new File(workspacePath);
		// Every other companylogo.* file in the workspace is deleted after the copy succeeds, so
		// only one extension remains; delete results are ignored.
		List<File> matches = new ArrayList<File>();
		// listFiles returns null when the workspace is not a readable directory, which leaves
		// matches empty.
		File[] files = workspace.listFiles();
		if(files != null){
			for(File f: files){
				if(f.getName().toLowerCase().startsWith("companylogo.")){
					matches.add(f);
				}
			}
		}
		String newLogoPath = workspacePath + File.separator + logoFileName;
		Path src = Paths.get(fileName);
		Path dest = Paths.get(newLogoPath);
		try{
			// REPLACE_EXISTING overwrites an earlier logo with the same extension; an IOException
			// skips both the deletions and the reload.
			Files.copy(src, dest, StandardCopyOption.REPLACE_EXISTING);
			for(File f: matches){
				// Matches were gathered before the copy, so the target file may be among them; it
				// is excluded by file identity, e.g. replacing CompanyLogo.png with a .jpg deletes
				// only the .png.
				if(!Files.isSameFile(f.toPath(), dest)){
					f.delete();
				}
			}
			System.out.println("Copy complete");
			ImageManager.loadCompanyLogo(newLogoPath);
			System.out.println("Image reloaded");
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public static GenericImage getAGSLogo(){
		return agsLogo;
	}
	
	public static void loadAGSLogo(String logoPath){
		if(logoPath != null){
			GenericImage ge = new GenericImage(logoPath,null);
			agsLogo = ge;
		}
	}
}
