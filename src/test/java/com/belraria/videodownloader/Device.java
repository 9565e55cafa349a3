package com.belraria.videodownloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.browser.customtabs.CustomTabsService;
import androidx.core.content.FileProvider;

import com.belraria.videodownloader.service.DownloadService;
import com.belraria.videodownloader.utils.DbHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The device's part that Robolectric leaves out, for tests: a fresh install, external storage with free space, a
 * media store, no Chrome, bound services bound for real, started services that start, a user who grants what the
 * app asks for, the launcher, and intents from other apps.
 */
public final class Device {
    private static Application app;
    private static final Map<String, ServiceController<?>> services = new HashMap<>();
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();

    private Device() {
    }

    /** This state belongs to one test: it starts afresh with each test's application. */
    private static Application app() {
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            services.clear();
            activities.clear();
            answered.clear();
        }
        return app;
    }

    /**
     * Before each test, a fresh install: an empty database (xUtils keeps the first test's open), the app's external
     * files in external storage (FileProvider's external-path, its roots read afresh: FileProvider keeps them for
     * the process, and each test's app has other folders) with 1 GB free, a media store, no Chrome, and
     * DownloadService's real binder for the app's bindService.
     */
    public static void setUp() throws DbException, ReflectiveOperationException {
        DbHelper.db.dropDb();
        DbHelper.initDb();
        String files = app().getExternalFilesDir(null).getPath();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(files.substring(0, files.indexOf("/Android/"))));
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowStatFs.registerStats("/", 1 << 18, 1 << 18, 1 << 18);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(app).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        Intent bind = new Intent(app, DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service(DownloadService.class).onBind(bind));
    }

    /**
     * Each test's app runs in a new process, as an installed app does: before Robolectric creates the test's
     * application, xUtils forgets the last one, so that x.Ext.init keeps this test's app (MyApplication's old-user
     * check looks for the database in x.app()'s folder). Registered in META-INF/services.
     */
    public static class NewProcess implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            try {
                Field app = x.Ext.class.getDeclaredField("app");
                app.setAccessible(true);
                app.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The running service of this class, created as Android creates it when it is first started or bound. */
    public static <T extends Service> T service(Class<T> type) {
        return type.cast(controller(new Intent(app(), type)).get());
    }

    private static ServiceController<?> controller(Intent intent) {
        return services.computeIfAbsent(intent.getComponent().getClassName(),
                n -> Robolectric.buildService((Class) loadClass(n), intent).create());
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity the intent names, as the app or the system does, and answers what it asks the user. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        app();
        ActivityController<? extends Activity> activity = Robolectric.buildActivity((Class<? extends Activity>) loadClass(intent.getComponent().getClassName()), intent).setup();
        activities.add(activity);
        answerUser();
        return (T) activity.get();
    }

    /**
     * An intent from another app, such as a share: the system resolves it to the app's activity and hands it to the
     * running instance's onNewIntent when that activity is singleTask, else starts it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T deliver(Intent intent) {
        ActivityInfo info = app().getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        for (ActivityController<? extends Activity> running : activities) {
            Activity activity = running.get();
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && activity.getClass().getName().equals(info.name) && !activity.isFinishing()) {
                running.newIntent(intent);
                answerUser();
                return (T) activity;
            }
        }
        return start(intent);
    }

    /** The user taps the launcher icon: each activity the app starts in turn, until the launcher's has moved on. */
    public static Activity launch() throws InterruptedException {
        Activity[] top = {start(app().getPackageManager().getLaunchIntentForPackage(app.getPackageName()))};
        Activity launcher = top[0];
        await(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                top[0] = start(i);
            }
            return launcher.isFinishing() && !top[0].isFinishing();
        });
        return top[0];
    }

    /** Grants each permission an activity asked for, as a user does in the system's dialog, and tells the activity. */
    private static void answerUser() {
        for (ActivityController<? extends Activity> running : activities) {
            Activity activity = running.get();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            if (asked != null && answered.add(asked)) {
                Intent dialog = shadow.peekNextStartedActivity(); // the system's, not the app's
                if (dialog != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(dialog.getAction())) {
                    shadow.getNextStartedActivity();
                    shadow.getNextStartedActivityForResult();
                }
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
        }
    }

    /** Runs the main looper, each service the app starts and the user's answers until done holds (60 s at most, for slow machines). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
                controller(i).startCommand(0, 1);
            }
            answerUser();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The device's media store, as far as the app uses it: rows added, their bytes written, then published. */
    public static class Gallery extends ContentProvider {
        public static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            files.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            files.add(new File(getContext().getCacheDir(), "gallery" + files.size()));
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
