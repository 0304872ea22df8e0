/*
 * Installs a process-wide image loader, with an added HEIF decoder, when the application starts.
 */
package com.brabevel.commerce.manager

import android.app.Application
import coil3.ImageLoader
import coil3.SingletonImageLoader
import com.github.awxkee.avifcoil.decoder.HeifDecoder

class SCManageApplication : Application() {

    /**
     * Runs once per process before any activity, so the loader setup is in place before the first
     * image request.
     */
    override fun onCreate() {
        super.onCreate()
        // Shared image loader with AVIF/HEIF decoding support
        SingletonImageLoader.setSafe { context ->
            ImageLoader.Builder(context)
                .components {
                    // Decoders added here join the built-in ones in the loader's component
                    // registry.
                    add(HeifDecoder.Factory())
                }
                .build()
        }
    }
}
