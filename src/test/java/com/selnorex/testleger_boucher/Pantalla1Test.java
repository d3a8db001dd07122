/*
 * Drives the app's first screen under Robolectric the way a user would. `lanzar` finds the
 * launcher activity in the manifest and runs it through setup. `pulsar` clicks a view and then
 * builds whichever activity the click's started intent names. `premium` writes the "Premium"
 * preference that the menu reads. The other test classes reuse these three static helpers, so
 * changing them changes every screen's tests. The tests here check the menu's starting state,
 * where each button leads, and that a preference change is picked up after the menu is stopped and
 * brought back.
 */
package com.selnorex.testleger_boucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Pantalla1Test {

    /** Abre la app como el lanzador del teléfono: la actividad MAIN/LAUNCHER del manifiesto. */
    @SuppressWarnings("unchecked")
    static ActivityController<Pantalla1> lanzar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // `getLaunchIntentForPackage` returns the MAIN/LAUNCHER entry of the manifest, so the test
        // follows whatever activity the manifest marks as the entry point.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> actividad = Class.forName(launcher.getComponent().getClassName());
        // The cast is unchecked: if the launcher were another class, the failure would only show
        // where the result is used as `Pantalla1`. `setup()` takes the activity through create,
        // start and resume, so its views exist and have listeners before any click.
        return Robolectric.buildActivity((Class<Pantalla1>) actividad, launcher).setup();
    }

    /** Pulsa un botón y abre, como lo haría el sistema, la pantalla que este pide. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> pulsar(Activity desde, int boton) throws Exception {
        desde.findViewById(boton).performClick();
        // `getNextStartedActivity` removes the recorded intent from the queue. If the click
        // started nothing, it returns null and the next line throws.
        Intent intent = shadowOf(desde).getNextStartedActivity();
        Class<?> actividad = Class.forName(intent.getComponent().getClassName());
        // Building from the very intent the click produced hands its extras and data to the new
        // activity.
        return Robolectric.buildActivity((Class<T>) actividad, intent).setup();
    }

    static void premium(String valor) {
        // `commit()` writes synchronously, so the value is stored before any activity created
        // afterwards reads it. Call this before `lanzar` when the menu's first layout depends on
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences(Pantalla1.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("Premium", valor).commit();
    }

    @Test
    public void arrancaEnElMenu() throws Exception {
        Pantalla1 menu = lanzar().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, menu.getRequestedOrientation());
        assertFalse(((AppCompatActivity) menu).getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.button1p1).getVisibility());
        // With no preference stored, `button2p1` starts out invisible while the other two are
        // shown.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.button2p1).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.button3p1).getVisibility());
        // Only prints the labels of the visible buttons; nothing here is asserted.
        for (int boton : new int[] {R.id.button1p1, R.id.button3p1}) {
            System.out.println("Menú: " + ((Button) menu.findViewById(boton)).getText());
        }
    }

    @Test
    public void button1p1AbreElTest() throws Exception {
        assertEquals(Pantalla2.class, pulsar(lanzar().get(), R.id.button1p1).get().getClass());
    }

    @Test
    public void button3p1SinVamifyVaALaTienda() throws Exception {
        Pantalla1 menu = lanzar().get();
        menu.findViewById(R.id.button3p1).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // With no matching package installed, the click falls back to a VIEW intent carrying the
        // store page address.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.selnorex.vamify"), intent.getData());
    }

    @Test
    public void button3p1AbreVamifyInstalada() throws Exception {
        ComponentName vamify = new ComponentName("com.selnorex.vamify", "com.selnorex.vamify.Main");
        PackageInfo paquete = new PackageInfo();
        paquete.packageName = vamify.getPackageName();
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The package, its activity and a MAIN/LAUNCHER filter are all registered before `lanzar`,
        // so the menu already sees the app as installed when the button is clicked.
        shadowOf(pm).installPackage(paquete);
        shadowOf(pm).addActivityIfNotPresent(vamify);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_MAIN);
        filtro.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(vamify, filtro);

        Pantalla1 menu = lanzar().get();
        menu.findViewById(R.id.button3p1).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(vamify, intent.getComponent());
        // When the app is found, the intent names its component directly and carries no data.
        assertNull(intent.getData());
    }

    @Test
    public void premiumMuestraButton2p1AlVolverAlMenu() throws Exception {
        premium("false");
        ActivityController<Pantalla1> controlador = lanzar();
        Pantalla1 menu = controlador.get();
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.button2p1).getVisibility());

        // The preference is changed while the menu is alive. The full pause-stop-restart cycle
        // below proves visibility is recomputed in one of those callbacks, not only at creation.
        premium("si");
        controlador.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.button2p1).getVisibility());
        // Once shown, the hidden-mode button opens `Pantalla3`.
        assertEquals(Pantalla3.class, pulsar(menu, R.id.button2p1).get().getClass());
    }
}
