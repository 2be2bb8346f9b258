/*
 * Shows a progress screen while a BibleDownloadTask runs, then closes itself and reports the
 * outcome to the caller as result code 1 on completion or -1 on failure. onCreate creates the
 * Handler and finds the progress bar before starting the download, because the listener callbacks
 * post the delayed close to that handler. The finished flag holds off back presses until the task
 * reports back.
 */
package com.allero.myholybible;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.HashMap;

public class SplashActivity extends AppCompatActivity {

    Handler handler=null;
    ProgressBar progressBar = null;
    /**
     * Set by either listener callback; onBackPressed lets the screen close normally only once this
     * is true.
     */
    boolean finished = false;
    int backPressCount = 0;
    Context context;

    void startBibleDownload(){

        BibleDownloadTask task = new BibleDownloadTask(this);

        if(progressBar != null){
            task.setProgressBar(progressBar);
        }

        // Notified when the task completes
        task.setListener(new BibleDownloadTask.DownloadListener() {
            @Override
            public void onDownloadComplete(HashMap<String, Object> data) {
                Log.d("SplashActivity", "TaskCompleted " +
                        ((data != null) ? data.size() : "No data returned") );
                finished = true;
                setResult(1);
                // The 500 ms delay keeps the finished progress visible briefly; finished is
                // already true, so the override lets this onBackPressed through.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onBackPressed();
                        }catch (Exception e){
                            Log.d("SplashActivity", "Calling onBackPressed failed " + e.toString());
                        }
                    }
                }, 500);

            }
            @Override
            public void onDownloadFailed() {
                finished = true;
                setResult(-1);

                // close the loading screen
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onBackPressed();
                        }catch (Exception e){
                            Log.d("SplashActivity", "Calling onBackPressed failed " + e.toString());
                        }
                    }
                }, 500);
            }
        });
        task.execute();

    } // startBibleDownload

    // Back is blocked until the task finishes, unless pressed 20 times
    @Override
    public void onBackPressed() {
        if(finished== true) {
            super.onBackPressed();
        }else{
            // Presses at counts 0 to 19 show the toast, so the first 20 presses are refused and
            // the 21st press, at count 20, closes the screen.
            if(backPressCount < 20) {
                Toast.makeText(this, getString(R.string.taskNotCompletedMsg), Toast.LENGTH_SHORT).show();
            }else{
                super.onBackPressed();
            }
            backPressCount++;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        // Created here on the main thread, so the delayed close posted by the listener also runs
        // on the main thread.
        handler = new Handler();
        context = this;
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            if(extras.containsKey("requestCode")){
                int requestCode = extras.getInt("requestCode");
            }
        }

        // Set UI
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        // Start download task
        startBibleDownload();

    }

}
