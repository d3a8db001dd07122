package com.selnorex.testleger_boucher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/* Esta pantalla es un menu que abre las demas pantallas o la app Vamify */

public class Pantalla1 extends AppCompatActivity {
    Button button1p1;
    Button button2p1;
    Button button3p1;
    /**
     * Both the reader and the writer must use this same file name.
     */
    public static final String PREFS_NAME = "MisPreferencias";
    String premium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pantalla1);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        button1p1 = findViewById(R.id.button1p1);
        button2p1 = findViewById(R.id.button2p1);
        button3p1 = findViewById(R.id.button3p1);

        button1p1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(Pantalla1.this, Pantalla2.class);
                startActivity(myIntent);
            }
        });
        //Control de premium
        button2p1.setVisibility(View.INVISIBLE);

        button3p1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This is null when the package is not installed or has no launcher activity.
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.selnorex.vamify");
                if (LaunchIntent != null) {
                    //The app is installed in the phone, execute the intent
                    startActivity(LaunchIntent);
                } else {
                    //The app is not installed in the phone, we guide user to google play
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.selnorex.vamify"));
                    startActivity(intent);
                }
            }
        });
    }

    /*onStart() - para leer el estado premium cuando el User vuelve a la app desde otra pantalla*/
    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and again on every return to this screen, so a premium value changed
        // elsewhere shows up without recreating the activity.
        readSharedPreferences();
    }

    //MÉTODOS
    private void createSharedPreferences() {
        // This resets Premium to "false", so button2p1 is hidden at the next onStart.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        //Valores iniciales para todos los valores de la aplic.
        editor.putString("Premium", "false");
        editor.commit();
    }

    private void readSharedPreferences() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        premium = settings.getString("Premium", "false");
        // Only the exact string "false" hides the button; any other stored value, not just "true",
        // shows it. A missing key reads as "false".
        if (premium.equals("false")) {
            button2p1.setVisibility(View.INVISIBLE);
        } else {
            button2p1.setVisibility(View.VISIBLE);
            // The listener is attached only in the premium case; while hidden the button gets no
            // clicks.
            button2p1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(Pantalla1.this, Pantalla3.class);
                    startActivity(myIntent);
                }
            });
        }

    }

}
