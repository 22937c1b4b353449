/*
 * Manages an application home directory on disk. It derives fixed subfolder paths under the home's
 * configuration folder, seeds that folder from a "Factory Settings" folder in the working
 * directory, relocates a whole home, and converts an older workspace folder into the default
 * workspace. Every path getter builds on getGroundhogHomeConfigurationDirectory, which reads
 * homeDirectory, so changing the home redirects all later lookups. copyAllFiles is the shared
 * recursive worker behind moveHome, copyHome and the copy branch of convertWorkspace. Public
 * methods print I/O errors to standard output instead of throwing them, except moveHome, which
 * ignores them.
 */
package uk.ac.draviren.squirrel.api.session;

import java.awt.Component;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

public class GroundhogHome {

    private static final String WORKSPACE_DIRECTORY = "WORKSPACE";
    private static final String CONFIGURATION_DIRECTORY = "CONFIGURATION";
    private static final String PLUGINS_DIRECTORY = "PLUGINS";
    private static final String DICTIONARIES_DIRECTORY = "DICTIONARIES";
    private static final String ORNAMENTS_DIRECTORY = "ORNAMENTS";
    private static final String SAMPLE_DATA_DIRECTORY = "SAMPLE_DATA";
    private static final String DOCUMENTATION_DIRECTORY = "DOCUMENTATION";
    private static final String CACHE_DIRECTORY = "CACHE";
    private static final String LICENSES_DIRECTORY = "LICENSES";
    /**
     * Appended directly to the home path with the file separator, so all derived paths sit under
     * "<home>/Groundhog Home Configuration".
     */
    private static final String groundhogHomeConfigurationDirectoryExt = File.separator + "Groundhog Home Configuration";

    /**
     * Set true at the start of convertWorkspace and back to false just before it returns; exposed
     * through isConversionInProgres.
     */
    private boolean conversionInProgress;
    /**
     * Root of the home tree; moveHome replaces it before copying, so all derived paths follow the
     * new location from then on.
     */
    private String homeDirectory = null;
    
    /**
     * Stores the given directory as home and prints it with the plugins path; nothing is created
     * on disk here.
     */
    public GroundhogHome(String nestDirectory) {
        setHomeDirectory(nestDirectory);
        System.out.println(">>>>> Setting up nest in " + getHomeDirectory() + " <<<<<");        
        System.out.println(getPluginsDirectoryName() + " at " + getPluginsDirectoryPath());
    }
    
    public String getHomeDirectory() {
        return homeDirectory;
    }
    
    public String getGroundhogHomeConfigurationDirectory() {
        // Return the path of the directory used to store all configuration files
        String val = getHomeDirectory() + groundhogHomeConfigurationDirectoryExt;
        return val;
    }

    public void setHomeDirectory(String nestDirectory) {
        this.homeDirectory = nestDirectory;
    }
    
    /**
     * False when no home is set, and also when the directory does not exist, because File.canWrite
     * is false for a missing path.
     */
    public boolean isAccessible() {
        if (this.homeDirectory == null) {
            return false;
        }
        return new File(this.homeDirectory).canWrite();
    }

    /**
     * Example: home /data/nest gives /data/nest/Groundhog Home Configuration/CONFIGURATION; the
     * other path getters below follow the same pattern with their own folder names.
     */
    public String getConfigurationDirectoryPath() {
        if (null == getGroundhogHomeConfigurationDirectory())
            return null;
        return getGroundhogHomeConfigurationDirectory() + File.separator + getConfigurationDirectoryName();
    }
    
    public String getConfigurationDirectoryName() { return CONFIGURATION_DIRECTORY; }
    
    public String getPluginsDirectoryPath() {
        if (null == getGroundhogHomeConfigurationDirectory())
            return null;
        return getGroundhogHomeConfigurationDirectory() + File.separator + getPluginsDirectoryName();
    }

    public String getPluginsDirectoryName() { return PLUGINS_DIRECTORY; }

    public String getDictionariesDirectoryPath() {
        if (null == getGroundhogHomeConfigurationDirectory())
            return null;
        return getGroundhogHomeConfigurationDirectory() + File.separator + getDictionariesDirectoryName();
    }

    public String getDictionariesDirectoryName() { return DICTIONARIES_DIRECTORY; }

