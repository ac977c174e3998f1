/*
 * Draws a binary-style LED clock full screen in landscape on a SurfaceView and redraws it once a
 * second. When the surface is created, a java.util.Timer fires every period milliseconds and posts
 * a Runnable to the UI thread. That Runnable paints the background, breaks the current time into
 * five rows of 6 h, 2 h, 30 min, 6 min and 1 min units, and draws lit and grey LEDs. It also
 * places the helper labels and reattaches the button and checkbox logic before posting the canvas.
 * In training mode, the plus and minus buttons change the shared fields set_time and time_in_min,
 * which the next tick reads instead of the system clock.
 */
package com.example.pretz.clock2;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the views and the clock state. Every read and write of the fields below happens on the UI
 * thread, through runOnUiThread or click listeners, so the tick and the buttons never race.
 */
public class MainActivity extends AppCompatActivity {


    TextView textView0;
    TextView textView1;
    TextView textView2;
    TextView textView3;
    TextView textView4;

    TextView textView_time;
    TextView textView_total;
    TextView webpage;
    CheckBox check_help;
    CheckBox check_training;

    Button button_pl1min;
    Button button_pl1hour;
    Button button_mi1min;
    Button button_mi1hour;


    /**
     * Hold the time being shown. The tick fills them from the Calendar or, in training mode, from
     * time_in_min, with second forced to 0.
     */
    int second, minute, hour;
    /**
     * Minutes since midnight, kept in 0..1439 by the button handlers. For example, 14:47 is
     * 14*60+47 = 887.
     */
    int time_in_min;
    /**
     * Initial delay and repeat interval in milliseconds for scheduleAtFixedRate, so the first
     * frame is drawn at once and then one frame follows each second.
     */
    int delay=0;
    int period=1000;
    /**
     * When true, the tick shows time_in_min instead of reading the clock. Each tick overwrites it
     * from the training checkbox.
     */
    boolean set_time=false;
    static boolean first=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Forces landscape. The layout math below divides the screen height into rows and assumes
        // the width leaves room for the labels to the right.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Window features must be requested before setContentView, which is why this comes ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
         ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        SurfaceView surface = (SurfaceView) findViewById(R.id.surface);

