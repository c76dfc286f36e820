/*
 * Registers the app's Glide module so that annotation processing generates the GlideApp API.
 */
package com.pelterio.ambalabreakingnews.utils

import com.bumptech.glide.annotation.GlideModule

@GlideModule
class AppGlideModule:com.bumptech.glide.module.AppGlideModule() {
}