    public String getOrnamentsDirectoryPath() {
        if (null == getGroundhogHomeConfigurationDirectory())
            return null;
        return getGroundhogHomeConfigurationDirectory() + File.separator + getOrnamentsDirectoryName();
    }

    public String getOrnamentsDirectoryName() { return ORNAMENTS_DIRECTORY; }

    public String getSampleDataDirectoryPath() {
        if (null == getGroundhogHomeConfigurationDirectory())
            return null;
        return getGroundhogHomeConfigurationDirectory() + File.separator + getSampleDataDirectoryName();
    }

    public String getSampleDataDirectoryName() { return SAMPLE_DATA_DIRECTORY; }

    public String getDocumentationDirectoryPath() {
        if (null == getGroundhogHomeConfigurationDirectory())
            return null;
        return getGroundhogHomeConfigurationDirectory() + File.separator + getDocumentationDirectoryName();
    }

    public String getDocumentationDirectoryName() { return DOCUMENTATION_DIRECTORY; }

    public String getCacheDirectoryPath() {
        if (null == getGroundhogHomeConfigurationDirectory())
            return null;       
        return getGroundhogHomeConfigurationDirectory() + File.separator + getCacheDirectoryName();
    }
    
    public String getCacheDirectoryName() { return CACHE_DIRECTORY; }
    
    public String getLicensesDirectoryPath() {
        if (null == getGroundhogHomeConfigurationDirectory())
            return null;        
        return getGroundhogHomeConfigurationDirectory() + File.separator + getLicensesDirectoryName();
    }

    public String getLicensesDirectoryName() { return LICENSES_DIRECTORY; }
    
    /**
     * Nests one level deeper than the other getters, giving <config>/CACHE/DOWNLOADS.
     */
    public String getDownloadsDirectoryPath() {
        return getCacheDirectoryPath() + File.separator + "DOWNLOADS";
    }

    /**
     * This is the destination folder that convertWorkspace fills, <config>/WORKSPACE.
     */
    public String getDefaultWorkspaceDirectory() {
        if (null == getGroundhogHomeConfigurationDirectory())
            return null;        
        return getGroundhogHomeConfigurationDirectory() + File.separator + getDefaultWorkspaceDirectoryName();
    }

    public String getDefaultWorkspaceDirectoryName() { return WORKSPACE_DIRECTORY; }

    /**
     * Example result: <config>/WORKSPACE/GROUNDHOG_FILES.
     */
    public String getDefaultWorkspaceFileDirectory() {
        return getDefaultWorkspaceDirectory() + File.separator + "GROUNDHOG_FILES";
    }
    
