/*
 * Drives a stopwatch screen that counts hundredths of a second, shows a speed and a pace derived
 * from elapsed time, and signals each new cone and each two-minute stage by vibration and audio. A
 * java.util.Timer fires every 10 ms on its own thread and only posts to the main-thread handler.
 * There, each tick advances mseg and segundos, calls calcularVam once per second, and then calls
 * pintarCrono and pintarSiguienteCono. The counters are fields shared by the button listeners and
 * the tick, and the enabled state of the four buttons decides whether start, pause, resume or
 * restart can come next. Lifecycle callbacks stop the clock when the screen is hidden and free the
 * audio players when it is destroyed.
 */
package com.selnorex.testleger_boucher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds all session state in plain fields, and these are changed only on the main thread, because
 * timer ticks are handed to handler before they touch anything.
 */
public class Pantalla2 extends AppCompatActivity {

    //Declaración Botones
    Button start, resume, stop, restart;

    //Declaración TextView
    TextView tvtiempo, tvvam, tvcono, tvritmo, tvnumconos, tv1p2;

    //Declaración CheckBox
    CheckBox cbvibrar, cbaudio;

    //Declaración variables
    Boolean premium;
    String auxcrono, auxvam;
    /**
     * segundos counts whole seconds of running time and rises each time mseg reaches a multiple of
     * 100, so while a session runs it equals mseg / 100 rounded down. min and seg split it into
     * minutes and seconds, and numcono counts the cones reached since start.
     */
    int segundos, min, minV, seg, segV, numcono;
    float entradaVam, salidaVam;
    /**
     * mseg counts 10 ms ticks, i.e. hundredths of a second, and keeps counting across pauses.
     * totcono is the number of ticks left before the next cone, and velocidad is the rounded speed
     * from the last calcularVam.
     */
    double mseg, totcono, velocidad;

    //Temporizdador
    Timer timer;
    /**
     * Recreated by initializeTimerTask on every startTimer, since a cancelled Timer cannot be
     * reused and a TimerTask can be scheduled only once.
     */
    TimerTask timerTask;
    /**
     * Built while the activity is constructed on the main thread, so it posts to the main looper,
     * where views may be changed.
     */
    final Handler handler = new Handler();
    final DecimalFormat formato = new DecimalFormat("00.00");//Acotar decimales en un TextView
    /**
     * Shows ticks as seconds with two decimals, e.g. 1636 becomes 16.36 once divided by 100.
     */
    final DecimalFormat formatocono = new DecimalFormat("00.00");//Acotar decimales en un TextView

    //Preferencias
    public static final String PREFS_NAME = "MisPreferencias";
    String spremium;

    //Vibración
    Vibrator vib;
    long pattern[] = {0, 300, 200, 300, 200, 300}; // parar, vibrar, parar, vibrar (esto hace 3 pulsos)

    //Audio
    MediaPlayer mp9, mp10, mp11, mp12, mp13, mp14, mp15, mp16, mp17, mp18, mp19, mp20, mp21, mp22, mp23, mp24, mp25, mpcono;

