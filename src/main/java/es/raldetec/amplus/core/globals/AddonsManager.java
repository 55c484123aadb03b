/*
 * Finds a device addon by name, reading the addons file again on every call rather than keeping
 * it.
 */
package es.raldetec.amplus.core.globals;

import android.util.Log;

import es.raldetec.amplus.data.device.Addon;
import es.raldetec.amplus.data.device.AddonsGroup;

import java.io.FileNotFoundException;

public class AddonsManager
{
    public static Addon getAddonByName(String name)
    {
        AddonsGroup addonsGroup = new AddonsGroup();

        //try to load addons from disk
        try
        {
            // A missing file is skipped without error, leaving the group as constructed, so
            // nothing matches.
            FilesData.loadObjectFromFile(Path.getAddonsDir(), addonsGroup);

            if (addonsGroup.getAddons() != null)
            {
                // The first addon with an exactly equal name wins; later duplicates are never
                // reached.
                for(Addon addon: addonsGroup.getAddons())
                {
                    //check if addon has the same name required
                    if(addon.getName().equals(name))
                        return addon;
                }
            }
        }
        catch(FileNotFoundException e)
        {
            Log.e("AddonsManager", "Fichero " + Path.getAddonsDir() + " no encontrado.");
        }

        // Null covers no match and a file that could not be opened.
        return null;
    }

    public static void showFileNotFoundError()
    {

    }

}
