/*
 * Holds the settings for an upload (timeout, headers, body text, optional factories, ID generator
 * and monitor listener), filled in by chaining calls on the nested Builder.
 */
package com.bravilia.transfermanager.upload

import com.bravilia.transfermanager.id.IdGenerator
import com.bravilia.transfermanager.monitor.MonitorListener
import com.bravilia.transfermanager.upload.processor.IUploadProcessor
import com.bravilia.transfermanager.upload.provider.IFileProvider

class UploadConfig {
    /**
     * Stays -1L unless Builder.timeout() sets it.
     */
    var timeout: Long = -1L
    val headers = HashMap<String, String>()
    val fileName: String = ""
    var fileBody: String = ""
    val filePath: String = ""
    var fileProviderFactory: IFileProvider.Factory? = null
    var processorFactory: IUploadProcessor.Factory? = null
    var idGenerator: IdGenerator? = null
    var monitorListener: MonitorListener? = null

    class Builder {
        /**
         * Created once with the Builder, and every setter writes straight into it.
         */
        private val config = UploadConfig()

        fun timeout(timeout: Long): Builder {
            this.config.timeout = timeout
            return this
        }

        fun idGenerator(idGenerator: IdGenerator): Builder {
            this.config.idGenerator = idGenerator
            return this
        }

        fun fileBody(fileBody: String): Builder {
            this.config.fileBody = fileBody
            return this
        }

        fun header(name: String, value: String): Builder {
            // Setting a name again replaces its earlier value.
            this.config.headers[name] = value
            return this
        }

        fun headers(headers: Map<String, String>): Builder {
            // Keys already present are overwritten, so header("A", "1") followed by
            // headers(mapOf("A" to "2")) leaves "2".
            this.config.headers.putAll(headers)
            return this
        }

        fun build(): UploadConfig {
            // Returns the same instance, not a copy, so Builder calls made after build() still
            // change it.
            return this.config
        }
    }
}
