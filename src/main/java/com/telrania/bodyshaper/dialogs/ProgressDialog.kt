/*
 * A dialog that shows a text message from the dialog_progress layout. The text is copied into the
 * view only when the dialog attaches to a window, so setMessage must be called before show;
 * otherwise the default "loading..." appears.
 */
package com.telrania.bodyshaper.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView

import com.telrania.bodyshaper.R

class ProgressDialog(context: Context) : Dialog(context) {
    private var mMessage: String = "loading..."

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_progress)
    }

    fun setMessage(message: String) {
        mMessage = message
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val textView = findViewById<TextView>(R.id.text_message)
        textView.text = mMessage
    }
}
