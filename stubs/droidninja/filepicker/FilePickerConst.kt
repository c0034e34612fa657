// Stands in for FilePickerConst of droidninja's android-filepicker (not served here): the picker's request code and
// result key.
package droidninja.filepicker

object FilePickerConst {
    const val REQUEST_CODE_PHOTO = 233
    const val KEY_SELECTED_MEDIA = "SELECTED_PHOTOS"
}
