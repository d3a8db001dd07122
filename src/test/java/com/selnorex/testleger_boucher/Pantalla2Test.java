/*
 * Runs `Pantalla2`'s timed test under a clock the test controls. Each test opens the screen from
 * the menu, clicks the start button, stops the real Timer and then calls the activity's own
 * `timerTask` by hand, draining the main looper so its UI posts take effect. One tick is 10 ms and
 * adds one to `mseg`, so 6000 ticks read "01:00.00". Fields such as `mseg`, `segundos`, `numcono`
 * and `totcono` are written directly to jump to edge cases. Assertions cover button states,
 * formatted labels, vibration, which MediaPlayer clip plays, and the hidden-mode unlock stored in
 * preferences.
 */
package com.selnorex.testleger_boucher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Pantalla2Test {
    /**
     * Kept so a test can bring the menu back after `Pantalla2` closes.
     */
    ActivityController<Pantalla1> menu;
    ActivityController<Pantalla2> controlador;
    Pantalla2 p;

    @Before
    public void abrirDesdeElMenu() throws Exception {
        // El reproductor de Robolectric solo crea lo que conoce: cada clip dura 1 s.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource fuente) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        menu = Pantalla1Test.lanzar();
        controlador = Pantalla1Test.pulsar(menu.get(), R.id.button1p1);
        // Pausing and stopping the menu mirrors the system covering it with the new screen, so a
        // later restart replays its real callbacks.
        menu.pause().stop();
        p = controlador.get();
    }

    /** Pulsa un botón que arranca el reloj y para su Timer real: el test da los ticks. */
    void pulsarYTomarElReloj(int boton) {
        p.findViewById(boton).performClick();
        // The click starts a real Timer; stopping it straight away leaves `tick()` as the only
        // source of time.
        p.stopTimer();
        try {
            Thread.sleep(50); // deja acabar un tick que el Timer estuviera dando al pararlo
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runs whatever the stopped Timer's last tick posted to the UI thread, so the test's own
        // ticks start from a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Un tick de 10 ms con la propia tarea del reloj. */
    void tick() {
        // Runs the task on the test thread; each call is one tick and adds one to `mseg`.
        p.timerTask.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For example, `avanzarHasta(6000)` ticks until `mseg` reaches 6000, which the labels show as
     * one minute.
     */
    void avanzarHasta(double mseg) {
        while (p.mseg < mseg) {
            tick();
        }
    }

    /** Deja el reloj justo antes del segundo dado y da el tick que lo alcanza. */
    void saltarAlSegundo(int segundo) {
        // For second 5 this sets `segundos` to 4 and `mseg` to 499, so the next tick brings `mseg`
        // to 500. The per-second work then runs with both counters agreeing.
        p.segundos = segundo - 1;
        p.mseg = segundo * 100 - 1;
        tick();
    }

    String texto(int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    /**
     * Order is b1 to b4. Observed states: reset {T,F,F,F}, running {F,F,T,F}, paused {F,T,F,T},
     * finished {F,F,F,T}.
     */
    boolean[] activos() {
        return new boolean[] {p.findViewById(R.id.b1p2).isEnabled(), p.findViewById(R.id.b2p2).isEnabled(),
                p.findViewById(R.id.b3p2).isEnabled(), p.findViewById(R.id.b4p2).isEnabled()};
    }

    boolean suena(String clip) throws Exception {
        // Reads a MediaPlayer field by name through reflection, so renaming that field in
        // `Pantalla2` fails here at run time, not at compile time.
        return ((MediaPlayer) Pantalla2.class.getDeclaredField(clip).get(p)).isPlaying();
    }

    String premium() {
        // Null means nothing was ever written, which is how the tests check that nothing was
        // saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Pantalla1.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("Premium", null);
    }

    @Test
    public void unaCarrera() {
        pulsarYTomarElReloj(R.id.b1p2);
        assertArrayEquals(new boolean[] {false, false, true, false}, activos());
        avanzarHasta(6000);
        assertEquals("01:00.00", texto(R.id.tv2p2));
        assertEquals("09.50", texto(R.id.tv4p2));
        assertEquals("6'19\"", texto(R.id.tv8p2));
        // Conos a los 2001 y 4002 ticks; el siguiente, 2000 ticks después de recargar.
        assertEquals("Conos: 2", texto(R.id.tv9p2));
        assertEquals("00.02", texto(R.id.tv6p2));
        // 192100 ticks is 1921 s; past that point only the reset button stays enabled.
        avanzarHasta(192100);
        assertEquals("32:01.00", texto(R.id.tv2p2));
        assertArrayEquals(new boolean[] {false, false, false, true}, activos());
    }

    @Test
    public void pausaContinuaYReinicia() {
        pulsarYTomarElReloj(R.id.b1p2);
        avanzarHasta(500);
        p.findViewById(R.id.b3p2).performClick();
        // Pausing drops the Timer, so continuing must create a new one; that is why
        // `pulsarYTomarElReloj` is used again for b2.
        assertNull(p.timer);
        assertArrayEquals(new boolean[] {false, true, false, true}, activos());
        assertEquals("00:05.00", texto(R.id.tv2p2));

        pulsarYTomarElReloj(R.id.b2p2);
        // Continuing keeps the elapsed count instead of starting over.
        assertTrue(p.mseg >= 500);
        assertArrayEquals(new boolean[] {false, false, true, false}, activos());
        avanzarHasta(600);
        assertEquals("00:06.00", texto(R.id.tv2p2));
        assertEquals("14.00", texto(R.id.tv6p2));

        p.findViewById(R.id.b3p2).performClick();
        p.findViewById(R.id.b4p2).performClick();
        assertArrayEquals(new boolean[] {true, false, false, false}, activos());
        int[] vistas = {R.id.tv2p2, R.id.tv4p2, R.id.tv6p2, R.id.tv8p2, R.id.tv9p2};
        int[] textos = {R.string.zeroes, R.string.vam0, R.string.cono0, R.string.ritmo0, R.string.numconos0};
        for (int i = 0; i < vistas.length; i++) {
            // Reset puts every label back to its string resource.
            assertEquals(p.getString(textos[i]), texto(vistas[i]));
        }

        p.findViewById(R.id.b1p2).performClick();
        // Stopping the activity while it runs also drops the Timer, and on return the screen is
        // left paused rather than running.
        controlador.pause().stop();
        assertNull(p.timer);
        controlador.restart().start().resume(); // de vuelta, en pausa: se puede continuar
        assertArrayEquals(new boolean[] {false, true, false, true}, activos());
    }

    @Test
    public void avisosDeEtapaYDeCono() throws Exception {
        // The shadow is taken before starting, so it sees the vibration issued on the first tick.
        ShadowVibrator vibrador = shadowOf(p.vib);
        pulsarYTomarElReloj(R.id.b1p2);
        tick(); // el tick de los 0 s, por si el Timer real no llegó a darlo
        assertArrayEquals(p.pattern, vibrador.getPattern());
        assertTrue(suena("mp9"));
        // The first cone falls on tick 2001; it gives a single 1000 ms vibration and plays
        // `mpcono`.
        avanzarHasta(2001);
        assertEquals("Conos: 1", texto(R.id.tv9p2));
        assertEquals(1000, vibrador.getMilliseconds());
        assertTrue(suena("mpcono"));
        // Clips `mp10` to `mp25` start at seconds 119, 239, and so on up to 119 + 120 × 15 = 1919.
        for (int clip = 10; clip <= 25; clip++) {
            // `ShadowVibrator` keeps its record statically, so it is cleared before each stage to
            // check only that stage's vibration.
            ShadowVibrator.reset();
            saltarAlSegundo(119 + 120 * (clip - 10));
            assertArrayEquals(p.pattern, vibrador.getPattern());
            assertTrue(suena("mp" + clip));
            // The next stage's clip must not already be playing.
            assertFalse(clip < 25 && suena("mp" + (clip + 1)));
        }
    }

    @Test
    public void sinCasillasNoHayAvisos() throws Exception {
        ((CheckBox) p.findViewById(R.id.cb1p2)).setChecked(false);
        ((CheckBox) p.findViewById(R.id.cb2p2)).setChecked(false);
        pulsarYTomarElReloj(R.id.b1p2);
        // With both boxes unchecked, cones are still counted but nothing vibrates or sounds.
        avanzarHasta(2001);
        assertEquals("Conos: 1", texto(R.id.tv9p2));
        assertFalse(shadowOf(p.vib).isVibrating());
        assertFalse(suena("mp9"));
        assertFalse(suena("mpcono"));
    }

    @Test
    public void huevoDePascuaDesbloqueaElModoOculto() {
        pulsarYTomarElReloj(R.id.b1p2);
        // Tick 1300 falls inside the window in which a click on `tv1p2` unlocks hidden mode.
        avanzarHasta(1300);
        p.findViewById(R.id.tv1p2).performClick();
        assertEquals("true", premium());
        // The shadow counts every toast shown during the test, and the unlock message is the
        // latest.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Modo Oculto Desbloqueado", ShadowToast.getTextOfLatestToast());

        controlador.pause().stop().destroy();
        // Ending `Pantalla2` and resuming the menu shows `button2p1` without creating the menu
        // again.
        menu.restart().start().resume();
        assertEquals(View.VISIBLE, menu.get().findViewById(R.id.button2p1).getVisibility());
    }

    // Bordes de las reglas: ventana del huevo de pascua, tabla de conos, VAM, ritmo y fin del test

    @Test
    public void huevoDePascuaFueraDeSuVentanaNoGuardaNada() {
        pulsarYTomarElReloj(R.id.b1p2);
        // 1299 lies below the window and 1399 above it; 1398 is the highest value accepted.
        for (double mseg : new double[] {1299, 1399}) {
            p.mseg = mseg;
            p.findViewById(R.id.tv1p2).performClick();
            assertNull(premium());
        }
        p.mseg = 1398;
        p.findViewById(R.id.tv1p2).performClick();
        assertEquals("true", premium());
    }

    @Test
    public void tablaDeConosEnSusBordes() {
        pulsarYTomarElReloj(R.id.b1p2);
        // Pairs of a cone number and the expected `tv6p2` text, placed where the value changes:
        // cone 5 shows 20.00 and cone 6 shows 18.00.
        String[] bordes = ("5 20.00 6 18.00 12 18.00 13 16.36 19 16.36 20 15.00 27 15.00 28 13.84 36 13.84 "
                + "37 12.85 45 12.85 46 12.00 55 12.00 56 11.25 66 11.25 67 10.58 77 10.58 78 10.00 89 10.00 "
                + "90 09.47 102 09.47 103 09.00 115 09.00 116 08.57 129 08.57 130 08.18 143 08.18 144 07.82 "
                + "158 07.82 159 07.50 174 07.50 175 07.20").split(" ");
        for (int i = 0; i < bordes.length; i += 2) {
            // With `numcono` one below the target and `totcono` at 0, the next tick counts that
            // cone, as the "Conos" label confirms.
            p.numcono = Integer.parseInt(bordes[i]) - 1;
            p.totcono = 0;
            tick();
            assertEquals("Conos: " + bordes[i], texto(R.id.tv9p2));
            assertEquals("cono " + bordes[i], bordes[i + 1], texto(R.id.tv6p2));
        }
    }

    @Test
    public void vamConCeroDelanteEnLosSegundos1a5() {
        pulsarYTomarElReloj(R.id.b1p2);
        // Seconds 1 to 5 must keep two fraction digits, as in "09.01", and second 6 gives "09.05".
        int[] segundos = {1, 5, 6};
        String[] vam = {"09.01", "09.04", "09.05"};
        for (int i = 0; i < segundos.length; i++) {
            saltarAlSegundo(segundos[i]);
            assertEquals(vam[i], texto(R.id.tv4p2));
        }
    }

    @Test
    public void ritmoPasa60SegundosAlMinuto() {
        pulsarYTomarElReloj(R.id.b1p2);
        saltarAlSegundo(723); // 15.02 km/h: 3,994 min/km
        assertEquals("4'00\"", texto(R.id.tv8p2));
        saltarAlSegundo(726); // 15.05 km/h: 3,987 min/km
        assertEquals("3'59\"", texto(R.id.tv8p2));
    }

    @Test
    public void terminaTrasElSegundo1920() {
        pulsarYTomarElReloj(R.id.b1p2);
        saltarAlSegundo(1920);
        // At second 1920 the test is still running; the tick reaching 1921 finishes it.
        assertArrayEquals(new boolean[] {false, false, true, false}, activos());
        saltarAlSegundo(1921);
        assertArrayEquals(new boolean[] {false, false, false, true}, activos());
    }
}
