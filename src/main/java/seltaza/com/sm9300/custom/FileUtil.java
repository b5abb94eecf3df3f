package seltaza.com.sm9300.custom;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FileUtil {
    /**
     * Splits a file name at its last dot. The suffix keeps the dot: "a.b.txt" gives ["a.b",
     * ".txt"], and "readme" gives ["readme", ""].
     */
    public static String[] getFileInfo(File file){
        String name = file.getName();// get file name
        int index = name.lastIndexOf(".");// get file suffix index
        String fileName="";
        String fileSuffix="";
        if(index==-1){// if no suffix exist
            fileName=name;
        }else{
            fileName=name.substring(0, index);
            fileSuffix=name.substring(index, name.length());
        }
        String[] s = new String[2];
        s[0]=fileName;
        s[1]=fileSuffix;
        return s;
    }

    public static File createOrRenameFile( File file ){
        String[] fileInfo = getFileInfo(file);
        return createOrRenameFile(file,fileInfo[0],fileInfo[1]);
    }


    /**
     * Only the target's parent is used. The parent must be non-null. mkdir creates only one
     * level, so a missing grandparent leaves the parent uncreated.
     */
    public static File createOrRenameFile( File target , String fileName , String fileSuffix){
        File parent = target.getParentFile();// get parent directory

        if(!parent.exists()){
            parent.mkdir();
        }
        File file  = new File( parent , fileName + fileSuffix);
        // append a counter until the name is unused
        for (int i = 1; file.exists()&&i<Integer.MAX_VALUE; i++) {
            file = new File( parent , fileName + i + fileSuffix);
        }
        // create the file
        try {
            // A creation failure is only logged, and the path is still returned. Writing to it
            // later may then fail.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e( "FileUtil" , "create new file err");
        }

        return file;
    }

    /**
     * Deletes only the directory's direct entries, without recursing. Non-empty subdirectories
     * stay. A missing or unreadable directory does nothing.
     */
    public static void deleteFile(String filepath){
        File folder = new File(filepath);
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file:files){
            file.delete();
        }
    }
}
