/*
 * Stand-in for the permissions compat library (not served): a small helper on the framework's own
 * permission calls.
 */
package com.android.permissions.compat

object PermissionHelperFactory {
    fun create(): PermissionHelper = PermissionHelper()
}
