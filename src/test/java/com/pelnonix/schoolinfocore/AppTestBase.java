package com.pelnonix.schoolinfocore;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.activity.PortalAppActivity_;
import com.pelnonix.schoolinfocore.activity.StarterActivity;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment_;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.socket.SocketService;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stub content server runs, and each test starts as a new process
 * would, with no AndroidAnnotations singleton and no default EventBus left from an earlier test.
 */
@RunWith(RobolectricTestRunner.class)
// The application (which installs the default EventBus) is made when a test first uses it, after
// startFresh has dropped what the earlier test left.
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startFresh() throws Exception {
        StubServer.stop();
        server = StubServer.start();
        resetStatics();
    }

    private static void resetStatics() throws Exception {
        MainActivity.Running = false;
        MainActivity.ActiveConversationId = null;
        StarterActivity.initialized = false;
        SocketService.isConnected.set(false);
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
        // ORMLite keeps the open database helper of the last process.
        for (String name : new String[] {"helper", "instanceCount"}) {
            Field field = OpenHelperManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("helper") ? null : 0);
        }
        // FileProvider keeps the roots of the last process's files and cache directories.
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
        Path classes = Paths.get(System.getProperty("app.classes"));
        try (Stream<Path> files = Files.walk(classes.resolve("com/pelnonix/schoolinfocore"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = classes.relativize(file).toString();
                if (!name.endsWith("_.class")) {
                    continue;
                }
                Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace(File.separatorChar, '.'), false,
                        AppTestBase.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getName().matches("instance_?|INSTANCE_")) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }

    /**
     * Sets one of the manifest's deployment values (its meta-data), as another build of the app
     * would have it; the app reads them again when the launcher starts.
     */
    protected static void setManifestValue(String key, String value) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /**
     * From the launcher to the home screen of a school, the way a portal app user gets there: the
     * search finds it by name, the user confirms it, and the main screen opens with its home grid.
     */
    protected static MainActivity_ openHome(String schoolName) {
        home = Robolectric.buildActivity(MainActivity_.class, choose(openPortalSearch(), schoolName)).setup();
        MainActivity_ main = home.get();
        waitFor(() -> current(main) instanceof HomeFragment_);
        return main;
    }

    /** The main screen that openHome opened last. */
    private static ActivityController<MainActivity_> home;

    /** That main screen made again from its saved state, as Android does when the screen turns. */
    protected static MainActivity_ turnHome() {
        return home.recreate().get();
    }

    /** Starts the launcher, which opens the portal's school search. */
    protected static PortalAppActivity_ openPortalSearch() {
        StarterActivity_ starter = Robolectric.buildActivity(StarterActivity_.class).setup().get();
        Intent toPortal = shadowOf(starter).getNextStartedActivity();
        PortalAppActivity_ portal = Robolectric.buildActivity(PortalAppActivity_.class, toPortal).setup().get();
        waitFor(() -> portal.getRootModel() != null && portal.findViewById(R.id.portalSearchView) != null);
        return portal;
    }

    /** Searches, taps the only result and confirms it; returns the intent that opens the school. */
    protected static Intent choose(PortalAppActivity_ portal, String query) {
        SearchView searchView = portal.findViewById(R.id.portalSearchView);
        searchView.setQuery(query, true);
        RecyclerView list = portal.findViewById(R.id.portalListView);
        waitFor(() -> list.isShown() && list.getChildCount() == 1);
        tap(list.getChildAt(0));
        View yes = portal.findViewById(R.id.portalSearchYesButton);
        waitFor(yes::isShown);
        tap(yes);
        Intent[] toMain = new Intent[1];
        waitFor(() -> (toMain[0] = shadowOf(portal).getNextStartedActivity()) != null
                && MainActivity_.class.getName().equals(toMain[0].getComponent().getClassName()));
        return toMain[0];
    }

    /** Chooses the item of the app function in the navigation drawer. */
    protected static void selectDrawerItem(MainActivity_ main, AppSystemFunction function) {
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof DrawerItem && ((DrawerItem) item).getAppFunction() == function) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, drawer.getItemIdAtPosition(i));
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("No drawer item " + function);
    }

    /** The fragment that the main screen shows in its content area. */
    protected static Fragment current(MainActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the main screen shows a fragment of the type with its views, and returns it. */
    protected static <T extends Fragment> T screen(MainActivity_ main, Class<T> type) {
        waitFor(() -> type.isInstance(current(main)) && current(main).getView() != null);
        return type.cast(current(main));
    }

    /**
     * Taps the view as a user would: more than a second after the last tap (lists ignore quicker
     * ones), and lets the click animation end.
     */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * Runs the main looper and waits for background work until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("Condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
