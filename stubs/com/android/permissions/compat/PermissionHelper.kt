/*
 * Stand-in for the permissions compat library's helper (not served), built on the framework's own
 * permission calls; its settings dialog opens the app's page in the system settings.
 */
package com.android.permissions.compat

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

class PermissionHelper {
    fun hasPermissions(context: Context, vararg perms: String): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        return perms.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Shows the rationale first when the system says it should be shown, then asks.
     */
    fun requestPermissions(activity: Activity, rationale: String, requestCode: Int, vararg perms: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        if (perms.any { activity.shouldShowRequestPermissionRationale(it) }) {
            AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok) { _, _ -> activity.requestPermissions(perms, requestCode) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        } else {
            activity.requestPermissions(perms, requestCode)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray,
                                   callbacks: PermissionCallbacks) {
        val granted = mutableListOf<String>()
        val denied = mutableListOf<String>()
        permissions.forEachIndexed { i, perm ->
            if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) granted.add(perm) else denied.add(perm)
        }
        if (granted.isNotEmpty()) callbacks.onPermissionsGranted(requestCode, granted)
        if (denied.isNotEmpty()) callbacks.onPermissionsDenied(requestCode, denied)
    }

    /**
     * A denied permission the system will no longer ask for ("don't ask again").
     */
    fun somePermissionPermanentlyDenied(activity: Activity, vararg perms: String): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        return perms.any {
            activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED &&
                    !activity.shouldShowRequestPermissionRationale(it)
        }
    }

    fun showAppSettingsDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage("This app needs the permission. Allow it in the app's settings.")
            .setPositiveButton(android.R.string.ok) { _, _ ->
                activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.packageName, null)))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