    //Layout
    LinearLayout lldatos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pantalla2);

        //Orientación de la app en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Ocultar Titulo
        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch keeps
            // that case from ending onCreate.
            this.getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Adición de Botones
        start = findViewById(R.id.b1p2);
        resume = findViewById(R.id.b2p2);
        stop = findViewById(R.id.b3p2);
        restart = findViewById(R.id.b4p2);

        //Adición de TextView
        tvtiempo = findViewById(R.id.tv2p2);
        tvvam = findViewById(R.id.tv4p2);
        tvcono = findViewById(R.id.tv6p2);
        tvritmo = findViewById(R.id.tv8p2);
        tvnumconos = findViewById(R.id.tv9p2);
        tv1p2 = findViewById(R.id.tv1p2);

        //Adición de Vibrator
        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        //Adición de audio
        mpcono = MediaPlayer.create(this, R.raw.cono);
        mp9 = MediaPlayer.create(this, R.raw.mp9);
        mp10 = MediaPlayer.create(this, R.raw.mp10);
        mp11 = MediaPlayer.create(this, R.raw.mp11);
        mp12 = MediaPlayer.create(this, R.raw.mp12);
        mp13 = MediaPlayer.create(this, R.raw.mp13);
        mp14 = MediaPlayer.create(this, R.raw.mp14);
        mp15 = MediaPlayer.create(this, R.raw.mp15);
        mp16 = MediaPlayer.create(this, R.raw.mp16);
        mp17 = MediaPlayer.create(this, R.raw.mp17);
        mp18 = MediaPlayer.create(this, R.raw.mp18);
        mp19 = MediaPlayer.create(this, R.raw.mp19);
        mp20 = MediaPlayer.create(this, R.raw.mp20);
        mp21 = MediaPlayer.create(this, R.raw.mp21);
        mp22 = MediaPlayer.create(this, R.raw.mp22);
        mp23 = MediaPlayer.create(this, R.raw.mp23);
        mp24 = MediaPlayer.create(this, R.raw.mp24);
        mp25 = MediaPlayer.create(this, R.raw.mp25);

        //Adición de CheckBoxs
        cbvibrar = findViewById(R.id.cb1p2);
        cbaudio = findViewById(R.id.cb2p2);

        //Adición de Layout
        lldatos = findViewById(R.id.ll1);

        //Inicialización de botones y textos
        start.setEnabled(true);
        resume.setEnabled(false);
        stop.setEnabled(false);
        restart.setEnabled(false);
        // Enabled buttons are drawn opaque (255) and disabled ones at half alpha (128); every
        // listener below sets both together so they stay in step.
        start.getBackground().setAlpha(255);
        resume.getBackground().setAlpha(128);
        stop.getBackground().setAlpha(128);
        restart.getBackground().setAlpha(128);

        //Recogemos preferencias
        readSharedPreferences();
        // readSharedPreferences sets spremium to "true", so parseBoolean gives true here and the
        // data views start visible.
        premium = Boolean.parseBoolean(spremium);


        if (premium) {
            tvtiempo.setVisibility(View.VISIBLE);
            lldatos.setVisibility(View.VISIBLE);
            tvnumconos.setVisibility(View.VISIBLE);
        } else {
            tvtiempo.setVisibility(View.INVISIBLE);
            lldatos.setVisibility(View.INVISIBLE);
            tvnumconos.setVisibility(View.INVISIBLE);
        }

        //Botón de inicio
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a fresh session with the counters at zero and the first cone 2000 ticks
                // (20.00 s) away. Restart leaves totcono alone, so this reset is what each new run
                // relies on.
                numcono = 0;
                totcono = 2000.00;
                mseg = 0;
                segundos = 0;
                startTimer();
                start.setEnabled(false);
                resume.setEnabled(false);
                stop.setEnabled(true);
                restart.setEnabled(false);
                start.getBackground().setAlpha(128);
                resume.getBackground().setAlpha(128);
                stop.getBackground().setAlpha(255);
                restart.getBackground().setAlpha(128);

            }
        });


        //Botón de continuación tras pazusa
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves every counter as it was, so the clock and the cone countdown carry on
                // from the pause. A new Timer is needed because stopTimer cancelled the old one.
                startTimer();
                start.setEnabled(false);
                resume.setEnabled(false);
                stop.setEnabled(true);
                restart.setEnabled(false);
                start.getBackground().setAlpha(128);
                resume.getBackground().setAlpha(128);
                stop.getBackground().setAlpha(255);
                restart.getBackground().setAlpha(128);
                if (premium) {
                    tvtiempo.setVisibility(View.VISIBLE);
                    lldatos.setVisibility(View.VISIBLE);
                    tvnumconos.setVisibility(View.VISIBLE);
                } else {
                    tvtiempo.setVisibility(View.INVISIBLE);
                    lldatos.setVisibility(View.INVISIBLE);
                    tvnumconos.setVisibility(View.INVISIBLE);
                }

            }
        });

        //Botón de pausa
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only resume and restart are left enabled. Start and resume disable themselves
                // while the clock runs, so the buttons never start a second Timer over a running
                // one.
                stopTimer();
                start.setEnabled(false);
                resume.setEnabled(true);
                stop.setEnabled(false);
                restart.setEnabled(true);
                start.getBackground().setAlpha(128);
                resume.getBackground().setAlpha(255);
                stop.getBackground().setAlpha(128);
                restart.getBackground().setAlpha(255);
                if (premium) {
                } else {
                    tvtiempo.setVisibility(View.VISIBLE);
                    lldatos.setVisibility(View.VISIBLE);
                    tvnumconos.setVisibility(View.VISIBLE);
                }

            }
        });

        //Botón de reinicio
        restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts the counters and texts back to their idle strings and enables only start;
                // totcono is left for the start button to set.
                numcono = 0;
                segundos = 0;
                mseg = 0.00;
                tvtiempo.setText(R.string.zeroes);
                tvvam.setText(R.string.vam0);
                tvcono.setText(R.string.cono0);
                tvritmo.setText(R.string.ritmo0);
                tvnumconos.setText(getString(R.string.numconos0));

                start.setEnabled(true);
                resume.setEnabled(false);
                stop.setEnabled(false);
                restart.setEnabled(false);
                start.getBackground().setAlpha(255);
                resume.getBackground().setAlpha(128);
                stop.getBackground().setAlpha(128);
                restart.getBackground().setAlpha(128);
                if (premium) {
                } else {
                    tvtiempo.setVisibility(View.INVISIBLE);
                    lldatos.setVisibility(View.INVISIBLE);
                    tvnumconos.setVisibility(View.INVISIBLE);
                }


            }
        });

        tv1p2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Huevo de pascua
                if (lldatos.getVisibility() == View.VISIBLE && mseg > 1299 && mseg < 1399) {
                    editSharedPreferences();
                    Toast toast = Toast.makeText(getApplicationContext(), "!!!!Enhorabuena!!!!", Toast.LENGTH_SHORT);
                    Toast toast2 = Toast.makeText(getApplicationContext(), "Modo Oculto Desbloqueado", Toast.LENGTH_SHORT);
                    toast.show();
                    toast2.show();
                }
            }
        });
    }


    //Parte del código que hará que funcione el tiempo

    //Creación del temporizador y sus funciones
    public void startTimer() {
        timer = new Timer();
        initializeTimerTask();
        // A delay of 0 runs the first tick at once, and a 10 ms period gives 100 ticks per second.
        // Fixed rate schedules late ticks sooner, so on average the count keeps pace with wall
        // time.
        timer.scheduleAtFixedRate(timerTask, 0, 10);
    }

    public void stopTimer() {
        // The null check makes a second call harmless, and nulling timer is how onStop tells
        // whether a clock is running.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void initializeTimerTask() {

        // run executes on the Timer's own thread, so it only forwards the work to handler; all
        // counting and view changes happen on the main thread.
        timerTask = new TimerTask() {
            public void run() {

                handler.post(new Runnable() {
                    public void run() {
                        // Each tick is one hundredth, and every hundredth tick completes a second.
                        // For example, tick 11900 makes segundos 119 and recomputes the speed.
                        mseg++;
                        if (mseg % 100 == 0) {
                            segundos++;
                            calcularVam();
                            // The session ends on the first second past 1920, at 32:01, one second
                            // after the last stage cue at 1919; only restart is left enabled.
                            if (segundos > 1920) {
                                stopTimer();
                                start.setEnabled(false);
                                resume.setEnabled(false);
                                stop.setEnabled(false);
                                restart.setEnabled(true);
                                start.getBackground().setAlpha(128);
                                resume.getBackground().setAlpha(128);
                                stop.getBackground().setAlpha(128);
                                restart.getBackground().setAlpha(255);
                                if (premium) {
                                } else {
                                    tvtiempo.setVisibility(View.VISIBLE);
                                    lldatos.setVisibility(View.VISIBLE);
                                    tvnumconos.setVisibility(View.VISIBLE);
                                }

                            }
                        }


                        // Both also run on the tick that ended the session, so the display shows
                        // its final values.
                        pintarCrono();
                        pintarSiguienteCono();

                    }
                });
            }
        };

    }

    //Código muy rebuscado para pintar el tiempo en formato mm:ss.cc y, en cada cambio de etapa, que suene vibración y audio
    private void pintarCrono() {
        // A new Handler on the calling main thread; the text update posted to it runs after the
        // current tick has finished.
        final Handler auxhandler = new Handler();
        min = segundos / 60;
        seg = segundos % 60;
        // The cast applies to mseg before the %, so the last field is the hundredths within the
        // current second. For example, mseg 21034 with segundos 210 gives 03:30.34.
        auxcrono = String.format("%02d:%02d.%02d", min, seg, (int) mseg % 100);
        // Only the first tick of each second, so a cue starts once and not on each of its 100 ticks.
        final boolean primerTick = mseg % 100 == 0 || mseg == 1;
        // primerTick is fixed at call time, while segundos and auxcrono are read only when the
        // posted code runs.
        auxhandler.post(new Runnable() {
            @Override
            public void run() {
                tvtiempo.setText(auxcrono);
                if (!primerTick) return;
                // Cues come at second 0 and then every 120 s one second early (119, 239, up to
                // 1919), each with its own clip, 17 in all from mp9 to mp25. Second 0 is caught by
                // mseg == 1, the first tick, because mseg 0 is never seen by a tick.
                switch (segundos) {
                    case 0:

                        if (cbvibrar.isChecked())
                            vib.vibrate(pattern, -1);
                        if (cbaudio.isChecked())
                            mp9.start();
                        break;
                    case 119:

                        if (cbvibrar.isChecked())
                            vib.vibrate(pattern, -1);
                        if (cbaudio.isChecked())
                            mp10.start();
                        break;
                    case 239:

                        if (cbvibrar.isChecked())
                            vib.vibrate(pattern, -1);
                        if (cbaudio.isChecked())
                            mp11.start();
                        break;
                    case 359:

                        if (cbvibrar.isChecked())
                            vib.vibrate(pattern, -1);
                        if (cbaudio.isChecked())
                            mp12.start();
                        break;
                    case 479:

                        if (cbvibrar.isChecked())
                            vib.vibrate(pattern, -1);
                        if (cbaudio.isChecked())
                            mp13.start();
                        break;
                    case 599:

                        if (cbvibrar.isChecked())
                            vib.vibrate(pattern, -1);
                        if (cbaudio.isChecked())
                            mp14.start();
                        break;
                    case 719:

                        if (cbvibrar.isChecked())
                            vib.vibrate(pattern, -1);
                        if (cbaudio.isChecked())
                            mp15.start();
                        break;
                    case 839:

                        if (cbvibrar.isChecked())
                            vib.vibrate(pattern, -1);
                        if (cbaudio.isChecked())
                            mp16.start();
                        break;
                    case 959:

                        if (cbvibrar.isChecked())
                            vib.vibrate(pattern, -1);
                        if (cbaudio.isChecked())
                            mp17.start();
                        break;
                    case 1079:

                        if (cbvibrar.isChecked())
                            vib.vibrate(pattern, -1);
                        if (cbaudio.isChecked())
                            mp18.start();
                        break;
                    case 1199:

                        if (cbvibrar.isChecked())
                            vib.vibrate(pattern, -1);
                        if (cbaudio.isChecked())
                            mp19.start();
                        break;
                    case 1319:

                        if (cbvibrar.isChecked())
                            vib.vibrate(pattern, -1);
                        if (cbaudio.isChecked())
                            mp20.start();
                        break;
                    case 1439:

                        if (cbvibrar.isChecked())
                            vib.vibrate(pattern, -1);
                        if (cbaudio.isChecked())
                            mp21.start();
                        break;
                    case 1559:

                        if (cbvibrar.isChecked())
                            vib.vibrate(pattern, -1);
                        if (cbaudio.isChecked())
                            mp22.start();
                        break;
                    case 1679:

                        if (cbvibrar.isChecked())
                            vib.vibrate(pattern, -1);
                        if (cbaudio.isChecked())
                            mp23.start();
                        break;
                    case 1799:

                        if (cbvibrar.isChecked())
                            vib.vibrate(pattern, -1);
                        if (cbaudio.isChecked())
                            mp24.start();
                        break;
                    case 1919:

                        if (cbvibrar.isChecked())
                            vib.vibrate(pattern, -1);
                        if (cbaudio.isChecked())
                            mp25.start();
                        break;
                    default:
                        break;

                }
            }
        });

    }

    //Método que calcula la VAM en velocidad y tiempo
    private void calcularVam() {
        // Runs once per second from the tick, before the screen is redrawn.
        final Handler auxhandler2 = new Handler();

        minV = 0;
        segV = 0;
        min = segundos / 60;
        seg = segundos % 60;
        minV = min;
        // Turns seconds into hundredths of a minute with integer division, e.g. seg 30 gives 50
        // and seg 4 gives 6.
        segV = seg * 10 / 6;

        // A one-digit segV needs a leading zero to land in hundredths: seg 4 at 3 min gives 3.06,
        // not 3.6. seg 0 gives segV 0 and the text 3.0.
        if (seg == 1 || seg == 2 || seg == 3 || seg == 4 || seg == 5)
            entradaVam = Float.parseFloat(String.valueOf(minV) + "." + "0" + String.valueOf(segV));
        else
            entradaVam = Float.parseFloat(String.valueOf(minV) + "." + String.valueOf(segV));
        //Fórmula de Léger
        salidaVam = (entradaVam / 2) + 9;
        // At 3:30, for example, entradaVam is 3.50 and salidaVam is 3.50 / 2 + 9 = 10.75, and
        // rounding to two decimals keeps 10.75. The speed therefore starts just above 9 and grows
        // by half a unit per minute, so the division below never meets zero.
        velocidad = Math.round(salidaVam * 100.0) / 100.0;
        auxvam = Double.toString(velocidad);
        auxhandler2.post(new Runnable() {
            @Override
            public void run() {
                tvvam.setText(formato.format(velocidad));

                //Fórmula apra convertir km/h en min/km
                double ritmo = ((3600 / (velocidad)) / 60);
                // 60 / velocidad gives decimal minutes. The whole part is kept and the fraction
                // becomes seconds written as hundredths: 10.75 gives 5.5814, then 5 + 0.5814 * 60
                // / 100 = 5.3488, rounded to 5.35.
                int num = (int) ritmo;
                double aux_entera = num;
                double aux_decimal = ritmo - aux_entera;


                ritmo = num + (aux_decimal * 60 / 100);
                ritmo = Math.rint(ritmo * 100) / 100;

                // Splits 5.35 again into 5 and the seconds. Scaling by 100 a second time and
                // rounding before the cut turns a value like 34.99999 into 35 instead of 34.
                num = (int) ritmo;
                aux_entera = num;
                aux_decimal = (ritmo - aux_entera) * 100;
                aux_decimal = Math.rint(aux_decimal * 100);


                // The cast comes before the / 100, so this is integer division of the rounded
                // value, e.g. 3500 / 100 = 35.
                int num_convertido = (int) aux_decimal / 100;

                //60 segundos pasan al siguiente minuto
                if (num_convertido == 60) {
                    // Rounding can push the seconds to 60. A speed of 10.01 gives 5.994, then
                    // 5.5964, rounded to 5.60, which shows as 6'00" after the carry.
                    num++;
                    num_convertido = 0;
                }


                // Shown as minutes, an apostrophe, two-digit seconds and a double quote, e.g.
                // 5'35".
                tvritmo.setText(String.valueOf(num) + "'" + String.format("%02d", num_convertido) + "\"");

            }
        });


    }

    //Método que pinta el siguiente cono y reproduce sonido y vibración
    private void pintarSiguienteCono() {
        final Handler auxhandler3 = new Handler();

        // Counts down one tick per call, and the cone fires on the tick after totcono reaches 0. A
        // value of 2000 therefore gives 2001 ticks, about 20.01 s, between cones.
        if (totcono > 0)
            totcono--;
        else {
            numcono++;
            // The gap shrinks in steps as numcono grows: 2000 ticks for cones 1 to 5, 1800 for 6
            // to 12, down to 720 from cone 175 on. The first call that finds totcono at 0 makes
            // numcono 1.
            if (numcono < 6) {
                totcono = 2000.00;
            } else if (numcono > 5 && numcono < 13) {
                totcono = 1800.00;
            } else if (numcono > 12 && numcono < 20) {
                totcono = 1636.00;
            } else if (numcono > 19 && numcono < 28) {
                totcono = 1500.00;
            } else if (numcono > 27 && numcono < 37) {
                totcono = 1384.00;
            } else if (numcono > 36 && numcono < 46) {
                totcono = 1285.00;
            } else if (numcono > 45 && numcono < 56) {
                totcono = 1200.00;
            } else if (numcono > 55 && numcono < 67) {
                totcono = 1125.00;
            } else if (numcono > 66 && numcono < 78) {
                totcono = 1058.00;
            } else if (numcono > 77 && numcono < 90) {
                totcono = 1000.00;
            } else if (numcono > 89 && numcono < 103) {
                totcono = 947.00;
            } else if (numcono > 102 && numcono < 116) {
                totcono = 900.00;
            } else if (numcono > 115 && numcono < 130) {
                totcono = 857.00;
            } else if (numcono > 129 && numcono < 144) {
                totcono = 818.00;
            } else if (numcono > 143 && numcono < 159) {
                totcono = 782.00;
            } else if (numcono > 158 && numcono < 175) {
                totcono = 750.00;
            } else {
                totcono = 720.00;
            }
            tvnumconos.setText(getString(R.string.numconos) + " " + String.valueOf(numcono));
            // A single one-second vibration, which sets a cone apart from the three-pulse pattern
            // used for stage cues.
            if (cbvibrar.isChecked())
                vib.vibrate(1000);
            if (cbaudio.isChecked())
                mpcono.start();

        }
        auxhandler3.post(new Runnable() {
            @Override
            public void run() {
                tvcono.setText(formatocono.format(totcono / 100));
            }
        });


    }

    //Método que fija el valor de premium (siempre activado)
    private void readSharedPreferences() {

        spremium = "true";
    }

    //Método que edita los valores de preferencia
    private void editSharedPreferences() {
        SharedPreferences preferenceSettings;
        SharedPreferences.Editor preferencesEditor;

        // Writes Premium = true to the private preference file MisPreferencias. apply saves it in
        // the background, so the click does not wait for storage.
        preferenceSettings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferencesEditor = preferenceSettings.edit();

        preferencesEditor.putString("Premium", "true");
        preferencesEditor.apply();

    }

    //Métodos para que se pare el temporizador si sales de la app
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops pending ticks, which could start a clip, then frees the audio players made in onCreate.
        handler.removeCallbacksAndMessages(null);
        // MediaPlayer.create returns null when it fails, so the null check skips any player that
        // was never made.
        for (MediaPlayer mp : new MediaPlayer[] {mpcono, mp9, mp10, mp11, mp12, mp13, mp14, mp15, mp16, mp17,
                mp18, mp19, mp20, mp21, mp22, mp23, mp24, mp25})
            if (mp != null)
                mp.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the clock as soon as the activity is no longer visible and leaves the buttons as
        // after a pause, so resume continues the run on return.
        if (timer != null) {
            // timer is null before start, after a pause and after the session ends, so only a
            // running clock goes through the pause path. It is nulled first, which makes the
            // stopTimer inside the pause listener find nothing left to cancel.
            timer.cancel();
            timer = null;
            stop.callOnClick();
        }
    }
}
