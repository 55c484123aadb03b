package es.raldetec.amplus.core.globals;

import es.raldetec.amplus.cryptographer.Cryptographer;
import es.raldetec.amplus.cryptographer.Cryptographer.EncryptType;
import es.raldetec.amplus.data.Serializer.ISerializable;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.services.EntityVersion;
import es.raldetec.amplus.utils.AMPLogger;
import es.raldetec.amplus.utils.Files;
import es.raldetec.amplus.utils.Util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Static helpers that store serializable objects as XML files, optionally encrypted, and read them
 * back.
 */
public class FilesData
{
    static FileFilter mDirFilter = new FileFilter()
    {
        // Only subdirectories pass, so plain files in the client dir are ignored when looking for
        // entities.
        public boolean accept(File pathname)
        {
            return pathname.isDirectory();
        }
    };


    /**
     * Save object in file
     * @param path filename
     * @param object  ISerializable object
     */
    public static boolean saveObjectToFile(String path, String name, ISerializable object)
    {
        //try to create path file
        if(Files.createDirectory(path, false, true))
        {
            //set local path
            String filePath = path.concat(name);

            // The result is not used; this overload always returns false even after a successful
            // save.
            saveObjectToFile(filePath, object);
        }

        return false;
    }

    /**
     * Save object in file
     *
     * @param file
     * @param object
     */
    public static void saveObjectToFile(File file, ISerializable object)
    {
        //create serializer xml
        Serializer ser = new Serializer();

        //serializer object
        object.serialize(ser, true);

        //save xml to file
        Files.saveTextFile(file, clearNamespaces(ser.toXML()));
    }


    /**
     * Save object in file
     * @param path filename
     * @param object  ISerializable object
     */
    public static void saveObjectToFile(String path, ISerializable object)
    {
        File file = new File(path);

        saveObjectToFile(file, object);
    }


    /**
     * Load object from file
     * @param filePath
     * @param object
     */
    public static void loadObjectFromFile(String filePath, ISerializable object) throws FileNotFoundException
    {
        // A null object, or a file that does not exist, leaves the target unchanged without error.
        if (object != null)
        {
            //create xml object
            File ff = new File(filePath);

            //case that filename exists need to deserialize
            // information into object
            if (ff.exists())
            {
                // This stream is not closed here.
                FileInputStream fis = new FileInputStream(ff);

                //create serializer
                Serializer ser = new Serializer();

                //load xml
                String xml = Util.StreamToString(fis);
                // Parsing happens into a fresh serializer, so no state from earlier calls leaks
                // in.
                ser.fromXML(xml);

                //deserializer
                object.deserialize(ser.getPropertyList());
            }
        }
    }
    

    /**
     * Save encrypt file
     *
     * @param content
     * @param path
     * @param name
     * @param type
     * @param pass
     * @return
     */
    public static boolean saveFileEncrypt(String content, String path, String name, EncryptType type, String pass)
    {
        // True only when the folder exists or was created and the write succeeded.
        boolean encrypted = false;
        // The path is joined as-is, so it must end with a separator, e.g. "data/" + "config.xml".
        File fFile = new File(path.concat(name));

        if(Files.createDirectory(path, false, true))
        {
            // Encryption uses the given type and password; the matching getFileDecrypt needs the
            // same pair to read it back.
            Cryptographer c = new Cryptographer();

            //encrypt content with given password
            String encryptContent = c.encrypt(type, content, pass);

            if(Files.saveTextFile(fFile, encryptContent))
                encrypted = true;
        }

        return encrypted;
    }


    /**
     * Reads the whole stream into memory before decrypting.
     */
    public static String getFileDecrypt(InputStream is, EncryptType type, String pass)
    {
        String result;

        String preencrypt = Util.StreamToString(is);

        Cryptographer c = new Cryptographer();

        result = c.decrypt(type, preencrypt, pass);

        return result;
    }


