/*
 * Launch activity that applies a fade transition, immediately starts mainlogin and finishes
 * itself, so Back does not return to it.
 */
package com.talrotix.setia;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class splash extends AppCompatActivity {
   @Override
    protected void onCreate(Bundle savedInstanceState) {
       overridePendingTransition(R.anim.fadein,R.anim.fadeout);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);
        Intent intent = new Intent(this, mainlogin.class);
        startActivity(intent);
        finish();
    }
}
