/*
 * Downloads Bible resources on a background thread and stores them locally. doInBackground fetches
 * a list file, reads its version and db lines, then either fetches the available-bibles db
 * together with a default bible and devotional, or fetches only the preferred ones. Each resource
 * goes through downloadFile into the cache dir and then through extractZip into the bible or
 * devotion folder, with isInside checks made before any network access. Static BibleUtils fields
 * (folders, base URL, availableDbFileName, defaultBibleInfo) and app preferences carry shared
 * state, and the result map reaches the listener through onPostExecute.
 */
package com.allero.myholybible;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.ProgressBar;

import app.bible.Bible;
import app.bible.BibleDbManager;
import app.bible.DevotionalRecord;
import app.bible.util.AppUtils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Raw AsyncTask, so parameters, progress values and the result are plain Objects that are cast
 * where used.
 */
public class BibleDownloadTask extends AsyncTask {

    Activity activity;
    ProgressBar progressBar=null;
    DownloadListener listener = null;
    private boolean keepExisting = false;//when true, an existing extracted file is not deleted first
    /**
     * When this or preferredDevotional is non-null, doInBackground skips the available-db download
     * even if a newer version is listed, and fetches only the preferred items.
     */
    private Bible preferredBible = null;
    private DevotionalRecord preferredDevotional = null;

        public BibleDownloadTask(Activity activity) {
            this.activity = activity;
        }

