/*
 * Drives the home screen. It wires four entry tiles plus the settings, album and premium icons to
 * the gallery, settings and billing screens. It also handles storage permission and billing
 * refresh across the lifecycle. The billing manager from BillingManager2.create lives as long as
 * the activity: it is initialized in onCreate and released in onDestroy. Each onStart updates the
 * premium icon, may refresh billing and checks storage. StoreManager is initialized once storage
 * access is confirmed, either there or later in onPermissionsGranted.
 */
package com.syneno.function.collage.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.android.permissions.compat.PermissionCallbacks
import com.android.permissions.compat.PermissionHelperFactory
import com.syneno.R
import com.syneno.app.AppConfig
import com.syneno.app.Base2Activity
import com.syneno.billing.BillingActivity
import com.syneno.function.billing.BillingManager
import com.syneno.function.billing.BillingManager2
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.function.store.StoreManager
import com.syneno.ui.RateManager
import com.syneno.ui.activity.SettingsActivity
import com.syneno.ui.drawable.BulingBulingDrawable
import java.io.File

/**
 * 主界面。
 */
class MainActivity : Base2Activity(), View.OnClickListener,
    PermissionCallbacks, BillingActivity.DestroyListener {
    /**
     * Set from the launch intent and cleared after the rate prompt is shown once in onResume, so
     * later resumes skip the prompt.
     */
    private var checkRateOnResume = false
    /**
     * Time of the last back press that showed the exit toast. Because it starts at 0, the first
     * press always shows the toast.
     */
    private var lastBackPressTime = 0L
    private val billingManager = BillingManager2.create()
    private lateinit var mIvSetting: ImageView
    private lateinit var mIvAlbum: ImageView
    private lateinit var mIvBilling: ImageView
    private val permissionHelper = PermissionHelperFactory.create()
    private val storagePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        checkRateOnResume = intent?.getBooleanExtra(EXTRA_CHECK_RATE, checkRateOnResume) ?: checkRateOnResume
        initViews()
        billingManager.initWithRestore(this, false)
    }

    private fun initViews() {
        mIvSetting = findViewById<ImageView>(R.id.iv_setting)
        mIvSetting.setOnClickListener(this)
        mIvAlbum = findViewById<ImageView>(R.id.iv_album)
        mIvAlbum.setOnClickListener(this)
        mIvBilling = findViewById<ImageView>(R.id.iv_billing)
        mIvBilling.setOnClickListener(this)
        val drawable = resources.getDrawable(R.drawable.icon_setting_premium)
        mIvBilling.setImageDrawable(BulingBulingDrawable(resources, drawable))

        // Each tile's container id is what onClick switches on, because the listener is set on the
        // container.
        var entry = CollageEntryView.create(this, findViewById(R.id.btn_fun_edit))
        entry.setOnClickListener(this)
        entry.setIconResource(R.drawable.index_icon_edit)
        entry.setTitleResource(R.string.entrance_edit)

        entry = CollageEntryView.create(this, findViewById(R.id.btn_fun_freestyle))
        entry.setOnClickListener(this)
        entry.setIconResource(R.drawable.index_icon_freestyle)
        entry.setTitleResource(R.string.entrance_freestyle)

        entry = CollageEntryView.create(this, findViewById(R.id.btn_fun_crop))
        entry.setOnClickListener(this)
        entry.setIconResource(R.drawable.index_icon_crop)
        entry.setTitleResource(R.string.entrance_crop)

        entry = CollageEntryView.create(this, findViewById(R.id.btn_fun_grid))
        entry.setOnClickListener(this)
        entry.setIconResource(R.drawable.index_icon_gird)
        entry.setTitleResource(R.string.entrance_collage)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so the premium icon follows any change in
        // BillingManager.isActive made while the activity was stopped.
        if (BillingManager.isActive) {
            mIvBilling.visibility = View.VISIBLE
        } else {
            mIvBilling.visibility = View.GONE
        }
        refreshBilling()
        // StoreManager is initialized only when storage is readable right now. Otherwise a
        // permission request or the settings dialog may start, and initialization waits for
        // onPermissionsGranted.
        if (checkStoragePermission()) {
            StoreManager.getInstance().init()
        }
    }

    override fun onResume() {
        super.onResume()
        if (checkRateOnResume) {
            RateManager.RateOptions().show(this)
            checkRateOnResume = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        billingManager.destroy()
    }

    /**
     * Returns true only when storage can be read now. Without the permission, it requests it and
     * returns false. With the permission on API 23 or lower, an unreadable storage directory opens
     * the app settings dialog. Above 23, the readability check alone decides and no dialog is
     * shown.
     */
    private fun checkStoragePermission(): Boolean {
        var result = false
        val hasPermission = permissionHelper.hasPermissions(this,
            *storagePermissions)
        if (!hasPermission) {
            requestStoragePermission()
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (!hasStorageAccess()) {
                permissionHelper.showAppSettingsDialog(this)
            } else {
                result = true
            }
        } else {
            result = hasStorageAccess()
        }
        return result
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    private fun requestStoragePermission() {
        val tip = resources.getString(R.string.tips_ration_storate)
        permissionHelper.requestPermissions(this, tip,
            RC_STORAGE_PERMISSION, *storagePermissions)
    }


    private fun hasStorageAccess(): Boolean {
        // Any exception while resolving or reading the external storage directory counts as no
        // access.
        try {
            val path = Environment.getExternalStorageDirectory().absolutePath
            return File(path).canRead()
        } catch (e: Throwable) {
        }
        return false
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Checks the storage permissions rather than the denied list passed in. The settings
        // dialog appears only when the user chose not to be asked again; otherwise nothing
        // happens.
        val permanentlyDenied = permissionHelper.somePermissionPermanentlyDenied(this, *storagePermissions)
        if (permanentlyDenied) {
            permissionHelper.showAppSettingsDialog(this)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (hasStorageAccess()) {
            StoreManager.getInstance().init()
        }
    }

    override fun onDestroyed() {
        // Runs when the billing screen opened from the premium icon closes. Storage permission is
        // requested again if access is still missing.
        if (!hasStorageAccess()) {
            requestStoragePermission()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_setting -> SettingsActivity.start(this)
            R.id.iv_album -> GalleryActivity.start(this, "main", false)
            R.id.btn_fun_edit -> {
                GalleryActivity.start(this, "main", false)
            }
            R.id.btn_fun_freestyle -> {
                GalleryActivity.startWithMode(this, "main", false, 2)
            }
            R.id.btn_fun_crop -> {
                GalleryActivity.startWithMode(this, "main", false, 4)
            }

            R.id.btn_fun_grid -> {
                GalleryActivity.startWithMode(this, "main", false, 5)
            }
            R.id.iv_billing -> BillingActivity.startWithListener(this, "main", this)

            else -> {
            }
        }
    }


    override fun onBackPressed() {
        // Two presses within 2000 ms exit. For example, a press at 0 ms shows the toast and one at
        // 1500 ms exits, while one at 2500 ms shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            super.onBackPressed()
        } else {
            Toast.makeText(baseContext, R.string.click_again_to_exit, Toast.LENGTH_SHORT).show()
            lastBackPressTime = System.currentTimeMillis()
        }
    }

    private fun refreshBilling() {
        // Refresh happens only when the refresh mode is 1 and the refresh count is not negative.
        if (AppConfig.getRefreshMode() == 1 && AppConfig.getRefreshCount() >= 0) {
            billingManager.refresh()
        }
    }

    companion object {
        private val TAG = MainActivity::class.java.simpleName
        private const val EXTRA_CHECK_RATE = "check_rg_dkdkfs"
        private const val RC_STORAGE_PERMISSION = 2

        @JvmStatic
        fun start(context: Context, checkRateOnResume: Boolean) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(EXTRA_CHECK_RATE, checkRateOnResume)
            context.startActivity(intent)
        }
    }


}
