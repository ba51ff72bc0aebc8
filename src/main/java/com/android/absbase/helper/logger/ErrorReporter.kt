package com.android.absbase.helper.logger

/**
 * Writes an error the app caught to the file log.
 */
object ErrorReporter {
    @JvmStatic
    fun report(e: Throwable) {
        FileLogger.log("ErrorReporter", e.message, e)
        FileLogger.flush()
    }
}
