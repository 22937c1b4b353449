package com.solmerix.core.borehole;

import com.solmerix.core.ui.appstart.AppConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

/**
 * Images sit beside the data file and are named LOCATIONID.index.LOCATIONID.ext, with the index in
 * the second dot-separated part.
 */
public final class BoreholeImages
{
  public static String lineTerminator = "";

  /**
   * in the case where the selected borehole has an image associated with it (where it is named "locationId.png/jpeg") 
   * then we don't need to copy it for the user - we just need to rename it using the numbering system that is developing
   * @param borehole the borehole being imported
   * @return true if an image was found for the borehole
   */
  public final static boolean renameImageForBorehole(Borehole borehole)
  {
    if (borehole == null) {
      return false;
    }
    
    // first determine the name of the selected item
    File selectedFile = AppConfig.getDataFile();
    if (selectedFile == null || !selectedFile.exists()) {
      return false;
    }
    
    // the image would need to be present in the same directory as the data file
    File locationFolder = selectedFile.getParentFile();
    if (locationFolder == null || !locationFolder.isDirectory()) {
      return false;
    }
    
    File[] children = locationFolder.listFiles();
    
    File imageFile = null;
    // look through the folder for the first jpeg or png file that matches the location Id of the borehole
    for (File child : children) {
      String name = child.getName().toUpperCase();
      if (!name.endsWith(".PNG") && !name.endsWith(".JPG") && !name.endsWith("JPEG")) {
        continue;
      }
      // get the first part of the name (before the .)
      String baseName = name.substring(0, name.lastIndexOf("."));
      if (baseName.equalsIgnoreCase(borehole.getLocationID().toUpperCase())) {
        imageFile = child;
        break;
      }
    }
    // if the image file is still null then there was no image to be imported
    if (imageFile == null) {
      return false;
    }
    
    
    // find the next index number to use
    int index = nextImageIndex(borehole);
    
    // construct the name locationId.index.locationId.extension
    String newFileName = imageFile.getParent() + File.separator + 
                         borehole.getLocationID() + "." +
                         index + "." + 
                         borehole.getLocationID() +
                         imageFile.getName().substring(imageFile.getName().lastIndexOf("."), imageFile.getName().length());
    
    
    Path source = Paths.get(imageFile.getPath());
    Path target = Paths.get(newFileName);
    
    // move the file to its new name
    try {
      java.nio.file.Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
    
    return true;
  }
  
  /***
   * Work out the next appropriate index for the specified borehole
   * @param borehole the borehole to find the next image index for
   * @return the appropriate index for an image for the specified borehole
   */
  public final static int nextImageIndex(Borehole borehole)
  {
    
    List imageList = listImages(borehole);
    if (imageList == null || imageList.isEmpty()) {
      return 1;
    } else {
      int index = 0;
      for (Iterator i = imageList.iterator(); i.hasNext();) {
        File image = (File)i.next();
        index = Math.max(index, imageIndex(image));
      }
      return index + 1;
    }
  }
  
  
  /**
   * get the base name of the image file name
   * @param name the name of the file to get the base name from
   * @return the base name of the image file name
   */
  protected final static String baseName(String name)
  {
    if (name != null && name.length() > 0 && name.contains(".")) {
      
      String retVal = name.substring(0, name.lastIndexOf("."));
      
      // now the name may contain a number at the end - if so then it needs to be stripped out too
      String[] split = name.split(".");
      if (split != null && split.length > 2 && split[1].equalsIgnoreCase(".")) {
        int digit = -1;
        try {
          digit = Integer.valueOf(split[2]);
        } catch (NumberFormatException nfe) {
          nfe.printStackTrace();
        }
        if (digit != -1) {
          retVal = split[0] + split[1] + split[2];
        }
      }
      
      return retVal; 
    }
    return "";
  }
  
  /***
   * list the images for a borehole
   * @param borehole the borehole to list images for
   * @return a list of image files of the specified borehole
   */
  public final static List listImages(Borehole borehole)
  {
    File selectedFile = AppConfig.getDataFile();
    if (selectedFile == null || !selectedFile.exists()) {
      return null;
    }
    
    // the image would need to be present in the same directory as the data file
    File locationFolder = selectedFile.getParentFile();
    if (locationFolder == null || !locationFolder.isDirectory()) {
      return null;
    }
    
    
    List ret = new ArrayList();
    
    File[] children = locationFolder.listFiles();
    
    // look through the folder for the jpeg or png files that match the location Id of the borehole
    for (File child : children) {
      String name = child.getName().toUpperCase();
      
      if ((name.endsWith(".PNG") || name.endsWith(".JPG") || name.endsWith("JPEG")) &&
          name.substring(0, name.indexOf(".")).equalsIgnoreCase(borehole.getLocationID()) &&
          name.lastIndexOf(".") != name.indexOf(".")) {
        ret.add(child);
      }
    }
    
    // This is text order, so BH1.10... sorts before BH1.2.... The shift methods work from
    // imageIndex rather than list position.
    Collections.sort(ret, new ImageNameComparator());
    
    return ret;
  }
  
  /***
   * take the specified image and shift it earlier in the index list - (lower)
   * @param image the image to be moved earlier
   * @param borehole the borehole that the image is associated with
   */
  public final static void shiftImageEarlier(File image, Borehole borehole)
  {
    if (image == null) {
      return;
    }
    
    // need to find the corresponding image one down from this on the list
    List imageList = BoreholeImages.listImages(borehole);
    if (imageList == null || imageList.size() < 2) {
      return;
    }
    int index = imageIndex(image);
    if (index == -1) {
      return;
    }
    
    // is this image the first in the list?
    int bottomIndex;
    List firstList = listImages(borehole);
    if (firstList == null || firstList.isEmpty()) {
      bottomIndex = 1;
    } else {
      bottomIndex = Integer.MAX_VALUE;
      for (Iterator i = firstList.iterator(); i.hasNext();) {
        File other = (File)i.next();
        bottomIndex = Math.min(bottomIndex, imageIndex(other));
      }
    }
    if (index == bottomIndex) {
      // nowhere to move it to
      return;
    }
    
    // work out the next lower index
    int otherIndex;
    List lowerList = listImages(borehole);
    if (lowerList != null && !lowerList.isEmpty()) {
      int lowerIndex = -1;
      for (Iterator i = lowerList.iterator(); i.hasNext();) {
        File temp = (File)i.next();
        int tempIndex = imageIndex(temp);
        if (tempIndex < index) {
          lowerIndex = Math.max(lowerIndex, tempIndex);
        }
      }
      // can't find any other index - would assume that the other index is one less than the current one
      otherIndex = lowerIndex == -1 ? index - 1 : lowerIndex;
    } else {
      otherIndex = index + 1;
    }
    
    // find the image that has the index specified
    try {
      swapImages(image, borehole, index, otherIndex);
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }
  
  /***
   * Swap an image using a temporary file
   * @param imageFile image file to swap
   * @param borehole the borehole that the images are associated with
   * @param oldIndex the index to swap
   * @param newIndex the index of the image to swap with
   */
  private static void swapImages(File imageFile, Borehole borehole, int oldIndex, int newIndex) throws IOException
  {
    List imageList = BoreholeImages.listImages(borehole);
    if (imageList == null || imageList.size() < 2) {
      return;
    }
    
    
    File otherImage = null;
    int otherIndex = -1;
    for (Iterator i = imageList.iterator(); i.hasNext();) {
      File temp = (File)i.next();
      int index = imageIndex(temp);
      if (index == newIndex) {
        otherImage = temp;
        otherIndex = index;
        break;
      }
    }
    
    // did we find the corresponding image?
    if (otherImage == null) {
      return;
    }
    
    // strip out the image index and replace with the new value
    String temporaryName = imageFile.getName();
    temporaryName = withIndex(temporaryName, otherIndex);
    String newName = otherImage.getName();
    newName = withIndex(newName, oldIndex);
    
    Path source = Paths.get(imageFile.getPath());
    Path target = Paths.get(imageFile.getParent() + temporaryName);
    
    java.nio.file.Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
    
    Path source1 = Paths.get(otherImage.getPath());
    Path target1 = Paths.get(imageFile.getParent() + File.separator + newName);
    try {
      java.nio.file.Files.move(source1, target1, StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException ioe) {
      java.nio.file.Files.move(target, source, StandardCopyOption.REPLACE_EXISTING);
      throw ioe;
    }
    
    Path source2 = Paths.get(target.toString());
    Path target2 = Paths.get(imageFile.getParent() + File.separator + temporaryName);
    try {
      java.nio.file.Files.move(source2, target2, StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException ioe) {
      java.nio.file.Files.move(target1, source1, StandardCopyOption.REPLACE_EXISTING);
      java.nio.file.Files.move(target, source, StandardCopyOption.REPLACE_EXISTING);
      throw ioe;
    }
  }
  
  /***
   * Rename a file name to include an index
   * @param fileName the base file name
   * @param index the index to put in place of the second part of the name
   * @return the file name with the index replaced
   */
  private static String withIndex(String fileName, int index)
  {
    // Replaces only the second dot-separated part, for example BH1.2.BH1.png with 5 gives
    // BH1.5.BH1.png. A name without a dot is returned unchanged.
    String[] parts = fileName.split("\\.");
    String temporaryName = "";
    boolean firstDone = false;
    for (int i = 0; i < parts.length; i++) {
      String name = parts[i];
      if (firstDone) {
        temporaryName+=".";
      }
      firstDone = true;
      if (i == 1) {
        temporaryName += index;
      } else {
        temporaryName += name;
      }
      
    }
    
    return temporaryName;
  }
  
  /**
   * take the specified image and shift it later in the index list - (higher)
   * @param image the image to be moved later
   * @param borehole the borehole that the image is associated with
   */
  public final static void shiftImageLater(File image, Borehole borehole)
  {
    if (image == null) {
      return;
    }
    
    // need to find the corresponding image one up from this on the list
    List imageList = BoreholeImages.listImages(borehole);
    if (imageList == null || imageList.size() < 2) {
      return;
    }
    int index = imageIndex(image);
    if (index == -1) {
      return;
    }
    
    // is this image the last in the list?
    int topIndex;
    List lastList = listImages(borehole);
    if (lastList == null || lastList.isEmpty()) {
      topIndex = 1;
    } else {
      topIndex = -1;
      for (Iterator i = lastList.iterator(); i.hasNext();) {
        File other = (File)i.next();
        topIndex = Math.max(topIndex, imageIndex(other));
      }
    }
    if (index == topIndex) {
      // nowhere to move it to
      return;
    }
    
    // work out the next higher index
    int otherIndex;
    List higherList = listImages(borehole);
    if (higherList != null && !higherList.isEmpty()) {
      int higherIndex = Integer.MAX_VALUE;
      for (Iterator i = higherList.iterator(); i.hasNext();) {
        File temp = (File)i.next();
        int tempIndex = imageIndex(temp);
        if (tempIndex > index) {
          higherIndex = Math.min(higherIndex, tempIndex);
        }
      }
      // can't find any other index - would assume that the other index is 1 above
      otherIndex = higherIndex == Integer.MAX_VALUE ? index + 1 : higherIndex;
    } else {
      otherIndex = index + 1;
    }
    
    // find the image that has the index specified
    try {
      swapImages(image, borehole, index, otherIndex);
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }
  
  /**
   * Needs at least three dot-separated parts with an integer second part. BH1.2.png gives 2, while
   * BH1.png and BH1.x.png give -1.
   */
  private static int imageIndex(File image)
  {
    if (image == null) {
      return -1;
    }
    
    String name = image.getName();
    
    String[] split = name.split("\\.");
    if (split == null || split.length <= 2) {
      return -1;
    }
    
    try {
      return Integer.valueOf(split[1]);
    } catch (NumberFormatException nfe) {
      nfe.printStackTrace();
      return -1;
    }
  }
}
