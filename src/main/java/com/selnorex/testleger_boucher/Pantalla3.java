/*
 * Activity that takes a run time as minutes (1 to 30) and seconds (0 to 59) from two number
 * pickers. Each button tap turns that time into a decimal figure, computes 9 plus half of it, and
 * writes the result back onto the button's label after a prefix string.
 */
package com.selnorex.testleger_boucher;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import java.text.DecimalFormat;

public class Pantalla3 extends AppCompatActivity {
    public NumberPicker np1;
    public NumberPicker np2;
    public Button bp3;
    public int minV = 0;
    public int segV = 0;
    public float entradaVam , salidaVam;
    public String auxvam;
    final DecimalFormat formato = new DecimalFormat("00.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pantalla3);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Solo en Modo Vertical
        getSupportActionBar().hide(); //Ocultar ActionBar

        bp3 = findViewById(R.id.bp3);

        np1 = findViewById(R.id.np1p3);
        np1.setMaxValue(30);
        np1.setMinValue(1);

        np2 = findViewById(R.id.np2p3);
        np2.setMaxValue(59);
        np2.setMinValue(0);

        bp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is rebuilt from the string resource on every tap, so the prefix is not
                // repeated.
                bp3.setText(getText(R.string.sb1p3)+": "+calcularVam(np1.getValue(), np2.getValue()));
            }
        });
    }

    private String calcularVam(int min, int seg){
        minV = 0;
        segV = 0;

        minV = min;

        // Seconds converted to hundredths of a minute
        segV = (seg*10)/6;

        // Seconds 1..5 give a single-digit fraction that needs a leading zero
        if (seg == 1 || seg == 2 || seg == 3 || seg == 4 || seg == 5 ){
            // Example: 12 min 3 s gives segV 5, so "12.05" parses to 12.05.
            entradaVam = Float.parseFloat(String.valueOf(minV) + ".0" + String.valueOf(segV));
        } else {
            // Example: 12 min 30 s gives segV 50, so "12.50" becomes 12.5.
            entradaVam = Float.parseFloat(String.valueOf(minV) + "." + String.valueOf(segV));
        }

        // Example: 12.5 gives 9 + 6.25 = 15.25.
        salidaVam = 9 + (entradaVam / 2);

        auxvam = Double.toString(Math.round(salidaVam * 100.0) / 100.0);

        // The pattern pads to two integer digits, so 1 min 0 s (9.5) shows as "09.50".
        return (formato.format(Math.round(salidaVam * 100.0) / 100.0));
    }
}