    /**
     * Throws when the file is missing instead of returning an empty result.
     */
    public static String getFileDecrypt(File file, EncryptType type, String pass) throws FileNotFoundException
    {
        InputStream is;

        is = new FileInputStream(file);

        return getFileDecrypt(is, type, pass);
    }


    /**
     * Same as the File overload, opened from a path string.
     */
    public static String getFileDecrypt(String fPath, EncryptType type, String pass) throws IOException
    {
        InputStream is;

        is = getFileStream(fPath);

        return getFileDecrypt(is, type, pass);
    }


    /**
     * The caller owns the returned stream and must close it.
     */
    public static InputStream getFileStream(String urlPath) throws IOException
    {
        InputStream is;

        File file = new File(urlPath);
        is = new FileInputStream(file);

        return is;
    }


    /**
     * Create entities from files on disk
     * @param clientDir path from disk
     */
    public static ArrayList<EntityVersion> getEntitiesFromDisk(String clientDir)
    {
        // Stays null when no entity folders are found, so callers must handle null as well as an
        // empty list.
        ArrayList<EntityVersion> entities = null;

        String[] filesPathList = getEntitiesPathList(clientDir);

        if(filesPathList.length > 0)
        {
            entities = new ArrayList<EntityVersion>();
            ArrayList<String> entitiesName = new ArrayList<String>();

            //get entities from cache
            Serializer ser = new Serializer();

            // Each stream opened in the loop is closed once parsed.
            InputStream is;

            for(String entityFile : filesPathList)
            {
                try
                {
                    is = getFileStream(entityFile);

                    EntityVersion entity = new EntityVersion();

                    // One serializer is reused, so its data is cleared before each file.
                    ser.clearData();
                    ser.fromXML(is);
                    is.close();

                    entity.deserialize(ser.getPropertyList());

                    // Names are deduplicated; the first folder found with a name wins and later
                    // ones are dropped.
                    if(!entitiesName.contains(entity.getName()))
                    {
                        entitiesName.add(entity.getName());

                        entities.add(entity);
                    }
                }
                catch (IOException e)
                {
                    // A file that fails to read is skipped and the others still load.
                    AMPLogger.warn(e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }

        return entities;
    }


    /**
     * Clear namespaces
     * @param xml
     * @return
     */
    private static String clearNamespaces(String xml)
    {
        // Strips prefixes from tags, e.g. "<ns:Item>" becomes "<Item>" and "</ns:Item>" becomes
        // "</Item>"; attributes keep theirs.
        return xml.replaceAll("<\\w*:", "<").replaceAll("</\\w*:", "</");
    }


    /**
     * Get a array of paths file
     * @param rootDirPath
     * @return
     */
    private static String[] getEntitiesPathList(String rootDirPath)
    {
        // Returns an empty array, never null, for a missing or empty directory.
        String[] filesPathList;

        File directory = new File(rootDirPath);

        //check file path exists
        if(directory.exists())
        {
            // listFiles returns null if the path exists but is not a readable directory.
            File[] files = directory.listFiles(mDirFilter);

            if(files.length > 0)
            {
                ArrayList<String> filesPath = new ArrayList<String>();

                for(File file : files)
                {
                    // Only subfolders holding an entity.xml count.
                    String path = getEntityFileFromPath(file.getAbsolutePath());

                    //check if entity exists inside path
                    if(path.length() > 0)
                        filesPath.add(path);
                }

                filesPathList = new String[filesPath.size()];
                filesPath.toArray(filesPathList);
            }
            else
            {
                filesPathList = new String[0];
            }
        }
        else
        {
            filesPathList = new String[0];
        }

        return filesPathList;
    }


    /**
     * Get entity.xml file from path
     * @param path
     * @return
     */
    private static String getEntityFileFromPath(String path)
    {
        // An empty string means no entity.xml here.
        String result = "";

        File file = new File(path + "/entity.xml");

        if(file.exists())
            result = file.getPath();

        return result;
    }

}