        /**
         * Returns the first bible whose language equals R.string.language (ignoring case) and
         * whose defaultFlag is "yes". Without such a match it takes the first listed bible, and
         * with an empty list it takes the manager's own default.
         */
        private Bible findDefaultBible(BibleDbManager mDBManager, Context context){
        Bible bDefault=null;
        String deviceLang= context.getString(R.string.language);
        ArrayList<Bible> bList = mDBManager.getBibles();
        for(Bible b: bList){
            if(b.language.equalsIgnoreCase(deviceLang)){
                if(b.defaultFlag!= null  && b.defaultFlag.equalsIgnoreCase("yes")){
                    bDefault=b;
                    break;
                }
            }
        }
        if(bDefault!=null) {
            return bDefault;
        }
        else if(bList!=null && bList.size()>0 ){
            return bList.get(0);   //pick the first available bible.
        }
        else {
            return mDBManager.getDefaultBible();  //fall back to the manager's default bible
        }

    }
    /**
     * Compares canonical paths, so ".." parts and symlinks are resolved first. With base /d/cache,
     * the file /d/cache/../x becomes /d/x and fails. The separator appended to the base stops
     * /d/cachex from passing as inside /d/cache. A null base stands for the current directory, and
     * an IOException counts as outside.
     */
    private static boolean isInside(File base, File f) {
        try {
            String basePath = (base != null ? base : new File("")).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return f.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean extractZip(String zipFilePath, String outputPath, String outputFileName) throws CloneNotSupportedException {
        // outputFileName is both the entry name inside the zip and the name of the extracted file,
        // so fOut is where the entry will land.
        File fOut =new File(outputPath+ "/"+outputFileName);
        Log.d("BibleDownloadTask"," getDbFromZip fOut: "+fOut.getAbsolutePath());
        Log.d("BibleDownloadTask","getDbFromZip fOut getPath: "+fOut.getPath());
        // Refuses entry names such as "../x" that would place the extracted file outside
        // outputPath.
        if(!isInside(new File(outputPath), fOut)){
            Log.d("BibleDownloadTask","getDbFromZip "+ outputFileName + " is not in " + outputPath);
            return false;
        }

        // Removing the old file first means the final exists() check reflects this extraction and
        // not a stale copy, unless keepExisting is set.
        if(fOut.exists() && !this.keepExisting){
            Log.d("BibleDownloadTask",fOut +" already exists, deleting to replace");
            fOut.delete();
        }

        try {
            Log.d("BibleDownloadTask","extracting file: "+outputFileName);
            ZipFile zipFile= new ZipFile(zipFilePath);
            // zip4j writes the named entry under outputPath using its own name, which matches the
            // path built in fOut.
            zipFile.extractFile(outputFileName, outputPath);
            Log.d("BibleDownloadTask","getDbFromZip "+ outputFileName+ " extracted");
            // The zip is deleted only once the extracted file is present, so a failed extraction
            // leaves the download in the cache. A ZipException is only logged; the result tells
            // the caller whether the db is there.
            if(fOut.exists()) {
                Log.d("BibleDownloadTask","getDbFromZip Deleting zipfile now.");
                File zipFileToDelete = new File(zipFilePath);
                Log.d("BibleDownloadTask","getDbFromZip zipFileToDelete: "+zipFileToDelete.getAbsolutePath());
                boolean success = zipFileToDelete.delete();
                if(success) {
                    Log.d("BibleDownloadTask", zipFilePath + " deleted.");
                }
            }

        }
        catch (ZipException ze){
            Log.d("BibleDownloadTask","getDbFromZip exception "+ ze.toString());
        }
        // True only when the expected file is on disk after the attempt.
        return fOut.exists();
    }
    //Download and extract the devotional db of the given record (or the one from the available db when null).
    //return that devotional, or null on failure
    private DevotionalRecord downloadDevotionalDb(DevotionalRecord devFromList) throws CloneNotSupportedException {
        Log.d("BibleDownloadTask","downloadDevotionalDb starts");

        boolean devDownloadSuccess=false;
        DevotionalRecord dRec = devFromList;
        Log.d("BibleDownloadTask","Getting devotional db now");
        // With no record given, the devotional is read from the available-bibles db, which is
        // opened just for this lookup and then closed.
        if(dRec==null){
            BibleDbManager mDBManager = new BibleDbManager(this.activity, BibleUtils.availableDbFileName);
            mDBManager.open();
            dRec = mDBManager.getDevotional();
            mDBManager.close();
        }


        if(dRec!=null) {
            String devofileName = dRec.value;
            String dUrl = BibleUtils.bibleBaseUrl + "/" + devofileName;
            Log.d("BibleDownloadTask", "getting " + dUrl);

            // The record's value is both the remote file name and the name of the zip in the cache
            // dir. Its label is the zip entry and the final db name.
            File devotionalZipFile =new File(this.activity.getCacheDir(), devofileName);

            // The && chain short-circuits: both path checks run before any network access, and
            // extraction runs only after a successful download. Any false step leaves
            // devDownloadSuccess false.
            if(isInside(this.activity.getCacheDir(), devotionalZipFile)
                    && isInside(BibleUtils.devotionFolder, new File(BibleUtils.devotionFolder, dRec.label))
                    && downloadFile(dUrl,devotionalZipFile.getAbsolutePath())
                    //inside of zip file is name of actual db, it will be decompressed
                    //in the devotion folder
                    && extractZip(devotionalZipFile.getPath(), BibleUtils.devotionFolder.getAbsolutePath(), dRec.label)){
                Log.d("BibleDownloadTask",devotionalZipFile.getAbsolutePath() + " downloaded");
                devDownloadSuccess=true;
                File devdb = new File(BibleUtils.devotionFolder.getAbsolutePath(), dRec.label);
                // The preference points at the extracted devotional db, not at the zip.
                AppUtils.saveStringPref(this.activity, "DevotionalDbPath", devdb.getAbsolutePath());
            }
        }
        Log.d("BibleDownloadTask","downloadDevotionalDb finishes devDownloadSuccess:"+devDownloadSuccess);
        // A failed download returns null even when the caller passed a record.
        if(!devDownloadSuccess){
            dRec=null;
        }
        return dRec;
    }

    /**
     * Downloads and extracts the desired bible, or the default one from the
     * available-bibles db when none is given.
     * @param desiredBible   Desired bible to download.
     * @return  the downloaded bible, or null on failure.
     */
    private Bible openAndDownloadBible(Bible desiredBible) throws CloneNotSupportedException {

        Log.d("BibleDownloadTask","openDBAndDownload starts");
        boolean bibDownloadSuccess=false;
        Bible b = desiredBible;

        if(b==null){
            //No bible given: pick the default one from the available-bibles db.
            Log.d("BibleDownloadTask","openDBAndDownload Opening availableBileDb "+BibleUtils.availableDbFileName);

            BibleDbManager mDBManager = new BibleDbManager(this.activity, BibleUtils.availableDbFileName);
            mDBManager.open();
            b= findDefaultBible(mDBManager, this.activity);
            mDBManager.close();
        }
            if(b!=null) {
                String bibleFileName = b.fileName;
                String bUrl = BibleUtils.bibleBaseUrl + "/" + bibleFileName;
                //the downloaded file is a zip kept in the cache dir until extracted.
                File bibleZipFile =new File(this.activity.getCacheDir(), bibleFileName);

                // Same chain as for devotionals: b.fileName names the remote zip and b.path names
                // the entry and the extracted db in the bible folder.
                if (isInside(this.activity.getCacheDir(), bibleZipFile)
                        && isInside(BibleUtils.bibleFolder, new File(BibleUtils.bibleFolder, b.path))
                        && downloadFile(bUrl, bibleZipFile.getAbsolutePath()) //if file was downloaded successfully.
                        //inside of zip file is name of actual db, it will be decompressed
                        //in the bible folder
                        && extractZip(bibleZipFile.getPath(), BibleUtils.bibleFolder.getAbsolutePath(), b.path)) {

                    Log.d("BibleDownloadTask", bibleZipFile.getAbsolutePath() + " downloaded");

                    Log.d("BibleDownloadTask", "openDBAndDownload() successfully uncompressed.");
                    bibDownloadSuccess = true;

                    //remember the downloaded db as the default bible
                    AppUtils.saveStringPref(this.activity, "DefaultBibleDb", b.path);

                    //Create bibleLine for preference
                    String bibleLine = b.code + "~" + b.title + "~" + b.language + "~"+ b.version+"~" +"biblePath=" + b.path;

                    if (b.format != null) {
                        bibleLine += "~" + "format=" + b.format;
                    }
                    Log.d("BibleDownloadTask", "saving bibleLine: " + bibleLine);
                    AppUtils.saveStringPref(this.activity, "bibleLine", bibleLine);

                } else {
                    Log.d("BibleDownloadTask", "openDBAndDownload() something bad happen file was not downloaded successfully.");
                }
            }
            else{
                Log.d("BibleDownloadTask", "openDBAndDownload()  Did not get default bible.... ");
            }

        Log.d("BibleDownloadTask","openDBAndDownload finishes bibDownloadSuccess:"+bibDownloadSuccess);

        if(bibDownloadSuccess) {
            // The shared default bible changes only after a full download and extraction.
            BibleUtils.defaultBibleInfo = b;
        }
        else
        {
            b=null;}

        return b;
    }
    /**
     * Streams sUrl into toFileName and returns true only when the whole body was copied from an
     * HTTP 200 response. A partial wake lock keeps the CPU running during the transfer and is
     * released in finally on every path.
     */
    private boolean downloadFile(String sUrl, String toFileName)
    {
        boolean success = false;

        PowerManager pm = (PowerManager) this.activity.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                BibleDownloadTask.class.getName());
        try {
            // A failed acquire is only logged and the download goes ahead anyway.
            wl.acquire();
        }
        catch(Exception e)
        {
            Log.d("BibleDownloadTask","wake failed: "+e.toString());
        }
        Log.d("BibleDownloadTask","Wake_Lock acquired.");
        HttpURLConnection connection=null;
        InputStream is=null;
        OutputStream fout = null;
          try {
            URL url = new URL(sUrl);
            connection = (HttpURLConnection) url.openConnection();
            // 10-second limits apply to both connecting and each read.
            connection.setReadTimeout(10 * 1000);
            connection.setConnectTimeout(10 * 1000);
            connection.connect();

            // only an HTTP 200 response is saved to the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Early returns still pass through finally, so streams close, the connection drops
                // and the wake lock is released.
                return success;
            }
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            Log.d("BibleDownloadTask", "Connected to download Site, size: "+fileLength);

             is= connection.getInputStream();
            Log.d("BibleDownloadTask", "performDownload Output toFileName: " + toFileName);
             fout = new FileOutputStream(toFileName);

            byte data[] = new byte[1024 * 4];
            long total = 0;
            int count;
            while ((count = is.read(data)) != -1) {
                // stop reading when the task is cancelled; the part read is no download
                if (isCancelled()) {
                    // A cancelled task returns false, and the bytes already written stay in the
                    // file.
                    return success;
                }
                total += count;
                fout.write(data, 0, count);
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                   this.publishProgress((int) (total * 100 / fileLength));
            }

            success=true;

        } catch (Exception e) {
            Log.d("BibleDownloadTask", "performDownload Exception: "+e.toString());
            return success;
        } finally {

            // Both closes share one try, so an IOException from fout.close skips is.close.
            try {
                if (fout != null) {
                    fout.close();
                }
                if (is != null) {
                    is.close();
                }

            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
            try {
                wl.release();
            }
            catch(Exception e)
            {
                Log.d("BibleDownloadTask","wake release failed: "+e.toString());
            }
            Log.d("BibleDownloadTask","WakeLock released.");
        }

        return success;
    }

     /**
        * Downloads the bible list file and reads its version and db entries. When a newer
        * version is listed and nothing was requested explicitly, the available-bibles db is
        * downloaded together with the default bible and devotional; otherwise the preferred
        * bible and devotional are downloaded.
        * @return map with "downloadedBible" and/or "downloadedDev", or null if nothing was downloaded
     */
    @Override
        protected HashMap<String, Object> doInBackground(Object... args) {
          // The folder fields may still be null here, and BibleUtils is asked to set them up
          // before they are used.
          if(BibleUtils.bibleFolder==null){
              BibleUtils.doesBibleListExist(this.activity);
          }
          File bibleListFile = new File(BibleUtils.bibleFolder, BibleUtils.bibleListFileName);
          if(BibleUtils.bibleFolder!=null && !BibleUtils.bibleFolder.exists()){
              //create folder
              BibleUtils.bibleFolder.mkdir();
          }
          if(BibleUtils.devotionFolder==null){
              BibleUtils.doesDevotionalExist(this.activity);
          }

            //Download bibleList file.
            OutputStream output = null;
            InputStream input=  null;
            try {
                // The list URL appends the file name directly to the base URL, while bible and
                // devotional URLs insert "/".
                String _bibleListUrl = BibleUtils.bibleBaseUrl + BibleUtils.bibleListFileName;
                 input = AppUtils.openUrlStream(_bibleListUrl);
                 output = new FileOutputStream(bibleListFile);
                AppUtils.copyStream( input, output);
                output.flush();
                output.close();
                input.close();

                Log.d("BibleDownloadTask", "BibleListFile downloaded " +bibleListFile);
            } catch ( IOException e) {
                    e.printStackTrace();

            }

            HashMap<String, Object> dataSet = null;
                if (bibleListFile.exists()) {
                    BufferedReader reader = null;
                    try {
                        InputStreamReader ir = new InputStreamReader(new FileInputStream(bibleListFile));
                        reader = new BufferedReader(ir);
                        String line = reader.readLine();
                        dataSet= new HashMap<>();
                        boolean newDbAvailable = false;
                        // Each trimmed line is matched by prefix, ignoring case. Lines that start
                        // with neither "version" nor "db" are skipped.
                        while (line != null) {
                            line =line.trim();
                            /*
                            The file holds key=value lines, e.g.
                            version=<number>
                            db...=<path of the available-bibles db>
                             */
                            if (line.toLowerCase().startsWith("version")) {
                                //compare the listed version with the stored one
                                String tV = AppUtils.getValueAfter(line, "=");
                                int versionInt = -1;
                                try{
                                    // With "version=5" and a stored AvailableBibleDbVersion of 3,
                                    // newDbAvailable becomes true. A non-numeric value is logged
                                    // and leaves the flag unchanged.
                                    versionInt = Integer.parseInt(tV.trim());
                                //if new version is higher than current then download New DB
                                    if(versionInt > AppUtils.getIntPref(this.activity, "AvailableBibleDbVersion",0) ){
                                    newDbAvailable=true;
                                    }
                                } catch (NumberFormatException nfe){
                                    Log.d("BibleDownloadTask", nfe.toString());
                                }
                            }
                            if (line.toLowerCase().startsWith("db")) {
                                String dbName = AppUtils.getValueAfter(line, "=").trim();
                                // Absolute names are checked as given, and relative names are
                                // resolved under the bible folder. The last accepted db line wins,
                                // and rejected names leave the previous value in place.
                                File dbPath = dbName.startsWith("/") ? new File(dbName) : new File(BibleUtils.bibleFolder, dbName);
                                if (isInside(BibleUtils.bibleFolder, dbPath)) {
                                    BibleUtils.availableDbFileName = dbName;
                                } else {
                                    Log.d("BibleDownloadTask", dbName + " is not in the bible folder, ignored");
                                }
                            }

                            //iterate thru line and move on
                            line = reader.readLine();
                        }
                        reader.close();


                            // The URL is built from the listed name before the name is turned into
                            // a local absolute path. That path is then the download target and the
                            // db that openAndDownloadBible and downloadDevotionalDb open.
                            String bDbFileUrl = BibleUtils.bibleBaseUrl + BibleUtils.availableDbFileName;
                            Log.d("BibleDownloadTask", "Attempt to download: " + bDbFileUrl);
                            //Check if BibleUtils.availableDbFileName is full path?
                            if(!BibleUtils.availableDbFileName.startsWith("/")){
                                File dbFile = new File(BibleUtils.bibleFolder, BibleUtils.availableDbFileName);
                                BibleUtils.availableDbFileName= dbFile.getAbsolutePath();
                            }
                            //The available db is fetched only for a new version when nothing was requested explicitly.
                            if((newDbAvailable && preferredBible == null && preferredDevotional == null)) {
                                boolean dbDownloadSuccess = downloadFile(bDbFileUrl, BibleUtils.availableDbFileName);
                                if (dbDownloadSuccess) {
                                    Log.d("BibleDownloadTask", BibleUtils.availableDbFileName + " downloaded successfully");
                                    // Passing null makes both helpers read their choice from the
                                    // freshly downloaded available db. The two downloads are
                                    // independent, so the map may hold only one of the keys.
                                    Bible b = openAndDownloadBible(null);
                                    if (b != null) {
                                        dataSet.put("downloadedBible", b);
                                    }
                                    DevotionalRecord devRec =downloadDevotionalDb(null);
                                    if(devRec != null){
                                        dataSet.put("downloadedDev", devRec);
                                    }
                                }
                                else {
                                    Log.d("BibleDownloadTask", BibleUtils.availableDbFileName + " WAS NOT downloaded, something happened");
                                }
                            }
                            else{
                                // When no newer version is listed and nothing is preferred,
                                // neither branch downloads anything and the task ends with a null
                                // result.
                                if(preferredBible!=null ) {
                                    Bible b = openAndDownloadBible(preferredBible);
                                    if (b != null) {
                                        dataSet.put("downloadedBible", b);
                                    }
                                }
                                if(preferredDevotional !=null){
                                    DevotionalRecord devRec =downloadDevotionalDb(preferredDevotional);
                                    if(devRec != null){
                                        dataSet.put("downloadedDev", devRec);
                                    }
                                }
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("BibleDownloadTask", "doInBackground.... "+e.toString());
                    }

                }
                else {
                    Log.d("BibleDownloadTask", bibleListFile +" was NOT FOUND");
                }

            // An empty map is reported as null, so the listener gets onDownloadFailed instead of
            // an empty completion.
            if(dataSet!=null && dataSet.size()>0){
                return dataSet;
            }
            else{
                return null;
            }
    }

    /**
     * Read by doInBackground, so it is meant to be called before the task is executed.
     */
    public void setPreferredBible(Bible bible){
        this.preferredBible = bible;
    }
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setProgressBar(ProgressBar progressBar) {
     this.progressBar = progressBar;
    }

    /**
     * Runs on the UI thread. A null result calls onDownloadFailed; any other result is cast to the
     * map and passed to onDownloadComplete.
     */
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
// notify the listener of the result.

        if (listener != null){
            if(result!=null) {
                listener.onDownloadComplete((HashMap<String, Object>  ) result);}
            else{ listener.onDownloadFailed(); }
        }

    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected void onProgressUpdate(Object[] progress) {
        super.onProgressUpdate(progress);
        if(progressBar!=null){
            progressBar.setMax(100);
            progressBar.setProgress((Integer) progress[0]);
        }
    }

    /**
     * Receives the result map with "downloadedBible" and/or "downloadedDev", or a failure call
     * when nothing was downloaded.
     */
    public interface DownloadListener {      void onDownloadComplete(HashMap<String, Object> dataSet);     void onDownloadFailed(); }
}
