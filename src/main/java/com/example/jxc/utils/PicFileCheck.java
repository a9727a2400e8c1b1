/*
 * Resolves image file names inside a folder. A name is first cleaned of path and wildcard
 * characters, then taken as is when it already has a picture extension and exists, or else
 * completed by searching the folder for the name plus one of the PicType extensions. Extension
 * checks ignore case and include the leading dot.
 */
package com.example.jxc.utils;

import java.io.File;

public class PicFileCheck {



    private static final String[] PicType = new String[]{ ".jpg", ".bmp", ".pcx", ".tiff",".gif",".jpeg",".png",".wmf",".emf" };






    /**
     * Trims, then deletes each of \ / : * ? ' < > |, so "  a/b:c.jpg " becomes "abc.jpg"; null or
     * empty input comes back unchanged.
     */
    public static String solveFileName(String namestr)
    {
        if((namestr == null) || (namestr.length() == 0)){
            return namestr;
        }
        String str = namestr.trim();
        str=str.replace("\\","");
        str=str.replace("/","");
        str=str.replace(":","");
        str=str.replace("*","");
        str=str.replace("?","");
        str=str.replace("'","");
        str=str.replace("<","");
        str=str.replace(">","");
        str=str.replace("|","");
        return str;
    }
    /**
     * 获取图片完整文件名
     */

    public static String GetFullPicName(String pathstr, String namestr)
    {
        String name = solveFileName(namestr.trim());
        String path = pathstr.trim();
        if ((name.length() <= 0) || (path.length() <= 0))
            return "";
        if (isNormalPicFile(name) && IsFileExists(path, name))
            return name;
        // With the dot added, "item01" matches "item01.PNG" but not "item012.png";
        // substring(name.length() - 1) starts at that dot, giving ".PNG", which the
        // case-insensitive type check accepts.
        name = name+".";
        File[] list= new File(path).listFiles();
        // listFiles gives null when path is not a readable directory.
        if (list == null)
            return "";
        // The first match in listFiles order wins, and that order is not guaranteed.
        for(File f:list){
            if(f.getName().indexOf(name)==0&& isNormalPicType(f.getName().substring(name.length()-1))){
                return f.getName().toString().trim();
            }
        }
        return "";
    }

    public static boolean isNormalPicFile(String namestr)
    {
        String name = solveFileName(namestr.trim());
        if (name.length() <= 0)
            return false;
        // 取最后一个'.'的位置
        int index = 0;
        for (int i = 0; i < name.length(); i++)
            if (name.charAt(i) == '.')
                index = i;
        // The last dot must be neither first nor final, so ".png" and "photo." fail while
        // "photo.JPG" goes on to check ".JPG".
        if ((index > 0) && (index < name.length() - 1))
            if (isNormalPicType(name.substring(index).trim()))
                return true;
            else
                return false;
        else
            return false;
    }

    /**
     * The dot is part of each entry, so "jpg" alone is rejected.
     */
    public static boolean isNormalPicType(String typestr)
    {
        String type = typestr.trim();
        if (type.length() <= 0)
            return false;
        type = type.toLowerCase();//转小写
        for (int i = 0; i < PicType.length; i++)
            if (type.equals(PicType[i]))
                return true;
        return false;

    }

    public static boolean IsFileExists(String pathstr, String strFile)
    {
        if (strFile.trim().length() <= 0)
            return false;

        String path=pathstr.trim();
        // Adds the separator only when missing: ("/pics", "a.jpg") and ("/pics/", "a.jpg") both
        // give "/pics/a.jpg".
        if(!path.endsWith("/"))
        {
            path=path+"/";
        }
        path=path+strFile.trim();

        try {
            File file = new File(path);
            boolean a=file.exists();
            if(a){
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }
}
