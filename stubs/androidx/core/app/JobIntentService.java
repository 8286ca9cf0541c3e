// Stand-in for androidx.core: JobIntentService. enqueueWork creates the service on the
// application context and runs its onHandleWork for each piece of work, one after another, on
// one background thread (as the real one runs work off the main thread).
package androidx.core.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class JobIntentService extends Service {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "JobIntentService");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected abstract void onHandleWork(Intent intent);

    public static void enqueueWork(Context context, Class<?> cls, int jobId, final Intent work) {
        final JobIntentService service;
        try {
            service = (JobIntentService) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + cls, e);
        }
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                service.onHandleWork(work);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
