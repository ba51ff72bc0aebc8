/*
 * Stand-in for the permissions compat library (not served): what hears the result of a request.
 */
package com.android.permissions.compat

interface PermissionCallbacks {
    fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>)

    fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>)
}
