/*
 * Checks and asks for storage-read and camera permissions for one fragment. A caller checks with
 * an isPermissionGranted method, asks with the matching request method when that returns false,
 * and matches the reply's request code against the companion constants.
 */
package com.pelterio.ambalabreakingnews.utils

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Runtime permissions asked through the fragment, so that its onRequestPermissionsResult gets the
 * answer: request code 0 for storage, 1 for the camera.
 */
class MarshmallowPermissions(private val fragment: Fragment) {

    fun isPermissionGrantedForStorage(): Boolean {
        return isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    fun isPermissionGrantedForCamera(): Boolean {
        return isGranted(Manifest.permission.CAMERA)
    }

    fun requestPermissionForStorage() {
        // The answer arrives later, in the fragment's callback, not as a return value.
        fragment.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), STORAGE_PERMISSION_REQUEST_CODE)
    }

    fun requestPermissionForCamera() {
        fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
    }

    /**
     * requireContext throws once the fragment is detached, so checks must be made while it is
     * attached.
     */
    private fun isGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        const val STORAGE_PERMISSION_REQUEST_CODE = 0
        const val CAMERA_PERMISSION_REQUEST_CODE = 1
    }
}
