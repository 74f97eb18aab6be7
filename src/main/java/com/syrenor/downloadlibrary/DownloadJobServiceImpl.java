package com.syrenor.downloadlibrary;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * JobScheduler entry point that hands each job to DownloadJobHelper.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class DownloadJobServiceImpl extends JobService {
    public DownloadJobServiceImpl(){
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        final DownloadJobHelper helper = DownloadJobHelper.getInstance(this);
        helper.handleJobStart();
        // True means work continues after return, so the job stays held until jobFinished is
        // called once the worker has run the queue.
        helper.whenIdle(new Runnable() {
            @Override
            public void run() {
                jobFinished(jobParameters, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False asks the system not to reschedule the job when it is stopped.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
