/*
 * Opens MainActivity and finishes at once, so this screen does not stay in the back stack behind
 * MainActivity.
 */
package com.telrania.bodyshaper.launch

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.telrania.bodyshaper.main.MainActivity

class LaunchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
