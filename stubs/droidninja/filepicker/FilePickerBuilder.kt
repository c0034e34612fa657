// Stands in for FilePickerBuilder of droidninja's android-filepicker (not served here, and no release has both the
// Kotlin-callable getInstance() and the ContentUriUtils the app calls): collects the options and opens the picker.
package droidninja.filepicker

import android.app.Activity
import android.content.Intent

class FilePickerBuilder {
    private var maxCount = 9
    private var camera = false
    private var theme = 0

    fun setMaxCount(maxCount: Int): FilePickerBuilder = apply { this.maxCount = maxCount }

    fun enableCameraSupport(status: Boolean): FilePickerBuilder = apply { camera = status }

    fun setActivityTheme(theme: Int): FilePickerBuilder = apply { this.theme = theme }

    fun pickPhoto(context: Activity) = pickPhoto(context, FilePickerConst.REQUEST_CODE_PHOTO)

    /** Opens the picking screen; its answer comes to the activity's onActivityResult under requestCode. */
    fun pickPhoto(context: Activity, requestCode: Int) {
        context.startActivityForResult(Intent(context, FilePickerActivity::class.java)
                .putExtra(FilePickerActivity.MAX_COUNT, maxCount).putExtra(FilePickerActivity.CAMERA, camera)
                .putExtra(FilePickerActivity.THEME, theme), requestCode)
    }

    companion object {
        val instance: FilePickerBuilder
            get() = FilePickerBuilder()

        @JvmName("newInstance")
        fun getInstance(): FilePickerBuilder = instance
    }
}
