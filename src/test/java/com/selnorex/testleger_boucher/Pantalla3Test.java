/*
 * Opens `Pantalla3` through the hidden-mode button after storing the preference. Each check sets
 * both pickers, clicks the button and reads the result from the button's own text. Tests cover
 * computed values, two-digit fractions and picker ranges.
 */
package com.selnorex.testleger_boucher;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Pantalla3Test {
    Pantalla3 p;
    NumberPicker minutos, segundos;
    Button boton;

    @Before
    public void abrirDesdeElModoOculto() throws Exception {
        // Must run before `lanzar` so the menu shows `button2p1` from creation.
        Pantalla1Test.premium("true");
        p = Pantalla1Test.<Pantalla3>pulsar(Pantalla1Test.lanzar().get(), R.id.button2p1).get();
        minutos = p.findViewById(R.id.np1p3);
        segundos = p.findViewById(R.id.np2p3);
        boton = p.findViewById(R.id.bp3);
    }

    String calcular(int min, int seg) {
        minutos.setValue(min);
        segundos.setValue(seg);
        // The click replaces the button label with the result, for example "VAM: 15.25" for 12:30.
        boton.performClick();
        return boton.getText().toString();
    }

    @Test
    public void calculaLaVam() {
        assertEquals("VAM: 15.25", calcular(12, 30));
        assertEquals("VAM: 09.50", calcular(1, 0));
        assertEquals(1, minutos.getMinValue());
        assertEquals(30, minutos.getMaxValue());
        assertEquals(0, segundos.getMinValue());
        assertEquals(59, segundos.getMaxValue());
    }

    @Test
    public void ceroDelanteEnLosSegundos1a5() {
        assertEquals("VAM: 09.51", calcular(1, 1));
        assertEquals("VAM: 09.54", calcular(1, 5));
        assertEquals("VAM: 09.55", calcular(1, 6));
    }
}
