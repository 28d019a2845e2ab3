/*
 * Static helpers the game tests share over Robolectric's application: adding Google accounts,
 * launching MainActivity, binding a billing store, calling hidden statics and reading the Android
 * log by tag. Accounts added before the launch let sign-in succeed at once.
 */
package com.bramevia.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBilling;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

/** What the tests share: the device's accounts, the launch, the store, the native side's calls and log. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void addAccount(String name) {
        shadowOf(AccountManager.get(app())).addAccount(new Account(name, "com.google"));
    }

    static MainActivity launch(Intent intent) {
        // setup drives the activity through create, start and resume, so whatever it starts in
        // those steps has already run when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** A second player's client, signed in. */
    static GoogleApiClient connect(String accountName) {
        // No failure listener is added, so a missing account just leaves this client disconnected.
        GoogleApiClient client = new GoogleApiClient.Builder(app()).setAccountName(accountName).build();
        client.connect();
        return client;
    }

    /** Binds the store to the connection that GameApplication made for the store's intent, as on a device. */
    static void bindStore(PlayStoreBilling store) {
        // Idling the main looper first runs whatever the app posted, so the service start and the
        // binding exist before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.android.vending", shadowOf(app()).getNextStartedService().getPackage());
        // Only the first bound connection gets the store, so the billing binding must be the first
        // one the app makes.
        shadowOf(app()).getBoundServiceConnections().get(0)
                .onServiceConnected(new ComponentName("com.android.vending", "InAppBillingService"), store);
    }

    /** Calls a static method as the native side does through JNI, whatever its access. */
    static Object call(Class<?> type, String name, Object... args) throws Exception {
        for (Method method : type.getDeclaredMethods()) {
            // Matches by name and argument count only, so with two overloads of equal count,
            // whichever getDeclaredMethods lists first is called. Boxed arguments such as 100L are
            // unboxed by invoke.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                // A null target works only for static methods.
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Reads a field as the native side does through JNI, whatever its access. */
    static Object field(Class<?> type, Object target, String name) throws Exception {
        // getDeclaredField does not search superclasses, so type must be the class that declares
        // the field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The log of a tag once it has that many lines, from a background thread too. */
    static List<String> awaitLog(String tag, int lines) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart (about 5 s), then returns the log as it stands,
        // short or not, and leaves the failure to the caller's assert.
        for (int i = 0; i < 100 && log(tag).size() < lines; i++) {
            Thread.sleep(50);
        }
        return log(tag);
    }
}
