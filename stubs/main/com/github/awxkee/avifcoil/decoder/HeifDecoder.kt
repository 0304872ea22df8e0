// Stand-in for the HEIF/AVIF decoder of io.github.awxkee's avif-coder-coil, which no registry
// here serves. It declines every source, so coil's own decoders handle the images it can read.
package com.github.awxkee.avifcoil.decoder

import coil3.ImageLoader
import coil3.decode.Decoder
import coil3.fetch.SourceFetchResult
import coil3.request.Options

class HeifDecoder {
    class Factory : Decoder.Factory {
        override fun create(result: SourceFetchResult, options: Options, imageLoader: ImageLoader): Decoder? = null
    }
}