    /**
     * Gathers names from fromFolder: every file ending in .godic, every file ending in
     * template.goml, and a fixed list of names. Each of those that exists is moved or copied into
     * the default workspace. With deleteCopiedFiles true, files are moved and a directory's direct
     * children are moved into a same-named folder; otherwise files and whole directories are
     * copied and the source is left intact. Returns a message listing what was transferred.
     */
    public String convertWorkspace(Component parentWindow, File fromFolder, Boolean deleteCopiedFiles, Boolean overwrittenWorkspace) {

        // The name is lowercased before the suffix test, so X.GODIC matches as well.
        FilenameFilter dictFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                String lowercaseName = name.toLowerCase();
                if(lowercaseName.endsWith(".godic")) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        
        // listFiles returns null when fromFolder is not a readable directory, hence the null check
        // before use.
        File[] dictFiles = fromFolder.listFiles(dictFilter);
        // A set, so a name matched by more than one rule is transferred only once.
        Set<String> copyFileNames = new HashSet<>();
        if (dictFiles != null && dictFiles.length > 0) {
            for (int i = 0; i < dictFiles.length; i++) {
                copyFileNames.add(dictFiles[i].getName());
            }
        } 
        
        // A plain suffix test, so "mytemplate.goml" matches as well as "template.goml".
        FilenameFilter templFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                String lowercaseName = name.toLowerCase();
                if(lowercaseName.endsWith("template.goml")) {
                    return true;
                } else {
                    return false;
                }
            } 
        };

        File[] templFiles = fromFolder.listFiles(templFilter);
        if (templFiles != null && templFiles.length > 0) {
            for (int i = 0; i < templFiles.length; i++) {
                copyFileNames.add(templFiles[i].getName());
            }
        }
        
        // These names are added whether or not they exist; the loop below skips any that are
        // missing.
        String[] filesToMove = {"BOUNDARY.shapes.goml", "LEGEND.txt", "LOCAL_GRID.txt",
            "PLACES.txt", "RESOURCES.txt", "ORNAMENTS"};
        for (int i = 0; i < filesToMove.length; i++) {
            copyFileNames.add(filesToMove[i]);
        } 
        
        conversionInProgress = true;
        StringBuffer messageString = new StringBuffer();
        messageString.append("The following files have been moved from " + fromFolder.getAbsolutePath() + "\nto " + this.getDefaultWorkspaceDirectory() + ":\n");
        for (String copyFileName : copyFileNames) {
            File oldFile = new File(fromFolder.getAbsolutePath() + File.separator + copyFileName);
            File newFile = new File(this.getDefaultWorkspaceDirectory()+ File.separator + copyFileName);
            try {
                if (oldFile.exists()) {
                    // Plain file in move mode: REPLACE_EXISTING overwrites a same-named file
                    // already in the workspace.
                    if (deleteCopiedFiles && !oldFile.isDirectory()) {
                        Files.move(oldFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        messageString.append("\n" + copyFileName);
                        System.out.println("Moving file " + oldFile.toPath() + " ---> " + newFile.toPath());                   
                    } else if (deleteCopiedFiles && oldFile.isDirectory()){
                        File dir = new File(this.getDefaultWorkspaceDirectory()+ File.separator + oldFile.getName());
                        if (!dir.exists()) {
                            Files.createDirectory(dir.toPath());
                            System.out.println("Creating new directory:" + dir.getCanonicalPath() + " " + dir.getName());
                        }
                        File[] files = oldFile.listFiles();
                        for(int i = 0; i < files.length ; i++) {
                            File newFileSubDir = new File(this.getDefaultWorkspaceDirectory()+ File.separator + copyFileName + File.separator + files[i].getName());
                            Files.move(files[i].toPath(), newFileSubDir.toPath(), StandardCopyOption.REPLACE_EXISTING);
                            messageString.append("\n" + files[i].getName());
                            System.out.println("Moving file " + files[i] + " ---> " + newFile.toPath());
                        }
                        oldFile.delete();
                    } else {
                        // Copy mode: directories go through copyAllFiles with deletion off, so
                        // nothing is removed from fromFolder.
                        if (oldFile.isDirectory()) {
                            copyAllFiles(oldFile, newFile, false);
                        } else {
                            Files.copy(oldFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                        messageString.append("\n" + copyFileName);
                        System.out.println("Copying file " + oldFile.toPath() + " ---> " + newFile.toPath());
                    }
                }
            } catch (IOException e) {
                System.out.println("Problem deleting file:" + oldFile.toString());
                e.printStackTrace();
            }
        }

        // try to delete the old MAP_TILE_CACHE folder that may still exist from a previous workspace
        File cache1Folder = new File(fromFolder.getAbsolutePath() + File.separator + "MAP_TILE_CACHE" + File.separator + "OS_Open_Carto_2");
        File cache2Folder = new File(fromFolder.getAbsolutePath() + File.separator + "MAP_TILE_CACHE");
        // deleteDirectory empties OS_Open_Carto_2 but keeps the folder, so the deleteIfExists
        // calls then remove it and its parent. The parent delete throws, and is caught below, if
        // other entries remain. A missing folder also counts as success.
        boolean success = deleteDirectory(cache1Folder);
        if (success) {
            try {
                Files.deleteIfExists(cache1Folder.toPath());
                Files.deleteIfExists(cache2Folder.toPath());
            } catch (IOException e) {
                System.out.println("Unable to delete MAP_TILE_CACHE folder");
                e.printStackTrace();
            }
        }

        // Runs only when files were moved and overwrittenWorkspace is false: whatever is still in
        // fromFolder goes to <workspace>/ARCHIVE and the old folder is then removed.
        if (!overwrittenWorkspace && deleteCopiedFiles) {
            // put remaining files in an archive directory and delete original workspace folder  
            File[] leftoverFiles = fromFolder.listFiles();
            if (leftoverFiles != null && leftoverFiles.length > 0) {
                try {
                    // If ARCHIVE cannot be created the error is printed, and the per-entry moves
                    // below are still attempted, each failing on its own.
                    File archDir = new File(this.getDefaultWorkspaceDirectory(), "ARCHIVE");
                    if (!archDir.exists()) {
                        Files.createDirectory(archDir.toPath());
                    }                 
                } catch (IOException e1) {
                    System.out.println("Unable to create ARCHIVE directory in Groundhog nest");
                    e1.printStackTrace();
                }
                for (int i=0; i<leftoverFiles.length; i++) {
                    try {
                        Files.move(Paths.get(leftoverFiles[i].getAbsolutePath()), 
                                   Paths.get(this.getDefaultWorkspaceDirectory() + File.separator + "ARCHIVE" + File.separator + leftoverFiles[i].getName()), StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException e) {
                        System.out.println("Unable to archive:" + leftoverFiles[i]);
                        e.printStackTrace();
                    }
                }
                messageString.append("\n\nSome files have also been moved to the " + this.getDefaultWorkspaceDirectory() + "\\ARCHIVE folder");
                messageString.append("\n\nYou will need to restart this application in order to use the converted Workspace");
            }
            try {
                Files.deleteIfExists(fromFolder.toPath()); // folder will only be deleted if empty
            } catch (IOException e) {
                System.out.println("Unable to delete old workspace folder");
                e.printStackTrace();
            }
        } 
        
        conversionInProgress = false;
        return messageString.toString();
    }
    
    public boolean isConversionInProgres() {
    	return conversionInProgress;
    }
    
    /**
     * Recursively deletes the contents of dir but not dir itself, stopping at the first entry that
     * cannot be deleted and returning false. A path that is not a directory, including one that
     * does not exist, returns true without deleting anything.
     */
    public static boolean deleteDirectory(File dir) {
        System.out.println("trying to delete:" + dir.getName());
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (int i = 0; i < children.length; i++) {
                System.out.println("processing:" + children[i].getName());
                boolean success = false;
                if (children[i].isDirectory()) { 
                    // A subfolder is emptied first because File.delete cannot remove a non-empty
                    // folder.
                    success = deleteDirectory(children[i]) && children[i].delete();
                } else {
                    success = children[i].delete();
                }
                if (!success) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }
    
    /**
     * Points this object at "to", then transfers each known subfolder of "from", then everything
     * else in it. If "from" is null, empty, missing or not a directory, ./Factory Settings is used
     * as the source instead. With deleteFromFiles true, files are renamed rather than copied and
     * emptied source folders are removed.
     */
    public void moveHome(File from, File to, boolean deleteFromFiles){
        if(from == null|| from.getAbsolutePath()==null||from.getAbsolutePath().equals("")|| !from.exists() || !from.isDirectory()){
            from = new File(".", "Factory Settings");
        }
        // The home is switched before any copying, so it changes even if every transfer below
        // fails.
        setHomeDirectory(to.getAbsolutePath());
        if(!to.exists() || !to.isDirectory()){
            to.mkdirs();
        }
        try {
            copyAllFiles(new File(from.getAbsolutePath()+File.separator + CONFIGURATION_DIRECTORY), 
                         new File(to.getAbsolutePath() + File.separator + CONFIGURATION_DIRECTORY), deleteFromFiles);
            copyAllFiles(new File(from.getAbsolutePath()+File.separator + DICTIONARIES_DIRECTORY), 
                         new File(to.getAbsolutePath() + File.separator + DICTIONARIES_DIRECTORY), deleteFromFiles);
            copyAllFiles(new File(from.getAbsolutePath()+File.separator + DOCUMENTATION_DIRECTORY), 
                         new File(to.getAbsolutePath() + File.separator + DOCUMENTATION_DIRECTORY), deleteFromFiles);
            copyAllFiles(new File(from.getAbsolutePath()+File.separator + LICENSES_DIRECTORY), 
                         new File(to.getAbsolutePath() + File.separator + LICENSES_DIRECTORY), deleteFromFiles);
            copyAllFiles(new File(from.getAbsolutePath()+File.separator + ORNAMENTS_DIRECTORY), 
                         new File(to.getAbsolutePath() + File.separator + ORNAMENTS_DIRECTORY), deleteFromFiles);
            // PLUGINS is the only folder checked first. For the others, copyAllFiles still creates
            // an empty target when the source is missing.
            if(new File(from.getAbsolutePath()+File.separator + PLUGINS_DIRECTORY).exists()) {
                copyAllFiles(new File(from.getAbsolutePath()+File.separator + PLUGINS_DIRECTORY), 
                             new File(to.getAbsolutePath() + File.separator + PLUGINS_DIRECTORY), deleteFromFiles);
            }
            copyAllFiles(new File(from.getAbsolutePath()+File.separator + SAMPLE_DATA_DIRECTORY), 
                         new File(to.getAbsolutePath() + File.separator + SAMPLE_DATA_DIRECTORY), deleteFromFiles);
            copyAllFiles(new File(from.getAbsolutePath()+File.separator + WORKSPACE_DIRECTORY), 
                         new File(to.getAbsolutePath() + File.separator + WORKSPACE_DIRECTORY), deleteFromFiles);
            // The final pass over "from" itself picks up top-level files and any unlisted folders.
            // In copy mode it copies the listed folders a second time, with the same result
            // because of REPLACE_EXISTING.
            copyAllFiles(new File(from.getAbsolutePath()), new File(to.getAbsolutePath()), deleteFromFiles);
        } catch(Exception e) {
            // failures are ignored; whatever was not moved stays in place
        }
        // File.delete removes "from" only if it is empty by this point.
        if(deleteFromFiles){
            from.delete();
        }
    }
    
    /**
     * Recursively mirrors fromDirectory into toDirectory, creating the target even when the source
     * is missing. In move mode each file is renamed into place and each source folder deleted
     * afterwards; a file whose rename fails stays behind, and so does its folder, since only empty
     * folders can be deleted. Otherwise each file is copied, overwriting any existing one.
     */
    private void copyAllFiles(File fromDirectory, File toDirectory, boolean deleteFromFiles) throws IOException {
        if(!toDirectory.exists() || !toDirectory.isDirectory()){
            toDirectory.mkdirs();
        }
        if(fromDirectory.exists()){
            for(File f: fromDirectory.listFiles()){
                if(f.isDirectory()){
                    copyAllFiles(new File(fromDirectory.getAbsolutePath() + File.separator + f.getName()), 
                                 new File(toDirectory.getAbsolutePath() + File.separator + f.getName()), deleteFromFiles);
                }else{
                    File newFile = new File(toDirectory.getAbsolutePath() + File.separator + f.getName());
                    if(deleteFromFiles){
                        f.renameTo(newFile);
                    }else{
                        if(!newFile.exists()){
                            newFile.createNewFile();
                        }
                        Files.copy(f.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            if(deleteFromFiles){
                fromDirectory.delete();
            }
        }
    }
    
    /**
     * copyAllFiles runs with deletion on, so the home tree is moved into "to" and its source
     * folders are removed as they empty; homeDirectory itself is not updated.
     */
    public void copyHome(File to){
        try {
            copyAllFiles(new File(getHomeDirectory()), to, true);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Built from the home root, not the configuration folder: <home>/LICENSES/prof.licence,
     * whereas getLicensesDirectoryPath gives <home>/Groundhog Home Configuration/LICENSES.
     */
    public String getLicenceFilePath(){
        return this.getHomeDirectory() + File.separator + getLicensesDirectoryName() + File.separator + "prof.licence";
        
    }

    /**
     * Ensures the configuration folder exists, then fills in each file from ./Factory Settings
     * that it lacks and keeps the files already present. Without Factory Settings, only the folder
     * is created.
     */
    public void validateHomeDirectory(){
        File facSettings = new File(".", "Factory Settings");
        File homeConfig = new File(getGroundhogHomeConfigurationDirectory());
        if(!homeConfig.exists() || !homeConfig.isDirectory()){
            homeConfig.mkdirs();
        }
        if(facSettings.exists()){
            try {
                validateDirectory(facSettings, homeConfig);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Walks "check" recursively and copies each file missing at the matching relative path under
     * isIn.
     */
    private void validateDirectory(File check, File isIn) throws IOException{
        for(File f : check.listFiles()){
            if(f.isDirectory()){
                validateDirectory(new File(check.getAbsolutePath()+ File.separator+ f.getName()), 
                                  new File(isIn.getAbsolutePath()+ File.separator+ f.getName()));
            }else{
                File newFile = new File(isIn.getAbsolutePath()+ File.separator+ f.getName());
                if(!newFile.exists()){
                    // mkdirs creates the parent folders but also an empty folder at the file's own
                    // path; the copy with REPLACE_EXISTING then replaces that empty folder with
                    // the file.
                    newFile.mkdirs();
                    Files.copy(f.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }    
}
