/*
 * Lets the user set a PIN by typing it twice, in two Pinview fields, and then pressing the set
 * button. Filling the first field moves focus to the second. When both entries match and are
 * exactly five characters long, the PIN is saved under the key pin in the private user preferences
 * and the screen closes. Otherwise a long toast is shown and nothing is saved.
 */
package com.talrotix.setia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.goodiebag.pinview.Pinview;

public class pin extends Activity {


    public static Button setpin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requests the fade animations before the layout is set.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);


        setpin = findViewById(R.id.setpin);

        Pinview pinview1 = findViewById(R.id.pinView);
        final Pinview pinview2 = findViewById(R.id.pinView2);


        pinview1.requestFocus();
        pinview1.setPinViewEventListener(new Pinview.PinViewEventListener() {
            @Override
            public void onDataEntered(Pinview pinview, boolean fromUser) {
                pinview2.requestFocus();

            }
        });



        setpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String pin1 = pinview1.getValue();
                String pin2 = pinview2.getValue();
                boolean fiveDigits = pin1.length() == 5;

                // Both tests are always evaluated because of the non-short-circuit &. Checking the
                // length of pin1 alone is enough, since equality forces pin2 to match. Example:
                // 12345 and 12345 is saved; 1234 and 1234 fails the length test.
                if (pin1.equals(pin2) & fiveDigits) {

                    SharedPreferences prefs;
                    prefs = getSharedPreferences("user", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("pin", pin1);
                    // commit writes synchronously, before finish closes the screen.
                    editor.commit();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "اطلاعات بدرستی وارد نشده است", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

}
