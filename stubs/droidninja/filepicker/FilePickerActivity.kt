// Stands in for the picking screen of droidninja's android-filepicker (not served here): lists the photos in the
// phone's Pictures and DCIM folders, newest first, and returns the picked ones (at most the builder's count) as
// Uris under FilePickerConst.KEY_SELECTED_MEDIA; with camera support a new photo can be taken instead.
package droidninja.filepicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import java.io.File

class FilePickerActivity : Activity() {
    private val photos = ArrayList<File>()

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.getIntExtra(THEME, 0).let { if (it != 0) setTheme(it) }
        super.onCreate(savedInstanceState)
        title = "Select photos"
        val maxCount = intent.getIntExtra(MAX_COUNT, 1)
        for (folder in listOf(Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM)) {
            Environment.getExternalStoragePublicDirectory(folder).walk()
                    .filterTo(photos) { it.isFile && it.extension.lowercase() in listOf("jpg", "jpeg", "png", "webp") }
        }
        photos.sortByDescending { it.lastModified() }
        val list = ListView(this)
        list.id = android.R.id.list
        list.choiceMode = if (maxCount > 1) ListView.CHOICE_MODE_MULTIPLE else ListView.CHOICE_MODE_NONE
        val row = if (maxCount > 1) android.R.layout.simple_list_item_multiple_choice else android.R.layout.simple_list_item_1
        list.adapter = ArrayAdapter(this, row, photos.map { it.name })
        list.setOnItemClickListener { _, _, position, _ ->
            if (maxCount <= 1) pick(listOf(photos[position]))
            else if (list.checkedItemCount > maxCount) list.setItemChecked(position, false)
        }
        val screen = LinearLayout(this)
        screen.orientation = LinearLayout.VERTICAL
        if (intent.getBooleanExtra(CAMERA, false)) screen.addView(button("Camera") {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO)
        })
        val empty = TextView(this)
        empty.text = "No photos"
        screen.addView(empty)
        list.emptyView = empty
        screen.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        if (maxCount > 1) screen.addView(button("Done") { pick(photos.filterIndexed { i, _ -> list.isItemChecked(i) }) })
        setContentView(screen)
    }

    /** A photo taken with the camera app is saved to Pictures and picked. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With no EXTRA_OUTPUT the camera app returns only a small thumbnail bitmap in the data
        // extra, so the photo saved and picked is that thumbnail, not a full-size picture.
        val bitmap = data?.extras?.get("data") as? Bitmap
        if (requestCode != TAKE_PHOTO || resultCode != RESULT_OK || bitmap == null) return
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        folder.mkdirs()
        val photo = File(folder, "IMG_" + System.currentTimeMillis() + ".jpg")
        photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        pick(listOf(photo))
    }

    private fun button(text: String, onClick: () -> Unit) = Button(this).also {
        it.text = text
        it.setOnClickListener { onClick() }
    }

    private fun pick(picked: List<File>) {
        val uris = picked.mapTo(ArrayList<Uri>()) { Uri.fromFile(it) }
        setResult(if (uris.isEmpty()) RESULT_CANCELED else RESULT_OK, Intent().putParcelableArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA, uris))
        finish()
    }

    companion object {
        internal const val MAX_COUNT = "MAX_COUNT"
        internal const val CAMERA = "CAMERA"
        internal const val THEME = "THEME"
        private const val TAKE_PHOTO = 1
    }
}
