package es.raldetec.amplus.core.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import es.raldetec.amplus.core.Core;
import es.raldetec.amplus.core.R;
import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.Path;
import es.raldetec.amplus.core.globals.SynchroManager;
import es.raldetec.amplus.core.threads.SendDeviceInfoThread;
import es.raldetec.amplus.managers.EntityManager;
import es.raldetec.amplus.utils.AMPLogger;
import es.raldetec.amplus.utils.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashActivity extends Activity
{
    /**
     * Holds the background init thread so the back handler can interrupt it; stays null when the
     * external path check fails.
     */
    Thread mInitAppThread;

    /*Runnable to load the app in background*/
    Runnable InitApp = new Runnable()
    {
        // Runs off the UI thread, so init work here must not touch views; any exception is only
        // printed and the splash stays on screen without reaching AmplusActivity.
        public void run()
        {
            try
            {
                //init app
                init();

                //instance amplus activity and run it
                Intent itt = new Intent(SplashActivity.this, AmplusActivity.class);
                startActivity(itt);
                // Passing 0, 0 suppresses the transition animation so the splash hands over to
                // AmplusActivity without a visible flip.
                overridePendingTransition(0, 0);
                // Finishing removes the splash from the back stack so pressing back in
                // AmplusActivity does not return here.
                finish();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Global._Context is set below before checkIfFirstRun and init, because later calls such
        // as Util.getDeviceID and getEntityManager read it.
        super.onCreate(savedInstanceState);

        //set portrait mode
        SplashActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //set content view
        setContentView(R.layout.main);

        //set context
        Global._Context = this;

        //set drawable in the imageview
        if(Core.SplashDrawable != null)
        {
            // Only reached when a splash drawable was supplied; otherwise the layout's own image
            // is kept.
            ImageView splashImage = (ImageView) findViewById(R.id.splashImage);
            splashImage.setImageDrawable(Core.SplashDrawable);
        }

        //check if is a first run
        checkIfFirstRun();

        //check the external path (sd card) is available
        if(isExternalPathAvailable())
        {
            //init app in background
            mInitAppThread = new Thread(InitApp);
            // Started only after checkIfFirstRun, so on a first run the app directory is wiped
            // before init rebuilds it.
            mInitAppThread.start();
        }
        else
        {
            //external path not available
            showExternalPathNotAvailableDialog();
        }
    }

    /**
     * Back here ends the whole process rather than just this activity: the running flag is
     * cleared, worker threads are stopped and globals are nulled before System.exit.
     */
    public void onBackPressed()
    {
        Global._Running = false;

        // Interrupting only signals the init thread; init itself shows no interrupt checks, so it
        // may keep running until exit kills the process.
        if(mInitAppThread != null && mInitAppThread.isAlive())
            mInitAppThread.interrupt();

        //stop all threads
        SynchroManager.stop();

        SendDeviceInfoThread.stop();

        // Clears static state so nothing here keeps a reference to this activity's context.
        Global.deleteGlobals();

        // onDestroy is called directly instead of letting the framework do it, since System.exit
        // below never returns.
        super.onDestroy();
        System.exit(0);

        // Never reached: System.exit(0) does not return.
        Log.d("AMPlus","Fin de aplicación");
    }

    /**
     * Load app resources and check devices status
     */
    private void init()
    {
        //create folder structure
        Files.createDirectory(Path.getAppDir(), false);

        //init DB
        EntityManager dbMgr = Global.getEntityManager();
        // The database must exist before initGlobals and loadConfig, which run later in this
        // sequence.
        dbMgr.initDB();

        //init globals variables
        Global.initGlobals();

        //local files
        this.copyFileOrDir("www");

        //load configuration data
        Global.loadConfig(this);

        //load languages
        Global.loadLanguages();

        //check versions
        Global.loadVersionCode(this);

        //delete all files inside tmp folder
        Global.deleteTemporaryDir();

        //init logger
        AMPLogger.init(Path.getAppDir() + "log.txt", "[%d] - %m - %T", true);
    }


    /**
     * Returns if the external path is available
     * @return
     */
    private boolean isExternalPathAvailable()
    {
        // The path must exist and be readable; a missing or unmounted card fails either test.
        boolean result = false;
        File file = new File (Files.getExternalPath());

        result = (file.exists() && file.canRead());

        return result;
    }


    /**
     * Copy localresources copied inside the assets folder
     * @param path  Assents folder
     */
    private void copyFileOrDir(String path)
    {
        AssetManager assetManager = this.getAssets();

        String assets[] = null;

        try
        {
            assets = assetManager.list(path);

            // AssetManager.list returns an empty array for a plain file, so length 0 is treated as
            // a file to copy; an empty asset folder is also handled as a file and its open will
            // fail.
            if (assets.length == 0)
            {
                // Each asset keeps its relative path with the leading "www/" removed, e.g.
                // "www/img/a.png" is written to the data dir as "img/a.png".
                this.copyFile(path);
            }
            else
            {
                //copy current dir
                String fullPath = Path.getDataDir().concat(path).replace("www/", "");
                //create sub folder
                if (Files.createDirectory(fullPath, false, true))
                {
                    //loop contents
                    for (int i = 0; i < assets.length; ++i)
                    {
                        // Children are copied only when their target folder was created; otherwise
                        // the whole subtree is skipped.
                        this.copyFileOrDir(path + "/" + assets[i]);
                    }
                }
            }
        }
        catch (IOException ex)
        {
            // An I/O failure is only logged, so a partial copy leaves the remaining assets in
            // place untouched.
            Log.e("tag", "I/O Exception", ex);
        }
    }

    /**
     * Copy file from given path
     * @param filename  path file
     */
    private void copyFile( String filename )
    {

        //get file save path
        String newFile = this.getLocalFilePath(filename);

        //check if file exists
        File file = new File(newFile);

        // Always false, so every asset is copied over any existing file on each start.
        boolean existFile = false;

        if(existFile == false)
        {
            AssetManager assetManager = this.getAssets();

            //create input stream
            InputStream in = null;

            //create output stream
            OutputStream out = null;

            try
            {
                //open input stream to copy
                in = assetManager.open(filename);

                //open output stream
                out = new FileOutputStream(newFile);

                //copy file byte to byte
                byte[] buffer = new byte[1024];
                // Copies in 1024-byte chunks; read gives the bytes filled in this pass, which may
                // be fewer than the buffer size.
                int read;

                while((read = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, read);
                }

                // On an exception the streams are left unclosed, since the catch does not close
                // them.
                in.close();
                in = null;

                //close file
                out.flush();
                out.close();
                out = null;

            }
            catch (Exception e)
            {
                // e.getMessage() can be null, and Log.e rejects a null message.
                Log.e("tag", e.getMessage());
            }
        }
    }


    /**
     * Return file path where will store file
     * @param filename  Path file saved
     * @return
     */
    private String getLocalFilePath(String filename)
    {
        // Only the first-level "www/" prefix is meant to go, but replace removes every "www/"
        // occurrence in the path.
        String fileName = filename;

        if(fileName.contains("www/"))
            fileName = fileName.replace("www/", "");

        String newFileName = Path.getDataDir().concat(fileName);

        return newFileName;
    }


    /**
     * Check if is a first run
     */
    private void checkIfFirstRun()
    {
        // The flag lives in private preferences, so it survives app restarts but is reset when app
        // data is cleared.
        String preferences = "amplus.preferences";
        String firstRun = "firstrun";
        SharedPreferences prefs = getSharedPreferences(preferences, Activity.MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install counts as a first run.
        boolean isFirstRun = prefs.getBoolean(firstRun, true);

        // The flag is committed before the delete, so a crash mid-delete is not retried on the
        // next start.
        if(isFirstRun)
        {
            //set lock
            prefs.edit().putBoolean(firstRun, false).commit();

            //delete all files
            Files.deleteDirectory(Path.getAppDir());
        }
    }


    /**
     * Show dialog to warn by SD card not available
     */
    private void showExternalPathNotAvailableDialog()
    {
        //create dialog
        AlertDialog dlg = new AlertDialog.Builder(this).create();

        // Setting Dialog Title
        dlg.setTitle("Aviso de almacenamiento");

        // Setting Dialog Message
        dlg.setMessage("El teléfono no tiene ninguna tarjeta SD insertada.");

        //set button listener
        dlg.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
        {
            // Closing the dialog finishes the splash; with no SD card the app does not go on.
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });

        //show dialog
        dlg.show();
    }
}
