/*
 * Runs an Activity with no visible content that lets the user pick images and hands the chosen
 * URIs back through a callback stored in the companion. open stores the callback and starts the
 * Activity. onCreate then checks the storage read permission on Android 6.0 and later and either
 * requests it or launches the system image picker. The result arrives in onActivityResult, or in
 * onRequestPermissionsResult if permission is refused; each of these paths delivers a URI array,
 * clears the shared callback and finishes the Activity. The callback is static, so a second open
 * before the first completes replaces the earlier callback.
 */
package com.tencent.tv.core.web

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.tencent.tv.core.log.TVLog
import com.tencent.tv.core.utils.ActivityUtils
import com.tencent.tv.core.utils.ScreenUtils

class FileChooseHelper : Activity() {

    private val mTAG = "FileChooserTAG"
    /**
     * Marks the picker result. In onActivityResult, any other request code yields an empty array.
     */
    private val mFileRequestCode = 10000
    private val mPermissionRequestCode = 10001
    /**
     * Set from the intent extra in chooseImage before the picker starts.
     */
    private var mIsMultiple = false

    interface OnFileChooseCallback {
        fun onFileChosen(uris: Array<Uri>?)
    }

    companion object {
        private const val EXTRA_ALLOW_MULTIPLE = "extra_allow_multiple"
        /**
         * Shared by all instances. open sets it, and it is cleared after each delivery or after a
         * failed start.
         */
        internal var mOnFileChooseCallback: OnFileChooseCallback? = null

        @JvmStatic
        fun open(context: Context, multiple: Boolean, onFileChooseCallback: OnFileChooseCallback) {
            mOnFileChooseCallback = onFileChooseCallback
            runCatching {
                // The flag travels as a string extra and is read back with toBoolean in
                // chooseImage. Anything other than "true" (ignoring case) reads as false.
                mapOf(EXTRA_ALLOW_MULTIPLE to multiple.toString()).let { args ->
                    ActivityUtils.startActivity(context, FileChooseHelper::class.java, args)
                }
            }.onFailure { mOnFileChooseCallback = null }
        }
    }

    private fun chooseImage() {
        // A missing extra defaults to single selection.
        mIsMultiple = intent.getStringExtra(EXTRA_ALLOW_MULTIPLE)?.toBoolean() ?: false

        val intent = Intent(Intent.ACTION_PICK).apply {
            setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*"
            )
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mIsMultiple)
        }
        // The chooser's result comes back with mFileRequestCode and is read in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "选择图片"), mFileRequestCode)
    }

    private fun hasPermission(permissionCode: Int?): Boolean {
        // Null covers the case where no grant result is present.
        return permissionCode != null && permissionCode == PackageManager.PERMISSION_GRANTED
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The list stays empty on cancel, on a null intent or on another request code. The
        // callback then gets an empty array, not null.
        val resCallBackData: MutableList<Uri> = mutableListOf()
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == mFileRequestCode) {
                // Sources are tried in order: data, then the items of clipData, then dataString
                // parsed as a URI. Only the first non-null source is used.
                if (data.data != null) {
                    val uri: Uri? = data.data
                    if (uri != null) {
                        resCallBackData.add(uri)
                    }
                } else if (data.clipData != null) {
                    val clipData: ClipData? = data.clipData
                    // clipData items without a URI are skipped. For example, 3 items where one has
                    // no URI give 2 entries.
                    for (index in 0 until (clipData?.itemCount ?: 0)) {
                        val clipItem: ClipData.Item? = data.clipData?.getItemAt(index)
                        clipItem?.uri?.let {
                            resCallBackData.add(it)
                        }
                    }
                } else if (!TextUtils.isEmpty(data.dataString)) {
                    // If parsing fails, the list stays empty.
                    runCatching {
                        resCallBackData.add(Uri.parse(data.dataString))
                    }
                }
            }
        }
        mOnFileChooseCallback?.onFileChosen(resCallBackData.toTypedArray())
        // Clearing the callback after delivery stops it from firing again from this or a later
        // result.
        mOnFileChooseCallback = null
        this@FileChooseHelper.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenUtils.setHideBottomBar(this, this@FileChooseHelper.window)
        // An empty View is set as the content, so the Activity shows nothing of its own behind the
        // picker.
        val view = View(this)
        setContentView(view)
        // Below Android 6.0, permissions are granted at install time, so the picker opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            if (!hasPermission(ContextCompat.checkSelfPermission(this, permissions[0]))) {
                TVLog.e(mTAG, "chooseImage 申请权限")
                // The answer comes back in onRequestPermissionsResult under
                // mPermissionRequestCode.
                ActivityCompat.requestPermissions(this, permissions, mPermissionRequestCode)
            } else {
                TVLog.e(mTAG, "chooseImage 有权限")
                chooseImage()
            }
        } else {
            TVLog.e(mTAG, "chooseImage 不需要权限")
            chooseImage()
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == mPermissionRequestCode) {
            // Only the first grant result counts, matching the single permission requested. An
            // empty array counts as denied.
            if (hasPermission(grantResults.getOrNull(0))) {
                TVLog.e(mTAG, "chooseImage 权限获取成功")
                chooseImage()
            } else {
                TVLog.e(mTAG, "chooseImage 权限获取失败")
                // A denial delivers an empty array, not null, just as a cancel does in
                // onActivityResult.
                mOnFileChooseCallback?.onFileChosen(arrayOf())
                mOnFileChooseCallback = null
                this@FileChooseHelper.finish()
            }
        }
    }
}