        // The callback owns the Timer, so drawing starts and stops with the lifetime of the
        // surface rather than that of the activity.
        surface.getHolder().addCallback( new SurfaceHolder.Callback(){
            // Replaced with a fresh Timer on each surfaceCreated, because a cancelled Timer cannot
            // schedule new tasks.
            Timer t;
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                t= new Timer();
                // The Timer runs on its own background thread. It does no drawing or view work
                // itself and only hands each tick to the UI thread.
                t.scheduleAtFixedRate(new TimerTask(){
                                          @Override
                                          public void run() {

                                              // View lookups, setText and the shared fields are
                                              // touched only here on the UI thread, so the button
                                              // listeners see consistent values.
                                              runOnUiThread(new Runnable() {
                                                  public void run() {
                                                      Canvas canvas = holder.lockCanvas();
                                                      // A tick posted before surfaceDestroyed can run
                                                      // after it, when there is no surface to draw on.
                                                      if (canvas==null){
                                                          return;
                                                      }
                                                      DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();

                                                      // Sizes come from the display metrics rather than
                                                      // the surface size. On a full-screen landscape
                                                      // surface the two should match.
                                                      int w = metrics.widthPixels;
                                                      int h = metrics.heightPixels;
                                                      // Integer arithmetic is applied left to right. For h
                                                      // = 720: 720/12 = 60, then 60*9/10 = 54, then 54*3/2
                                                      // = 81 pixels.
                                                      int radius= h/12*9/10*3/2;
                                                      int  [] hpos=new int[5];
                                                      int  [] vpos=new int[5];
                                                      // Vertical spacing between rows and horizontal
                                                      // spacing between LEDs in a row. With h = 720 it is
                                                      // 120.
                                                      int hoffset=h/6;

                                                      ////// background
                                                      Paint p2 = new Paint();

                                                      // A diagonal gradient from the top-left corner to
                                                      // the bottom-right corner. MIRROR only matters
                                                      // outside that span, which this rectangle never
                                                      // reaches.
                                                      Shader mShader = new LinearGradient(0, 0, w, h,
                                                              new int[]{
                                                                      0xeeb2e0ea,
                                                                      0xeea2e3e9,
                                                                      0xee82e6e7,
                                                                      0xee5e9fe5
                                                              },
                                                              null, Shader.TileMode.MIRROR);
                                                      p2.setShader(mShader);
                                                      canvas.drawRect(1, 1, w, h, p2);
                                                      ////// LED positions
                                                      for (int i=0;i<5 ;i++) {
                                                          // Row i holds i+1 LEDs spaced hoffset apart.
                                                          // Starting it i*hoffset/2 left of centre makes its
                                                          // first and last LED symmetric about w/2. With h =
                                                          // 720, vpos runs 80, 200, 320, 440, 560.
                                                          hpos[i]=w/2-i*hoffset/2;
                                                          vpos[i]=h/12+i*hoffset+20;

                                                      }

                                                      // A horizontal bar along the bottom edge of the last
                                                      // LED row, from the left edge to w/2+hpos[0], which
                                                      // is about w. It is 18 px thick and fades from one
                                                      // blue to another.
                                                      Path path = new Path();
                                                      path.moveTo(1,vpos[4]+radius);
                                                      path.lineTo(w/2+hpos[0],vpos[4]+radius);
                                                      Paint paint1 = new Paint();
                                                      paint1.setShader(new LinearGradient(hpos[0],vpos[4]+radius,w/2+hpos[0],vpos[4]+radius,0xcc5e9fe5,0xccb2e0ea,Shader.TileMode.CLAMP));
                                                      paint1.setStyle( Paint.Style.STROKE );
                                                      paint1.setStrokeWidth( 18);
                                                      canvas.drawPath(path,paint1 );



                                                      Calendar c =Calendar.getInstance();
                                                      // Outside training mode, each tick reloads the real
                                                      // clock and refreshes time_in_min. So when training
                                                      // is switched on, the adjustable time starts from
                                                      // the current time instead of a stale value.
                                                      if (!set_time) {
                                                          second = c.get(Calendar.SECOND);
                                                          minute = c.get(Calendar.MINUTE);
                                                          hour = c.get(Calendar.HOUR_OF_DAY);
                                                          time_in_min=hour*60+minute;
                                                      }
                                                      else {
                                                          // Training mode splits the stored minutes back into
                                                          // hours and minutes. For example, 887 gives 14 h 47
                                                          // min.
                                                          hour= time_in_min/60;
                                                          minute=time_in_min%60;
                                                          second=0;
                                                      }
                                                      int [] line = new int[5];

                                                      // Greedy decomposition of the 12-hour time into 6 h,
                                                      // 2 h, 30 min, 6 min and 1 min units. Each remainder
                                                      // bounds the next count to at most i+1, which is
                                                      // exactly the number of LEDs in row i.
                                                      int hour_remaining=hour%12;
                                                      // hour%12 is 0..11, so this row is 0 or 1. For
                                                      // 14:47, hour_remaining is 2 and line[0] = 0.
                                                      line[0]=hour_remaining/6;
                                                      hour_remaining-=line[0]*6;
                                                      line[1]=hour_remaining/2;
                                                      hour_remaining=hour_remaining-line[1]*2;
                                                      hour_remaining*=60;
                                                      hour_remaining+=minute;
                                                      // After removing the 2 h units, the leftover 0 or 1
                                                      // hour is turned into minutes and the clock minutes
                                                      // are added, giving 0..119. That yields 0..3
                                                      // half-hours. For 14:47: line[1] = 1, and the
                                                      // leftover 0*60+47 = 47 gives line[2] = 1.
                                                      line[2]=hour_remaining/30;
                                                      hour_remaining-=line[2]*30;
                                                      line[3]=hour_remaining/6;
                                                      hour_remaining-=line[3]*6;
                                                      // For 14:47: 47-30 = 17 gives line[3] = 2, and 17-12
                                                      // = 5 gives line[4] = 5. Then 2 h + 30 + 12 + 5 min
                                                      // = 2:47.
                                                      line[4]=hour_remaining;
                                                      int col_id;
                                                      // The colour shows the half of the day: green (1)
                                                      // before noon and red (2) from noon on, so 14:47
                                                      // draws red LEDs.
                                                      if (hour>=12){
                                                          col_id=2;
                                                      }
                                                      else{
                                                          col_id=1;
                                                      }

                                                      //////textual time
                                                      final String second_formated= String.format("%02d", second);
                                                      final String minute_formated= String.format("%02d", minute);
                                                      final String hour_formated= String.format("%02d", hour);
                                                      int hour_am=hour%12;
                                                      String hour_am_formated=String.format("%02d", hour_am);

                                                      // Midnight and noon have hour_am 0, so they get
                                                      // their own wording. Midnight reads with 0 and 12
                                                      // together, and noon reads as 12 pm instead of 00.
                                                      String text_time;
                                                      if (hour<12){
                                                          col_id=1;
                                                          if (hour_am==0) {
                                                              text_time =  "0 (12) h " + minute_formated + "min (am)";
                                                          }
                                                          else{
                                                              text_time =  hour_am_formated + "h " + minute_formated + "min (am)";
                                                          }
                                                      }
                                                      else{
                                                          col_id=2;
                                                          if (hour_am==0) {
                                                              text_time =  "   12 h " + minute_formated + "min (pm)";
                                                          }
                                                          else{
                                                              text_time =  hour_am_formated + "h " + minute_formated + "min (pm)";
                                                          }

                                                      }
                                                      // For each row, the first line[i] slots are drawn in
                                                      // the day-half colour and the remaining slots up to
                                                      // i+1 are drawn as off. Every row therefore always
                                                      // shows its full count of LEDs.
                                                      for (int i=0;i<5;i++){
                                                          for (int j=0;j<line[i];j++) {
                                                              plot_led(hpos[i]+j*hoffset, vpos[i], radius, canvas,col_id) ;
                                                          }

                                                          // unlit LEDs are drawn grey
                                                          for (int j=line[i];j<i+1;j++) {
                                                              int col_id_off=3;
                                                              plot_led(hpos[i]+j*hoffset, vpos[i], radius, canvas,col_id_off) ;
                                                          }
                                                      }

                                                      // The views are looked up again on every tick. The
                                                      // fields simply hold the latest lookup.
                                                      textView0 = (TextView) findViewById(R.id.textView0);
                                                      textView1 = (TextView) findViewById(R.id.textView1);
                                                      textView2 = (TextView) findViewById(R.id.textView2);
                                                      textView3 = (TextView) findViewById(R.id.textView3);
                                                      textView4 = (TextView) findViewById(R.id.textView4);

                                                      textView_time = (TextView) findViewById(R.id.textView_time);
                                                      textView_total = (TextView) findViewById(R.id.textView_total);

                                                      // Each label gives a row's count and unit. For 14:47
                                                      // they read 0* 6h, 1* 2h, 1* 30 min, 2* 6 min and 5*
                                                      // 1 min.
                                                      String text_tl0=line[0]+"* 6h";
                                                      String text_tl1=line[1]+"* 2h";
                                                      String text_tl2="      "+line[2]+"* 30 min";
                                                      String text_tl3="      "+line[3]+"*  6 min";
                                                      String text_tl4="      "+line[4]+"*  1 min";

                                                      textView0.setText(text_tl0);
                                                      textView1.setText(text_tl1);
                                                      textView2.setText(text_tl2);
                                                      textView3.setText(text_tl3);
                                                      textView4.setText(text_tl4);
                                                      textView_total.setText(text_time);
                                                      // The row labels sit at hpos[0]+5w/16, which is
                                                      // 13w/16, right of the widest row. The total label
                                                      // sits at 3w/4.
                                                      int offset = w*5/16;
                                                      textView0.setX(hpos[0]+offset);
                                                      textView1.setX(hpos[0]+offset);
                                                      textView2.setX(hpos[0]+offset);
                                                      textView3.setX(hpos[0]+offset);
                                                      textView4.setX(hpos[0]+offset);
                                                      textView_total.setX(hpos[0]+w/4);


                                                      // Shifting up by half the radius lines each label up
                                                      // roughly with the centre of its LED row.
                                                      textView0.setY(vpos[0]-radius/2);
                                                      textView1.setY(vpos[1]-radius/2);
                                                      textView2.setY(vpos[2]-radius/2);
                                                      textView3.setY(vpos[3]-radius/2);
                                                      textView4.setY(vpos[4]-radius/2);
                                                      // Places the total one row spacing below the last
                                                      // row, pulled up by three quarters of the radius.
                                                      textView_total.setY(vpos[4]+hoffset-radius*3/4);


                                                      // Fixed widths keep the labels from resizing as
                                                      // their text changes from second to second.
                                                      textView0.setWidth(w/5);
                                                      textView1.setWidth(w/5);
                                                      textView2.setWidth(w/5);
                                                      textView3.setWidth(w/5);
                                                      textView4.setWidth(w/5);
                                                      textView_total.setWidth(w/4);


                                                      webpage= (TextView) findViewById(R.id.webpage);
                                                      // Opens the given web page through an ACTION_VIEW
                                                      // intent, which Android routes to an app that
                                                      // handles the link, usually a browser.
                                                      webpage.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View view) {
                                                              Intent i =new Intent(Intent.ACTION_VIEW, Uri.parse("https://binaryclock.example/ludus/binary_clock.htm"));
                                                              startActivity(i);
                                                          }
                                                      });

                                                      check_help= (CheckBox) findViewById(R.id.check_help);
                                                      // The checkbox states are read fresh on each tick,
                                                      // so a change shows up within one period.
                                                      final boolean more_help= check_help.isChecked();

                                                      check_training= (CheckBox) findViewById(R.id.check_training);
                                                      final boolean training= check_training.isChecked();

                                                      button_pl1hour=(Button) findViewById(R.id.button_pl1hour);

                                                      // setOnClickListener replaces the previous listener,
                                                      // so attaching one on every tick still leaves one
                                                      // listener per button.
                                                      button_pl1hour.setOnClickListener(new View.OnClickListener() {
                                                          public void onClick(View view) {
                                                              set_time=true;
                                                              time_in_min+=60;
                                                              // Wraps past midnight. For example, 23:30 (1410)
                                                              // plus 60 is 1470, and 1470 % 1440 = 30, which is
                                                              // 00:30.
                                                              time_in_min= time_in_min%(24*60);

                                                          }
                                                      });

                                                      button_pl1min=(Button) findViewById(R.id.button_pl1min);
                                                      button_pl1min.setOnClickListener(new View.OnClickListener() {
                                                          public void onClick(View view) {
                                                              set_time=true;
                                                              time_in_min++;
                                                              time_in_min%= 24*60 ;

                                                          }
                                                      });


                                                      button_mi1hour=(Button) findViewById(R.id.button_mi1hour);
                                                      button_mi1hour.setOnClickListener(new View.OnClickListener() {
                                                          public void onClick(View view) {
                                                             set_time=true;
                                                              time_in_min-=60;
                                                              // Wraps below midnight. For example, 00:10 minus an
                                                              // hour gives -50, and -50 + 1440 = 1390, which is
                                                              // 23:10.
                                                              if (time_in_min<0){
                                                                  time_in_min+=24*60;
                                                              }

                                                          }
                                                      });


                                                      button_mi1min=(Button) findViewById(R.id.button_mi1min);
                                                      button_mi1min.setOnClickListener(new View.OnClickListener() {
                                                          public void onClick(View view) {
                                                              set_time=true;
                                                              time_in_min-=1;
                                                              if (time_in_min<0){
                                                                  time_in_min+=24*60;
                                                              }


                                                          }
                                                      });
                                                      // In training mode set_time is forced on, so the
                                                      // next tick keeps showing time_in_min, now
                                                      // changeable with the buttons, and the clock no
                                                      // longer advances on its own.
                                                      if (training){
                                                          set_time=true;
                                                          button_pl1hour.setVisibility(View.VISIBLE);
                                                          button_pl1min.setVisibility(View.VISIBLE);
                                                          button_mi1hour.setVisibility(View.VISIBLE);
                                                          button_mi1min.setVisibility(View.VISIBLE);
                                                      }
                                                      else {
                                                          // Leaving training mode makes the next tick read the
                                                          // real clock again, which drops any adjusted time.
                                                          set_time=false;
                                                          button_pl1hour.setVisibility(View.INVISIBLE);
                                                          button_pl1min.setVisibility(View.INVISIBLE);
                                                          button_mi1hour.setVisibility(View.INVISIBLE);
                                                          button_mi1min.setVisibility(View.INVISIBLE);}

                                                      String message;
                                                      // With help on, the row labels and the total are
                                                      // shown along with the full time. Without it, only
                                                      // the seconds are shown, so the LED pattern has to
                                                      // be read to get hours and minutes.
                                                      if (more_help) {
                                                          textView0.setVisibility(View.VISIBLE);
                                                          textView1.setVisibility(View.VISIBLE);
                                                          textView2.setVisibility(View.VISIBLE);
                                                          textView3.setVisibility(View.VISIBLE);
                                                          textView4.setVisibility(View.VISIBLE);
                                                          textView_total.setVisibility(View.VISIBLE);
                                                          message = "  time: " + hour_formated +":" + minute_formated +":" + second_formated +"\n";
                                                      }
                                                      else{
                                                          textView0.setVisibility(View.INVISIBLE);
                                                          textView1.setVisibility(View.INVISIBLE);
                                                          textView2.setVisibility(View.INVISIBLE);
                                                          textView3.setVisibility(View.INVISIBLE);
                                                          textView4.setVisibility(View.INVISIBLE);
                                                          textView_total.setVisibility(View.INVISIBLE);
                                                          // In training mode second is 0, so this line always
                                                          // shows 00 there.
                                                          message = "  time: --:--:" + second_formated +"\n";

                                                      }
                                                      textView_time.setText(message);


                                                      // Posts the frame and releases the lock taken by
                                                      // lockCanvas. Each successful lock must be paired
                                                      // with this call before the next tick can lock
                                                      // again.
                                                      holder.unlockCanvasAndPost(canvas);
                                                  }});
                                          }}
                        ,delay ,period);
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The next surfaceCreated starts a new timer.
                t.cancel();
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
            // Draws one LED of the given radius centred at (x, y). col_id 1 is green, 2 is red and
            // 3 is grey. Any other value leaves both gradient colours at 0, so only the black disc
            // is drawn.
            public void plot_led(int x,int y,int radius,Canvas canvas,int col_id){
                Paint p_led = new Paint();
                int c0=0;
                int c1=0;
                int c2=0;
                // Each colour pair runs from the bright highlight colour at the gradient centre to
                // a darker colour at its edge.
                if (col_id==1){
                    c1=0xdd00ff00;
                    c2=0xaa007700;
                }
                if (col_id==2){
                    c1=0xffff0000;
                    c2=0xff770000;
                }
                if (col_id==3){
                    c1=0xaaaaaaaa;
                    c2=0xdddddddd;
                }

                // Colour 0 with alpha raised to 255 is opaque black. Drawn at full radius, it
                // leaves a dark rim around the smaller gradient disc drawn next.
                p_led.setColor(c0);
                p_led.setAlpha(255);
                canvas.drawCircle(x,y,radius,p_led);

                int [] cc={c1,c2};
                Paint p_grad = new Paint();

                // The gradient is centred half a radius up and to the left of the LED centre,
                // which puts the bright spot off-centre. It is drawn at 9/10 of the radius so the
                // black rim stays visible.
                p_grad.setShader(new RadialGradient(x-radius/2,y-radius/2, radius, cc, null, Shader.TileMode.CLAMP));
                canvas.drawCircle(x,y,radius*9/10,p_grad);

            }//end of plot_led
        });
    }
}//end of main
