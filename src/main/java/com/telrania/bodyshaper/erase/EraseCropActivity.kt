package com.telrania.bodyshaper.erase

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.dialogs.ProgressDialog

/**
 * Erases parts of the sticker passed by path. In request mode the saved sticker's path is
 * returned as the result.
 */
class EraseCropActivity : AppCompatActivity(), ErasePresenter.View {

    private lateinit var mEraseView: EraseView
    private lateinit var mProgressDialog: ProgressDialog
    private var mIsRequestMode = false
    private val mErasePresenter = ErasePresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erase_crop)

        mIsRequestMode = intent.getBooleanExtra("android.intent.extra.REQUEST_MODE", false)

        mEraseView = findViewById(R.id.erase_view)
        val imagePath: String? = intent.getStringExtra("android.intent.extra.IMAGE_PATH")
        val bitmap = if (imagePath != null) BitmapFactory.decodeFile(imagePath) else null
        if (bitmap != null) {
            mEraseView.setBitmap(bitmap)
        } else {
            finish()
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_done).setOnClickListener {
            mErasePresenter.onDoneClick(this, mEraseView.getBitmap())
        }

        mProgressDialog = ProgressDialog(this)
        mProgressDialog.setCancelable(false)
    }

    override fun onDestroy() {
        mErasePresenter.onDestroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle("Are you sure want to exit?")
            .setMessage("All of the changes will lost..!")
            .setCancelable(false)
            .setPositiveButton("Exit") { _, _ -> finish() }
            .setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
            .create()
            .show()
    }

    /**
     * Every caller starts this screen in request mode, which returns the path to the caller.
     */
    override fun closeActivity(path: String) {
        if (mIsRequestMode) {
            setResult(RESULT_OK, Intent().putExtra("android.intent.extra.IMAGE_PATH", path))
        }
        finish()
    }

    override fun showProgressDialog(message: String) {
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    override fun dismissProgressDialog() {
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
    }

    override fun showPopUp(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
